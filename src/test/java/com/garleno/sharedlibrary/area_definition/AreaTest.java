/*
 * Drives an Area through a whole editing session on a live map screen: corners are added, the ring
 * is tested for enclosure, edits are undone and redone, the corner markers are shown and hidden,
 * and the drawing is removed. A RecordingMapActivity is built and given 100 ms so its map is ready
 * before the area is drawn on it. The assertions read both the area's own boundary list and what
 * the MapboxMap ends up holding.
 */
package com.garleno.sharedlibrary.area_definition;

import static com.garleno.sharedlibrary.TestSupport.runFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.garleno.sharedlibrary.maps.LatLng;
import com.garleno.sharedlibrary.maps.MapActivityTest.RecordingMapActivity;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AreaTest {
    @Test
    public void cornersMakeAClosedRingThatEnclosesAndCanBeUndone() {
        RecordingMapActivity activity = Robolectric.buildActivity(RecordingMapActivity.class).setup().get();
        runFor(100);
        Bitmap icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        Area area = new Area(icon, Color.RED);
        area.drawOnMap(activity.map);
        LatLng first = new LatLng(0, 0);
        area.addCorner(first);
        area.addCorner(new LatLng(0, 1));
        area.addCorner(new LatLng(1, 1));
        // Three corners give four boundary points, because the ring is closed by repeating the
        // first corner at the end. The next line checks that by identity.
        assertEquals(4, area.areaBoundary.size());
        assertSame(first, area.areaBoundary.get(3));
        MapboxMap mapboxMap = activity.map.getMapboxMap();
        // The area's outline is the second polyline on the map, and it carries the same four
        // points and the colour passed to the constructor.
        assertEquals(4, mapboxMap.getPolylines().get(1).getPoints().size());
        assertEquals(Color.RED, mapboxMap.getPolylines().get(1).getColor());
        // The corners (0,0), (0,1), (1,1) form the triangle where longitude is at least latitude.
        // So (0.2, 0.8) lies inside it and (0.8, 0.2) lies outside.
        assertTrue(area.encloses(new LatLng(0.2, 0.8)));
        assertFalse(area.encloses(new LatLng(0.8, 0.2)));

        assertEquals("Undo Add corner", area.formatUndoText());
        area.undo();
        assertEquals(3, area.areaBoundary.size());
        area.redo();
        area.clear();
        assertTrue(area.areaBoundary.isEmpty());
        assertFalse(area.encloses(new LatLng(0.2, 0.8)));
        area.undo();
        assertEquals(4, area.areaBoundary.size());
        area.undo();
        area.undo();
        area.undo();
        assertTrue(area.areaBoundary.isEmpty());
        assertFalse(area.undoAvailable());

        // The first layer holds the corner markers. showMarkers points its icon-image at the
        // area's icon, and hideMarkers swaps in a different image.
        SymbolLayer corners = mapboxMap.getLayers().get(0);
        area.showMarkers();
        assertSame(icon, mapboxMap.getImage((String) corners.getProperty("icon-image").value));
        area.hideMarkers();
        assertNotSame(icon, mapboxMap.getImage((String) corners.getProperty("icon-image").value));
        area.removeDrawing();
        assertTrue(mapboxMap.getPolylines().isEmpty());
    }
}
