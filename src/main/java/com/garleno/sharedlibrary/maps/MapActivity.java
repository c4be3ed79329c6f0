/*
 * Base screen that hosts a Map in a full-screen immersive window. onCreate sets the subclass
 * layout, records the system bar heights, picks a map style from the stored preference and wires
 * map, marker and info-window clicks to abstract methods that the subclass implements. When the
 * system bars are revealed, they are hidden again after a delay, and the subclass is told when
 * they appear and when they disappear. Each render call passes the user's location to the map, and
 * the first call that has a relevant location centers the camera on it.
 */
package com.garleno.sharedlibrary.maps;

import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.garleno.sharedlibrary.PeriodicRenderingActivity;
import com.garleno.sharedlibrary.R;
import com.garleno.sharedlibrary.StaticApp;
import com.garleno.sharedlibrary.UserLocator;
import com.garleno.sharedlibrary.preferences.Preferences;

public abstract class MapActivity extends PeriodicRenderingActivity {
    /**
     * Created in onCreate, so it is null before then; subclasses read it directly.
     */
    public Map map;
    /**
     * Pixel heights read once in onCreate; each is 0 if the system resource does not exist.
     */
    public int statusBarHeight = 0;
    public int navigationBarHeight = 0;

    protected abstract int getLayoutId();
    protected abstract int getContainerId();

    protected abstract void onMapClick(LatLng point);
    protected abstract boolean onMarkerClick(PersistentMarker persistentMarker);
    protected abstract boolean onInfoWindowClick(PersistentMarker persistentMarker);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before the map is created, because the map is given a container id
        // from this layout.
        setContentView(getLayoutId());
        statusBarHeight = getStatusBarHeight();
        navigationBarHeight = getNavigationBarHeight();

        // Get preferences to determine what style of map to show
        String prefMapStyle = Preferences.getSharedPreferences().getString("pref_map_style", "");
        // A missing preference, or one that matches no known encoding, falls through to the final
        // branch, which uses the same satellite style as the second case.
        if (prefMapStyle.equals(StaticApp.getStr(R.string.mapbox_satellite_streets_encoding))) {
            map = new MapMapbox(this, savedInstanceState, "mapbox://styles/mapbox/satellite-streets-v10", getContainerId());
        } else if (prefMapStyle.equals(StaticApp.getStr(R.string.mapbox_satellite_encoding))) {
            map = new MapMapbox(this, savedInstanceState, "mapbox://styles/mapbox/satellite-v9", getContainerId());
        } else if (prefMapStyle.equals(StaticApp.getStr(R.string.mapbox_streets_encoding))) {
            map = new MapMapbox(this, savedInstanceState, "mapbox://styles/mapbox/streets-v10", getContainerId());
        } else if (prefMapStyle.equals(StaticApp.getStr(R.string.mapbox_outdoors_encoding))) {
            map = new MapMapbox(this, savedInstanceState, "mapbox://styles/mapbox/outdoors-v10", getContainerId());
        } else if (prefMapStyle.equals(StaticApp.getStr(R.string.mapbox_dark_encoding))) {
            map = new MapMapbox(this, savedInstanceState, "mapbox://styles/mapbox/dark-v9", getContainerId());
        } else if (prefMapStyle.equals(StaticApp.getStr(R.string.mapbox_light_encoding))) {
            map = new MapMapbox(this, savedInstanceState, "mapbox://styles/mapbox/light-v9", getContainerId());
        } else {
            map = new MapMapbox(this, savedInstanceState, "mapbox://styles/mapbox/satellite-v9", getContainerId());
        }

        // Set up listeners for that map
        map.setOnMapClickListener(new OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                MapActivity.this.onMapClick(point);
            }
        });
        map.setOnMarkerClickListener(new OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(PersistentMarker persistentMarker) {
                return MapActivity.this.onMarkerClick(persistentMarker);
            }
        });
        map.setOnInfoWindowClickListener(new OnMarkerInfoWindowClickListener() {
            @Override
            public boolean onInfoWindowClick(PersistentMarker persistentMarker) {
                return MapActivity.this.onInfoWindowClick(persistentMarker);
            }
        });

        // Make the navigation bar and the status bar disappear and have the map take up the whole activity
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window w = getWindow();
            w.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        View decorView = getWindow().getDecorView();
        decorView.setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // Runs when the bars become visible. It waits 2000 ms, hides them again,
                        // and after another 400 ms reports them hidden. Each reveal schedules its
                        // own pair of delayed tasks, which go when the screen is destroyed.
                        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                            // This flag lets the later 400 ms task skip onStatusBarHidden if the
                            // bars were revealed again in between.
                            statusBarsShown = true;
                            onStatusBarRevealed();
                            StaticApp.getHandler().postAtTime(new Runnable() {
                                @Override
                                public void run() {
                                    getWindow().getDecorView().setSystemUiVisibility(
                                            View.SYSTEM_UI_FLAG_IMMERSIVE
                                                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
                                    statusBarsShown = false;
                                    StaticApp.getHandler().postAtTime(new Runnable() {
                                        @Override
                                        public void run() {
                                            // statusBarsShown was cleared when the hide was
                                            // requested, so a reveal within these 400 ms sets it
                                            // true again and suppresses this callback.
                                            if (!statusBarsShown) {
                                                onStatusBarHidden();
                                            }
                                        }
                                    }, MapActivity.this, SystemClock.uptimeMillis() + 400);
                                }
                            }, MapActivity.this, SystemClock.uptimeMillis() + 2000);
                        }
                    }
                });
    }
    private boolean statusBarsShown = false;
    protected abstract void onStatusBarRevealed();
    protected abstract void onStatusBarHidden();

    @Override
    protected void onDestroy() {
        // Posting with this activity as the token is what lets this call drop every pending hide
        // task, so none runs against a destroyed window.
        StaticApp.getHandler().removeCallbacksAndMessages(this);
        super.onDestroy();
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplies the immersive flags each time the window regains focus, for example after a
        // dialog closes.
        if (hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_IMMERSIVE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    /**
     * Looks up the platform dimension by name. getIdentifier returns 0 when the name is not found,
     * which leaves the result at 0.
     */
    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
    private int getNavigationBarHeight() {
        int result = 0;
        // Uses the same name lookup as getStatusBarHeight, with the same 0 fallback.
        int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Protected, so a subclass can reset it to false and have the next render recenter the camera.
     */
    protected boolean mapCentered = false;

    @Override
    protected void render() {
        // Does nothing until UserLocator has a relevant location. The first such call moves the
        // camera there at zoom 18 with no bearing or tilt. Later calls only pass the location to
        // the map and leave the camera where the user put it.
        if (UserLocator.hasRelevantUserLocation()) {
            map.updateUserLocation(UserLocator.userLocation);
            if (!mapCentered) {
                map.moveCamera(UserLocator.userLocation.getLatitude(), UserLocator.userLocation.getLongitude(), 18, 0, 0);
                mapCentered = true;
            }
        }
    }
}
