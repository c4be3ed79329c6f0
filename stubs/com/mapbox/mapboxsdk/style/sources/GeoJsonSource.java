/*
 * Stand-in for the Mapbox Maps SDK's GeoJsonSource (stubs/, named in the README): an id and the
 * features it holds.
 */
package com.mapbox.mapboxsdk.style.sources;

import com.mapbox.services.commons.geojson.Feature;
import com.mapbox.services.commons.geojson.FeatureCollection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GeoJsonSource {
    private final String id;
    private List<Feature> features;

    public GeoJsonSource(String id, Feature feature) {
        this.id = id;
        setGeoJson(feature);
    }

    public GeoJsonSource(String id, FeatureCollection features) {
        this.id = id;
        setGeoJson(features);
    }

    public String getId() {
        return id;
    }

    public void setGeoJson(Feature feature) {
        features = Collections.singletonList(feature);
    }

    public void setGeoJson(FeatureCollection features) {
        this.features = new ArrayList<>(features.getFeatures());
    }

    /**
     * The SDK class has no such getter. It keeps its data in native code and is queried with
     * querySourceFeatures instead.
     */
    public List<Feature> getFeatures() {
        return features;
    }
}
