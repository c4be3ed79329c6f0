/*
 * Keeps map content and view settings in a map-neutral form and forwards them to a concrete map
 * once that map reports it is ready. Drawing markers, marker groups and polylines, setting
 * padding, moving the camera and toggling gestures all store their values in fields. Before
 * mapReady() runs, drawables get placeholder drawn instances and wait in three queues. After it
 * runs, they go straight to the abstract *OnReadyMap methods. mapReady() replays the stored state
 * in a fixed order: gestures, polylines, marker groups, markers, then padding and camera. Click
 * events fired by the subclass go first to an optional registered listener and then to the clicked
 * object.
 */
package com.garleno.sharedlibrary.maps;

import android.graphics.Bitmap;
import android.location.Location;

import com.mapbox.mapboxsdk.maps.MapboxMap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public abstract class Map {
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnMarkerGroupClickListener markerGroupClickListener;
    private OnMarkerInfoWindowClickListener infoWindowClickListener;
    private OnMarkerGroupInfoWindowClickListener groupInfoWindowClickListener;

    /**
     * Only mapReady() sets this, and nothing here sets it back to false. Every setter checks it to
     * decide between only storing a value and also applying it.
     */
    private boolean mapReady = false;
    /**
     * Items drawn before the map is ready, kept in call order. mapReady() drains all three queues,
     * and later draws bypass them, so they stay empty afterwards.
     */
    private LinkedList<PersistentMarker> bufferedMarkers = new LinkedList<>();
    private LinkedList<PersistentMarkerGroup> bufferedMarkerGroups = new LinkedList<>();
    private LinkedList<PersistentPolyline> bufferedPolylines = new LinkedList<>();
    private int leftPadding = 0, topPadding = 0, rightPadding = 0, bottomPadding = 0;
    /**
     * The default camera is 0,0 at zoom 20 with no bearing or tilt, and mapReady() sends it unless
     * moveCamera changed it first. getCameraPosition also returns this same object, so callers
     * share it and can mutate it.
     */
    private CameraPosition cameraPosition = new CameraPosition(0, 0, 20, 0, 0);

    /**
     * This is a non-static inner class, so each instance belongs to a Map. The package-private
     * constructor limits creation to this package.
     */
    public class CameraPosition {
        public double latitude, longitude, zoom, bearing, tilt;
        CameraPosition(double latitude, double longitude, double zoom, double bearing, double tilt) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.zoom = zoom;
            this.bearing = bearing;
            this.tilt = tilt;
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    // Things that must be implemented by extending class

    // Extending classes must be able to set the view padding of the map
    protected abstract void setPaddingOnReadyMap(int left, int top, int right, int bottom);

    // Extending classes must be able to move the camera
    protected abstract void moveCameraOnReadyMap(CameraPosition p);

    // Extending classes must be able to get camera position
    protected abstract CameraPosition getCameraPositionOnReadyMap();

    // Extending classes must be able to place normal markers
    protected abstract PersistentMarkerDrawnInstance drawPersistentMarkerOnReadyMap(PersistentMarker p);

    // Extending classes must be able to place groups of multiple markers
    protected abstract PersistentMarkerGroupDrawnInstance drawPersistentMarkerGroupOnReadyMap(PersistentMarkerGroup p);

    // Extending classes must be able to place polylines
    protected abstract PersistentPolylineDrawnInstance drawPersistentPolylineOnReadyMap(PersistentPolyline p);

    // Returns the style URL for the map
    public abstract String getStyleUrl();

    // Extending class must be able to update user location
    public abstract void updateUserLocation(Location location);

    // Extending classes must be able to get MapboxMap for all things MapboxMap, such as getting
    // screen position for custom MapboxMap info windows
    // Avoid using this method as much as possible
    public abstract MapboxMap getMapboxMap();

    // Extending classes must provide a way to set gesture enabled
    protected abstract void setZoomGestureEnabledOnReadyMap(boolean enabled);
    protected abstract void setTiltGestureEnabledOnReadyMap(boolean enabled);
    protected abstract void setRotateGestureEnabledOnReadyMap(boolean enabled);
    protected abstract void setScrollGestureEnabledOnReadyMap(boolean enabled);
    protected abstract void setDoubleTapGestureEnabledOnReadyMap(boolean enabled);
    ///////////////////////////////////////////////////////////////////////////////////////

    // Provide an API for extending classes to notify the Map that it is ready
    boolean tiltGestureEnabled = false;
    boolean doubleTapGestureEnabled = false;
    boolean rotateGestureEnabled = true;
    boolean scrollGestureEnabled = true;
    boolean zoomGestureEnabled = true;
    /**
     * The subclass calls this once its map accepts commands. The flag is set first, so any draw
     * call made from here takes the direct path instead of buffering again.
     */
    void mapReady() {
        mapReady = true;

        setTiltGestureEnabledOnReadyMap(tiltGestureEnabled);
        setZoomGestureEnabledOnReadyMap(zoomGestureEnabled);
        setRotateGestureEnabledOnReadyMap(rotateGestureEnabled);
        setDoubleTapGestureEnabledOnReadyMap(doubleTapGestureEnabled);
        setScrollGestureEnabledOnReadyMap(scrollGestureEnabled);

        // A buffered item is drawn only if remove() was not called while it waited, because
        // remove() nulls its placeholder and makes removed() true. Either way the item leaves the
        // queue.
        Iterator<PersistentPolyline> bufferedPolylinesIterator = bufferedPolylines.iterator();
        while (bufferedPolylinesIterator.hasNext()) {
            PersistentPolyline polylineToDraw = bufferedPolylinesIterator.next();
            if (!polylineToDraw.removed()) {
                polylineToDraw.setDrawnInstance(drawPersistentPolylineOnReadyMap(polylineToDraw));
            }
            bufferedPolylinesIterator.remove();
        }

        Iterator<PersistentMarkerGroup> bufferedMarkerGroupsIterator = bufferedMarkerGroups.iterator();
        while (bufferedMarkerGroupsIterator.hasNext()) {
            PersistentMarkerGroup markerGroupToDraw = bufferedMarkerGroupsIterator.next();
            if (!markerGroupToDraw.removed()) {
                markerGroupToDraw.setDrawnInstance(drawPersistentMarkerGroupOnReadyMap(markerGroupToDraw));
            }
            bufferedMarkerGroupsIterator.remove();
        }

        Iterator<PersistentMarker> bufferedMarkersIterator = bufferedMarkers.iterator();
        while (bufferedMarkersIterator.hasNext()) {
            PersistentMarker markerToDraw = bufferedMarkersIterator.next();
            if (!markerToDraw.removed()) {
                // The real drawing is created while the placeholder is still attached.
                // setDrawnInstance then discards the placeholder, whose remove() does nothing, and
                // stores the real instance.
                markerToDraw.setDrawnInstance(drawPersistentMarkerOnReadyMap(markerToDraw));
            }
            bufferedMarkersIterator.remove();
        }
        // Padding and camera are sent last, after all buffered drawables. The camera sent is
        // whatever moveCamera last stored, or the default position.
        setPaddingOnReadyMap(leftPadding, topPadding, rightPadding, bottomPadding);
        moveCameraOnReadyMap(cameraPosition);
    }
    public boolean isMapReady() { return mapReady; }

    // Implement API for adding various kinds of markers
    public void drawMarker(PersistentMarker newMarker) {
        // Drawing a marker that is already on this map does nothing. A marker on another map is
        // removed from it first, so a marker is on at most one Map at a time.
        if (newMarker.mapDrawnOn != this) {
            if (newMarker.mapDrawnOn != null) {
                newMarker.remove();
            }

            newMarker.mapDrawnOn = this;

            if (mapReady) {
                newMarker.setDrawnInstance(drawPersistentMarkerOnReadyMap(newMarker));
            } else {
                // Create PersistentMarkerDrawnInstance buffer
                newMarker.setDrawnInstance(new PersistentMarkerDrawnInstanceBuffer(newMarker));

                // Add to buffer to draw later
                bufferedMarkers.add(newMarker);
            }
        }
    }
    public void drawMarkerGroup(PersistentMarkerGroup newMarkerGroup) {
        // Follows the same rules as drawMarker, but the group placeholder ignores every call until
        // the map is ready.
        if (newMarkerGroup.mapDrawnOn != this) {
            if (newMarkerGroup.mapDrawnOn != null) {
                newMarkerGroup.remove();
            }

            newMarkerGroup.mapDrawnOn = this;

            if (mapReady) {
                newMarkerGroup.setDrawnInstance(drawPersistentMarkerGroupOnReadyMap(newMarkerGroup));
            } else {
                // Create PersistentMarkerGroupDrawnInstance buffer
                newMarkerGroup.setDrawnInstance(new PersistentMarkerGroupDrawnInstanceBuffer());

                // Add to buffer to draw later
                bufferedMarkerGroups.add(newMarkerGroup);
            }
        }
    }
    public void drawPolyline(PersistentPolyline newPolyline) {
        // Follows the same rules as drawMarker, with a placeholder that ignores every call until
        // the map is ready.
        if (newPolyline.mapDrawnOn != this) {
            if (newPolyline.mapDrawnOn != null) {
                newPolyline.remove();
            }

            newPolyline.mapDrawnOn = this;

            if (mapReady) {
                newPolyline.setDrawnInstance(drawPersistentPolylineOnReadyMap(newPolyline));
            } else {
                // Create PersistentPolylineDrawnInstance buffer
                newPolyline.setDrawnInstance(new PersistentPolylineDrawnInstanceBuffer());

                // Add to buffer to draw later
                bufferedPolylines.add(newPolyline);
            }
        }
    }

    /**
     * Values are always stored so mapReady() can reapply them. They reach the map immediately only
     * when it is ready.
     */
    public void setPadding(int left, int top, int right, int bottom) {
        leftPadding = left;
        topPadding = top;
        rightPadding = right;
        bottomPadding = bottom;
        if (mapReady) {
            setPaddingOnReadyMap(leftPadding, topPadding, rightPadding, bottomPadding);
        }
    }

    /**
     * Mutates the shared cameraPosition in place rather than replacing it, so a CameraPosition
     * returned earlier by getCameraPosition shows the new values.
     */
    public void moveCamera(double latitude, double longitude, double zoom, double bearing, double tilt) {
        cameraPosition.latitude = latitude;
        cameraPosition.longitude = longitude;
        cameraPosition.zoom = zoom;
        cameraPosition.bearing = bearing;
        cameraPosition.tilt = tilt;
        if (mapReady) {
            moveCameraOnReadyMap(cameraPosition);
        }
    }
    public void moveCamera(CameraPosition newPosition) {
        // Each field is read out before any is written, so passing in the object that
        // getCameraPosition returned is harmless: each field is copied onto itself.
        moveCamera(newPosition.latitude, newPosition.longitude, newPosition.zoom, newPosition.bearing, newPosition.tilt);
    }
    /**
     * When the map is ready, its live position is copied into the cached object and returned.
     * Before that, this returns the last requested position, for example the default 0,0 at zoom
     * 20.
     */
    public CameraPosition getCameraPosition() {
        if (mapReady) {
            CameraPosition currentPosition = getCameraPositionOnReadyMap();
            cameraPosition.latitude = currentPosition.latitude;
            cameraPosition.longitude = currentPosition.longitude;
            cameraPosition.bearing = currentPosition.bearing;
            cameraPosition.zoom = currentPosition.zoom;
            cameraPosition.tilt = currentPosition.tilt;
        }
        return cameraPosition;
    }

    // API so outside class can register for these events to detect them
    public void setOnMapClickListener(OnMapClickListener listener) { this.mapClickListener = listener; }
    public void setOnMarkerClickListener(OnMarkerClickListener listener) { this.markerClickListener = listener; }
    public void setOnMarkerGroupClickListener(OnMarkerGroupClickListener listener) { this.markerGroupClickListener = listener; }
    public void setOnInfoWindowClickListener(OnMarkerInfoWindowClickListener listener) { this.infoWindowClickListener = listener; }
    public void setOnMarkerGroupInfoWindowClickListener(OnMarkerGroupInfoWindowClickListener listener) { this.groupInfoWindowClickListener = listener; }

    // API so extending class can fire these events when they occur
    void onMapClick(LatLng point) {
        // The subclass calls this; with no listener registered, the click is dropped.
        if (mapClickListener != null) {
            mapClickListener.onMapClick(point);
        }
    }
    /**
     * Returns true if either the listener or the marker handles the click. The listener runs
     * first, and because || short-circuits, the marker's own onMarkerClick runs only when the
     * listener is missing or returned false. A null marker skips that second step.
     */
    boolean onMarkerClick(PersistentMarker persistentMarker) {
        boolean result = false;
        if (markerClickListener != null) {
            result = markerClickListener.onMarkerClick(persistentMarker);
        }
        if (persistentMarker != null) {
            result = result || persistentMarker.onMarkerClick();
        }
        return result;
    }
    /**
     * Uses the same order as onMarkerClick; index identifies the clicked member and is passed
     * unchanged to both handlers.
     */
    boolean onMarkerGroupClick(PersistentMarkerGroup persistentMarkerGroup, int index) {
        boolean result = false;
        if (markerGroupClickListener != null) {
            result = markerGroupClickListener.onMarkerGroupClick(persistentMarkerGroup, index);
        }
        if (persistentMarkerGroup != null) {
            result = result || persistentMarkerGroup.onMarkerClick(index);
        }
        return result;
    }
    /**
     * Uses the same listener-then-marker order as onMarkerClick, for info-window taps.
     */
    boolean onInfoWindowClick(PersistentMarker persistentMarker) {
        boolean result = false;
        if (infoWindowClickListener != null) {
            result = infoWindowClickListener.onInfoWindowClick(persistentMarker);
        }
        if (persistentMarker != null) {
            result = result || persistentMarker.onInfoWindowClick();
        }
        return result;
    }
    /**
     * Uses the same listener-then-group order, with the member index passed through unchanged.
     */
    boolean onMarkerGroupInfoWindowClick(PersistentMarkerGroup persistentMarkerGroup, int index) {
        boolean result = false;
        if (groupInfoWindowClickListener != null) {
            result = groupInfoWindowClickListener.onInfoWindowClick(persistentMarkerGroup, index);
        }
        if (persistentMarkerGroup != null) {
            result = result || persistentMarkerGroup.onInfoWindowClick(index);
        }
        return result;
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    // Implement drawn instances to buffer up commands to act on the map before it is created
    class PersistentMarkerDrawnInstanceBuffer extends PersistentMarkerDrawnInstance {
        LatLng latLng;
        PersistentMarkerDrawnInstanceBuffer(PersistentMarker originalMarker) {
            latLng = originalMarker.getLatLng();
        }
        LatLng getLatLng() { return latLng; }
        /**
         * Writes into the shared LatLng. PersistentMarker.moveTo writes the same values right
         * after, so the two always agree.
         */
        void moveTo(double lat, double lon) {
            latLng.latitude = lat;
            latLng.longitude = lon;
        }
        void setIcon(Bitmap bmp) {}
        void setBearing(double newBearing) {}
        void setFlat(boolean flat) {}
        void remove() {}
    }
    /**
     * Placeholder that silently ignores every call made before the map is ready.
     */
    class PersistentMarkerGroupDrawnInstanceBuffer extends PersistentMarkerGroupDrawnInstance {
        PersistentMarkerGroupDrawnInstanceBuffer() {
        }
        void updateLocations(List<LatLng> psmarkerLocations) {}
        void setIcon(Bitmap bmp) {}
        void setBearing(double newBearing) {}
        void setFlat(boolean flat) {}
        void remove() {}
    }
    /**
     * Placeholder for polylines that silently ignores every call made before the map is ready.
     */
    class PersistentPolylineDrawnInstanceBuffer extends PersistentPolylineDrawnInstance {
        PersistentPolylineDrawnInstanceBuffer() {
        }
        void setPoints(ArrayList<LatLng> newPoints) {}
        void setColor(int newColor) {}
        void setWidth(float newWidth) {}
        void setAlpha(float newAlpha) {}
        void remove() {}
    }
    ///////////////////////////////////////////////////////////////////////////////////////

    ///////////////////////////////////////////////////////////////////////////////////////
    // Allow preferences to change the map in simple ways

    // Pass through the gesture methods (setTiltGesturesEnabled does not act on a MapboxMap until it is ready)
    public void setTiltGestureEnabled(boolean enabled) {
        tiltGestureEnabled = enabled;
        if (mapReady) {
            setTiltGestureEnabledOnReadyMap(enabled);
        }
    }
    /**
     * Uses the same store-then-apply pattern as tilt. A value set before the map is ready is not
     * lost, because mapReady() replays all five flags.
     */
    public void setDoubleTapGestureEnabled(boolean enabled) {
        doubleTapGestureEnabled = enabled;
        if (mapReady) {
            setDoubleTapGestureEnabledOnReadyMap(enabled);
        }
    }
    public void setRotateGestureEnabled(boolean enabled) {
        rotateGestureEnabled = enabled;
        if (mapReady) {
            setRotateGestureEnabledOnReadyMap(enabled);
        }
    }
    public void setScrollGestureEnabled(boolean enabled) {
        scrollGestureEnabled = enabled;
        if (mapReady) {
            setScrollGestureEnabledOnReadyMap(enabled);
        }
    }
    public void setZoomGestureEnabled(boolean enabled) {
        zoomGestureEnabled = enabled;
        if (mapReady) {
            setZoomGestureEnabledOnReadyMap(enabled);
        }
    }
}
