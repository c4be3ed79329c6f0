/*
 * Receives the waypoint's stored index when a deactivate click occurs.
 */
package com.garleno.sharedlibrary.waypoints;

abstract class OnDeactivateClickCallback {
    abstract void onDeactivateClick(int waypointIndex);
}
