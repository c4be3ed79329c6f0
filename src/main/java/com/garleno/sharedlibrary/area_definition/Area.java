/*
 * Holds a user-drawn area as two parallel lists: a Polygon of (longitude, latitude) points used
 * for enclosure tests, and a closed ring of LatLng corners that feeds the map polylines and corner
 * markers. Both lists change only through AddCornerAction and ClearAction on a per-area undo
 * stack, and each action calls updatePoints afterwards to push the ring to the map objects.
 * drawOnMap attaches the drawing and removeDrawing detaches it.
 */
package com.garleno.sharedlibrary.area_definition;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.garleno.sharedlibrary.geometry2d.Point;
import com.garleno.sharedlibrary.geometry2d.Polygon;
import com.garleno.sharedlibrary.maps.LatLng;
import com.garleno.sharedlibrary.maps.Map;
import com.garleno.sharedlibrary.maps.PersistentMarkerGroup;
import com.garleno.sharedlibrary.maps.PersistentPolyline;
import com.garleno.sharedlibrary.undo.UndoableActionStack;

import java.util.ArrayList;

public class Area {
    /**
     * Shared by every Area; swapping it in hides the corner markers without removing them.
     */
    private static final Bitmap transparentBitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888); // transparent bitmap image
    private Bitmap markerIcon;
    private UndoableActionStack undoableActionStack = new UndoableActionStack();

    Polygon area = new Polygon();
    ArrayList<LatLng> areaBoundary = new ArrayList<>();
    private PersistentMarkerGroup areaCorners;
    private PersistentPolyline areaBoundaryOuterPolyline;
    private PersistentPolyline areaBoundaryInnerPolyline;

    public Area(Bitmap markerIcon, int areaBoundaryInnerColor) {
        this.markerIcon = markerIcon;
        // Markers are built from the ring, which repeats the first corner at its end, so that
        // corner gets two overlapping markers.
        areaCorners = new PersistentMarkerGroup(areaBoundary)
                .anchorCenter()
                .notClickable()
                .allowOverlap()
                .icon(transparentBitmap);
        // drawOnMap draws this 5-wide black line before the 3-wide coloured one on the same
        // points, giving an outlined edge.
        areaBoundaryOuterPolyline =  new PersistentPolyline(areaBoundary)
                .color(Color.BLACK)
                .width(5);
        areaBoundaryInnerPolyline = new PersistentPolyline(areaBoundary)
                .color(areaBoundaryInnerColor)
                .width(3);
    }

    /**
     * Pushes the current ring to both polylines and the markers; the two actions call it after
     * each change to the lists.
     */
    void updatePoints(){
        areaBoundaryOuterPolyline.setPoints(areaBoundary);
        areaBoundaryInnerPolyline.setPoints(areaBoundary);
        areaCorners.updateLocations(areaBoundary);
    }

    public void hideMarkers() {
        areaCorners.setIcon(transparentBitmap);
    }

    public void showMarkers() {
        areaCorners.setIcon(markerIcon);
    }

    public void drawOnMap(Map map) {
        map.drawPolyline(areaBoundaryOuterPolyline);
        map.drawPolyline(areaBoundaryInnerPolyline);
        map.drawMarkerGroup(areaCorners);
    }

    public void removeDrawing() {
        areaBoundaryInnerPolyline.remove();
        areaBoundaryOuterPolyline.remove();
        areaCorners.remove();
    }

    public boolean encloses(LatLng latLng) {
        return area.encloses(new Point(latLng.longitude, latLng.latitude));
    }

    /**
     * Routes the change through the undo stack so undo and redo can reverse it.
     */
    public void addCorner(LatLng latLng) {
        undoableActionStack.doNewAction(new AddCornerAction(this, latLng));
    }

    public void clear() {
        undoableActionStack.doNewAction(new ClearAction(this));
    }

    public void undo() {
        undoableActionStack.undo();
    }

    public void redo() {
        undoableActionStack.redo();
    }

    public boolean undoAvailable(){
        return undoableActionStack.undoAvailable();
    }
    public String formatUndoText() {
        return undoableActionStack.formatUndoText();
    }
    public boolean redoAvailable(){
        return undoableActionStack.redoAvailable();
    }
    public String formatRedoText() {
        return undoableActionStack.formatRedoText();
    }
}
