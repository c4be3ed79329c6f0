/*
 * Keeps a waypoint list and a matching position list for one marker group, and puts off sending
 * positions to the map. The add, remove and clear methods only edit both lists and set changed.
 * commitBatchChanges then passes the positions to updateLocations once, and only if something
 * changed.
 */
package com.garleno.sharedlibrary.waypoints;

import android.graphics.Bitmap;

import com.garleno.sharedlibrary.maps.PersistentMarkerGroup;

import java.util.ArrayList;

class WaypointMarkerGroup extends PersistentMarkerGroup {
    ArrayList<WaypointInfo>waypointInfos = new ArrayList<>();
    public boolean changed = false;

    WaypointMarkerGroup(Bitmap icon)
    {
        super(new ArrayList<>());

        this.icon = icon;
        allowOverlap=true;
        zIndex = 3.0;
        clickable = true;
    }

    public void removeAllWaypointsAsPartOfBatch() {
        if(!locations.isEmpty())
            changed = true;

        waypointInfos.clear();
        locations.clear();
    }

    public void addWaypointAsPartOfBatch(WaypointInfo waypoint){
        waypointInfos.add(waypoint);
        locations.add(waypoint.position);
        changed = true;
    }

    public void removeWaypointAsPartOfBatch(WaypointInfo waypoint){
        waypointInfos.remove(waypoint);
        // changed is set only when a position was actually removed, but waypointInfos is edited
        // either way.
        if(locations.remove(waypoint.position))
            changed = true;
    }

    public boolean containsWaypoint(WaypointInfo waypointInfo){
        return waypointInfos.contains(waypointInfo);
    }

    public void commitBatchChanges(){
        if(changed) {
            updateLocations(locations);
            changed = false;
        }
    }
}
