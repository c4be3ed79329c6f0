/*
 * Stand-in for the Mapbox Maps SDK's OnMapReadyCallback (stubs/, named in the README).
 */
package com.mapbox.mapboxsdk.maps;

public interface OnMapReadyCallback {
    void onMapReady(MapboxMap mapboxMap);
}
