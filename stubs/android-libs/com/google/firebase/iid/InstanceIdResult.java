/*
 * Plain stand-in for Firebase's InstanceIdResult (not served by the registries reached here).
 */
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
