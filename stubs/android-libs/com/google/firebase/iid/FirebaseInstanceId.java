/*
 * Plain stand-in for Firebase's FirebaseInstanceId (not served by the registries reached here).
 * The device's id is made on this device on its first request and kept for the process.
 */
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private String token;

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public synchronized String getToken() {
        // Never null here; Firebase may return null before a token exists.
        if (token == null) token = UUID.randomUUID().toString().replace("-", "");
        return token;
    }

    public Task<InstanceIdResult> getInstanceId() {
        final String id = getToken();
        return new Task<InstanceIdResult>(new InstanceIdResult() {
            @Override
            public String getToken() {
                return id;
            }
        });
    }
}
