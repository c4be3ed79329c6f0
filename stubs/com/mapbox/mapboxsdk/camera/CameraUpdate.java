/*
 * Stand-in for the Mapbox Maps SDK's CameraUpdate (stubs/, named in the README): works out the
 * camera to move to for a given map.
 */
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.maps.MapboxMap;

public interface CameraUpdate {
    CameraPosition getCameraPosition(MapboxMap mapboxMap);
}
