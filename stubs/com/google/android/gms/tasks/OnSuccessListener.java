/*
 * Stand-in for Google Play services' OnSuccessListener (stubs/, named in the README).
 */
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
