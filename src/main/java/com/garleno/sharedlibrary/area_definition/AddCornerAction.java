/*
 * Adds one corner to an Area as an undoable step, keeping the polygon's point list and the closed
 * boundary ring in step. The ring stores the first corner at both ends, so each new corner goes
 * just before the closing copy; for example adding A then B gives [A, A] then [A, B, A], and
 * undoing B removes index 1.
 */
package com.garleno.sharedlibrary.area_definition;

import com.garleno.sharedlibrary.R;
import com.garleno.sharedlibrary.StaticApp;
import com.garleno.sharedlibrary.geometry2d.Point;
import com.garleno.sharedlibrary.maps.LatLng;
import com.garleno.sharedlibrary.undo.UndoableAction;

class AddCornerAction extends UndoableAction {
    private Area targetArea;
    private LatLng latLng;
    private Point point;
    AddCornerAction(Area targetArea, LatLng latLng) {
        super(StaticApp.getStr(R.string.area_definition_add_corner));
        this.targetArea = targetArea;
        this.latLng = latLng;
        // Polygon points are (x, y) = (longitude, latitude), the same order Area.encloses uses.
        this.point = new Point(latLng.longitude, latLng.latitude);
    }
    @Override
    public void doAction() {
        targetArea.area.points.add(point);
        if (targetArea.areaBoundary.size() == 0) {
            targetArea.areaBoundary.add(latLng);
            targetArea.areaBoundary.add(latLng);
        }else{
            targetArea.areaBoundary.add(targetArea.areaBoundary.size()-1, latLng);
        }
        targetArea.updatePoints();
    }

    @Override
    public void undoAction() {
        targetArea.area.points.remove(point);
        if (targetArea.areaBoundary.size() == 2) {
            targetArea.areaBoundary.clear();
        } else {
            targetArea.areaBoundary.remove(targetArea.areaBoundary.size() - 2);
        }
        targetArea.updatePoints();
    }
}
