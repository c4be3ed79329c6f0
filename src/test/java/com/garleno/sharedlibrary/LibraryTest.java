/*
 * Robolectric tests of the shared library's helpers. They cover the local degree-to-metre
 * projection, UserLocator's dependence on permissions and on the age of its fix, file-backed
 * flags, and crash reporting through the replaced uncaught-exception handler. They also cover
 * donut text bitmaps, Task loops on the main looper and on the executor, the aircraft bitmap
 * cache, and the battery display. Several of these helpers keep static state, so the tests reset
 * or stop it themselves.
 */
package com.garleno.sharedlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garleno.sharedlibrary.maps.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import sun.misc.Unsafe;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    @Test
    public void latLngToMetersScalesAtTheCentre() {
        // At the equator, one degree of latitude comes out as about 110574 m and one degree of
        // longitude as about 111319 m.
        LatLngToMeters equator = new LatLngToMeters(new LatLng(0, 0));
        assertEquals(110574.27, equator.y(1), 0.01);
        assertEquals(111319.46, equator.x(1), 0.01);
        LatLngToMeters north = new LatLngToMeters(60, 10);
        // xy and latLng invert each other around the centre, to within 1e-9 degrees.
        LatLng back = north.latLng(north.xy(60.01, 10.02));
        assertEquals(60.01, back.latitude, 1e-9);
        assertEquals(10.02, back.longitude, 1e-9);
        // A point one degree east of the centre, on the same latitude, has a projected x equal to
        // its distance from the centre.
        assertEquals(north.xy(new LatLng(60, 11)).x, north.distance(60, 10, 60, 11), 1e-6);
        // The list form returns one projected point for each input.
        assertEquals(2, north.xy(new ArrayList<>(List.of(new LatLng(60, 10), new LatLng(61, 10)))).size());
    }

    @Test
    public void userLocatorFollowsPermissionsAndTheAgeOfTheFix() throws Exception {
        // UserLocator's static state may still hold a client or a fix from an earlier test.
        TestSupport.resetUserLocator();
        UserLocator.start();
        // Without location permissions, start leaves the locator stopped.
        assertFalse(UserLocator.isRunning());

        Context context = StaticApp.getContext();
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(StaticApp.getInstance()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        UserLocator.start();
        assertTrue(UserLocator.isRunning());
        Location network = new Location(LocationManager.NETWORK_PROVIDER);
        network.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(network);
        TestSupport.runFor(0);
        // The network fix is not taken, so no user location is set yet.
        assertNull(UserLocator.userLocation);
        // Fine permission picks high accuracy, from the GPS provider.
        Location gps = new Location(LocationManager.GPS_PROVIDER);
        gps.setLatitude(47.5);
        gps.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(gps);
        TestSupport.runFor(0);
        assertEquals(47.5, UserLocator.userLocation.getLatitude(), 0);
        assertTrue(UserLocator.hasRelevantUserLocation());

        // The fresh fix counted as relevant, but one 61 s old does not. The time is restored
        // before stopping.
        UserLocator.userLocation.setTime(System.currentTimeMillis() - 61000);
        assertFalse(UserLocator.hasRelevantUserLocation());
        UserLocator.userLocation.setTime(System.currentTimeMillis());
        UserLocator.stop();
        // A stopped locator reports no relevant location, even while holding a fresh fix.
        assertFalse(UserLocator.hasRelevantUserLocation());
        TestSupport.resetUserLocator();
    }

    @Test
    public void flagsAreFilesInTheExternalAndInternalFilesDirectories() {
        assertFalse(ExternalFlags.check("ready"));
        ExternalFlags.set("ready");
        assertTrue(ExternalFlags.check("ready"));
        ExternalFlags.clear("ready");
        assertFalse(ExternalFlags.check("ready"));
        // External flags can carry a value, and a flag that was never set reads as null.
        ExternalFlags.set("serial", "DJI-42");
        assertEquals("DJI-42", ExternalFlags.get("serial"));
        assertNull(ExternalFlags.get("missing"));

        InternalFlags.set("registered");
        assertTrue(InternalFlags.check("registered"));
        // An internal flag is a file named after the flag in the app's internal files directory.
        assertTrue(new File(StaticApp.getInstance().getFilesDir(), "registered").exists());
        InternalFlags.clear("registered");
        assertFalse(InternalFlags.check("registered"));
    }

    @Test
    public void crashesAreReportedToAFileAndPassedOn() throws Exception {
        StaticApp.generateCrashReport("battery low");
        // This equality holds only while this is the sole crash_report_ file in the directory.
        assertEquals("battery low", TestSupport.crashReports());

        // The handler StaticApp replaced was captured at class load; stand a recorder in for it.
        List<Throwable> passedOn = new CopyOnWriteArrayList<>();
        // The handler field is written, and later restored, directly at its static offset through
        // Unsafe.
        Field theUnsafe = Unsafe.class.getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        Unsafe unsafe = (Unsafe) theUnsafe.get(null);
        Field original = StaticApp.class.getDeclaredField("originalDefaultUncaughtExceptionHandler");
        Object base = unsafe.staticFieldBase(original);
        long offset = unsafe.staticFieldOffset(original);
        Object saved = unsafe.getObject(base, offset);
        // The recorder receives whatever StaticApp's handler passes on after it has written its
        // report.
        unsafe.putObject(base, offset, (Thread.UncaughtExceptionHandler) (thread, e) -> passedOn.add(e));
        try {
            Thread thread = new Thread(() -> {
                throw new IllegalStateException("motor stalled");
            });
            thread.start();
            thread.join();
        } finally {
            // The saved handler goes back in finally, so a failure inside the try cannot leave the
            // recorder in place for later tests.
            unsafe.putObject(base, offset, saved);
        }
        // The uncaught handler runs on the dying thread, so once join returns the handler has
        // already run.
        assertEquals("motor stalled", passedOn.get(0).getMessage());
        assertTrue(TestSupport.crashReports().contains("java.lang.IllegalStateException: motor stalled"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void donutTextIsARingWithAClearCentre() {
        // The bitmap is sampled at its centre (64, 64), at a corner, and at (64, 4), a point near
        // the top of the ring on a 128 px bitmap.
        Bitmap donut = StaticApp.getInstance().createDonutText("CHASE");
        assertEquals(128, donut.getWidth());
        assertEquals(0, Color.alpha(donut.getPixel(64, 64)));
        assertEquals(0, Color.alpha(donut.getPixel(0, 0)));
        assertTrue(Color.alpha(donut.getPixel(64, 4)) > 0);
    }

    @Test
    public void tasksRepeatWithTheirDelayUntilStopped() throws Exception {
        List<Long> runs = new ArrayList<>();
        Task task = new Task(100) {
            @Override
            protected void task() {
                runs.add(android.os.SystemClock.uptimeMillis());
                // Stopping from inside task() ends the loop after the third run. Runs one and two
                // sit 100 ms apart on the looper clock.
                if (runs.size() == 3) {
                    stop();
                }
            }
        };
        task.start();
        TestSupport.runFor(1000);
        assertEquals(3, runs.size());
        assertEquals(100, runs.get(1) - runs.get(0));

        // Stopped and started again while a run waits for its delay, the task keeps one loop.
        runs.clear();
        Task restarted = new Task(100) {
            @Override
            protected void task() {
                runs.add(android.os.SystemClock.uptimeMillis());
            }
        };
        restarted.start();
        TestSupport.runFor(50);
        restarted.stop();
        restarted.start();
        TestSupport.runFor(1000);
        restarted.stop();
        // Twelve runs fit a single loop: one at 0 and one at 50 from the two starts, then ten more
        // from 150 through 1050. A second loop would roughly double the count.
        assertEquals(12, runs.size());

        List<Thread> threads = new CopyOnWriteArrayList<>();
        // This runs task() off the test thread with 10 ms between runs. Stopping during the third
        // run means no fourth appears during the 100 ms sleep.
        AsyncTask asyncTask = new AsyncTask(10) {
            @Override
            protected void task() {
                threads.add(Thread.currentThread());
                if (threads.size() == 3) {
                    stop();
                }
            }
        };
        asyncTask.start();
        TestSupport.runUntil(() -> threads.size() == 3);
        assertNotSame(Thread.currentThread(), threads.get(0));
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        assertEquals(3, threads.size());

        // The same holds on the executor: at most one run per 50 ms after a restart.
        threads.clear();
        AsyncTask restartedAsync = new AsyncTask(50) {
            @Override
            protected void task() {
                threads.add(Thread.currentThread());
            }
        };
        restartedAsync.start();
        TestSupport.runUntil(() -> threads.size() == 1);
        Thread.sleep(20);
        restartedAsync.stop();
        // The restart comes about 20 ms after the first run. With one loop and 50 ms between runs,
        // 500 ms allows about ten more runs, and the bound of 12 leaves room for timing slack.
        restartedAsync.start();
        Thread.sleep(500);
        restartedAsync.stop();
        assertTrue(threads.size() <= 12);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pitcherRollerPicksTheNearestCachedStepAndClamps() {
        BitmapPitcherRoller roller = StaticApp.getInstance().aircraftImageManipulator;
        // Cached steps are π/12 (15°) apart and chosen by nearest step. So 0.4 of a step gives the
        // level bitmap and 0.6 of a step gives the next one.
        double step = Math.PI / 12;
        Bitmap level = roller.pitchAndRollApproximate(0, 0);
        assertSame(level, roller.pitchAndRollApproximate(0.4 * step, -0.4 * step));
        assertNotSame(level, roller.pitchAndRollApproximate(0.6 * step, 0));
        // A pitch of π/2 is six steps and clamps to four. A roll of -1.5 rad is about -5.7 steps
        // and clamps to -4.
        assertSame(roller.pitchAndRollApproximate(4 * step, 0), roller.pitchAndRollApproximate(Math.PI / 2, 0));
        assertSame(roller.pitchAndRollApproximate(0, -4 * step), roller.pitchAndRollApproximate(0, -1.5));
    }

    @Test
    public void batteryDisplayShowsTheLevelAndBlinksBetweenLevels() {
        Context context = StaticApp.getInstance();
        LinearLayout container = new LinearLayout(context);
        BatteryDisplay display = new BatteryDisplay(context, container, 0);
        LinearLayout row = (LinearLayout) container.getChildAt(0);
        ImageView icon = (ImageView) row.getChildAt(0);
        // Each row is a level, a blink flag (1 or 0) and the expected icon. At 10, 30, 60 and 80
        // the flag picks between the icon above and the one below, so 30 shows battery_2 with it
        // and battery_1 without. At 20, 40, 70 and 95 the upper icon shows even with the flag off.
        int[][] expectations = {
                {0, 1, R.drawable.battery_0}, {10, 1, R.drawable.battery_1}, {10, 0, R.drawable.battery_0},
                {20, 0, R.drawable.battery_1}, {30, 1, R.drawable.battery_2}, {30, 0, R.drawable.battery_1},
                {40, 0, R.drawable.battery_2}, {60, 1, R.drawable.battery_3}, {60, 0, R.drawable.battery_2},
                {70, 0, R.drawable.battery_3}, {80, 1, R.drawable.battery_4}, {80, 0, R.drawable.battery_3},
                {95, 0, R.drawable.battery_4}};
        for (int[] expectation : expectations) {
            display.setBatteryPercentage(context, expectation[0], expectation[1] == 1);
            assertEquals("level " + expectation[0], expectation[2], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        // The text view after the icon shows the last percentage that was set.
        assertEquals("95%", ((TextView) row.getChildAt(1)).getText().toString());
        // remove takes the whole row out of the container.
        display.remove();
        assertEquals(0, container.getChildCount());
    }
}
