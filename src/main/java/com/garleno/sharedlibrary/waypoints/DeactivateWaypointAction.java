/*
 * Undoable step that clears activated on a run of consecutive activated waypoints from a given
 * index, recording the last one changed so undoAction reactivates exactly that run. Both
 * directions redraw through the manager.
 */
package com.garleno.sharedlibrary.waypoints;

import com.garleno.sharedlibrary.R;
import com.garleno.sharedlibrary.StaticApp;
import com.garleno.sharedlibrary.undo.UndoableAction;

class DeactivateWaypointAction extends UndoableAction {
    int firstDeactivatedMarkerIndex;
    int lastDeactivatedMarkerIndex = -1;
    WaypointsManager wm;

    DeactivateWaypointAction(int index, WaypointsManager wm) {
        super(StaticApp.getStr(R.string.deactivate_waypoint));
        this.wm = wm;
        firstDeactivatedMarkerIndex = index;
    }

    @Override
    public void doAction() {
        // As with activation, size() - 1 keeps the final waypoint out; if nothing is changed, the
        // last index stays -1 and undo does nothing.
        for(int i = firstDeactivatedMarkerIndex; i < wm.waypoints.size() - 1; i++) {
            WaypointInfo wp = wm.waypoints.get(i);
            if(!wp.activated) { // Stop at the first waypoint that isn't activated.
                break;
            }
            wp.activated = false;
            lastDeactivatedMarkerIndex = i;
        }
        wm.redrawWaypoints();
    }

    @Override
    public void undoAction() {
        for(int i = firstDeactivatedMarkerIndex; i <= lastDeactivatedMarkerIndex; i++) {
            wm.waypoints.get(i).activated = true;
        }
        wm.redrawWaypoints();
    }
}
