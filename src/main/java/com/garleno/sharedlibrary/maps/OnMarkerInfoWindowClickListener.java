/*
 * Callback for a marker's info-window tap; returning true marks it handled.
 */
package com.garleno.sharedlibrary.maps;

public abstract class OnMarkerInfoWindowClickListener {
    public abstract boolean onInfoWindowClick(PersistentMarker marker);
}
