/*
 * Callback for a marker tap; returning true reports it handled.
 */
package com.garleno.sharedlibrary.maps;

public abstract class OnMarkerClickListener {
    public abstract boolean onMarkerClick(PersistentMarker marker);
}
