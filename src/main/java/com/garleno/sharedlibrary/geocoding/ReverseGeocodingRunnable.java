/*
 * Performs one reverse-geocoding lookup on an executor thread. It keeps the first address as its
 * result and posts it, or null, to the callback through StaticApp's handler.
 */
package com.garleno.sharedlibrary.geocoding;

import android.location.Address;

import com.garleno.sharedlibrary.StaticApp;
import com.mapbox.geocoder.android.AndroidGeocoder;

import java.io.IOException;
import java.util.List;

//Runnable to do the work
class ReverseGeocodingRunnable implements Runnable {
    AndroidGeocoder geocoder;
    double latitude, longitude;
    ReverseGeocodingResultCallback callback;
    Address result = null;
    /**
     * Set on success and failure alike before the result is posted, so Geocoder may reuse a
     * finished job's result, including null.
     */
    boolean done = false;

    ReverseGeocodingRunnable(AndroidGeocoder geocoder, double latitude, double longitude, ReverseGeocodingResultCallback callback){
        this.geocoder = geocoder;
        this.latitude = latitude;
        this.longitude = longitude;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            // Asks for at most one address; an empty list and an IOException both end with a null
            // result.
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (!addresses.isEmpty()) {
                result = addresses.get(0);
                done = true;
                notifyResultOnUiThread(result);
                return;
            }
        }catch(IOException e) {

        }
        done = true;
        notifyResultOnUiThread(null);
    }

    private void notifyResultOnUiThread(Address result){
        StaticApp.getHandler().post(new ReverseGeocodingCallbackRunnable(callback, result));
    }
}
