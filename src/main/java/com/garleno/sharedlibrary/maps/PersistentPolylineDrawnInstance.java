/*
 * Lists the operations a drawn polyline must support, so PersistentPolyline can push point and
 * style changes to it and erase it.
 */
package com.garleno.sharedlibrary.maps;

import java.util.ArrayList;

abstract class PersistentPolylineDrawnInstance {
    abstract void remove ();
    abstract void setPoints (ArrayList<LatLng> vertices);
    abstract void setColor (int color);
    abstract void setWidth (float width);
    abstract void setAlpha (float alpha);
}
