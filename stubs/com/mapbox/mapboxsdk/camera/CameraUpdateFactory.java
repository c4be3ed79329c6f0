/*
 * Stand-in for the Mapbox Maps SDK's CameraUpdateFactory (stubs/, named in the README). Fits bounds
 * into the map view in Web Mercator: the centre of the bounds, at the largest zoom at which they
 * and the padding fit.
 */
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.Projection;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return mapboxMap -> {
            Projection projection = mapboxMap.getProjection();
            double west = Projection.mercatorX(bounds.getSouthWest().getLongitude());
            double east = Projection.mercatorX(bounds.getNorthEast().getLongitude());
            double north = Projection.mercatorY(bounds.getNorthEast().getLatitude());
            double south = Projection.mercatorY(bounds.getSouthWest().getLatitude());
            double width = Math.max(1, projection.getWidth() - 2 * padding);
            double height = Math.max(1, projection.getHeight() - 2 * padding);
            double scale = Math.min(width / (east - west), height / (south - north));
            double zoom = Math.max(0, Math.min(Projection.MAX_ZOOM, Math.log(scale / Projection.TILE_SIZE) / Math.log(2)));
            return new CameraPosition.Builder()
                    .target(Projection.latLng((west + east) / 2, (north + south) / 2))
                    .zoom(zoom)
                    .build();
        };
    }
}
