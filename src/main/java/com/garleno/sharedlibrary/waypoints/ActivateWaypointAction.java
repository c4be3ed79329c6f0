/*
 * Undoable step that sets activated on a run of consecutive waypoints, starting at a given index.
 * It records the last index it changed, so undoAction clears exactly that run. Both directions ask
 * the manager to redraw.
 */
package com.garleno.sharedlibrary.waypoints;

import com.garleno.sharedlibrary.R;
import com.garleno.sharedlibrary.StaticApp;
import com.garleno.sharedlibrary.undo.UndoableAction;

class ActivateWaypointAction extends UndoableAction {
    int firstActivatedMarkerIndex;
    int lastActivatedMarkerIndex = -1;
    WaypointsManager wm;

    ActivateWaypointAction(int index, WaypointsManager wm) {
        super(StaticApp.getStr(R.string.activate_waypoint));
        this.wm = wm;
        firstActivatedMarkerIndex = index;
    }

    @Override
    public void doAction() {
        // The bound size() - 1 keeps the last waypoint in the list out of this loop. If the first
        // waypoint already stops it, lastActivatedMarkerIndex stays -1 and undo changes nothing.
        for(int i = firstActivatedMarkerIndex; i < wm.waypoints.size() - 1; i++) {
            WaypointInfo wp = wm.waypoints.get(i);
            if(!wp.activatible || wp.activated) { // Stop at the first waypoint that can't be activated or is already activated.
                break;
            }
            wp.activated = true;
            lastActivatedMarkerIndex = i;
        }
        wm.redrawWaypoints();
    }

    @Override
    public void undoAction() {
        for(int i = firstActivatedMarkerIndex; i <= lastActivatedMarkerIndex; i++) {
            wm.waypoints.get(i).activated = false;
        }
        wm.redrawWaypoints();
    }
}
