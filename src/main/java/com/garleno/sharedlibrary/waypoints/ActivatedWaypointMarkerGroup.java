/*
 * Marker group for activated waypoints, titled with the deactivate text; clicking its info window
 * reports the waypoint to the deactivate callback.
 */
package com.garleno.sharedlibrary.waypoints;

import android.graphics.Bitmap;

class ActivatedWaypointMarkerGroup extends WaypointMarkerGroup {
    OnDeactivateClickCallback deactivateClickCallback;
    ActivatedWaypointMarkerGroup(Bitmap icon, String deactivateText, OnDeactivateClickCallback deactivateClickCallback) {
        super(icon);
        this.deactivateClickCallback = deactivateClickCallback;
        title = deactivateText;
    }

    @Override
    public boolean onInfoWindowClick(int index) {
        // Passes the clicked waypoint's own stored index field, not the index argument.
        deactivateClickCallback.onDeactivateClick(waypointInfos.get(index).index);
        return false;
    }
}
