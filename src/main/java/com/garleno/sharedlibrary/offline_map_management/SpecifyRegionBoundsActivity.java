/*
 * Lets the user frame the area to download on a satellite-streets Mapbox map. The visible bounds
 * and camera position are saved to StaticVariables in onPause; that is how
 * SpecifyNewRegionActivity gets the bounds and how the camera is restored on the next visit. The
 * periodic render() shows the quick download button only above zoom 12 and while no download is
 * being prepared. Pressing it reverse-geocodes the map center for a name, picks a zoom range from
 * the current zoom, starts the download and closes the screen.
 */
package com.garleno.sharedlibrary.offline_map_management;

import android.location.Address;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garleno.sharedlibrary.PeriodicRenderingActivity;
import com.garleno.sharedlibrary.R;
import com.garleno.sharedlibrary.StaticApp;
import com.garleno.sharedlibrary.geocoding.ReverseGeocodingResultCallback;
import com.garleno.sharedlibrary.maps.LatLng;
import com.garleno.sharedlibrary.maps.Map;
import com.garleno.sharedlibrary.maps.MapMapbox;
import com.garleno.sharedlibrary.maps.OnMapClickListener;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;

public class SpecifyRegionBoundsActivity extends PeriodicRenderingActivity {
    public Map map;
    ImageView downloadButton;
    ProgressBar geocodingProgress;
    TextView zoomLevel;
    /**
     * Zoom captured at the moment of the click, read later by the geocoding callback.
     */
    double downloadRegionZoom = 12.0d;
    /**
     * Non-null also means a geocoding request is pending, which keeps the download button hidden
     * in render().
     */
    LatLngBounds downloadRegionBounds = null; // Will copy map's region bounds when the user clicks download so we don't have to wait on them

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_specify_region_bounds);
        downloadButton = (ImageView)findViewById(R.id.download_button);
        geocodingProgress = (ProgressBar) findViewById(R.id.geocoding_progress_bar);
        zoomLevel = (TextView)findViewById(R.id.zoom_level);

        // Create an instance of the map.
        map = new MapMapbox(this, savedInstanceState, "mapbox://styles/mapbox/satellite-streets-v10", getContainerId());

        // A tap on the map only repeats the instructions.
        map.setOnMapClickListener(new OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                Toast toast = Toast.makeText(StaticApp.getContext(), StaticApp.getStr(R.string.select_region_bounds_instructions), Toast.LENGTH_LONG);
                toast.show();
            }
        });

        // Restores the camera to where the user left it on an earlier visit.
        if (StaticVariables.newRegionCameraPosition != null) {
            map.moveCamera(StaticVariables.newRegionCameraPosition);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume(); // Call the superclass method first
        Toast toast = Toast.makeText(StaticApp.getContext(), StaticApp.getStr(R.string.select_region_bounds_instructions), Toast.LENGTH_LONG);
        toast.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving in onPause means the bounds exist as soon as the user leaves this screen, whether
        // by back navigation or through finish().
        StaticVariables.newRegionBounds = map.getMapboxMap().getProjection().getVisibleRegion().latLngBounds;
        StaticVariables.newRegionCameraPosition = map.getCameraPosition();
    }

    /**
     * Overridable, so a subclass can host the map in another container.
     */
    protected int getContainerId() {
        return R.id.map;
    }

    @Override
    protected void render() {
        // Show the download button when zoomed in past 12, unless we are already waiting on reverse geocoding
        if (map.getCameraPosition().zoom > 12d && downloadRegionBounds == null) {
            downloadButton.setVisibility(View.VISIBLE);
        }
        else {
            downloadButton.setVisibility(View.GONE);
        }

        // Shows the raw double, for example 12.5.
        zoomLevel.setText(Double.toString(map.getCameraPosition().zoom));
    }

    public void onClickDownload(View view) {
        downloadRegionZoom = map.getCameraPosition().zoom;
        downloadRegionBounds = map.getMapboxMap().getProjection().getVisibleRegion().latLngBounds;
        downloadButton.setVisibility(View.GONE);
        geocodingProgress.setVisibility(View.VISIBLE);
        StaticApp.getInstance().geocoder.reverseGeocode(map.getCameraPosition().latitude, map.getCameraPosition().longitude,
                new ReverseGeocodingResultCallback() {
                    @Override
                    public void onResult(@Nullable Address address) {
                        // Zoom above 15 gives 14..20, otherwise 12..16. For example, a click at
                        // zoom 13 downloads 12..16 and one at 16.2 downloads 14..20.
                        double minZoom = 12d;
                        double maxZoom = 20d;
                        if (downloadRegionZoom > 15d) {
                            minZoom = 14d;
                        } else {
                            maxZoom = 16d;
                        }
                        // Falls back to a fixed localized name when no address line is found.
                        if (address != null && address.getAddressLine(0) != null) {
                            StaticApp.getInstance().offlineMapDownloadManager.downloadNewRegion(downloadRegionBounds,
                                    minZoom, maxZoom, StaticApp.getStr(R.string.mapbox_satellite_encoding),
                                    address.getAddressLine(0));
                        } else {
                            StaticApp.getInstance().offlineMapDownloadManager.downloadNewRegion(downloadRegionBounds,
                                    minZoom, maxZoom, StaticApp.getStr(R.string.mapbox_satellite_encoding),
                                    StaticApp.getStr(R.string.offline_region));
                        }
                        // Cleared before finish(), so render() would show the button again if the
                        // activity stayed visible.
                        downloadRegionBounds = null;
                        finish();
                    }
                });
    }
}
