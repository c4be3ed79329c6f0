/*
 * Robolectric tests for MapActivity and its Map wrapper. They cover picking the style from
 * preferences, forwarding taps to the subclass hooks, centring on a location fix, drawing shapes
 * queued before the map is ready, info-window behaviour, and the gesture switches.
 * RecordingMapActivity implements the hooks by logging each call to a list, and other tests use it
 * too. mapView and tapAt turn a latitude and longitude into a tap on the map view through its
 * current projection, so taps land where the camera shows a coordinate.
 */
package com.garleno.sharedlibrary.maps;

import static com.garleno.sharedlibrary.TestSupport.runFor;
import static com.garleno.sharedlibrary.TestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import com.garleno.sharedlibrary.R;
import com.garleno.sharedlibrary.StaticApp;
import com.garleno.sharedlibrary.TestSupport;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.services.commons.geojson.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {
    /** A caller's map screen that records what reaches it. */
    public static class RecordingMapActivity extends MapActivity {
        /**
         * Hook calls are appended in the order they happen, so tests can compare the whole
         * sequence.
         */
        final List<String> calls = new ArrayList<>();
        /**
         * This is the value onMarkerClick returns. While it is false, a tapped marker opens its
         * info window.
         */
        boolean handleMarkerClicks = false;

        @Override
        protected int getLayoutId() {
            return R.layout.activity_offline_map_viewer;
        }

        @Override
        protected int getContainerId() {
            return R.id.map;
        }

        @Override
        protected void onMapClick(LatLng point) {
            // Rounding to whole degrees keeps a tap slightly off a point still logged as "map
            // 10,20".
            calls.add("map " + Math.round(point.latitude) + "," + Math.round(point.longitude));
        }

        @Override
        protected boolean onMarkerClick(PersistentMarker persistentMarker) {
            calls.add("marker " + persistentMarker.title);
            return handleMarkerClicks;
        }

        @Override
        protected boolean onInfoWindowClick(PersistentMarker persistentMarker) {
            calls.add("info window " + persistentMarker.title);
            return true;
        }

        @Override
        protected void onStatusBarRevealed() {
            calls.add("bars revealed");
        }

        @Override
        protected void onStatusBarHidden() {
            calls.add("bars hidden");
        }
    }

    public static View mapView(MapActivity activity) {
        // The rendered map view is the first child of the R.id.map container.
        return ((ViewGroup) activity.findViewById(R.id.map)).getChildAt(0);
    }

    public static void tapAt(MapActivity activity, double latitude, double longitude) {
        // The screen point depends on the current camera, so the camera must be set before
        // tapping.
        PointF point = activity.map.getMapboxMap().getProjection().toScreenLocation(new com.mapbox.mapboxsdk.geometry.LatLng(latitude, longitude));
        tap(mapView(activity), point.x, point.y);
    }

    @Test
    public void mapActivityTakesItsStyleForwardsClicksAndCentresOnTheUser() throws Exception {
        // The user locator is reset at both ends of the test, so its location state does not carry
        // over to other tests.
        TestSupport.resetUserLocator();
        Context context = StaticApp.getContext();
        // The stored choice mapbox_dark must come out as the dark-v9 style URL, both on the
        // wrapper and on the MapboxMap.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_map_style", "mapbox_dark").apply();
        shadowOf(StaticApp.getInstance()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        RecordingMapActivity activity = Robolectric.buildActivity(RecordingMapActivity.class).setup().get();
        runFor(100);
        assertEquals("mapbox://styles/mapbox/dark-v9", activity.map.getStyleUrl());
        assertEquals("mapbox://styles/mapbox/dark-v9", activity.map.getMapboxMap().getStyleUrl());

        activity.map.moveCamera(10, 20, 10, 0, 0);
        activity.map.drawMarker(new PersistentMarker(10, 20).title("Home"));
        // At zoom 10, a point 0.05 degrees off the marker is empty map. The first tap on the
        // marker opens its window, since handleMarkerClicks is false, and the second tap at the
        // same spot lands on that window.
        tapAt(activity, 10.05, 20.05);
        tapAt(activity, 10, 20);
        tapAt(activity, 10, 20);
        assertEquals(Arrays.asList("map 10,20", "marker Home", "info window Home"), activity.calls);

        // A recent fix centres the camera once, at zoom 18.
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(47.5);
        fix.setLongitude(8.6);
        // The fix is stamped with the current time so it counts as recent.
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        runFor(200);
        Map.CameraPosition camera = activity.map.getCameraPosition();
        assertEquals(47.5, camera.latitude, 1e-6);
        assertEquals(18, camera.zoom, 0);
        // After a later move and 200 ms, the zoom still reads 5, so the earlier fix does not pull
        // the camera back.
        activity.map.moveCamera(0, 0, 5, 0, 0);
        runFor(200);
        assertEquals(5, activity.map.getCameraPosition().zoom, 0);

        activity.calls.clear();
        // A visibility value of 0 reports the system bars as shown. Within 2500 ms the activity
        // reports them revealed and then hidden again.
        activity.getWindow().getDecorView().dispatchSystemUiVisibilityChanged(0);
        runFor(2500);
        assertEquals(Arrays.asList("bars revealed", "bars hidden"), activity.calls);
        TestSupport.resetUserLocator();
    }

    @Test
    public void shapesDrawnBeforeTheMapIsReadyAreDrawnOnReadyAndFollowChanges() {
        // Only create() runs here, so the map is not ready and every draw call below is held until
        // it is.
        ActivityController<RecordingMapActivity> controller = Robolectric.buildActivity(RecordingMapActivity.class).create();
        RecordingMapActivity activity = controller.get();
        Map map = activity.map;
        Bitmap icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        PersistentMarker marker = new PersistentMarker(1, 2).icon(icon);
        PersistentMarker removedMarker = new PersistentMarker(3, 4);
        PersistentMarkerGroup group = new PersistentMarkerGroup(Arrays.asList(new LatLng(5, 6), new LatLng(7, 8)));
        PersistentPolyline line = new PersistentPolyline(new ArrayList<>(Arrays.asList(new LatLng(0, 0), new LatLng(1, 1))));
        map.drawMarker(marker);
        map.drawMarker(removedMarker);
        map.drawMarkerGroup(group);
        map.drawPolyline(line);
        removedMarker.remove();
        marker.moveTo(1.5, 190);
        assertFalse(map.isMapReady());

        controller.start().resume().visible();
        runFor(100);
        assertTrue(map.isMapReady());
        MapboxMap mapboxMap = map.getMapboxMap();
        // The info window, the group and the marker; the removed marker is skipped.
        assertEquals(3, mapboxMap.getLayers().size());
        assertEquals(1, mapboxMap.getPolylines().size());
        // Source "0" holds the group's two points, and source "1" holds the single marker.
        assertEquals(2, mapboxMap.getSource("0").getFeatures().size());
        Point drawn = (Point) mapboxMap.getSource("1").getFeatures().get(0).getGeometry();
        assertEquals(-170, drawn.getCoordinates().getLongitude(), 1e-9);

        // Once the map is ready, marker and line changes reach the MapboxMap at once, with no
        // looper run in between.
        marker.moveTo(9, 9);
        assertEquals(9, ((Point) mapboxMap.getSource("1").getFeatures().get(0).getGeometry()).getCoordinates().getLatitude(), 0);
        SymbolLayer layer = mapboxMap.getLayer("1");
        Bitmap newIcon = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        marker.setIcon(newIcon);
        assertSame(newIcon, mapboxMap.getImage((String) layer.getProperty("icon-image").value));
        marker.setBearing(45);
        assertEquals(45f, layer.getProperty("icon-rotate").value);
        marker.setFlat(true);
        assertEquals("map", layer.getProperty("icon-rotation-alignment").value);
        line.setPoints(new ArrayList<>(Arrays.asList(new LatLng(2, 2), new LatLng(3, 3), new LatLng(4, 4))));
        assertEquals(3, mapboxMap.getPolylines().get(0).getPoints().size());

        marker.remove();
        group.remove();
        line.remove();
        // After all three shapes are removed, only the info-window layer is left.
        assertEquals(1, mapboxMap.getLayers().size());
        assertTrue(mapboxMap.getPolylines().isEmpty());
        assertNull(mapboxMap.getLayer("1"));
        assertNotNull(mapboxMap.getLayer("map_infowin"));
    }

    @Test
    public void markerTapsShowInfoWindowsUnlessHandledAndWindowTapsHideThem() {
        RecordingMapActivity activity = Robolectric.buildActivity(RecordingMapActivity.class).setup().get();
        runFor(100);
        Map map = activity.map;
        // Zoom 12 keeps the two markers, 0.02 degrees apart, far enough apart on screen to be
        // tapped separately.
        map.moveCamera(0, 0, 12, 0, 0);
        PersistentMarker plain = new PersistentMarker(0.01, 0.01);
        map.drawMarker(plain);
        // This marker logs its own info-window click and returns false.
        PersistentMarker titled = new PersistentMarker(-0.01, -0.01) {
            @Override
            public boolean onInfoWindowClick() {
                activity.calls.add("own info window");
                return false;
            }
        }.title("Tower");
        map.drawMarker(titled);
        SymbolLayer infoWindow = map.getMapboxMap().getLayer("map_infowin");

        // Without a title there is no window, and the tap is taken by the marker all the same.
        tapAt(activity, 0.01, 0.01);
        // The untitled marker logs its null title.
        assertEquals(Arrays.asList("marker null"), activity.calls);
        assertTrue(map.getMapboxMap().getSource("map_infowin").getFeatures().isEmpty());

        // The marker's window opens; a tap on it reaches the caller, then the marker, then closes.
        activity.calls.clear();
        activity.handleMarkerClicks = false;
        tapAt(activity, -0.01, -0.01);
        // An open window gives the info-window layer a non-empty icon-image and one feature in its
        // source.
        assertFalse(((String) infoWindow.getProperty("icon-image").value).isEmpty());
        assertEquals(1, map.getMapboxMap().getSource("map_infowin").getFeatures().size());
        tapAt(activity, -0.01, -0.01);
        assertEquals(Arrays.asList("marker Tower", "info window Tower"), activity.calls);

        // A handled marker click opens no window.
        activity.handleMarkerClicks = true;
        // With the caller's listener removed, the first tap lands on the window still open from
        // before and reaches the marker's own handler. The second tap reaches the marker, whose
        // click is now handled, so no window opens.
        map.setOnInfoWindowClickListener(null);
        tapAt(activity, -0.01, -0.01);
        tapAt(activity, -0.01, -0.01);
        assertEquals(Arrays.asList("own info window", "marker Tower"), activity.calls.subList(2, 4));
        assertTrue(map.getMapboxMap().getSource("map_infowin").getFeatures().isEmpty());
    }

    @Test
    public void gesturesFollowTheMapsSwitches() {
        RecordingMapActivity activity = Robolectric.buildActivity(RecordingMapActivity.class).setup().get();
        runFor(100);
        Map map = activity.map;
        View view = mapView(activity);
        map.moveCamera(0, 0, 10, 0, 0);
        float centreX = view.getWidth() / 2f;
        float centreY = view.getHeight() / 2f;
        // Double taps are off until the caller turns them on; then they zoom in by one around the tap.
        TestSupport.doubleTap(view, centreX, centreY);
        assertEquals(10, map.getCameraPosition().zoom, 0);
        map.setDoubleTapGestureEnabled(true);
        TestSupport.doubleTap(view, centreX + 100, centreY);
        assertEquals(11, map.getCameraPosition().zoom, 0);
        // Zooming around a point right of centre shifts the camera east.
        assertTrue(map.getCameraPosition().longitude > 0);

        double longitude = map.getCameraPosition().longitude;
        // Dragging right moves the camera west. Once scrolling is switched off, the same drag
        // leaves it where it was.
        TestSupport.drag(view, centreX, centreY, centreX + 100, centreY);
        assertTrue(map.getCameraPosition().longitude < longitude);
        map.setScrollGestureEnabled(false);
        longitude = map.getCameraPosition().longitude;
        TestSupport.drag(view, centreX, centreY, centreX + 100, centreY);
        assertEquals(longitude, map.getCameraPosition().longitude, 0);
    }
}
