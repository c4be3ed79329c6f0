/*
 * Stand-in for the Mapbox location layer plugin (stubs/, named in the README). It draws nothing;
 * it keeps the mode and the last location it was given.
 */
package com.mapbox.mapboxsdk.plugins.locationlayer;

import android.arch.lifecycle.LifecycleObserver;
import android.location.Location;
import android.support.annotation.Nullable;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

public final class LocationLayerPlugin implements LifecycleObserver {
    private int locationLayerMode;
    private Location lastKnownLocation;

    public LocationLayerPlugin(MapView mapView, MapboxMap mapboxMap, @Nullable Object locationEngine) {
    }

    public void setLocationLayerEnabled(int locationLayerMode) {
        this.locationLayerMode = locationLayerMode;
    }

    public void forceLocationUpdate(Location location) {
        lastKnownLocation = location;
    }

    public Location getLastKnownLocation() {
        return lastKnownLocation;
    }
}
