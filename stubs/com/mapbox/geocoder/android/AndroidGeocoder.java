/*
 * Stand-in for the Mapbox geocoder's AndroidGeocoder (stubs/, named in the README): no registry
 * serves it, so this one hands on to android.location.Geocoder and leaves the token unused.
 */
package com.mapbox.geocoder.android;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.List;

public class AndroidGeocoder {
    private final Geocoder geocoder;
    private String accessToken;

    public AndroidGeocoder(Context context) {
        geocoder = new Geocoder(context);
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
        return geocoder.getFromLocation(latitude, longitude, maxResults);
    }
}
