/*
 * Static helpers for Robolectric tests. They advance the main looper's clock and poll conditions
 * that other threads satisfy. They build taps, drags and two-finger pinches as MotionEvent
 * sequences, each ending by running the looper past the double-tap timeout so gesture detectors
 * deliver a result before the caller checks it. Reflection on private fields lets them set the
 * geocoder's answer or clear UserLocator, and they read crash reports back as text.
 */
package com.garleno.sharedlibrary;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Address;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/** Helpers the tests share: time on the main looper, taps, and the geocoder's answer. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Runs the main looper for the given time, render loops and delayed posts included. */
    public static void runFor(long millis) {
        // idleFor moves the looper's clock forward and runs everything due in that span, with no
        // real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds, for work that finishes on other threads. */
    public static void runUntil(BooleanSupplier condition) {
        // Allows at most 500 rounds, each of 10 ms looper time plus 10 ms real sleep, so about 5 s
        // of each before the final assertion fails the test.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            runFor(10);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    /** A single tap, answered once the double-tap timeout has passed. */
    public static void tap(View view, float x, float y) {
        touch(view, x, y);
        // Waiting past the double-tap timeout lets a gesture detector confirm a single tap instead
        // of holding it for a possible second one.
        runFor(ViewConfiguration.getDoubleTapTimeout() + 50);
    }

    public static void doubleTap(View view, float x, float y) {
        touch(view, x, y);
        // The second touch comes 50 ms later, inside the double-tap timeout.
        runFor(50);
        touch(view, x, y);
        runFor(ViewConfiguration.getDoubleTapTimeout() + 50);
    }

    public static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int step = 1; step <= 10; step++) {
            // Ten moves 10 ms apart step linearly, so from x 0 to 100, step 3 lands at 30. The up
            // comes at 110 ms.
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 10, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * step / 10, fromY + (toY - fromY) * step / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 110, MotionEvent.ACTION_UP, toX, toY, 0));
        runFor(ViewConfiguration.getDoubleTapTimeout() + 50);
    }

    /** Two fingers on a level line through (x, y), spread from one distance apart to another. */
    public static void pinch(View view, float x, float y, float fromSpan, float toSpan) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(fingers(time, time, MotionEvent.ACTION_DOWN, 1, x, y, fromSpan));
        // The second finger's pointer-down carries pointer index 1, shifted into the action's
        // index bits.
        view.dispatchTouchEvent(fingers(time, time, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, x, y, fromSpan));
        for (int step = 1; step <= 10; step++) {
            view.dispatchTouchEvent(fingers(time, time + step * 10, MotionEvent.ACTION_MOVE, 2, x, y, fromSpan + (toSpan - fromSpan) * step / 10));
        }
        // Lifting mirrors the landing: pointer 1 goes up first, then the last finger lifts with
        // ACTION_UP.
        view.dispatchTouchEvent(fingers(time, time + 110, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, x, y, toSpan));
        view.dispatchTouchEvent(fingers(time, time + 110, MotionEvent.ACTION_UP, 1, x, y, toSpan));
        runFor(ViewConfiguration.getDoubleTapTimeout() + 50);
    }

    private static MotionEvent fingers(long downTime, long time, int action, int count, float x, float y, float span) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            // Finger 0 sits half the span left of x and finger 1 half the span right, so x 100
            // with span 40 gives 80 and 120.
            coords[i].x = x + (i == 0 ? -span : span) / 2;
            coords[i].y = y;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // The arguments after the coordinates are meta state, button state, x and y precision
        // (both 1), device id, edge flags, source and flags.
        return MotionEvent.obtain(downTime, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static void touch(View view, float x, float y) {
        long time = SystemClock.uptimeMillis();
        // Down and up land 10 ms apart at one spot.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Makes the app's geocoder answer the given first address line, or nothing for null. */
    public static void geocodeAs(String addressLine) throws Exception {
        // The app's geocoder holds a field named geocoder, and that object's own geocoder field is
        // the platform Geocoder whose shadow is set below.
        Object androidGeocoder = field(StaticApp.getInstance().geocoder, "geocoder");
        android.location.Geocoder geocoder = (android.location.Geocoder) field(androidGeocoder, "geocoder");
        Address address = new Address(Locale.US);
        address.setAddressLine(0, addressLine);
        // For a null line, the shadow is given an empty list rather than an address.
        shadowOf(geocoder).setFromLocation(addressLine == null ? Collections.emptyList() : Collections.singletonList(address));
    }

    /** A private field's value. */
    public static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the owner's exact class, so a field declared in a
        // superclass is not found.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** UserLocator keeps static state, which outlives the application of an earlier test. */
    public static void resetUserLocator() throws Exception {
        UserLocator.stop();
        UserLocator.userLocation = null;
        // Clearing the static client makes the next start create a new one instead of keeping the
        // one from an earlier test.
        Field client = UserLocator.class.getDeclaredField("fusedLocationProviderClient");
        client.setAccessible(true);
        client.set(null, null);
    }

    /** What the crash reports in the app's external files directory say. */
    public static String crashReports() throws Exception {
        StringBuilder reports = new StringBuilder();
        // Reports are joined in the order that listFiles returns them.
        for (File file : StaticApp.getInstance().getExternalFilesDir(null).listFiles((dir, name) -> name.startsWith("crash_report_"))) {
            reports.append(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        }
        return reports.toString();
    }
}
