package com.garleno.sharedlibrary.preferences;

import com.garleno.sharedlibrary.R;
import com.garleno.sharedlibrary.StaticApp;

public class MapStyleEncoder {
    /**
     * Resource strings are resolved on every call, so the returned names follow the current
     * locale. The argument must not be null: equals is invoked on it, so a null code throws
     * NullPointerException rather than returning null.
     */
    public static String getLocalizedName(String codedName) {
        if(codedName.equals(StaticApp.getStr(R.string.mapbox_satellite_streets_encoding)))
            return StaticApp.getStr(R.string.mapbox_satellite_streets);
        else if(codedName.equals(StaticApp.getStr(R.string.mapbox_satellite_encoding)))
            return StaticApp.getStr(R.string.mapbox_satellite);
        else if(codedName.equals(StaticApp.getStr(R.string.mapbox_streets_encoding)))
            return StaticApp.getStr(R.string.mapbox_streets);
        else if(codedName.equals(StaticApp.getStr(R.string.mapbox_outdoors_encoding)))
            return StaticApp.getStr(R.string.mapbox_outdoors);
        else if(codedName.equals(StaticApp.getStr(R.string.mapbox_dark_encoding)))
            return StaticApp.getStr(R.string.mapbox_dark);
        else if(codedName.equals(StaticApp.getStr(R.string.mapbox_light_encoding)))
            return StaticApp.getStr(R.string.mapbox_light);
        else
            return null;
    }

    /**
     * Returns defaultValue only when the code is unknown; for example, an unrecognised code with
     * the default "Streets" yields "Streets".
     */
    public static String getLocalizedName(String codedName, String defaultValue) {
        String localizedName = getLocalizedName(codedName);
        if(localizedName != null)
            return localizedName;
        else
            return defaultValue;
    }

    /**
     * The comparison is exact and case-sensitive against the display strings of the current
     * locale. A null argument throws, as in getLocalizedName.
     */
    public static String getEncodedName(String localizedName) {
        if(localizedName.equals(StaticApp.getStr(R.string.mapbox_satellite_streets)))
            return StaticApp.getStr(R.string.mapbox_satellite_streets_encoding);
        else if(localizedName.equals(StaticApp.getStr(R.string.mapbox_satellite)))
            return StaticApp.getStr(R.string.mapbox_satellite_encoding);
        else if(localizedName.equals(StaticApp.getStr(R.string.mapbox_streets)))
            return StaticApp.getStr(R.string.mapbox_streets_encoding);
        else if(localizedName.equals(StaticApp.getStr(R.string.mapbox_outdoors)))
            return StaticApp.getStr(R.string.mapbox_outdoors_encoding);
        else if(localizedName.equals(StaticApp.getStr(R.string.mapbox_dark)))
            return StaticApp.getStr(R.string.mapbox_dark_encoding);
        else if(localizedName.equals(StaticApp.getStr(R.string.mapbox_light)))
            return StaticApp.getStr(R.string.mapbox_light_encoding);
        else
            return null;
    }

    public static String getEncodedName(String localizedName, String defaultValue) {
        String encodedName = getEncodedName(localizedName);
        if(encodedName != null)
            return encodedName;
        else
            return defaultValue;
    }

    /**
     * Each code maps to a fixed style URL, and the version suffixes cannot be derived from the
     * code. Satellite-streets, streets and outdoors use v10, while satellite, dark and light use
     * v9, so any change must be made per entry here.
     */
    public static String getMapboxMapStyle(String codedName) {
        if(codedName.equals(StaticApp.getStr(R.string.mapbox_satellite_streets_encoding)))
            return "mapbox://styles/mapbox/satellite-streets-v10";
        else if(codedName.equals(StaticApp.getStr(R.string.mapbox_satellite_encoding)))
            return "mapbox://styles/mapbox/satellite-v9";
        else if(codedName.equals(StaticApp.getStr(R.string.mapbox_streets_encoding)))
            return "mapbox://styles/mapbox/streets-v10";
        else if(codedName.equals(StaticApp.getStr(R.string.mapbox_outdoors_encoding)))
            return "mapbox://styles/mapbox/outdoors-v10";
        else if(codedName.equals(StaticApp.getStr(R.string.mapbox_dark_encoding)))
            return "mapbox://styles/mapbox/dark-v9";
        else if(codedName.equals(StaticApp.getStr(R.string.mapbox_light_encoding)))
            return "mapbox://styles/mapbox/light-v9";
        else
            return null;
    }

    /**
     * Lets callers supply a style URL to use when the stored code is unrecognised.
     */
    public static String getMapboxMapStyle(String codedName, String defaultValue) {
        String mapboxMapStyle = getMapboxMapStyle(codedName);
        if(mapboxMapStyle != null)
            return mapboxMapStyle;
        else
            return defaultValue;
    }
}
