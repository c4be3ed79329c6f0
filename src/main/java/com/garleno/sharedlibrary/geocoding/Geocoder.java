/*
 * Answers reverse-geocoding requests from the last job when it has finished and the new
 * coordinates are close enough. Otherwise it submits a fresh ReverseGeocodingRunnable to the
 * supplied executor, which reports back through the callback.
 */
package com.garleno.sharedlibrary.geocoding;

import android.content.Context;

import com.garleno.sharedlibrary.LatLngToMeters;
import com.mapbox.geocoder.android.AndroidGeocoder;

import java.util.concurrent.ExecutorService;

public class Geocoder{
    private AndroidGeocoder geocoder;
    private ExecutorService executorService;
    /**
     * Most recently submitted job; its coordinates, done flag and result act as a one-entry cache.
     */
    ReverseGeocodingRunnable lastJob = null;

    public Geocoder(Context context, String accessKey, ExecutorService executorService){
        geocoder = new AndroidGeocoder(context);
        geocoder.setAccessToken(accessKey);
        this.executorService = executorService;
    }

    public void reverseGeocode(double latitude, double longitude, ReverseGeocodingResultCallback callback){
        if(lastJob != null){
            LatLngToMeters lltm = new LatLngToMeters(latitude, longitude);
            if(lastJob.done){
                double x = lltm.x(lastJob.longitude);
                double y = lltm.y(lastJob.latitude);
                // Reuse needs a finished last job and offsets with x²+y² < 2500, so a hypotenuse
                // under 50. The callback then runs at once on the calling thread, even when the
                // stored result is null. A job still running never blocks a new submission.
                if( (x*x + y*y) < 2500){
                    callback.onResult(lastJob.result);
                    return;
                }
            }
        }
        lastJob = new ReverseGeocodingRunnable(geocoder, latitude, longitude, callback);
        executorService.submit(lastJob);
    }
}
