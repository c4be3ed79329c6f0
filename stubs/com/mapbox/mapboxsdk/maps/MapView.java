/*
 * Stand-in for the Mapbox Maps SDK's MapView (stubs/, named in the README). It draws no map, only a
 * plain background. Map-ready callbacks are answered on the main thread once the view has been
 * laid out, so that the projection has a size. It turns a tap into the map-click listeners, a double tap into zooming in by
 * one around the tap, a two-finger pinch into a zoom by log2 of the scale factor around its focus and a drag into a pan,
 * as far as the UiSettings allow.
 */
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.mapbox.mapboxsdk.camera.CameraPosition;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
    private final MapboxMap mapboxMap;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleGestureDetector;

    public MapView(Context context, String styleUrl) {
        super(context);
        setBackgroundColor(Color.DKGRAY);
        mapboxMap = new MapboxMap(this, styleUrl);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent event) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent event) {
                mapboxMap.onTap(new PointF(event.getX(), event.getY()));
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent event) {
                UiSettings settings = mapboxMap.getUiSettings();
                if (settings.isDoubleTapGesturesEnabled() && settings.isZoomGesturesEnabled()) {
                    zoomAround(event.getX(), event.getY(), 1);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent first, MotionEvent current, float distanceX, float distanceY) {
                if (mapboxMap.getUiSettings().isScrollGesturesEnabled()) {
                    CameraPosition camera = mapboxMap.getCameraPosition();
                    double size = Projection.worldSize(camera.zoom);
                    mapboxMap.setCameraPosition(new CameraPosition(
                            Projection.latLng(Projection.mercatorX(camera.target.getLongitude()) + distanceX / size,
                                    Projection.mercatorY(camera.target.getLatitude()) + distanceY / size),
                            camera.zoom, camera.tilt, camera.bearing));
                }
                return true;
            }
        });
        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (mapboxMap.getUiSettings().isZoomGesturesEnabled()) {
                    zoomAround(detector.getFocusX(), detector.getFocusY(), Math.log(detector.getScaleFactor()) / Math.log(2));
                }
                return true;
            }
        });
    }

    /** Changes the zoom, within its bounds, so that the point under (x, y) stays put. */
    private void zoomAround(float x, float y, double zoomChange) {
        CameraPosition camera = mapboxMap.getCameraPosition();
        double zoom = Math.max(0, Math.min(Projection.MAX_ZOOM, camera.zoom + zoomChange));
        double shift = 1 / Projection.worldSize(camera.zoom) - 1 / Projection.worldSize(zoom);
        double mercatorX = Projection.mercatorX(camera.target.getLongitude()) + (x - getWidth() / 2.0) * shift;
        double mercatorY = Projection.mercatorY(camera.target.getLatitude()) + (y - getHeight() / 2.0) * shift;
        mapboxMap.setCameraPosition(new CameraPosition(Projection.latLng(mercatorX, mercatorY), zoom, camera.tilt, camera.bearing));
    }

    private final List<OnMapReadyCallback> pendingCallbacks = new ArrayList<>();

    MapboxMap getMapboxMap() {
        return mapboxMap;
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        if (isLaidOut()) {
            post(() -> callback.onMapReady(mapboxMap));
        } else {
            pendingCallbacks.add(callback);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (OnMapReadyCallback callback : pendingCallbacks) {
            post(() -> callback.onMapReady(mapboxMap));
        }
        pendingCallbacks.clear();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleGestureDetector.onTouchEvent(event);
        return gestureDetector.onTouchEvent(event);
    }
}
