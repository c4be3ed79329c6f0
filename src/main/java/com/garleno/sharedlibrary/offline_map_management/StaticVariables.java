/*
 * Process-wide static fields through which the offline map screens pass the selected region and
 * the new region's style, camera and bounds.
 */
package com.garleno.sharedlibrary.offline_map_management;

import com.garleno.sharedlibrary.maps.Map;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;

class StaticVariables {
    static OfflineMap selectedMap = null;
    static int newRegionStyle = 0;
    static Map.CameraPosition newRegionCameraPosition = null;
    static LatLngBounds newRegionBounds = null;
}
