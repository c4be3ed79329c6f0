/*
 * Stand-in for the Mapbox Maps SDK's OfflineRegionError (stubs/, named in the README). The
 * stand-in downloads nothing over the network, so nothing in it raises one.
 */
package com.mapbox.mapboxsdk.offline;

public class OfflineRegionError {
    private final String message;

    public OfflineRegionError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
