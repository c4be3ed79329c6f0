/*
 * Lists the operations a drawn marker group must support, so PersistentMarkerGroup can push
 * location, icon, bearing and flat changes to it and erase it.
 */
package com.garleno.sharedlibrary.maps;

import android.graphics.Bitmap;

import java.util.List;

abstract class PersistentMarkerGroupDrawnInstance {
    abstract void updateLocations(List<LatLng> locations);
    abstract void remove ();
    abstract void setIcon (Bitmap bmp);
    abstract void setBearing (double bearing);
    abstract void setFlat (boolean flat);
}
