package com.garleno.sharedlibrary.maps;

/**
 * Map-independent position in degrees. Compared by identity, never by value.
 */
public class LatLng {
    public double latitude;
    public double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
