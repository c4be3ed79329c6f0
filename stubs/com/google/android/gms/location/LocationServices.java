/*
 * Stand-in for Google Play services' LocationServices (stubs/, named in the README): the served
 * client works only through the Google Play services app on a device, so this one hands on to
 * android.location.LocationManager.
 */
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {
    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
