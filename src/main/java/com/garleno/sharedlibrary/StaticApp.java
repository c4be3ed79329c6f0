/*
 * Holds the application-wide singleton that the rest of the app reaches through static getters,
 * and sets up shared services when the process starts. onCreate stores the instance, installs a
 * crash-report handler, creates a main-thread Handler and a two-thread scheduler, initialises
 * Mapbox and the geocoder with one access key, and decodes or draws the marker bitmaps. The static
 * string and handler helpers dereference fields set in onCreate, so they only work after it has
 * run. Crash reports are written as timestamped text files in the app's external files directory.
 */
package com.garleno.sharedlibrary;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.os.Handler;
import android.os.Looper;

import com.garleno.sharedlibrary.geocoding.Geocoder;
import com.garleno.sharedlibrary.offline_map_management.OfflineMapDownloadManager;
import com.garleno.sharedlibrary.units.ImperialFormatter;
import com.garleno.sharedlibrary.units.MetricFormatter;
import com.garleno.sharedlibrary.units.NauticalFormatter;
import com.garleno.sharedlibrary.units.UnitFormatter;
import com.garleno.sharedlibrary.waypoints.WaypointsManager;
import com.mapbox.mapboxsdk.Mapbox;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public abstract class StaticApp extends Application {

    /**
     * Set in onCreate; until then getInstance returns null and every static helper that uses it
     * fails.
     */
    private static StaticApp instance = null;
    private static Handler handler = null;

    /**
     * Captured when the class loads, before onCreate replaces the default handler, so it still
     * refers to the platform's handler that crashes are passed on to.
     */
    private static final Thread.UncaughtExceptionHandler originalDefaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();

    /**
     * The same key goes to both Mapbox and the geocoder.
     */
    private final static String mapboxAccessKey = "YOUR_MAPBOX_ACCESS_TOKEN";

    public Geocoder geocoder; // Used for turning addresses into lat/lng

    public MetricFormatter metricFormatter = new MetricFormatter();
    public ImperialFormatter imperialFormatter = new ImperialFormatter();
    public NauticalFormatter nauticalFormatter = new NauticalFormatter();
    /**
     * Points at one of the three formatters above, starting with metric.
     */
    public UnitFormatter unitFormatter = metricFormatter; // Default is Metric

    public Bitmap ignitionSphereImage;
    public Bitmap redArrowImage;

    public Bitmap chaseModeIndicatorImage;

    public BitmapPitcherRoller aircraftImageManipulator;

    public Bitmap homePointImage;

    public WaypointsManager waypointsManager;

    public ScheduledExecutorService executorService;

    public OfflineMapDownloadManager offlineMapDownloadManager = new OfflineMapDownloadManager();

    public static StaticApp getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    public static String getStr(int resId) { return instance.getString(resId); }

    public static String getStr(int resId, Object... formatArgs) { return instance.getString(resId, formatArgs); }

    public static String getQuantityStr(int resId, int quantity) { return instance.getResources().getQuantityString(resId, quantity); }

    public static String getQuantityStr(int resId, int quantity, Object... formatArgs) {
        return instance.getResources().getQuantityString(resId, quantity, formatArgs);
    }

    /**
     * Main-thread handler; Task posts its repeating runs through it, so tasks can only start after
     * onCreate.
     */
    public static Handler getHandler() { return handler; }

    public static void generateCrashReport(String message) {
        Date date = new Date(System.currentTimeMillis()) ;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
        String formattedDate = sdf.format(date);
        // Named down to the second, and the writer opens without append, so a second report in the
        // same second replaces the first.
        File file = new File(getInstance().getExternalFilesDir(null), "crash_report_" + formattedDate + ".txt");
        try {
            // Write the information to the file
            FileWriter fileWriter = new FileWriter(file, false);
            BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
            PrintWriter out = new PrintWriter(bufferedWriter);
            out.write(message);
            out.flush();
            out.close();
            bufferedWriter.close();
            fileWriter.close();

            // Registers the new file with the media scanner so it shows up to other apps and file
            // browsers.
            MediaScannerConnection.scanFile(getContext(), new String[]{file.getAbsolutePath()},null,null);
        } catch (IOException ex) {}
    }

    public static void generateCrashReport(Throwable e) {
        Date date = new Date(System.currentTimeMillis()) ;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
        String formattedDate = sdf.format(date);
        File file = new File(getInstance().getExternalFilesDir(null), "crash_report_" + formattedDate + ".txt");
        // Write the stack trace into the file
        try {
            // Write the information to the file
            FileWriter fileWriter = new FileWriter(file, false);
            BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
            PrintWriter out = new PrintWriter(bufferedWriter);
            out.write(String.valueOf(e.getMessage()));
            out.write('\n');
            e.printStackTrace(out);
            out.flush();
            out.close();
            bufferedWriter.close();
            fileWriter.close();

            MediaScannerConnection.scanFile(getContext(), new String[]{file.getAbsolutePath()},null,null);
        } catch (IOException ex) {}
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                // The report is written first, then the crash goes on to the captured handler so
                // the process still ends as it would without this hook.
                generateCrashReport(e);

                originalDefaultUncaughtExceptionHandler.uncaughtException(t, e);
            }
        });

        handler = new Handler(Looper.getMainLooper());

        // Shared by the geocoder and any other code that takes executorService.
        executorService = Executors.newScheduledThreadPool(2);

        Mapbox.getInstance(this, mapboxAccessKey);

        geocoder = new Geocoder(this, mapboxAccessKey, executorService);

        ignitionSphereImage = BitmapFactory.decodeResource(getResources(), R.drawable.ignition_sphere_16);
        redArrowImage = BitmapFactory.decodeResource(getResources(), R.drawable.red_arrow_head_32);

        homePointImage = BitmapFactory.decodeResource(getResources(), R.drawable.helipad);

        // Depends on getResources and getString, which is why it runs inside onCreate and not at
        // field initialisation.
        chaseModeIndicatorImage = createDonutText(getString(R.string.chase_mode));

        // (Math.PI/180)*15 converts 15 degrees to radians, about 0.2618.
        aircraftImageManipulator = new BitmapPitcherRoller(redArrowImage, 4, (Math.PI/180)*15 );

        waypointsManager = new WaypointsManager(
                BitmapFactory.decodeResource(getResources(), R.drawable.yellow_marker_32),
                BitmapFactory.decodeResource(getResources(), R.drawable.blue_marker_32),
                getString(R.string.activate_waypoint), getString(R.string.deactivate_waypoint));
    }

    public Bitmap createDonutText(String text) {
        int width = 128;
        int height = 128;
        // Starts fully transparent, so areas not painted below stay see-through.
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888); // this creates a MUTABLE bitmap
        Canvas canvas = new Canvas(bmp);

        Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(getResources().getColor(R.color.translucent));
        Paint transparentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        transparentPaint.setColor(Color.TRANSPARENT);
        // CLEAR mode erases pixels instead of painting, which is how the inner oval punches a hole
        // in the filled disc.
        transparentPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        RectF outerCircle = new RectF(0, 0, width, height);
        // Outer radius is 64 and inner radius is 44, leaving a ring 20 pixels wide around a
        // transparent centre.
        RectF innerCircle = new RectF(20, 20, 108, 108);
        // Text baseline circle, inset 17 so its radius is 47, three pixels outside the hole, which
        // keeps 20-pixel text roughly inside the ring.
        RectF midCircle = new RectF(17, 17, 111, 111);

        canvas.drawOval(outerCircle, backgroundPaint);
        canvas.drawOval(innerCircle, transparentPaint);

        Path bottomPath = new Path();
        // Android arcs start at the right-hand side and sweep clockwise, so 0 to 180 covers the
        // lower half and 180 to 360 the upper half.
        bottomPath.addArc(midCircle, 0, 180);
        Path topPath = new Path();
        topPath.addArc(midCircle, 180, 180);

        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(0xffffffff);
        textPaint.setTextSize(20);
        // The same text is drawn on both halves so it appears twice around the ring.
        canvas.drawTextOnPath(text, bottomPath, 0, 0, textPaint);
        canvas.drawTextOnPath(text, topPath, 0, 0, textPaint);

        return bmp;
    }
}
