/*
 * Carries one address, possibly null, to a callback so the delivery can be posted to a handler and
 * run later on that handler's thread.
 */
package com.garleno.sharedlibrary.geocoding;

import android.location.Address;

//Runnable used to notify results on UI thread
class ReverseGeocodingCallbackRunnable implements Runnable {
    ReverseGeocodingResultCallback callback;
    Address result;

    ReverseGeocodingCallbackRunnable(ReverseGeocodingResultCallback callback, Address result){
        this.callback = callback;
        this.result = result;
    }

    @Override
    public void run() {
        callback.onResult(result);
    }
}
