/*
 * A sample map screen. onCreate centres the camera on a home marker, hands the map to the app-wide
 * waypoints manager, and draws a three-cornered area with its markers shown. Each map tap then
 * adds a waypoint and prints whether the area encloses it, while marker and info-window taps only
 * print.
 */
package com.garleno.example;

import android.graphics.Color;
import android.os.Bundle;

import com.garleno.sharedlibrary.R;
import com.garleno.sharedlibrary.StaticApp;
import com.garleno.sharedlibrary.area_definition.Area;
import com.garleno.sharedlibrary.maps.LatLng;
import com.garleno.sharedlibrary.maps.MapActivity;
import com.garleno.sharedlibrary.maps.PersistentMarker;
import com.garleno.sharedlibrary.waypoints.WaypointsManager;

/**
 * An example of the flying app's part: a map screen with a home marker, the app's waypoints (added
 * by tapping the map) and an area. Run by StartExample.
 */
public class ExampleMapActivity extends MapActivity {
    /**
     * This is StaticApp's manager, so the waypoints added here are held by the application, where
     * StartExample reads them back.
     */
    WaypointsManager waypoints;
    Area area;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_offline_map_viewer;
    }

    @Override
    protected int getContainerId() {
        return R.id.map;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StaticApp app = StaticApp.getInstance();
        // These are the same coordinates as the home marker below, so the marker starts in view.
        map.moveCamera(47.5, 8.6, 15, 0, 0);
        map.drawMarker(new PersistentMarker(47.5, 8.6).icon(app.homePointImage).title("Home"));

        waypoints = app.waypointsManager;
        waypoints.setMap(map);

        area = new Area(app.ignitionSphereImage, Color.GREEN);
        area.drawOnMap(map);
        area.showMarkers();
        // The corners lie 0.002° around the home point. Geometrically, 47.4995, 8.6005 falls
        // inside the triangle and 47.5010, 8.5990 outside it.
        for (LatLng corner : new LatLng[]{new LatLng(47.498, 8.598), new LatLng(47.498, 8.602), new LatLng(47.502, 8.602)}) {
            area.addCorner(corner);
            System.out.printf("Area corner at %.3f, %.3f%n", corner.latitude, corner.longitude);
        }
    }

    @Override
    protected void onMapClick(LatLng point) {
        waypoints.addWaypoint(point);
        // %.4f keeps four decimals, enough to tell apart taps 0.0005° away from each other.
        System.out.printf("Waypoint added at %.4f, %.4f; inside the area: %b%n", point.latitude, point.longitude, area.encloses(point));
    }

    @Override
    protected boolean onMarkerClick(PersistentMarker persistentMarker) {
        System.out.println("Marker tapped; its info window opens");
        return false;
    }

    @Override
    protected boolean onInfoWindowClick(PersistentMarker persistentMarker) {
        System.out.println("Info window tapped");
        return false;
    }

    @Override
    protected void onStatusBarRevealed() {
    }

    @Override
    protected void onStatusBarHidden() {
    }
}
