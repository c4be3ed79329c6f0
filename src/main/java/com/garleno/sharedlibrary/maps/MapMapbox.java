/*
 * Adapts an abstract map to a Mapbox map that lives in a support fragment, drawing each persistent
 * marker or marker group as its own GeoJSON source plus symbol layer and each polyline as a Mapbox
 * polyline annotation. Symbol layers are kept in lists sorted by zIndex so that both the rendering
 * order and the order of click hit-testing follow zIndex. Map clicks are resolved by querying
 * clickable layers from the top down and mapping the feature id back to a marker, a group member
 * or the single shared info window. Marker icons and info-window bitmaps are registered with the
 * map through a reference-counted image cache, so identical bitmaps share one map image.
 * Everything that touches mapboxMap needs the map to be ready, and the constructor's async
 * callback sets up the click listener, location layer and info window layer before calling
 * mapReady().
 */
package com.garleno.sharedlibrary.maps;

import android.Manifest;
import android.arch.lifecycle.Lifecycle;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garleno.sharedlibrary.R;
import com.garleno.sharedlibrary.StaticApp;
import com.garleno.sharedlibrary.UserLocator;
import com.garleno.sharedlibrary.preferences.Preferences;
import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.MapboxMapOptions;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.maps.SupportMapFragment;
import com.mapbox.mapboxsdk.maps.UiSettings;
import com.mapbox.mapboxsdk.plugins.locationlayer.LocationLayerPlugin;
import com.mapbox.mapboxsdk.style.layers.Property;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.services.commons.geojson.Feature;
import com.mapbox.services.commons.geojson.FeatureCollection;
import com.mapbox.services.commons.geojson.Point;
import com.mapbox.services.commons.models.Position;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class MapMapbox extends Map {
    /**
     * Maps each single marker's feature id string to its drawn instance; the click listener looks
     * up the id of a clicked feature here first.
     */
    private HashMap<String, PersistentMarkerDrawnInstanceMapboxSymbolLayer> markerHash = new HashMap<>();
    /**
     * Maps the feature id of every point in every drawn group to that group and the point's index,
     * so a click on one point of a group can be reported with its position in the group's
     * locations list.
     */
    private HashMap<String, PersistentMarkerGroupDrawnInstanceMapboxSymbolLayerIdentifier> markerGroupHash = new HashMap<>();
    private ArrayList<String> layerIds = new ArrayList<>();
    /**
     * Layer ids and marker ids come from separate counters, so the same string can name both a
     * layer and a marker feature without clashing, since the two are never looked up in the same
     * place.
     */
    private int layerIdGenerator = 0;
    private int markerIdGenerator = 0;
    private SymbolLayer infoWindowLayer = null;
    private String infoWindowLayerName = "map_infowin";
    private MapboxMap mapboxMap;
    private SupportMapFragment mapFragment;
    /**
     * Empty feature collection used to clear the info window source so that nothing is drawn.
     */
    private FeatureCollection noLocations = FeatureCollection.fromFeatures(new ArrayList<Feature>());
    /**
     * Single reusable feature for the info window; its geometry is moved to whichever marker shows
     * the window, and its id is the info window layer name so a click on it can be told apart from
     * marker clicks.
     */
    private Feature infoWindowLocation;
    private GeoJsonSource infoWindowSource;
    /**
     * At most one of this field and markerGroupWithShownInfoWindow is non-null at a time, because
     * each showInfoWindow overload sets one and clears the other, and hideInfoWindow clears both.
     */
    private PersistentMarker markerWithShownInfoWindow;
    private PersistentMarkerGroupDrawnInstanceMapboxSymbolLayerIdentifier markerGroupWithShownInfoWindow;
    private ImageCache imageCache;
    /**
     * All symbol layers added through addLayerAtZIndex, sorted by ascending zIndex in the same
     * order they are stacked on the map.
     */
    private LinkedList<Layer> layers;
    /**
     * Subset of layers that accept clicks, also sorted by ascending zIndex so the click listener
     * can walk it from the end to test the topmost layer first.
     */
    private LinkedList<Layer> clickableLayers;
    private AppCompatActivity activity;
    private Lifecycle activityLifecycle;
    /**
     * Stays null unless the user-location preference was on and coarse location permission was
     * granted when the map became ready; updateUserLocation checks for null before using it.
     */
    private LocationLayerPlugin locationLayerPlugin;
    private String style;


    public MapMapbox(AppCompatActivity activity, Bundle savedInstanceState, String style, int layoutId) {
        imageCache = new ImageCache();

        // The starting coordinates do not matter, since showInfoWindow replaces the geometry
        // before the feature is ever put in the source.
        infoWindowLocation = Feature.fromGeometry(Point.fromCoordinates(Position.fromCoordinates(0, 0)));
        infoWindowLocation.setId(infoWindowLayerName);
        markerWithShownInfoWindow = null;
        markerGroupWithShownInfoWindow = null;

        layers = new LinkedList<>();
        clickableLayers = new LinkedList<>();

        this.activity = activity;
        this.style = style;
        // On a fresh start a new map fragment is created with the style and added under a fixed
        // tag; on a restore the fragment manager has already recreated it, so it is found again by
        // that same tag instead of adding a second one.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            MapboxMapOptions options = new MapboxMapOptions().styleUrl(style);
            mapFragment = SupportMapFragment.newInstance(options);
            transaction.add(layoutId, mapFragment, "com.mapbox.map");
            transaction.commit();
        }
        else {
            mapFragment = (SupportMapFragment)activity.getSupportFragmentManager().findFragmentByTag("com.mapbox.map");
        }
        activityLifecycle = activity.getLifecycle();

        //Start with a default camera position while the map loads
        moveCamera(0, 0, 0, 0, 0);

        // Everything below runs only once the map has loaded; until then mapboxMap is null and the
        // layer, source and image calls that use it cannot run.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(MapboxMap a_mapboxMap) {
                mapboxMap = a_mapboxMap;
                //Set up a listener:
                mapboxMap.addOnMapClickListener(new MapboxMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(@NonNull com.mapbox.mapboxsdk.geometry.LatLng point) {
                        // Rendered features are queried in screen pixels, so the tapped geographic
                        // point is projected back to the screen first.
                        PointF screenPoint = mapboxMap.getProjection().toScreenLocation(point);
                        // Iterating in descending order tests the highest zIndex first, so when
                        // markers overlap the one drawn on top receives the click.
                        Iterator<Layer> layerListIterator = clickableLayers.descendingIterator();
                        while (layerListIterator.hasNext()) {
                            Layer next = layerListIterator.next();
                            // Restricting the query to one layer name means each feature found
                            // belongs to that layer, so its id can be looked up in markerHash or
                            // markerGroupHash.
                            List<Feature> features = mapboxMap.queryRenderedFeatures(screenPoint, next.layerName);
                            if (!features.isEmpty()) {
                                // Only the first feature returned at the point is handled, even if
                                // several in the same layer overlap.
                                Feature selectedFeature = features.get(0);
                                String id = selectedFeature.getId();
                                PersistentMarkerDrawnInstanceMapboxSymbolLayer drawnInstance = markerHash.get(id);
                                PersistentMarkerGroupDrawnInstanceMapboxSymbolLayerIdentifier drawnGroupInstance = markerGroupHash.get(id);
                                if (drawnInstance != null) {
                                    // The base class's click handler returns true when it has
                                    // consumed the click; only when it returns false is the
                                    // marker's info window shown, and only if the marker has a
                                    // title or snippet bitmap.
                                    if (!onMarkerClick(drawnInstance.persistentMarker)) {
                                        if (drawnInstance.infoWindowImageName != null) {
                                            showInfoWindow(drawnInstance.infoWindowImageName, drawnInstance.persistentMarker);
                                        }
                                    }
                                    //This indicates that we have processed this click event
                                    return;
                                }
                                else if (drawnGroupInstance != null) {
                                    if (!onMarkerGroupClick(drawnGroupInstance.markerGroup.persistentMarkerGroup, drawnGroupInstance.index)) {
                                        if (drawnGroupInstance.markerGroup.infoWindowImageName != null) {
                                            showInfoWindow(drawnGroupInstance.markerGroup.infoWindowImageName, drawnGroupInstance);
                                        }
                                    }
                                    //This indicates that we have processed this click event
                                    return;
                                }
                                else if (id.equals(infoWindowLayerName)) {
                                    // A click on the info window goes to the info window callback
                                    // for whichever marker or group point it belongs to, and the
                                    // window is hidden unless that callback returns true.
                                    if (markerWithShownInfoWindow != null) {
                                        if (!onInfoWindowClick(markerWithShownInfoWindow)) {
                                            hideInfoWindow();
                                        }
                                        //This indicates that we have processed this click event
                                        return;
                                    }
                                    else if (markerGroupWithShownInfoWindow != null) {
                                        if (!onMarkerGroupInfoWindowClick(markerGroupWithShownInfoWindow.markerGroup.persistentMarkerGroup, markerGroupWithShownInfoWindow.index)) {
                                            hideInfoWindow();
                                        }
                                        //This indicates that we have processed this click event
                                        return;
                                    }
                                    else {
                                        // An info window with no owner is hidden and the loop goes
                                        // on, so the click can still reach a lower layer or fall
                                        // through to onMapClick.
                                        hideInfoWindow();
                                    }
                                }
                            }
                        }
                        // Reached only when no clickable layer had a marker, group point or owned
                        // info window at the point; the Mapbox coordinate is converted to this
                        // library's LatLng type.
                        MapMapbox.this.onMapClick(new LatLng(point.getLatitude(), point.getLongitude()));
                    }
                });

                //Turn on location
                boolean prefDisplayUserLocation = Preferences.getSharedPreferences().getBoolean("pref_user_location", true);
                // The location layer is set up only if the preference is on (it defaults to true
                // when unset) and coarse location permission is granted at the moment the map
                // becomes ready; neither is checked again later.
                if (prefDisplayUserLocation && ContextCompat.checkSelfPermission(StaticApp.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    locationLayerPlugin = new LocationLayerPlugin((MapView)mapFragment.getView(), mapboxMap, null);
                    //Location layer mode
                    locationLayerPlugin.setLocationLayerEnabled(4);
                    // Registering the plugin as a lifecycle observer lets it follow the activity's
                    // start and stop events without explicit calls from this class.
                    activityLifecycle.addObserver(locationLayerPlugin);
                    UserLocator.start();
                }

                // The info window source and layer share the same name and start out empty;
                // showInfoWindow fills the source with the single info window feature.
                infoWindowSource = new GeoJsonSource(infoWindowLayerName, noLocations);
                mapboxMap.addSource(infoWindowSource);
                infoWindowLayer = new SymbolLayer(infoWindowLayerName, infoWindowLayerName);
                // Anchoring the bottom-left corner and shifting it up and left places the window
                // above and to the right of the marker point rather than centred over it.
                infoWindowLayer.setProperties(PropertyFactory.iconAnchor(Property.ICON_ANCHOR_BOTTOM_LEFT));
                infoWindowLayer.setProperties(PropertyFactory.iconOffset(new Float[] {-20.0f, -30.0f}));
                // The very large zIndex puts the info window above any marker with a smaller
                // zIndex, both on screen and in click order, and it is clickable so
                // onInfoWindowClick can fire.
                addLayerAtZIndex(infoWindowLayer, infoWindowLayerName, 1000000, true);

                // Called only after the click listener, location layer and info window layer
                // exist, so anything mapReady triggers can already draw markers and show info
                // windows.
                mapReady();
            }
        });
    }

    //============================
    //Private functions for showing and hiding info windows
    private void showInfoWindow(String image, PersistentMarker persistentMarker) {
        // The image is registered in the cache by the marker's constructor, so this only selects
        // the already-added image by its name.
        if (infoWindowLayer != null) {
            infoWindowLayer.setProperties(PropertyFactory.iconImage(image));
        }
        // GeoJSON positions take longitude first, so the arguments are swapped relative to the
        // LatLng fields.
        infoWindowLocation.setGeometry(Point.fromCoordinates(Position.fromCoordinates(persistentMarker.latLng.longitude, persistentMarker.latLng.latitude)));
        infoWindowSource.setGeoJson(infoWindowLocation);
        markerWithShownInfoWindow = persistentMarker;
        // Clearing the group owner keeps the click listener from sending an info window click to a
        // group that no longer shows the window.
        markerGroupWithShownInfoWindow = null;
    }
    private void showInfoWindow(String image, PersistentMarkerGroupDrawnInstanceMapboxSymbolLayerIdentifier persistentMarkerGroupIdentifier) {
        if (infoWindowLayer != null) {
            infoWindowLayer.setProperties(PropertyFactory.iconImage(image));
        }
        // The shown point is chosen by the index stored in the identifier, which matches its
        // position in the group's locations list when the features were last built.
        LatLng position = persistentMarkerGroupIdentifier.markerGroup.persistentMarkerGroup.locations.get(persistentMarkerGroupIdentifier.index);
        infoWindowLocation.setGeometry(Point.fromCoordinates(Position.fromCoordinates(position.longitude, position.latitude)));
        infoWindowSource.setGeoJson(infoWindowLocation);
        markerGroupWithShownInfoWindow = persistentMarkerGroupIdentifier;
        markerWithShownInfoWindow = null;
    }
    /**
     * Clears both the layer image and the source and drops both owners, so a later click on the
     * window position matches no info window feature.
     */
    private void hideInfoWindow() {
        infoWindowLayer.setProperties(PropertyFactory.iconImage(""));
        infoWindowSource.setGeoJson(noLocations);
        markerWithShownInfoWindow = null;
        markerGroupWithShownInfoWindow = null;
    }
    //============================


    //============================
    private class Layer {
        /**
         * Sort key for both layer lists; a larger value is drawn above and tested for clicks
         * before a smaller one.
         */
        double zIndex;
        SymbolLayer mapboxLayer;
        String layerName;

        Layer(SymbolLayer mapboxLayer, String layerName, double zIndex) {
            this.zIndex = zIndex;
            this.mapboxLayer = mapboxLayer;
            this.layerName = layerName;
        }
    }

    /**
     * Inserts the layer before the first entry with a strictly greater zIndex, so equal values
     * keep insertion order with the newer one on top. For example, with layers at zIndex 1 and 5,
     * a new layer at 3 goes between them and is added below the layer at 5, while a new layer at 7
     * finds nothing greater and is appended and added on top.
     */
    private void addLayerAtZIndex(SymbolLayer layer, String layerName, double zIndex, boolean clickable) {
        Layer newLayer = new Layer(layer, layerName, zIndex);

        if (clickable) {
            ListIterator<Layer> layerIterator = clickableLayers.listIterator();
            while (layerIterator.hasNext()) {
                Layer next = layerIterator.next();
                if (next.zIndex > zIndex) {
                    // next() has already moved past the greater entry, so stepping back with
                    // previous() makes add() insert the new layer just before it.
                    layerIterator.previous();
                    layerIterator.add(newLayer);
                    break;
                }
            }
        }

        ListIterator<Layer> layerIterator = layers.listIterator();
        while (layerIterator.hasNext()) {
            Layer next = layerIterator.next();
            if (next.zIndex > zIndex) {
                String nextLayerName = next.layerName;
                layerIterator.previous();
                layerIterator.add(newLayer);
                // Adding the Mapbox layer directly below the neighbour found in the list keeps the
                // map's stacking order the same as the order of the list.
                mapboxMap.addLayerBelow(layer, nextLayerName);
                return;
            }
        }
        // No existing layer has a greater zIndex, so the new layer goes at the end of both lists
        // and is added above every other layer on the map.
        layers.add(newLayer);
        clickableLayers.add(newLayer);
        mapboxMap.addLayer(layer);
    }
    /**
     * Entries are matched by object identity with the SymbolLayer, and only the first match in
     * each list is removed.
     */
    private void removeLayer(SymbolLayer layer) {
        mapboxMap.removeLayer(layer);
        ListIterator<Layer> layerIterator = layers.listIterator();
        while (layerIterator.hasNext()) {
            Layer next = layerIterator.next();
            if (next.mapboxLayer == layer) {
                layerIterator.remove();
                break;
            }
        }
        layerIterator = clickableLayers.listIterator();
        while (layerIterator.hasNext()) {
            Layer next = layerIterator.next();
            if (next.mapboxLayer == layer) {
                layerIterator.remove();
                break;
            }
        }
    }
    //============================

    private class ImageCache {
        /**
         * Source of image names registered with the map; each new bitmap gets the next number as a
         * string.
         */
        private int imageIdGenerator = 0;
        /**
         * Holds bitmaps whose reference count has dropped to zero, in insertion order, so they
         * stay registered with the map and can be reused cheaply if the same bitmap is asked for
         * again.
         */
        private LinkedHashMap<Bitmap, IdAndRefCount> unusedImages = new LinkedHashMap<Bitmap, IdAndRefCount>() {
            private static final int MAX_ENTRIES = 50;

            @Override
            protected boolean removeEldestEntry(java.util.Map.Entry<Bitmap, IdAndRefCount> eldest) {
                // Once more than 50 unused bitmaps are held, the oldest is removed from the map
                // and from imagesAndUsers, so a later request for it registers it again under a
                // new id.
                if (size() > MAX_ENTRIES) {
                    mapboxMap.removeImage(eldest.getValue().id);
                    imagesAndUsers.remove(eldest.getKey());
                    return true;
                }
                return false;
            }
        };
        private HashMap<Bitmap, IdAndRefCount> imagesAndUsers = new HashMap<>();

        /**
         * Returns the map image name for a bitmap, matching on the Bitmap key. A new bitmap is
         * registered with the map with a count of one. A known bitmap has its count raised, and if
         * its count was zero it is first taken out of the unused cache so it cannot be evicted
         * while in use.
         */
        String addUserOfBitmap(Bitmap bmp) {
            IdAndRefCount value = imagesAndUsers.get(bmp);
            if (value == null) {
                value = new IdAndRefCount();
                mapboxMap.addImage(value.id, bmp);
                imagesAndUsers.put(bmp, value);
            }
            else {
                if (value.referenceCount == 0) {
                    unusedImages.remove(bmp);
                }
                value.referenceCount++;
            }
            return value.id;
        }

        /**
         * Lowers the count for a known bitmap; a bitmap not in the cache is ignored. When the
         * count reaches zero the image stays on the map but is moved into the unused cache, where
         * it can be evicted later.
         */
        void removeUserOfBitmap(Bitmap bmp) {
            IdAndRefCount value = imagesAndUsers.get(bmp);
            if (value != null) {
                value.referenceCount--;
                if (value.referenceCount == 0) {
                    // For example, a bitmap added by two markers has a count of two; after both
                    // markers are removed it reaches zero and only then joins the unused cache.
                    unusedImages.put(bmp, value);
                }
            }
        }

        /**
         * Each new entry takes the next id from the shared counter and starts with a count of one
         * for the caller that created it.
         */
        private class IdAndRefCount {
            String id = Integer.toString(imageIdGenerator++);
            int referenceCount = 1;
        }
    }
    //============================

    //============================
    @Override
    protected PersistentMarkerDrawnInstance drawPersistentMarkerOnReadyMap(PersistentMarker persistentMarker) {
        // Builds the whole on-map representation in the constructor, which uses mapboxMap, so this
        // is only valid once the map is ready.
        return new PersistentMarkerDrawnInstanceMapboxSymbolLayer(persistentMarker);
    }

    /**
     * Draws a single marker as a one-feature GeoJSON source with its own symbol layer, and keeps
     * both its current icon and its optional info window bitmap registered in the image cache.
     */
    class PersistentMarkerDrawnInstanceMapboxSymbolLayer extends PersistentMarkerDrawnInstance {
        PersistentMarker persistentMarker;
        Feature markerCoordinates;
        GeoJsonSource geoJsonSource;
        SymbolLayer layer;
        int layerId;
        String layerIdString;
        int markerId;
        String markerIdString;
        Bitmap currentIcon;
        Bitmap infoWindow = null;
        String infoWindowImageName = null;

        PersistentMarkerDrawnInstanceMapboxSymbolLayer(PersistentMarker persistentMarker) {
            this.persistentMarker = persistentMarker;
            LatLng markerPosition = persistentMarker.latLng;
            // For example, the first marker drawn gets layer id "0" and marker id "0"; if a group
            // of three points is drawn next, it gets layer id "1" and marker ids "1", "2" and "3".
            layerId = layerIdGenerator++;
            markerId = markerIdGenerator++;
            layerIdString = Integer.toString(layerId);
            markerIdString = Integer.toString(markerId);

            markerCoordinates = Feature.fromGeometry(Point.fromCoordinates(Position.fromCoordinates(markerPosition.longitude, markerPosition.latitude)));
            // The feature id is the key that the click listener reads from queryRenderedFeatures
            // and looks up in markerHash.
            markerCoordinates.setId(markerIdString);
            markerHash.put(markerIdString, this);
            // The source and the layer share the layer id string, and the layer reads its feature
            // from that source.
            geoJsonSource = new GeoJsonSource(layerIdString, markerCoordinates);
            mapboxMap.addSource(geoJsonSource);
            layer = new SymbolLayer(layerIdString, layerIdString);
            layerIds.add(layerIdString);
            // Without an icon the layer gets no image, and rotation and anchor are left at the
            // layer defaults.
            if (persistentMarker.icon != null) {
                layer.setProperties(PropertyFactory.iconImage(imageCache.addUserOfBitmap(persistentMarker.icon)));
                currentIcon = persistentMarker.icon;
                if (persistentMarker.flat) {
                    layer.setProperties(PropertyFactory.iconRotationAlignment(Property.ICON_ROTATION_ALIGNMENT_MAP));
                }
                layer.setProperties(PropertyFactory.iconRotate((float) persistentMarker.bearing));
                if (persistentMarker.anchorCenter) {
                    layer.setProperties(PropertyFactory.iconAnchor(Property.ICON_ANCHOR_CENTER));
                }
                else {
                    layer.setProperties(PropertyFactory.iconAnchor(Property.ICON_ANCHOR_BOTTOM));
                }
            }

            // The layer must exist on the map, through addLayerAtZIndex, before the info window is
            // built, although the info window bitmap does not depend on it.
            addLayerAtZIndex(layer, layerIdString, persistentMarker.zIndex, persistentMarker.clickable);

            // A marker with a title or a snippet gets an info window bitmap; one with neither
            // keeps infoWindowImageName null, so clicks on it never show a window.
            if (persistentMarker.title != null || persistentMarker.snippet != null) {
                LayoutInflater inflater = LayoutInflater.from(activity);
                View view = inflater.inflate(R.layout.layout_mapbox_info_window, null);
                TextView titleView = view.findViewById(R.id.title);
                if (persistentMarker.title != null) {
                    titleView.setText(persistentMarker.title);
                    titleView.setVisibility(View.VISIBLE);
                }
                else {
                    titleView.setVisibility(View.GONE);
                }
                TextView snippetView = view.findViewById(R.id.snippet);
                if (persistentMarker.snippet != null) {
                    snippetView.setText(persistentMarker.snippet);
                    snippetView.setVisibility(View.VISIBLE);
                }
                else {
                    snippetView.setVisibility(View.GONE);
                }
                // Measuring with UNSPECIFIED lets the view take its natural size for its text,
                // which then sets the bitmap's size.
                int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                view.measure(spec, spec);
                int width = view.getMeasuredWidth();
                int height = view.getMeasuredHeight();
                view.layout(0, 0, width, height);
                // The view is drawn off screen into a transparent bitmap because symbol layers can
                // only show images, not live views.
                infoWindow = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                infoWindow.eraseColor(Color.TRANSPARENT);
                Canvas canvas = new Canvas(infoWindow);
                view.draw(canvas);
                // Registering the bitmap gives the image name that showInfoWindow puts on the
                // shared info window layer.
                infoWindowImageName = imageCache.addUserOfBitmap(infoWindow);
            }
        }

        @Override
        void moveTo(double lat, double lng) {
            // Only the GeoJSON feature moves; the source has to be given the feature again for the
            // map to redraw it.
            markerCoordinates.setGeometry(Point.fromCoordinates(Position.fromCoordinates(lng, lat)));
            geoJsonSource.setGeoJson(markerCoordinates);
            // The shown window is placed at the marker's old position, so it is hidden rather than
            // left behind.
            if (markerWithShownInfoWindow == persistentMarker) {
                hideInfoWindow();
            }
        }

        @Override
        LatLng getLatLng() {
            return null;
        }

        @Override
        void remove() {
            // Removing the hash entry first means a click on the fading symbol no longer resolves
            // to this marker.
            markerHash.remove(markerIdString);
            if (markerWithShownInfoWindow == persistentMarker) {
                hideInfoWindow();
            }
            imageCache.removeUserOfBitmap(currentIcon);
            if (infoWindow != null) {
                imageCache.removeUserOfBitmap(infoWindow);
            }
            // The layer reads from the source, so the layer is removed before the source.
            removeLayer(layer);
            mapboxMap.removeSource(layerIdString);
        }

        @Override
        void setIcon(Bitmap bmp) {
            // The new bitmap is registered before the old one is released, so setting the same
            // bitmap again takes its count from one to two and back to one instead of briefly to
            // zero, which would move it into the unused cache.
            layer.setProperties(PropertyFactory.iconImage(imageCache.addUserOfBitmap(bmp)));
            imageCache.removeUserOfBitmap(currentIcon);
            currentIcon = bmp;
        }

        @Override
        void setBearing(double bearing) {
            layer.setProperties(PropertyFactory.iconRotate((float) bearing));
        }

        @Override
        void setFlat(boolean flat) {
            // MAP alignment rotates the icon with the map plane; VIEWPORT keeps it aligned to the
            // screen.
            if (flat) {
                layer.setProperties(PropertyFactory.iconRotationAlignment(Property.ICON_ROTATION_ALIGNMENT_MAP));
            }
            else {
                layer.setProperties(PropertyFactory.iconRotationAlignment(Property.ICON_ROTATION_ALIGNMENT_VIEWPORT));
            }
        }
    }
    //============================

    //============================
    @Override
    protected PersistentMarkerGroupDrawnInstance drawPersistentMarkerGroupOnReadyMap(PersistentMarkerGroup persistentMarkerGroup) {
        return new PersistentMarkerGroupDrawnInstanceMapboxSymbolLayer(persistentMarkerGroup);
    }

    /**
     * Draws a whole group as one symbol layer over a multi-feature GeoJSON source, with one
     * feature id per location so each point can be clicked and reported by its index.
     */
    class PersistentMarkerGroupDrawnInstanceMapboxSymbolLayer extends PersistentMarkerGroupDrawnInstance {
        PersistentMarkerGroup persistentMarkerGroup;
        LinkedList<Feature> markerFeatures = new LinkedList<>();
        LinkedList<String> markerIdStrings = new LinkedList<>();
        FeatureCollection markerCoordinates;
        GeoJsonSource geoJsonSource;
        SymbolLayer layer;
        int layerId;
        String layerIdString;
        int markerId;
        Bitmap currentIcon;
        Bitmap infoWindow = null;
        String infoWindowImageName = null;

        PersistentMarkerGroupDrawnInstanceMapboxSymbolLayer(PersistentMarkerGroup persistentMarkerGroup) {
            this.persistentMarkerGroup = persistentMarkerGroup;
            layerId = layerIdGenerator++;
            layerIdString = Integer.toString(layerId);

            // Each location gets a fresh marker id and an identifier with its index, so index i
            // always matches locations.get(i) for the list used here.
            ListIterator<LatLng> locationIterator = persistentMarkerGroup.locations.listIterator();
            int i = 0;
            while (locationIterator.hasNext()) {
                markerId = markerIdGenerator++;
                String markerIdString = Integer.toString(markerId);

                LatLng location = locationIterator.next();
                Feature newFeature = Feature.fromGeometry(Point.fromCoordinates(Position.fromCoordinates(location.longitude, location.latitude)));
                newFeature.setId(markerIdString);
                markerFeatures.add(newFeature);

                markerGroupHash.put(markerIdString, new PersistentMarkerGroupDrawnInstanceMapboxSymbolLayerIdentifier(this, i));
                markerIdStrings.add(markerIdString);
                i++;
            }
            // All features go into one collection, so the group needs one source and one layer
            // whatever its size.
            markerCoordinates = FeatureCollection.fromFeatures(markerFeatures);
            geoJsonSource = new GeoJsonSource(layerIdString, markerCoordinates);
            mapboxMap.addSource(geoJsonSource);
            layer = new SymbolLayer(layerIdString, layerIdString);
            layerIds.add(layerIdString);
            if (persistentMarkerGroup.icon != null) {
                layer.setProperties(PropertyFactory.iconImage(imageCache.addUserOfBitmap(persistentMarkerGroup.icon)));
                currentIcon = persistentMarkerGroup.icon;
                if (persistentMarkerGroup.flat) {
                    layer.setProperties(PropertyFactory.iconRotationAlignment(Property.ICON_ROTATION_ALIGNMENT_MAP));
                }
                layer.setProperties(PropertyFactory.iconRotate((float) persistentMarkerGroup.bearing));
                if (persistentMarkerGroup.anchorCenter) {
                    layer.setProperties(PropertyFactory.iconAnchor(Property.ICON_ANCHOR_CENTER));
                }
                else {
                    layer.setProperties(PropertyFactory.iconAnchor(Property.ICON_ANCHOR_BOTTOM));
                }
                // Allowing overlap keeps symbols from being hidden when they collide with each
                // other.
                if (persistentMarkerGroup.allowOverlap) {
                    layer.setProperties(PropertyFactory.iconAllowOverlap(true));
                    layer.setProperties(PropertyFactory.textAllowOverlap(true));
                }
            }

            addLayerAtZIndex(layer, layerIdString, persistentMarkerGroup.zIndex, persistentMarkerGroup.clickable);

            if (persistentMarkerGroup.title != null || persistentMarkerGroup.snippet != null) {
                LayoutInflater inflater = LayoutInflater.from(activity);
                View view = inflater.inflate(R.layout.layout_mapbox_info_window, null);
                TextView titleView = view.findViewById(R.id.title);
                if (persistentMarkerGroup.title != null) {
                    titleView.setText(persistentMarkerGroup.title);
                    titleView.setVisibility(View.VISIBLE);
                }
                else {
                    titleView.setVisibility(View.GONE);
                }
                TextView snippetView = view.findViewById(R.id.snippet);
                if (persistentMarkerGroup.snippet != null) {
                    snippetView.setText(persistentMarkerGroup.snippet);
                    snippetView.setVisibility(View.VISIBLE);
                }
                else {
                    snippetView.setVisibility(View.GONE);
                }
                int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                view.measure(spec, spec);
                int width = view.getMeasuredWidth();
                int height = view.getMeasuredHeight();
                view.layout(0, 0, width, height);
                infoWindow = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                infoWindow.eraseColor(Color.TRANSPARENT);
                Canvas canvas = new Canvas(infoWindow);
                view.draw(canvas);
                infoWindowImageName = imageCache.addUserOfBitmap(infoWindow);
            }
        }

        /**
         * Discards every old feature id and hash entry and rebuilds the features from
         * persistentMarkerGroup.locations with new ids, then swaps the source contents; the layer,
         * icon and info window bitmap are kept.
         */
        @Override
        void updateLocations(List<LatLng> locations) {
            //Remove the old markers
            ListIterator<String> li = markerIdStrings.listIterator();
            while (li.hasNext()) {
                markerGroupHash.remove(li.next());
            }
            markerIdStrings.clear();
            markerFeatures.clear();
            // A shown window may point at an index that no longer exists or has moved, so it is
            // hidden before the features are rebuilt.
            if (markerGroupWithShownInfoWindow != null && markerGroupWithShownInfoWindow.markerGroup == this) {
                hideInfoWindow();
            }

            //Lay out the new markers
            ListIterator<LatLng> locationIterator = persistentMarkerGroup.locations.listIterator();
            int i = 0;
            while (locationIterator.hasNext()) {
                markerId = markerIdGenerator++;
                String markerIdString = Integer.toString(markerId);

                LatLng location = locationIterator.next();
                Feature newFeature = Feature.fromGeometry(Point.fromCoordinates(Position.fromCoordinates(location.longitude, location.latitude)));
                newFeature.setId(markerIdString);
                markerFeatures.add(newFeature);

                markerGroupHash.put(markerIdString, new PersistentMarkerGroupDrawnInstanceMapboxSymbolLayerIdentifier(this, i));
                markerIdStrings.add(markerIdString);
                i++;
            }
            // The existing source is updated in place, so the layer keeps its place in the zIndex
            // order.
            markerCoordinates = FeatureCollection.fromFeatures(markerFeatures);
            geoJsonSource.setGeoJson(markerCoordinates);
        }

        /**
         * Drops the group's click entries and info window, releases its images, then removes the
         * layer before its source, as the single-marker remove does.
         */
        @Override
        void remove() {
            //Remove the old markers
            ListIterator<String> li = markerIdStrings.listIterator();
            while (li.hasNext()) {
                markerGroupHash.remove(li.next());
            }
            markerIdStrings.clear();
            if (markerGroupWithShownInfoWindow != null && markerGroupWithShownInfoWindow.markerGroup == this) {
                hideInfoWindow();
            }

            // Releases the icon and info window bitmaps so the cache can move them to the unused
            // list once no other marker uses them.
            imageCache.removeUserOfBitmap(currentIcon);
            if (infoWindow != null) {
                imageCache.removeUserOfBitmap(infoWindow);
            }
            removeLayer(layer);
            mapboxMap.removeSource(layerIdString);
        }

        @Override
        void setIcon(Bitmap bmp) {
            layer.setProperties(PropertyFactory.iconImage(imageCache.addUserOfBitmap(bmp)));
            imageCache.removeUserOfBitmap(currentIcon);
            currentIcon = bmp;
        }

        @Override
        void setBearing(double bearing) {
            layer.setProperties(PropertyFactory.iconRotate((float) bearing));
        }

        @Override
        void setFlat(boolean flat) {
            if (flat) {
                layer.setProperties(PropertyFactory.iconRotationAlignment(Property.ICON_ROTATION_ALIGNMENT_MAP));
            }
            else {
                layer.setProperties(PropertyFactory.iconRotationAlignment(Property.ICON_ROTATION_ALIGNMENT_VIEWPORT));
            }
        }
    }

    /**
     * Value stored in markerGroupHash for each group point, pairing the drawn group with the
     * point's index in its locations list.
     */
    class PersistentMarkerGroupDrawnInstanceMapboxSymbolLayerIdentifier {
        PersistentMarkerGroupDrawnInstanceMapboxSymbolLayer markerGroup;
        int index;

        PersistentMarkerGroupDrawnInstanceMapboxSymbolLayerIdentifier(PersistentMarkerGroupDrawnInstanceMapboxSymbolLayer markerGroup, int index) {
            this.markerGroup = markerGroup;
            this.index = index;
        }
    }
    //============================

    //============================
    @Override
    protected PersistentPolylineDrawnInstance drawPersistentPolylineOnReadyMap(PersistentPolyline persistentPolyline) {
        return new PersistentPolylineDrawnInstanceMapbox(persistentPolyline);
    }

    /**
     * Draws a polyline as a Mapbox polyline annotation, which is not placed in the zIndex-sorted
     * layer lists and is never reported by the click listener.
     */
    class PersistentPolylineDrawnInstanceMapbox extends PersistentPolylineDrawnInstance {
        Polyline polyline;

        PersistentPolylineDrawnInstanceMapbox(PersistentPolyline persistentPolyline) {
            PolylineOptions polylineOptions = new PolylineOptions();
            // Each vertex is copied into the Mapbox LatLng type, keeping latitude before
            // longitude, unlike the GeoJSON positions used for markers.
            for (int i = 0; i < persistentPolyline.vertices.size(); i++) {
                polylineOptions.add(new com.mapbox.mapboxsdk.geometry.LatLng(persistentPolyline.vertices.get(i).latitude, persistentPolyline.vertices.get(i).longitude));
            }
            // An empty vertex list gets one point at latitude 0, longitude 0, so addPolyline
            // always receives at least one point.
            if (persistentPolyline.vertices.size() == 0) {
                polylineOptions.add(new com.mapbox.mapboxsdk.geometry.LatLng(0, 0));
            }
            polylineOptions.color(persistentPolyline.color);
            polylineOptions.width(persistentPolyline.width);
            polylineOptions.alpha(persistentPolyline.alpha);
            //TODO look into how to make a line clickable
            //TODO and how to put the line on a certain z layer

            polyline = mapboxMap.addPolyline(polylineOptions);
        }

        @Override
        void remove() {
            // Removes the annotation from the map; this instance is not reused after that.
            polyline.remove();
        }

        @Override
        void setPoints(ArrayList<LatLng> points) {
            // Builds a new Mapbox point list sized to the input and replaces all points at once.
            ArrayList<com.mapbox.mapboxsdk.geometry.LatLng> parsedPoints = new ArrayList<>(points.size());
            for (int i = 0; i < points.size(); i++) {
                parsedPoints.add(new com.mapbox.mapboxsdk.geometry.LatLng(points.get(i).latitude, points.get(i).longitude));
            }
            polyline.setPoints(parsedPoints);
        }

        @Override
        void setColor(int color) {
            polyline.setColor(color);
        }

        @Override
        void setWidth(float width) {
            polyline.setWidth(width);
        }

        @Override
        void setAlpha(float alpha) {
            polyline.setAlpha(alpha);
        }
    }
    //============================

    //============================
    @Override
    public void setPaddingOnReadyMap(int left, int top, int right, int bottom) {
        // These margins move the compass, attribution and logo only; the camera's own padding is
        // not changed.
        UiSettings settings = mapboxMap.getUiSettings();
        settings.setCompassMargins(left, top, right, bottom);
        settings.setAttributionMargins(left, top, right, bottom);
        settings.setLogoMargins(left, top, right, bottom);
    }

    @Override
    protected void moveCameraOnReadyMap(CameraPosition newPosition) {
        // Converts the library's camera position into a Mapbox one and sets it right away, without
        // animation.
        mapboxMap.setCameraPosition(new com.mapbox.mapboxsdk.camera.CameraPosition.Builder()
                .target(new com.mapbox.mapboxsdk.geometry.LatLng(newPosition.latitude, newPosition.longitude))
                .zoom(newPosition.zoom)
                .bearing(newPosition.bearing)
                .tilt(newPosition.tilt)
                .build());
    }

    @Override
    protected CameraPosition getCameraPositionOnReadyMap()  {
        com.mapbox.mapboxsdk.camera.CameraPosition currentPosition = mapboxMap.getCameraPosition();
        // Converts the Mapbox camera back into the library's type with the same latitude,
        // longitude, zoom, bearing and tilt.
        return new CameraPosition(currentPosition.target.getLatitude(), currentPosition.target.getLongitude(),
                currentPosition.zoom, currentPosition.bearing, currentPosition.tilt);
    }

    @Override
    public void updateUserLocation(Location location) {
        // Has no effect when the location layer was not set up at map-ready time.
        if (locationLayerPlugin != null) {
            locationLayerPlugin.forceLocationUpdate(location);
        }
    }

    @Override
    public String getStyleUrl() {
        return style;
    }

    @Override
    public MapboxMap getMapboxMap() {
        return mapboxMap;
    }

    @Override
    protected void setTiltGestureEnabledOnReadyMap(boolean enabled) {
        mapboxMap.getUiSettings().setTiltGesturesEnabled(enabled);
    }

    @Override
    protected void setDoubleTapGestureEnabledOnReadyMap(boolean enabled) {
        mapboxMap.getUiSettings().setDoubleTapGesturesEnabled(enabled);
    }

    @Override
    protected void setRotateGestureEnabledOnReadyMap(boolean enabled) {
        mapboxMap.getUiSettings().setRotateGesturesEnabled(enabled);
    }

    @Override
    protected void setScrollGestureEnabledOnReadyMap(boolean enabled) {
        mapboxMap.getUiSettings().setScrollGesturesEnabled(enabled);
    }

    @Override
    protected void setZoomGestureEnabledOnReadyMap(boolean enabled) {
        mapboxMap.getUiSettings().setZoomGesturesEnabled(enabled);
    }
}
//============================
