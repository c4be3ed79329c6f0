/*
 * Collects the settings for a new offline region download: a name, a map style, a range of zoom
 * levels and the region bounds. The bounds are picked in SpecifyRegionBoundsActivity and come back
 * through StaticVariables.newRegionBounds. onResume reads them each time the screen returns,
 * describes them, and fetches a reverse-geocoded name to show as a hint. onClickDownload turns the
 * spinner choices into a zoom range, hands the job to the shared download manager, and binds the
 * progress views to the returned download. resetDownloadButton drops an idle or finished download
 * when a spinner changes or the bounds are reselected, so a new download can start.
 */
package com.garleno.sharedlibrary.offline_map_management;

import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.garleno.sharedlibrary.R;
import com.garleno.sharedlibrary.StaticApp;
import com.garleno.sharedlibrary.geocoding.ReverseGeocodingResultCallback;
import com.garleno.sharedlibrary.preferences.MapStyleEncoder;

public class SpecifyNewRegionActivity extends AppCompatActivity {
    EditText regionName;
    TextView regionBoundsDescription;
    Spinner mapStyleSpinner;
    Spinner zoomLevelsSpinner;
    Button downloadButton;
    TextView downloadProgressText;
    ProgressBar downloadProgressBar;
    /**
     * Used as the region name only when the user leaves the name field empty.
     */
    String geocodedRegionName = null;
    /**
     * Non-null while a download started here is being tracked. This keeps the download button
     * hidden and blocks a second download.
     */
    OfflineMapDownload offlineMapDownload = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_specify_new_region);
        regionName = (EditText) findViewById(R.id.region_name);
        regionBoundsDescription = (TextView) findViewById(R.id.region_bounds_description);
        mapStyleSpinner = (Spinner) findViewById(R.id.map_styles_spinner);
        zoomLevelsSpinner = (Spinner) findViewById(R.id.zoom_levels_spinner);
        downloadButton = (Button) findViewById(R.id.download_button);
        downloadProgressText = (TextView) findViewById(R.id.download_progress_text);
        downloadProgressBar = (ProgressBar) findViewById(R.id.download_progress_bar);

        ArrayAdapter<CharSequence> mapStyleAdapter = ArrayAdapter.createFromResource(this,
                R.array.downloadable_map_styles, R.layout.spinner_item);
        mapStyleAdapter.setDropDownViewResource(R.layout.spinner_item);
        mapStyleSpinner.setAdapter(mapStyleAdapter);
        mapStyleSpinner.setSelection(0);
        ArrayAdapter<CharSequence> zoomLevelAdapter = ArrayAdapter.createFromResource(this,
                R.array.zoom_levels, R.layout.spinner_item);
        zoomLevelAdapter.setDropDownViewResource(R.layout.spinner_item);
        zoomLevelsSpinner.setAdapter(zoomLevelAdapter);
        zoomLevelsSpinner.setSelection(0);

        AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Any change of style or zoom choice drops a download that is no longer running,
                // so the new settings can be downloaded.
                resetDownloadButton();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        };

        mapStyleSpinner.setOnItemSelectedListener(onItemSelectedListener);
        zoomLevelsSpinner.setOnItemSelectedListener(onItemSelectedListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Bounds stay null until SpecifyRegionBoundsActivity has paused at least once, because it
        // stores them in its onPause.
        if (StaticVariables.newRegionBounds != null) {
            // Geocoding runs only while the field is empty. The result is set only as a hint, so
            // text the user typed is never overwritten.
            if (regionName.getText().toString().isEmpty()) {
                // Instead of boring coordinates, let's get a geocoded region name
                StaticApp.getInstance().geocoder.reverseGeocode(StaticVariables.newRegionBounds.getCenter().getLatitude(),
                        StaticVariables.newRegionBounds.getCenter().getLongitude(),
                        new ReverseGeocodingResultCallback() {
                            @Override
                            public void onResult(Address address) {
                                // A null address or a null first address line leaves the previous
                                // hint in place.
                                if (address != null && address.getAddressLine(0) != null) {
                                    geocodedRegionName = address.getAddressLine(0);
                                    regionName.setHint(geocodedRegionName);
                                }
                            }
                        });
            }

            // Describe the area and center of the region bounds that have been set.
            regionBoundsDescription.setText(StaticApp.getStr(R.string.format_map_description_size_lat_lng,
                    StaticApp.getInstance().unitFormatter.formatArea(OfflineMap.getArea(StaticVariables.newRegionBounds)),
                    StaticVariables.newRegionBounds.getCenter().getLatitude(), StaticVariables.newRegionBounds.getCenter().getLongitude()));
            // While a download is tracked the button stays hidden, even after coming back with new
            // bounds.
            if (offlineMapDownload == null) {
                downloadButton.setVisibility(View.VISIBLE);
            }
        }
        else {
            regionBoundsDescription.setText(StaticApp.getStr(R.string.please_select_region_bounds));
            downloadButton.setVisibility(View.GONE);
        }
    }

    public void onClickSelectRegionBounds(View view) {
        // Drops an idle download first, since the bounds are about to change.
        resetDownloadButton();
        StaticVariables.newRegionStyle = mapStyleSpinner.getSelectedItemPosition();
        Intent intent = new Intent(this, SpecifyRegionBoundsActivity.class);
        startActivity(intent);
    }

    public void onClickDownload(View view) {
        // Only do it if they've specified the region bounds!
        if (StaticVariables.newRegionBounds != null && offlineMapDownload == null) {
            // Determine encoded map type based on selected spinners
            String localizedStyleName = getResources().getStringArray(R.array.downloadable_map_styles)[mapStyleSpinner.getSelectedItemPosition()];
            String zoomLevel = getResources().getStringArray(R.array.zoom_levels)[zoomLevelsSpinner.getSelectedItemPosition()];
            // Zoom range by label: maximum only gives 20..20, medium only 17..17, all up to medium
            // 0..17, and medium to maximum 17..20. Any other label keeps the full 0..20.
            double minZoom = 0d;
            double maxZoom = 20d;
            if (zoomLevel.equals(StaticApp.getStr(R.string.only_maximum_zoom_levels))) {
                maxZoom = 20d;
                minZoom = maxZoom;
            }
            else if (zoomLevel.equals(StaticApp.getStr(R.string.only_medium_zoom_levels))) {
                maxZoom = 17d;
                minZoom = maxZoom;
            }
            else if (zoomLevel.equals(StaticApp.getStr(R.string.all_up_to_medium_zoom_levels))) {
                maxZoom = 17d;
            }
            else if (zoomLevel.equals(StaticApp.getStr(R.string.medium_to_maximum_resolution_zoom_levels))) {
                minZoom = 17d;
            }
            offlineMapDownload = StaticApp.getInstance().offlineMapDownloadManager.downloadNewRegion(
                    StaticVariables.newRegionBounds,
                    minZoom, maxZoom, MapStyleEncoder.getEncodedName(localizedStyleName),
                    regionName.getText().toString().isEmpty() && geocodedRegionName != null ? geocodedRegionName : regionName.getText().toString());
            // Binding lets the download object write its progress into these views.
            offlineMapDownload.bindViews(downloadProgressText, downloadProgressBar);
            downloadButton.setVisibility(View.GONE);
            downloadProgressText.setVisibility(View.VISIBLE);
            downloadProgressBar.setVisibility(View.VISIBLE);
        }
    }

    private void resetDownloadButton() {
        // A running download is left untouched. Otherwise its views are unbound so the old
        // download no longer writes into them.
        if (offlineMapDownload == null || !offlineMapDownload.downloading) {
            if (offlineMapDownload != null) {
                offlineMapDownload.bindViews(null, null);
            }
            offlineMapDownload = null;
            downloadProgressText.setVisibility(View.GONE);
            downloadProgressBar.setVisibility(View.GONE);
            // Only if the region bounds have been set, can we see the download button
            if (StaticVariables.newRegionBounds != null) {
                downloadButton.setVisibility(View.VISIBLE);
            }
        }
    }
}
