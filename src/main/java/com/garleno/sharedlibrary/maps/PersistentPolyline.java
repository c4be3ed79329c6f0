/*
 * Keeps a polyline's vertices, color, width and alpha, and mirrors every change onto an attached
 * drawn instance. Defaults are black, width 1 and fully opaque. setDrawnInstance attaches a
 * drawing, removing any previous one, and remove erases it.
 */
package com.garleno.sharedlibrary.maps;

import android.graphics.Color;

import java.util.ArrayList;

public class PersistentPolyline {

    Map mapDrawnOn = null;
    private PersistentPolylineDrawnInstance drawnInstance = null;
    /**
     * Color is a packed ARGB int as used by android.graphics.Color.
     */
    int color = Color.BLACK;
    float width = 1.0f;
    float alpha = 1.0f;
    protected ArrayList<LatLng> vertices;

    public PersistentPolyline (ArrayList<LatLng> vertices){
        this.vertices = vertices;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public ArrayList<LatLng> getPoints () {
        return this.vertices;
    }

    public void setPoints (ArrayList<LatLng> vertices) {
        this.vertices = vertices;
        if (drawnInstance != null) {
            drawnInstance.setPoints(vertices);
        }
    }

    /**
     * Safe to call repeatedly: with no drawn instance it only clears mapDrawnOn.
     */
    public void remove () {
        this.mapDrawnOn = null;
        if (drawnInstance != null) {
            drawnInstance.remove();
            drawnInstance = null;
        }
    }

    public boolean removed () {
        return (drawnInstance == null);
    }

    /**
     * An existing drawn instance is removed first, which also clears mapDrawnOn.
     */
    protected void setDrawnInstance (PersistentPolylineDrawnInstance drawnInstance){
        if (this.drawnInstance != null) {
            remove();
        }
        this.drawnInstance = drawnInstance;
    }

    public void setColor (int color) {
        this.color = color;
        if (drawnInstance != null) {
            drawnInstance.setColor(color);
        }
    }

    public void setWidth (float width) {
        this.width = width;
        if (drawnInstance != null) {
            drawnInstance.setWidth(width);
        }
    }

    public void setAlpha (float alpha) {
        this.alpha = alpha;
        if (drawnInstance != null) {
            drawnInstance.setAlpha(alpha);
        }
    }

    /**
     * The chained setters go through the plain setters, so unlike the marker group's builders they
     * also update an attached drawn instance.
     */
    public PersistentPolyline color (int color) {
        setColor(color);
        return this;
    }

    public PersistentPolyline width (float width) {
        setWidth(width);
        return this;
    }

    public PersistentPolyline alpha (float alpha) {
        setAlpha(alpha);
        return this;
    }

}
