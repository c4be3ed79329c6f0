package com.garleno.example;

import static com.garleno.sharedlibrary.TestSupport.runFor;
import static com.garleno.sharedlibrary.maps.MapActivityTest.tapAt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs ExampleMapActivity under Robolectric (the README's example command; not part of the test
 * run): taps the map where waypoints go, opens the home marker's window, then activates the first
 * waypoint through its info window.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() {
        ExampleMapActivity activity = Robolectric.buildActivity(ExampleMapActivity.class).setup().get();
        runFor(100);
        tapAt(activity, 47.4995, 8.6005);
        tapAt(activity, 47.5005, 8.6015);
        tapAt(activity, 47.5010, 8.5990);
        tapAt(activity, 47.5, 8.6);
        tapAt(activity, 47.5, 8.6);

        tapAt(activity, 47.4995, 8.6005);
        tapAt(activity, 47.4995, 8.6005);
        System.out.println("First waypoint's info window tapped; last action: " + activity.waypoints.formatUndoText());
    }
}
