/*
 * Describes a stored offline map region for listing. It reads the region's JSON metadata for a
 * name, style and creation time. It builds a title, and a description from the region's bounds and
 * zoom range. It links the region to any download with the same creation time. OfflineMapDownload
 * uses these JSON field names and this charset when it writes the metadata, so both sides must
 * stay in step.
 */
package com.garleno.sharedlibrary.offline_map_management;

import com.garleno.sharedlibrary.LatLngToMeters;
import com.garleno.sharedlibrary.R;
import com.garleno.sharedlibrary.StaticApp;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.offline.OfflineRegion;
import com.mapbox.mapboxsdk.offline.OfflineRegionDefinition;
import com.mapbox.mapboxsdk.offline.OfflineTilePyramidRegionDefinition;

import org.json.JSONObject;

public class OfflineMap {
    /**
     * Stays null when the metadata has no style field.
     */
    String encodedStyleName = null;
    boolean deleting = false;
    OfflineMapDownload download = null;

    public static final String JSON_CHARSET = "UTF-8";
    public static final String JSON_FIELD_REGION_NAME = "FIELD_REGION_NAME";
    public static final String JSON_FIELD_CREATION_TIME = "FIELD_CREATION_TIME";
    public static final String JSON_FIELD_STYLE = "FIELD_STYLE";

    /**
     * Stays 0 when the metadata lacks the field. It is the key used to look up a matching
     * download.
     */
    long creationTime;

    String title;
    String description;
    OfflineRegion region;

    /**
     * Builds the converter at the southwest corner, then multiplies the values it returns for the
     * southeast longitude and the northwest latitude.
     */
    public static double getArea (LatLngBounds bounds){
        LatLngToMeters lltm = new LatLngToMeters(bounds.getSouthWest().getLatitude(), bounds.getSouthWest().getLongitude());
        double x = lltm.x(bounds.getSouthEast().getLongitude());
        double y = lltm.y(bounds.getNorthWest().getLatitude());
        return x * y;
    }

    public OfflineMap(OfflineRegion offlineRegion) {
        String regionName;
        try {
            byte[] metadata = offlineRegion.getMetadata();
            String json = new String(metadata, JSON_CHARSET);
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has(JSON_FIELD_REGION_NAME)) {
                regionName = jsonObject.getString(JSON_FIELD_REGION_NAME);
            } else {
                regionName = null;
            }
            if (jsonObject.has(JSON_FIELD_STYLE)) {
                encodedStyleName = jsonObject.getString(JSON_FIELD_STYLE);
            }
            if (jsonObject.has(JSON_FIELD_CREATION_TIME)) {
                this.creationTime = jsonObject.getLong(JSON_FIELD_CREATION_TIME);
            }
            // A missing or empty name falls back to a formatted name built from the region ID, as
            // does any failure while decoding or parsing the metadata.
            if ((regionName == null) || (regionName.equals(""))) {
                regionName = StaticApp.getStr(R.string.format_unknown_region_name, offlineRegion.getID());
            }
        } catch (Exception exception) {
            regionName = StaticApp.getStr(R.string.format_unknown_region_name, offlineRegion.getID());
        }

        OfflineRegionDefinition definition = offlineRegion.getDefinition();
        LatLngBounds bounds = definition.getBounds();
        // The area is formatted by the app's unit formatter for the description.
        double area = getArea(bounds);

        this.title = regionName;
        // Tile-pyramid regions also show their minimum and maximum zoom in the description; other
        // definitions show only area and center.
        if (definition instanceof OfflineTilePyramidRegionDefinition) {
            OfflineTilePyramidRegionDefinition geographicalDefinition = (OfflineTilePyramidRegionDefinition) definition;
            this.description = StaticApp.getStr(R.string.format_map_description_size_lat_lng_minzoom_maxzoom,
                    StaticApp.getInstance().unitFormatter.formatArea(area),
                    bounds.getCenter().getLatitude(),
                    bounds.getCenter().getLongitude(),
                    geographicalDefinition.getMinZoom(),
                    geographicalDefinition.getMaxZoom());
        } else {
            this.description = StaticApp.getStr(R.string.format_map_description_size_lat_lng,
                    StaticApp.getInstance().unitFormatter.formatArea(area),
                    bounds.getCenter().getLatitude(),
                    bounds.getCenter().getLongitude());
        }

        this.region = offlineRegion;

        // Null unless the manager holds a download with this creation time, which ties the listed
        // region to its live progress.
        this.download = StaticApp.getInstance().offlineMapDownloadManager.getDownload(this.creationTime);
    }
}
