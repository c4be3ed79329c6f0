/*
 * Drives the WaypointsManager held by StaticApp, first through taps on a RecordingMapActivity's
 * map and then through direct calls that report aircraft positions. The tests check the activation
 * flags, the undo stack, the trail polylines on the MapboxMap and how notifyUasState removes
 * reached waypoints during a mission.
 */
package com.garleno.sharedlibrary.waypoints;

import static com.garleno.sharedlibrary.TestSupport.runFor;
import static com.garleno.sharedlibrary.maps.MapActivityTest.tapAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.garleno.sharedlibrary.StaticApp;
import com.garleno.sharedlibrary.maps.LatLng;
import com.garleno.sharedlibrary.maps.MapActivityTest.RecordingMapActivity;
import com.garleno.sharedlibrary.maps.PersistentMarker;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WaypointsManagerTest {
    /**
     * Lists each waypoint's activated flag in list order, so one assertion can check a whole
     * state.
     */
    private static List<Boolean> activated(WaypointsManager manager) {
        List<Boolean> flags = new ArrayList<>();
        for (WaypointInfo waypoint : manager.waypoints) {
            flags.add(waypoint.activated);
        }
        return flags;
    }

    @Test
    public void waypointsAreActivatedThroughTheirInfoWindowsWithUndoAndTrailLines() {
        RecordingMapActivity activity = Robolectric.buildActivity(RecordingMapActivity.class).setup().get();
        runFor(100);
        activity.map.moveCamera(0, 0, 14, 0, 0);
        WaypointsManager manager = StaticApp.getInstance().waypointsManager;
        manager.setMap(activity.map);
        runFor(0);
        manager.addWaypoint(new LatLng(0, -0.003));
        manager.addWaypoint(new LatLng(0, 0));
        manager.addWaypoint(new LatLng(0, 0.003));
        MapboxMap mapboxMap = activity.map.getMapboxMap();
        // The first leg waits for the aircraft's position; the other two are drawn, border and interior.
        assertEquals(4, mapboxMap.getPolylines().size());

        // The last waypoint cannot be activated, so its tap opens no window.
        tapAt(activity, 0, 0.003);
        assertTrue(mapboxMap.getSource("map_infowin").getFeatures().isEmpty());
        // A titled marker's window is open when the first waypoint is tapped; the window then
        // answers for the waypoint, not for that marker.
        activity.map.drawMarker(new PersistentMarker(0.003, -0.006).title("Home"));
        tapAt(activity, 0.003, -0.006);
        assertEquals(1, mapboxMap.getSource("map_infowin").getFeatures().size());
        // After two taps on the first waypoint the first two flags are set; two taps on the middle
        // one then clear its flag.
        tapAt(activity, 0, -0.003);
        tapAt(activity, 0, -0.003);
        assertEquals(List.of(true, true, false), activated(manager));

        tapAt(activity, 0, 0);
        tapAt(activity, 0, 0);
        assertEquals(List.of(true, false, false), activated(manager));
        // The undo label carries the action's name, Deactivate, and undo and redo switch the
        // middle flag back and forth.
        assertEquals("Undo Deactivate", manager.formatUndoText());
        manager.undo();
        assertEquals(List.of(true, true, false), activated(manager));
        manager.redo();
        assertEquals(List.of(true, false, false), activated(manager));

        manager.notifyUasState(new LatLng(0, -0.006), false, false, 0);
        // Once the aircraft's position is known the first leg is drawn as well, adding a border
        // and an interior: 4 + 2 = 6.
        assertEquals(6, mapboxMap.getPolylines().size());
        // clear removes the waypoints and every trail line and is itself undoable: one undo brings
        // back all three waypoints.
        manager.clear();
        assertTrue(manager.waypoints.isEmpty());
        assertTrue(mapboxMap.getPolylines().isEmpty());
        manager.undo();
        assertEquals(3, manager.waypoints.size());
    }

    @Test
    public void executionRemovesReachedWaypointsAndBlocksTheirUndo() {
        WaypointsManager manager = StaticApp.getInstance().waypointsManager;
        LatLng first = new LatLng(1, 1);
        LatLng second = new LatLng(2, 2);
        manager.addWaypoint(first);
        manager.addWaypoint(second);
        // Pushes the activation of waypoint 0 straight onto the manager's stack instead of
        // tapping.
        manager.undoableActionStack.doNewAction(new ActivateWaypointAction(0, manager));

        // Starting execution returns both positions in order and leaves the waypoints executing,
        // which the rest of this test depends on.
        List<LatLng> mission = manager.getWaypointsToStartExecution();
        assertEquals(List.of(first, second), mission);
        manager.undo();
        assertFalse(manager.waypoints.get(0).activated);
        // Below the activation lies the add of an executing waypoint, which cannot be undone.
        assertFalse(manager.undoAvailable());
        manager.redo();
        // While waypoints are executing, clear leaves both in place.
        manager.clear();
        assertEquals(2, manager.waypoints.size());

        LatLng aircraft = new LatLng(0.5, 0.5);
        // With the third argument true and a last argument of 1, the first waypoint is dropped,
        // and the second is renumbered to index 0 while keeping its position object.
        manager.notifyUasState(aircraft, false, true, 1);
        assertEquals(1, manager.waypoints.size());
        assertSame(second, manager.waypoints.get(0).position);
        assertEquals(0, manager.waypoints.get(0).index);
        assertTrue(manager.isUasActivated());
        // The trail now runs from the aircraft to the remaining waypoint, and follows the aircraft.
        WaypointConnection leg = manager.waypointTrailDisplayer.waypointConnections.get(0);
        // The leg's A end is the aircraft's own LatLng object, and each new report replaces it.
        assertSame(aircraft, leg.getA());
        LatLng moved = new LatLng(0.6, 0.6);
        manager.notifyUasState(moved, false, true, 1);
        assertSame(moved, leg.getA());

        // The mission ends: nothing executes any more, and clear works again.
        manager.notifyUasState(moved, false, false, 1);
        assertFalse(manager.waypoints.get(0).executing);
        assertFalse(manager.isUasActivated());
        manager.clear();
        assertTrue(manager.waypoints.isEmpty());
    }
}
