/*
 * Stand-in for the Mapbox Maps SDK (stubs/, named in the README). The served SDK draws, hit-tests
 * and stores offline regions through native code built for Android devices, which no JVM here
 * loads. This file keeps the access token and nothing else.
 */
package com.mapbox.mapboxsdk;

import android.content.Context;

public final class Mapbox {
    private final String accessToken;

    private Mapbox(String accessToken) {
        this.accessToken = accessToken;
    }

    public static Mapbox getInstance(Context context, String accessToken) {
        return new Mapbox(accessToken);
    }
}
