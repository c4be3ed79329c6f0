/*
 * Owns the waypoint list and turns user edits into actions on an undo stack. It also reports UAS
 * progress back into the list. The same list object goes to the marker and trail displayers, which
 * read it when redrawWaypoints runs. getWaypointsToStartExecution marks every waypoint as
 * executing and gives each a mission index. notifyUasState then removes waypoints whose index is
 * below the reached count, or clears the executing flags once execution stops.
 */
package com.garleno.sharedlibrary.waypoints;

import android.graphics.Bitmap;

import com.garleno.sharedlibrary.maps.LatLng;
import com.garleno.sharedlibrary.maps.Map;
import com.garleno.sharedlibrary.undo.UndoableActionStack;

import java.util.ArrayList;

public class WaypointsManager{
    UndoableActionStack undoableActionStack;
    Map currentMap = null;
    ArrayList<WaypointInfo> waypoints = new ArrayList<>();
    WaypointMarkerDisplayer waypointMarkerDisplayer;
    WaypointTrailDisplayer waypointTrailDisplayer;

    private boolean uasActivated = false;
    boolean someWaypointsExecuting = false;

    public WaypointsManager(Bitmap activatedIcon, Bitmap unactivatedIcon, String activateText, String deactivateText){
        undoableActionStack = new UndoableActionStack();

        // Marker button clicks become undoable actions that carry the waypoint index and this
        // manager.
        waypointMarkerDisplayer = new WaypointMarkerDisplayer(waypoints, activatedIcon, unactivatedIcon, activateText, deactivateText,
                new OnActivateClickCallback(){
                    @Override
                    void onActivateClick(int waypointIndex) {
                        undoableActionStack.doNewAction(new ActivateWaypointAction(waypointIndex, WaypointsManager.this));
                    }
                },

                new OnDeactivateClickCallback(){
                    @Override
                    void onDeactivateClick(int waypointIndex) {
                        undoableActionStack.doNewAction(new DeactivateWaypointAction(waypointIndex, WaypointsManager.this));
                    }
                }
                );

        waypointTrailDisplayer = new WaypointTrailDisplayer(waypoints);
    }

    public boolean isUasActivated(){
        return uasActivated;
    }

    /**
     * Flags are recomputed before both displayers read the shared list.
     */
    void redrawWaypoints() {
        updateActivatibility();
        waypointTrailDisplayer.update(uasActivated);
        waypointMarkerDisplayer.update();
    }

    /**
     * Walks the list backwards. The last waypoint and the last executing waypoint are not
     * activatible; all others are. For example, [executing, executing, not] gives [true, false,
     * false], and [not, not] gives [true, false].
     */
    void updateActivatibility(){
        boolean passedLastExecutingWaypoint = false;
        boolean passedLastWaypoint = false;
        for(int i = waypoints.size() - 1; i >= 0; --i){
            if(waypoints.get(i).executing){
                if(!passedLastExecutingWaypoint){
                    waypoints.get(i).activatible = false;
                    passedLastWaypoint = true;
                    passedLastExecutingWaypoint = true;
                } else {
                    waypoints.get(i).activatible = true;
                }
            } else {
                if(!passedLastWaypoint){
                    waypoints.get(i).activatible = false;
                    passedLastWaypoint = true;
                } else {
                    waypoints.get(i).activatible = true;
                }
            }
        }
    }

    public void notifyUasState(LatLng uasLocation,
                               boolean waypointsBeingPrepared,
                               boolean waypointsExecuting,
                               int numWaypointsReached){
        waypointTrailDisplayer.notifyUasLocation(uasLocation);

        // The UAS counts as activated only while it is executing waypoints.
        if(!waypointsExecuting)
            uasActivated = false;

        if(someWaypointsExecuting){
            if(waypointsExecuting){
                boolean waypointsReached = false;
                for(int i = 0; i < waypoints.size(); ++i){
                    WaypointInfo wp = waypoints.get(i);
                    // With waypoints at mission indexes 0, 1 and 2 and a reached count of 2, the
                    // first two are removed. uasActivated ends up with the activated flag of the
                    // last one removed.
                    if(wp.executing && wp.djiMissionIndex < numWaypointsReached){
                        uasActivated = wp.activated;
                        waypoints.remove(i);
                        // Stays on slot i, which now holds the next waypoint.
                        --i;

                        // Hands the undo stack the action that added this waypoint, since that
                        // waypoint is now gone from the list.
                        undoableActionStack.removeAllDoneActionsUpToAndIncluding(wp.actionThatAddedThisWaypoint);
                        waypointsReached = true;
                    }
                }

                // Renumbers the remaining waypoints from 0 so that index matches list position
                // again.
                if(waypointsReached){
                    for(int i = 0; i < waypoints.size(); ++i){
                        waypoints.get(i).index = i;
                    }

                    redrawWaypoints();
                }
            } else if (!waypointsBeingPrepared) {
                for(int i = 0; i < waypoints.size(); ++i){
                    waypoints.get(i).executing = false;
                }
                someWaypointsExecuting = false;
                redrawWaypoints();
            }
        }
    }

    public void addWaypoint(LatLng position){
        undoableActionStack.doNewAction(new AddWaypointAction(position, this));
    }

    public void undo(){
        undoableActionStack.undo();
    }

    public void redo(){
        undoableActionStack.redo();
    }

    public boolean undoAvailable(){
        return undoableActionStack.undoAvailable();
    }

    public String formatUndoText(){
        return undoableActionStack.formatUndoText();
    }

    public boolean redoAvailable(){
        return undoableActionStack.redoAvailable();
    }

    public String formatRedoText(){
        return undoableActionStack.formatRedoText();
    }

    public void clear(){
        undoableActionStack.doNewAction(new ClearAction(this));
    }

    public ArrayList<LatLng> getWaypointsToStartExecution(){
        ArrayList<LatLng> ret = new ArrayList<>();

        if(!waypoints.isEmpty()) {
            someWaypointsExecuting = true;
            for (int i = 0; i < waypoints.size(); ++i) {
                WaypointInfo wp = waypoints.get(i);
                ret.add(wp.position);
                // djiMissionIndex records each waypoint's position in the returned list.
                // notifyUasState compares it with the reached count. An empty list returns empty
                // and leaves someWaypointsExecuting unchanged.
                wp.djiMissionIndex = i;
                wp.executing = true;
            }

            redrawWaypoints();
        }

        return ret;
    }

    /**
     * currentMap is kept here, and each displayer also keeps its own copy.
     */
    public void setMap(Map map){
        currentMap = map;
        waypointMarkerDisplayer.drawOnMap(map);
        waypointTrailDisplayer.drawOnMap(map);
    }

    public void removeDrawing(){
        currentMap = null;
        waypointMarkerDisplayer.removeDrawing();
        waypointTrailDisplayer.removeDrawing();
    }
}
