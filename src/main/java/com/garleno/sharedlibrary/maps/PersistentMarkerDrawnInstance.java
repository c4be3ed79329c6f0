/*
 * Operations that every map-specific marker drawing must support. PersistentMarker uses them to
 * forward position, icon, bearing, flat and removal without knowing the map type.
 */
package com.garleno.sharedlibrary.maps;

import android.graphics.Bitmap;

abstract class PersistentMarkerDrawnInstance {
    abstract LatLng getLatLng();
    abstract void moveTo(double lat, double lon);
    abstract void setIcon(Bitmap icon);
    abstract void setBearing(double newBearing);
    abstract void setFlat(boolean flat);
    abstract void remove();
}
