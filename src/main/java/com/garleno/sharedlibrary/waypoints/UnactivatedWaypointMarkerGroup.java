/*
 * Marker group for unactivated waypoints, titled with the activate text. An info-window click
 * forwards the waypoint's stored index to the activate callback. A marker click returns true only
 * when that waypoint is not activatible.
 */
package com.garleno.sharedlibrary.waypoints;

import android.graphics.Bitmap;

class UnactivatedWaypointMarkerGroup extends WaypointMarkerGroup {
    OnActivateClickCallback activateClickCallback;
    UnactivatedWaypointMarkerGroup(Bitmap icon, String activateText, OnActivateClickCallback activateClickCallback) {
        super(icon);
        title = activateText;
        this.activateClickCallback = activateClickCallback;
    }

    @Override
    public boolean onInfoWindowClick(int index) {
        activateClickCallback.onActivateClick(waypointInfos.get(index).index);
        return false;
    }

    @Override
    public boolean onMarkerClick(int index) {
        return !waypointInfos.get(index).activatible;
    }
}
