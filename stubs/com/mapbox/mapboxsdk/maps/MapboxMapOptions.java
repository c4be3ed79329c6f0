/*
 * Stand-in for the Mapbox Maps SDK's MapboxMapOptions (stubs/, named in the README).
 */
package com.mapbox.mapboxsdk.maps;

public class MapboxMapOptions {
    private String styleUrl;

    public MapboxMapOptions styleUrl(String styleUrl) {
        this.styleUrl = styleUrl;
        return this;
    }

    String getStyleUrl() {
        return styleUrl;
    }
}
