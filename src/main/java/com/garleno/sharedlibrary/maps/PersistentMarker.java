/*
 * A marker that outlives any single drawing on a map. It keeps its own position and look, and
 * forwards each change to its current drawn instance when it has one. Map attaches that instance,
 * either a placeholder before the map is ready or a real drawing after. Removal detaches it but
 * keeps the last known position. Builder-style methods set the initial look and return the marker
 * for chaining.
 */
package com.garleno.sharedlibrary.maps;

import android.graphics.Bitmap;

public class PersistentMarker {
    Map mapDrawnOn = null;
    private PersistentMarkerDrawnInstance drawnInstance = null;
    protected LatLng latLng;
    protected Bitmap icon = null;
    protected String snippet = null;
    protected String title = null;
    protected boolean flat = false;
    protected boolean clickable = true;
    protected boolean anchorCenter = false;
    protected double bearing = 0;
    protected double zIndex = 0;
    public PersistentMarker(double lat, double lon) {
        this.latLng = new LatLng(lat, lon);
    }
    /**
     * Refreshes the cached position from the drawn instance, which may have moved. If the instance
     * returns null, the cached value is kept.
     */
    public LatLng getLatLng() {
        if (drawnInstance != null) {
            LatLng currentPosition = drawnInstance.getLatLng();
            if (currentPosition != null) {
                latLng.latitude = currentPosition.latitude;
                latLng.longitude = currentPosition.longitude;
            }
        }
        return latLng;
    }
    public void moveTo(double lat, double lon) {
        // Example: 190 gives 370 % 360 = 10, then 10 - 180 = -170. -190 gives -10 % 360 = -10,
        // plus 360 is 350, minus 180 is 170. Exactly ±180 is left as is, and latitude is never
        // adjusted.
        if (lon > 180 || lon < -180) {
            // Wrap into [-180, 180); the extra +360 keeps the remainder positive for negative input
            lon = (((lon + 180) % 360 + 360) % 360) - 180;
        }
        if (drawnInstance != null) {
            drawnInstance.moveTo(lat, lon);
        }
        latLng.latitude = lat;
        latLng.longitude = lon;
    }
    public void setIcon(Bitmap bmp) {
        icon = bmp;
        if (drawnInstance != null) {
            drawnInstance.setIcon(bmp);
        }
    }
    public void setBearing(double newBearing) {
        bearing = newBearing;
        if (drawnInstance != null) {
            drawnInstance.setBearing(newBearing);
        }
    }
    public void setFlat(boolean newFlat) {
        flat = newFlat;
        if (drawnInstance != null) {
            drawnInstance.setFlat(newFlat);
        }
    }
    public void remove() {
        if (drawnInstance != null) {
            // Saves the last drawn position into latLng before the drawing is discarded.
            getLatLng();
            drawnInstance.remove();
        }
        mapDrawnOn = null;
        drawnInstance = null;
    }
    public boolean removed() {
        return drawnInstance == null;
    }
    protected void setDrawnInstance(PersistentMarkerDrawnInstance drawnInstance) {
        // Any current instance is removed first, so the old drawing is taken off its map before
        // being replaced.
        if (this.drawnInstance != null) {
            remove();
        }
        this.drawnInstance = drawnInstance;
    }
    /**
     * Per-marker handlers that subclasses can override. Map calls them only when no listener has
     * already returned true.
     */
    public boolean onMarkerClick() { return false; }
    public boolean onInfoWindowClick() { return false; }
    /**
     * These builder setters only change fields and never forward to a drawn instance, so use them
     * before drawing.
     */
    public PersistentMarker icon(Bitmap bmp) {
        this.icon = bmp;
        return this;
    }
    public PersistentMarker snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }
    public PersistentMarker title(String title) {
        this.title = title;
        return this;
    }
    public PersistentMarker flat() {
        this.flat = true;
        return this;
    }
    public PersistentMarker notClickable() {
        this.clickable = false;
        return this;
    }
    public PersistentMarker anchorCenter() {
        this.anchorCenter = true;
        return this;
    }
    public PersistentMarker bearing(double bearing) {
        this.bearing = bearing;
        return this;
    }
    public PersistentMarker zIndex(double zIndex) {
        this.zIndex = zIndex;
        return this;
    }
}
