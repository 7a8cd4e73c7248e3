/*
 * Plain stand-in for Firebase Cloud Messaging's FirebaseMessagingService (not served by the
 * registries reached here). The push service delivers a message as a MESSAGING_EVENT intent whose
 * extras are the message's data, and a new token as a NEW_TOKEN intent with a "token" extra.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "com.google.firebase.messaging.NEW_TOKEN".equals(intent.getAction())) {
            onNewToken(intent.getStringExtra("token"));
        } else if (intent != null && intent.getExtras() != null) {
            // Runs on the main thread, whereas Firebase calls onMessageReceived on a background
            // thread.
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }
}
