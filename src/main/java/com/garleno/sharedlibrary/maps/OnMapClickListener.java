/*
 * Callback for a tap on the map at the given coordinates.
 */
package com.garleno.sharedlibrary.maps;

public abstract class OnMapClickListener {
    public abstract void onMapClick(LatLng point);
}
