/*
 * Receives the waypoint's stored index when an activate click occurs.
 */
package com.garleno.sharedlibrary.waypoints;

abstract class OnActivateClickCallback {
    abstract void onActivateClick(int waypointIndex);
}
