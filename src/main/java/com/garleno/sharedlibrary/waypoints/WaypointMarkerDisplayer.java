/*
 * Keeps map markers for a shared waypoint list in two groups, one activated and one unactivated,
 * each with its own icon, title and click callback. update refills both groups from the list as a
 * batch and commits it. drawOnMap attaches the groups to a map and records it in currentMap.
 * removeDrawing removes both groups and resets currentMap, so a later drawOnMap with the same map
 * draws again.
 */
package com.garleno.sharedlibrary.waypoints;

import android.graphics.Bitmap;

import com.garleno.sharedlibrary.maps.Map;

import java.util.ArrayList;

class WaypointMarkerDisplayer {
    Map currentMap = null;

    ArrayList<WaypointInfo> waypointList;
    ActivatedWaypointMarkerGroup activatedWaypointMarkerGroup;
    UnactivatedWaypointMarkerGroup unactivatedWaypointMarkerGroup;
    WaypointMarkerDisplayer(ArrayList<WaypointInfo> waypointList, Bitmap activatedIcon, Bitmap unactivatedIcon, String activateText, String deactivateText, OnActivateClickCallback activateClickCallback, OnDeactivateClickCallback deactivateClickCallback) {
        // Held by reference, so update reads the caller's current list contents.
        this.waypointList = waypointList;
        activatedWaypointMarkerGroup = new ActivatedWaypointMarkerGroup(activatedIcon, deactivateText, deactivateClickCallback);
        unactivatedWaypointMarkerGroup = new UnactivatedWaypointMarkerGroup(unactivatedIcon, activateText, activateClickCallback);
    }

    void drawOnMap(Map map) {
        // A repeat call with the same map does nothing, so the groups are not added twice.
        if(currentMap != map) {
            currentMap = map;
            currentMap.drawMarkerGroup(activatedWaypointMarkerGroup);
            currentMap.drawMarkerGroup(unactivatedWaypointMarkerGroup);
        }
    }

    void removeDrawing() {
        activatedWaypointMarkerGroup.remove();
        unactivatedWaypointMarkerGroup.remove();
        currentMap = null;
    }

    void update() {
        // Both groups are emptied and refilled in list order, placing each waypoint by its
        // activated flag; changes are staged by the batch calls and applied by the two
        // commitBatchChanges calls at the end.
        activatedWaypointMarkerGroup.removeAllWaypointsAsPartOfBatch();
        unactivatedWaypointMarkerGroup.removeAllWaypointsAsPartOfBatch();
        for(int i = 0; i < waypointList.size(); i++) {
            WaypointInfo waypoint = waypointList.get(i);
            if(waypoint.activated) {
                if(!activatedWaypointMarkerGroup.containsWaypoint(waypoint)) {
                    activatedWaypointMarkerGroup.addWaypointAsPartOfBatch(waypoint);
                }
            }
            else {
                if(!unactivatedWaypointMarkerGroup.containsWaypoint(waypoint)) {
                    unactivatedWaypointMarkerGroup.addWaypointAsPartOfBatch(waypoint);
                }
            }
        }
        activatedWaypointMarkerGroup.commitBatchChanges();
        unactivatedWaypointMarkerGroup.commitBatchChanges();
    }
}
