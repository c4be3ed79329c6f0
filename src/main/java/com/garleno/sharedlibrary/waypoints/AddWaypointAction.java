/*
 * Undoable step that appends one waypoint at a fixed position. The WaypointInfo is created on the
 * first doAction and reused on redo, so the same object moves in and out of the list. Undo is
 * refused while that waypoint is executing.
 */
package com.garleno.sharedlibrary.waypoints;

import com.garleno.sharedlibrary.R;
import com.garleno.sharedlibrary.StaticApp;
import com.garleno.sharedlibrary.maps.LatLng;
import com.garleno.sharedlibrary.undo.UndoableAction;

class AddWaypointAction extends UndoableAction {
    LatLng position;
    WaypointsManager wm;
    WaypointInfo addedWaypoint = null;

    AddWaypointAction(LatLng position, WaypointsManager wm) {
        super(StaticApp.getStr(R.string.add_waypoint));
        this.wm = wm;
        this.position = position;
    }

    @Override
    public void doAction() {
        if (addedWaypoint == null) {
            // Its index is the list size at first creation; a redo reuses the object and keeps
            // that value.
            addedWaypoint = new WaypointInfo(position, false, wm.waypoints.size(), this);
        }
        wm.waypoints.add(addedWaypoint);
        wm.redrawWaypoints();
    }

    @Override
    public boolean undoable() {
        return !addedWaypoint.executing;
    }

    @Override
    public void undoAction() {
        wm.waypoints.remove(addedWaypoint);
        wm.updateActivatibility();
        wm.redrawWaypoints();
    }
}
