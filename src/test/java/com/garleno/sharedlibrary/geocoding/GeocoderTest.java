/*
 * Checks the app's shared Geocoder through a stubbed lookup: geocodeAs sets what the next lookup
 * returns. Results must arrive on the main thread. A lookup close to a finished one must be
 * answered at once from that earlier result, a farther one must trigger a fresh lookup, and an
 * empty answer must come back as null.
 */
package com.garleno.sharedlibrary.geocoding;

import static com.garleno.sharedlibrary.TestSupport.geocodeAs;
import static com.garleno.sharedlibrary.TestSupport.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.location.Address;
import android.os.Looper;

import com.garleno.sharedlibrary.StaticApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GeocoderTest {
    /**
     * The callback appends each address, together with the thread it ran on, so the assertions can
     * index results in order.
     */
    private final List<Address> results = new ArrayList<>();
    private final List<Thread> threads = new ArrayList<>();

    private final ReverseGeocodingResultCallback callback = new ReverseGeocodingResultCallback() {
        @Override
        public void onResult(Address address) {
            results.add(address);
            threads.add(Thread.currentThread());
        }
    };

    @Test
    public void resultsReachTheMainThreadAndNearbyFinishedLookupsAreReused() throws Exception {
        Geocoder geocoder = StaticApp.getInstance().geocoder;
        geocodeAs("Main Street 1");
        geocoder.reverseGeocode(47.5, 8.6, callback);
        runUntil(() -> results.size() == 1);
        assertEquals("Main Street 1", results.get(0).getAddressLine(0));
        assertSame(Looper.getMainLooper().getThread(), threads.get(0));

        // 30 m away: the finished lookup answers at once.
        geocodeAs("Main Street 2");
        // No waiting is needed here, because the count is already 2 right after the call.
        // assertSame shows the old Address object was reused even though the stub now returns
        // "Main Street 2".
        geocoder.reverseGeocode(47.5, 8.6004, callback);
        assertEquals(2, results.size());
        assertSame(results.get(0), results.get(1));

        // 100 m away: a new lookup.
        geocoder.reverseGeocode(47.5009, 8.6, callback);
        // A fresh lookup picks up the current stub, "Main Street 2".
        runUntil(() -> results.size() == 3);
        assertEquals("Main Street 2", results.get(2).getAddressLine(0));

        // Nothing found gives null.
        geocodeAs(null);
        geocoder.reverseGeocode(10, 10, callback);
        runUntil(() -> results.size() == 4);
        assertNull(results.get(3));
    }
}
