/*
 * Plain stand-in for Google Play services' OnCompleteListener (not served by the registries
 * reached here).
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
