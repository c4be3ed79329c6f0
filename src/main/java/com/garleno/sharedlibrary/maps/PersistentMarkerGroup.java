/*
 * Holds the settings for a set of map markers that share one icon and style, and forwards changes
 * to a drawn instance once one is attached. setDrawnInstance links the group to a drawn instance.
 * After that, setIcon, setBearing, setFlat and updateLocations update both the stored value and
 * the drawing. The chained builder methods only change the stored values. remove erases the
 * drawing and clears the map reference.
 */
package com.garleno.sharedlibrary.maps;

import android.graphics.Bitmap;

import java.util.List;

public class PersistentMarkerGroup {

    /**
     * Cleared by remove together with the drawn instance.
     */
    Map mapDrawnOn = null;
    private PersistentMarkerGroupDrawnInstance drawnInstance = null;
    /**
     * Stored as given. updateLocations replaces the list and passes the new one to an attached
     * drawn instance.
     */
    protected List<LatLng> locations;
    protected Bitmap icon = null;
    protected double bearing = 0.0;
    protected boolean flat = false;
    protected double zIndex = 0.0;
    protected boolean clickable = true;
    protected boolean anchorCenter = false;
    protected String snippet = null;
    protected String title = null;
    protected boolean allowOverlap = false;

    public PersistentMarkerGroup (List<LatLng> locations){
        this.locations = locations;
    }

    public void updateLocations (List<LatLng> locations) {
        this.locations = locations;
        if (drawnInstance != null) {
            drawnInstance.updateLocations(locations);
        }
    }

    public void remove () {
        if (drawnInstance != null) {
            drawnInstance.remove();
        }
        mapDrawnOn = null;
        drawnInstance = null;
    }

    /**
     * True both before any drawn instance is attached and after remove, because both leave
     * drawnInstance null.
     */
    public boolean removed () {
        return (this.drawnInstance == null);
    }

    /**
     * Both click handlers return false unless a subclass overrides them.
     */
    public boolean onMarkerClick(int index){
        return false;
    }

    public boolean onInfoWindowClick (int index){
        return false;
    }

    /**
     * Attaching over an existing drawn instance first calls remove. That erases the old drawing
     * and also clears mapDrawnOn before the new instance is stored.
     */
    protected void setDrawnInstance (PersistentMarkerGroupDrawnInstance drawnInstance){
        if (this.drawnInstance != null) {
            remove();
        }
        this.drawnInstance = drawnInstance;
    }

    public void setIcon (Bitmap bmp) {
        this.icon = bmp;
        if (drawnInstance != null) {
            drawnInstance.setIcon(bmp);
        }
    }

    public void setBearing (double bearing) {
        this.bearing = bearing;
        if (drawnInstance != null) {
            drawnInstance.setBearing(bearing);
        }
    }

    public void setFlat (boolean flat) {
        this.flat = flat;
        if (drawnInstance != null) {
            drawnInstance.setFlat(flat);
        }
    }

    /**
     * Unlike setBearing, setIcon and setFlat, the chained setters from here on only store the
     * value and do not touch an attached drawn instance.
     */
    public PersistentMarkerGroup bearing (double bearing) {
        this.bearing = bearing;
        return this;
    }

    public PersistentMarkerGroup icon (Bitmap bmp) {
        this.icon = bmp;
        return this;
    }

    /**
     * There is no chained way to turn these flags back off; flat alone can be reset through
     * setFlat.
     */
    public PersistentMarkerGroup flat () {
        this.flat = true;
        return this;
    }

    public PersistentMarkerGroup zIndex (double zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public PersistentMarkerGroup notClickable () {
        this.clickable = false;
        return this;
    }

    public PersistentMarkerGroup anchorCenter () {
        this.anchorCenter = true;
        return this;
    }

    public PersistentMarkerGroup snippet (String snippet) {
        this.snippet = snippet;
        return this;
    }

    public PersistentMarkerGroup title (String title) {
        this.title = title;
        return this;
    }

    public PersistentMarkerGroup allowOverlap () {
        this.allowOverlap = true;
        return this;
    }

}
