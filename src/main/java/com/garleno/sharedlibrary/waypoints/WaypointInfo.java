/*
 * Mutable per-waypoint state shared by the actions, marker groups and displayer: position, stored
 * index, activated, executing and activatible flags, and the AddWaypointAction that created it.
 */
package com.garleno.sharedlibrary.waypoints;

import com.garleno.sharedlibrary.maps.LatLng;

class WaypointInfo {
    int index;
    boolean activated;
    LatLng position;
    int djiMissionIndex = -1;

    boolean executing = false;
    boolean activatible = false;

    AddWaypointAction actionThatAddedThisWaypoint = null;

    WaypointInfo(LatLng position, boolean activated, int index, AddWaypointAction actionThatAddedThisWaypoint) {
        this.position = position;
        this.activated = activated;
        this.index = index;
        this.actionThatAddedThisWaypoint = actionThatAddedThisWaypoint;
    }
}
