/*
 * Callback for a tap on one marker group member, by index.
 */
package com.garleno.sharedlibrary.maps;

public abstract class OnMarkerGroupClickListener {
    public abstract boolean onMarkerGroupClick(PersistentMarkerGroup markerGroup, int index);
}
