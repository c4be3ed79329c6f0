/*
 * Stand-in for the Mapbox Maps SDK's OfflineRegionDefinition (stubs/, named in the README).
 */
package com.mapbox.mapboxsdk.offline;

import com.mapbox.mapboxsdk.geometry.LatLngBounds;

public interface OfflineRegionDefinition {
    LatLngBounds getBounds();
}
