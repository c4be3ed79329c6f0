/*
 * Undoable step that removes every waypoint that is not executing and restores them on undo.
 * doable is true only if at least one such waypoint exists, so clearing an empty list or one of
 * only executing waypoints is never recorded.
 */
package com.garleno.sharedlibrary.waypoints;

import com.garleno.sharedlibrary.R;
import com.garleno.sharedlibrary.StaticApp;
import com.garleno.sharedlibrary.undo.UndoableAction;

import java.util.LinkedList;

class ClearAction extends UndoableAction {
    WaypointsManager wm;
    LinkedList<WaypointInfo> clearedWaypoints;

    ClearAction(WaypointsManager wm) {
        super(StaticApp.getStr(R.string.waypoints_clear));
        this.wm = wm;
        clearedWaypoints = new LinkedList<>();
    }

    @Override
    public boolean doable() {
        for(int i = wm.waypoints.size() - 1; i >= 0; i--) {
            WaypointInfo wp = wm.waypoints.get(i);
            if(!wp.executing) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void doAction() {
        // Walks from the end so remove(i) never shifts indices still to visit; pushing to the
        // front leaves clearedWaypoints in the original list order.
        for(int i = wm.waypoints.size() - 1; i >= 0; i--) {
            WaypointInfo wp = wm.waypoints.get(i);
            if(!wp.executing) {
                clearedWaypoints.push(wp);
                wm.waypoints.remove(i);
            }
        }
        wm.updateActivatibility();
        wm.redrawWaypoints();
    }

    @Override
    public void undoAction() {
        // Restored waypoints are appended after any executing ones that stayed, keeping their own
        // relative order. Popping empties the list, so a redo refills it.
        while(!clearedWaypoints.isEmpty()) {
            WaypointInfo wp = clearedWaypoints.pop();
            wm.waypoints.add(wp);
        }
        wm.updateActivatibility();
        wm.redrawWaypoints();
    }
}
