/*
 * Receives the single reverse-geocoded address, or null when none was found.
 */
package com.garleno.sharedlibrary.geocoding;

import android.location.Address;
import android.support.annotation.Nullable;

public abstract class ReverseGeocodingResultCallback {
    public abstract void onResult(@Nullable Address addresses);
}
