/*
 * Stand-in for Google Play services' LocationCallback (stubs/, named in the README).
 */
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
