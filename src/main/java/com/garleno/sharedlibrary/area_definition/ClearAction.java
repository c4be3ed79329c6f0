/*
 * Empties an Area's polygon and boundary ring as one undoable step, keeping copies of both so undo
 * can restore them in their original order.
 */
package com.garleno.sharedlibrary.area_definition;

import com.garleno.sharedlibrary.R;
import com.garleno.sharedlibrary.StaticApp;
import com.garleno.sharedlibrary.geometry2d.Point;
import com.garleno.sharedlibrary.maps.LatLng;
import com.garleno.sharedlibrary.undo.UndoableAction;

import java.util.ArrayList;

class ClearAction extends UndoableAction {
    private Area targetArea;
    private ArrayList<Point> removedPoints = new ArrayList<>();
    private ArrayList<LatLng> removedLatLngs = new ArrayList<>();
    ClearAction(Area targetArea) {
        super(StaticApp.getStr(R.string.waypoints_clear));
        this.targetArea = targetArea;
    }
    @Override
    public void doAction() {
        // Copies are taken before clearing, since the clear would empty what gets saved.
        removedLatLngs.addAll(targetArea.areaBoundary);
        removedPoints.addAll(targetArea.area.points);
        targetArea.areaBoundary.clear();
        targetArea.area.points.clear();
        targetArea.updatePoints();
    }

    @Override
    public void undoAction() {
        targetArea.areaBoundary.addAll(removedLatLngs);
        targetArea.area.points.addAll(removedPoints);
        // Emptying the copies lets a later redo capture the lists afresh; otherwise doAction would
        // append a second copy of every corner.
        removedLatLngs.clear();
        removedPoints.clear();
        targetArea.updatePoints();
    }
}
