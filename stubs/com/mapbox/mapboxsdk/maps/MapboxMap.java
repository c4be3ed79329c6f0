/*
 * Stand-in for the Mapbox Maps SDK's MapboxMap (stubs/, named in the README). It renders nothing:
 * it keeps the camera, the sources, layers and images by id, and the polylines; queryRenderedFeatures
 * returns the point features of the named layers' sources within a few pixels of a screen point.
 */
package com.mapbox.mapboxsdk.maps;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.support.annotation.NonNull;

import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.services.commons.geojson.Feature;
import com.mapbox.services.commons.geojson.Point;
import com.mapbox.services.commons.models.Position;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapboxMap {
    /** How far from a tap, in pixels, a point feature still counts as hit. */
    private static final float HIT_RADIUS = 10;

    public interface OnMapClickListener {
        void onMapClick(@NonNull LatLng point);
    }

    private final String styleUrl;
    private final UiSettings uiSettings = new UiSettings();
    private final Projection projection;
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0, 0, 0);
    private final List<OnMapClickListener> mapClickListeners = new ArrayList<>();
    private final Map<String, GeoJsonSource> sources = new HashMap<>();
    /** Bottom layer first. */
    private final List<SymbolLayer> layers = new ArrayList<>();
    private final Map<String, Bitmap> images = new HashMap<>();
    private final List<Polyline> polylines = new ArrayList<>();

    MapboxMap(MapView mapView, String styleUrl) {
        this.styleUrl = styleUrl;
        projection = new Projection(this, mapView);
    }

    public String getStyleUrl() {
        return styleUrl;
    }

    public void addOnMapClickListener(OnMapClickListener listener) {
        mapClickListeners.add(listener);
    }

    void onTap(PointF point) {
        LatLng latLng = projection.fromScreenLocation(point);
        for (OnMapClickListener listener : new ArrayList<>(mapClickListeners)) {
            listener.onMapClick(latLng);
        }
    }

    public Projection getProjection() {
        return projection;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void setCameraPosition(CameraPosition cameraPosition) {
        this.cameraPosition = cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        setCameraPosition(update.getCameraPosition(this));
    }

    @NonNull
    public List<Feature> queryRenderedFeatures(PointF point, String... layerIds) {
        List<Feature> hits = new ArrayList<>();
        for (String layerId : layerIds) {
            SymbolLayer layer = getLayer(layerId);
            // Hits are found by distance from each Point feature of the layer's source, ignoring
            // icon size, filters and visibility, where the Mapbox SDK hit-tests what it actually
            // drew.
            GeoJsonSource source = layer == null ? null : sources.get(layer.getSourceId());
            if (source == null) {
                continue;
            }
            for (Feature feature : source.getFeatures()) {
                if (feature.getGeometry() instanceof Point) {
                    Position position = ((Point) feature.getGeometry()).getCoordinates();
                    PointF screen = projection.toScreenLocation(new LatLng(position.getLatitude(), position.getLongitude()));
                    if (Math.hypot(screen.x - point.x, screen.y - point.y) <= HIT_RADIUS) {
                        hits.add(feature);
                    }
                }
            }
        }
        return hits;
    }

    public void addSource(GeoJsonSource source) {
        // A second source with the same id replaces the first here, where the Mapbox SDK throws
        // CannotAddSourceException.
        sources.put(source.getId(), source);
    }

    public GeoJsonSource removeSource(String id) {
        return sources.remove(id);
    }

    public GeoJsonSource getSource(String id) {
        return sources.get(id);
    }

    public void addLayer(SymbolLayer layer) {
        // A layer whose id is already present is added again here, where the Mapbox SDK throws
        // CannotAddLayerException.
        layers.add(layer);
    }

    public void addLayerBelow(SymbolLayer layer, String below) {
        SymbolLayer above = getLayer(below);
        layers.add(above == null ? layers.size() : layers.indexOf(above), layer);
    }

    public void removeLayer(SymbolLayer layer) {
        layers.remove(layer);
    }

    public SymbolLayer getLayer(String id) {
        for (SymbolLayer layer : layers) {
            if (layer.getId().equals(id)) {
                return layer;
            }
        }
        return null;
    }

    public List<SymbolLayer> getLayers() {
        return new ArrayList<>(layers);
    }

    public void addImage(String id, Bitmap image) {
        images.put(id, image);
    }

    public void removeImage(String id) {
        images.remove(id);
    }

    public Bitmap getImage(String id) {
        return images.get(id);
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = options.getPolyline();
        polyline.setMapboxMap(this);
        polylines.add(polyline);
        return polyline;
    }

    public void removePolyline(Polyline polyline) {
        polylines.remove(polyline);
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }
}
