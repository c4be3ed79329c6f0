/*
 * Shows one offline region, taken from StaticVariables.selectedMap, on a Mapbox map with its
 * bounds outlined. onCreate picks the style from the region's encoded style name, falling back to
 * satellite, and draws the outline. The periodic render() waits until the map reports ready and
 * then fits the camera to the bounds a single time.
 */
package com.garleno.sharedlibrary.offline_map_management;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.garleno.sharedlibrary.PeriodicRenderingActivity;
import com.garleno.sharedlibrary.R;
import com.garleno.sharedlibrary.StaticApp;
import com.garleno.sharedlibrary.maps.LatLng;
import com.garleno.sharedlibrary.maps.Map;
import com.garleno.sharedlibrary.maps.MapMapbox;
import com.garleno.sharedlibrary.maps.PersistentPolyline;
import com.garleno.sharedlibrary.preferences.MapStyleEncoder;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;

import java.util.ArrayList;

public class OfflineMapViewerActivity extends PeriodicRenderingActivity {
    Map map;
    StaticApp app;
    AppCompatActivity activity = this;
    boolean moved = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_map_viewer);
        app = StaticApp.getInstance();

        String mapStyle = MapStyleEncoder.getMapboxMapStyle(StaticVariables.selectedMap.encodedStyleName, "mapbox://styles/mapbox/satellite-v9");
        // Create an instance of the map.
        map = new MapMapbox(this, savedInstanceState, mapStyle, R.id.map);

        // Draw the area boundary
        LatLngBounds bounds = StaticVariables.selectedMap.region.getDefinition().getBounds();
        // Six points: the four corners in the order SW, NW, NE, SE, then SW and NW again. The path
        // therefore closes, and its first edge is traced twice.
        ArrayList<LatLng> areaBoundary = new ArrayList<>(5);
        areaBoundary.add(new LatLng(bounds.getSouthWest().getLatitude(), bounds.getSouthWest().getLongitude()));
        areaBoundary.add(new LatLng(bounds.getNorthWest().getLatitude(), bounds.getNorthWest().getLongitude()));
        areaBoundary.add(new LatLng(bounds.getNorthEast().getLatitude(), bounds.getNorthEast().getLongitude()));
        areaBoundary.add(new LatLng(bounds.getSouthEast().getLatitude(), bounds.getSouthEast().getLongitude()));
        areaBoundary.add(new LatLng(bounds.getSouthWest().getLatitude(), bounds.getSouthWest().getLongitude()));
        areaBoundary.add(new LatLng(bounds.getNorthWest().getLatitude(), bounds.getNorthWest().getLongitude()));
        // A 5-wide black line with a 3-wide white line drawn after it. Where they overlap, this
        // leaves a 1-unit black edge on each side of the white line.
        PersistentPolyline areaBoundaryOuterPolyline = new PersistentPolyline(areaBoundary).color(0xFF000000).width(5);
        PersistentPolyline areaBoundaryInnerPolyline = new PersistentPolyline(areaBoundary).color(0xFFFFFFFF).width(3);
        map.drawPolyline(areaBoundaryOuterPolyline);
        map.drawPolyline(areaBoundaryInnerPolyline);
    }

    // This will be called periodically
    @Override
    protected void render() {
        // moved makes the camera fit happen only once; 20 is the padding around the bounds.
        if (map.isMapReady() && !moved) {
            moved = true;
            map.getMapboxMap().moveCamera(CameraUpdateFactory.newLatLngBounds(StaticVariables.selectedMap.region.getDefinition().getBounds(), 20));
        }
    }
}
