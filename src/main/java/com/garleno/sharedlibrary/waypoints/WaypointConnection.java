/*
 * Draws the segment between two waypoint positions as two polylines built from the same two-entry
 * vertex list: a black border and a coloured interior. The interior is yellow when activated and
 * blue otherwise, and both lines widen while executing. Either endpoint may be null; drawOnMap
 * skips the segment until both are set and a map is given. Each setter draws the segment at the
 * moment a null endpoint is filled in.
 */
package com.garleno.sharedlibrary.waypoints;

import android.graphics.Color;

import com.garleno.sharedlibrary.maps.LatLng;
import com.garleno.sharedlibrary.maps.Map;
import com.garleno.sharedlibrary.maps.PersistentPolyline;

import java.util.ArrayList;

class WaypointConnection {
    private ArrayList<LatLng> vertices = new ArrayList<>(2);
    private PersistentPolyline border, interior;

    WaypointConnection(LatLng a, LatLng b, boolean activated, boolean executing) {
        vertices.add(a);
        vertices.add(b);
        // drawOnMap draws the border before the interior, and the border is always 2 wider (3 vs
        // 1, or 5 vs 3).
        border = new PersistentPolyline(vertices).color(Color.BLACK);
        interior = new PersistentPolyline(vertices);
        setActivated(activated);
        setExecuting(executing);
    }

    void drawOnMap(Map map) {
        if(map != null && vertices.get(0) != null && vertices.get(1) != null) {
            map.drawPolyline(border);
            map.drawPolyline(interior);
        }
    }

    LatLng getA() {
        return vertices.get(0);
    }

    LatLng getB() {
        return vertices.get(1);
    }

    void setA(LatLng a, Map map) {
        // Compares by reference, so an equal but distinct LatLng still resets the points. A
        // previously null end means the segment was never drawn, so it is drawn now.
        if(vertices.get(0) != a) {
            if(vertices.get(0) == null) {
                vertices.set(0, a);
                border.setPoints(vertices);
                interior.setPoints(vertices);
                drawOnMap(map);
            }
            else {
                vertices.set(0, a);
                border.setPoints(vertices);
                interior.setPoints(vertices);
            }
        }
    }

    void setB(LatLng b, Map map) {
        // Same rule as setA, for the second endpoint.
        if(vertices.get(1) != b) {
            if(vertices.get(1) == null) {
                vertices.set(1, b);
                border.setPoints(vertices);
                interior.setPoints(vertices);
                drawOnMap(map);
            }
            else {
                vertices.set(1, b);
                border.setPoints(vertices);
                interior.setPoints(vertices);
            }
        }
    }

    void setAandB(LatLng a, LatLng b, Map map) {
        if(vertices.get(0) != a || vertices.get(1) != b) {
            // Draws when either old end was missing; drawOnMap still skips it if a new end is null
            // or map is null.
            if(vertices.get(0) == null || vertices.get(1) == null) {
                vertices.set(0, a);
                vertices.set(1, b);
                border.setPoints(vertices);
                interior.setPoints(vertices);
                drawOnMap(map);
            }
            else {
                vertices.set(0, a);
                vertices.set(1, b);
                border.setPoints(vertices);
                interior.setPoints(vertices);
            }
        }
    }

    void setActivated(boolean activated) {
        if(activated) {
            interior.setColor(Color.YELLOW);
        }
        else {
            interior.setColor(Color.BLUE);
        }
    }

    void setExecuting(boolean executing) {
        if(executing) {
            interior.setWidth(3);
            border.setWidth(5);
        }
        else {
            interior.setWidth(1);
            border.setWidth(3);
        }
    }

    /**
     * Both polylines must be removed, or the border or interior stays on the map.
     */
    void remove() {
        border.remove();
        interior.remove();
    }
}
