/*
 * Stand-in for the Mapbox location layer plugin (stubs/, named in the README). The stand-in map
 * draws nothing, so neither does this: it only lets the project's code run.
 */
package com.mapbox.mapboxsdk.plugins.locationlayer;

import android.arch.lifecycle.LifecycleObserver;
import android.location.Location;
import android.support.annotation.Nullable;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

public final class LocationLayerPlugin implements LifecycleObserver {
    public LocationLayerPlugin(MapView mapView, MapboxMap mapboxMap, @Nullable Object locationEngine) {
    }

    public void setLocationLayerEnabled(int locationLayerMode) {
    }

    public void forceLocationUpdate(Location location) {
    }
}
