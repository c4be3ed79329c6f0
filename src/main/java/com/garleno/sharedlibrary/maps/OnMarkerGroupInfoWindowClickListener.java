/*
 * Callback for a group member's info-window tap, by index; true means handled.
 */
package com.garleno.sharedlibrary.maps;

public abstract class OnMarkerGroupInfoWindowClickListener {
    public abstract boolean onInfoWindowClick(PersistentMarkerGroup markerGroup, int index);
}
