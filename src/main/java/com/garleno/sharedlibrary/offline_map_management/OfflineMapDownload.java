/*
 * Creates one offline region download and tracks its progress for display. The constructor writes
 * JSON metadata with the name, creation time and style, then asks the offline manager to create
 * the region. The creation callback makes the region active and observes its status. Each status
 * update recomputes the counts, the message and whether progress is indeterminate, and writes them
 * to whatever views bindViews last attached. That way a list row bound later still shows the
 * current state. endProgress freezes the message at completion, at the tile limit or on a creation
 * error.
 */
package com.garleno.sharedlibrary.offline_map_management;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garleno.sharedlibrary.R;
import com.garleno.sharedlibrary.StaticApp;
import com.garleno.sharedlibrary.preferences.MapStyleEncoder;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.offline.OfflineManager;
import com.mapbox.mapboxsdk.offline.OfflineRegion;
import com.mapbox.mapboxsdk.offline.OfflineRegionError;
import com.mapbox.mapboxsdk.offline.OfflineRegionStatus;
import com.mapbox.mapboxsdk.offline.OfflineTilePyramidRegionDefinition;

import org.json.JSONObject;

class OfflineMapDownload {
    /**
     * Written into the region metadata. OfflineMap and OfflineMapDownloadManager.getDownload use
     * it to match a stored region back to this download.
     */
    long creationTime = System.currentTimeMillis();

    /**
     * Starts true, so the bar spins until the first status with a precise, nonzero total.
     */
    boolean indeterminate = true;
    boolean downloading = true;

    /**
     * Set by the first endProgress call. After that, later endings and observer errors leave the
     * message alone.
     */
    boolean isEndNotified = false;

    String message = StaticApp.getStr(R.string.downloading);

    long requiredResources = 0;
    long completedResources = 0;
    long completedTiles = 0;
    TextView messageView = null;
    ProgressBar downloadProgress = null;
    /**
     * Set only when a status reports success; the adapter then hides this download's progress
     * views.
     */
    boolean downloadComplete = false;

    /**
     * Copies the current message and progress onto newly bound views; either view may be null. The
     * counts are cast to int for the bar.
     */
    void bindViews (TextView messageView, ProgressBar downloadProgress) {
        this.messageView = messageView;
        this.downloadProgress = downloadProgress;
        if (messageView != null) {
            messageView.setText(message);
        }
        if (downloadProgress != null) {
            if (indeterminate) {
                downloadProgress.setIndeterminate(true);
            } else {
                downloadProgress.setIndeterminate(false);
                downloadProgress.setMax((int) requiredResources);
                downloadProgress.setProgress((int) completedResources);
            }
        }
    }

    private OfflineManager.CreateOfflineRegionCallback downloadCallback = new OfflineManager.CreateOfflineRegionCallback() {
        @Override
        public void onCreate(OfflineRegion offlineRegion) {
            // Monitor the download progress using setObserver
            offlineRegion.setDownloadState(OfflineRegion.STATE_ACTIVE);
            offlineRegion.setObserver(new OfflineRegion.OfflineRegionObserver() {
                @Override
                public void onStatusChanged(OfflineRegionStatus status) {

                    // The counts are kept in fields so bindViews can copy them onto views bound
                    // later.
                    requiredResources = status.getRequiredResourceCount();
                    completedResources = status.getCompletedResourceCount();
                    completedTiles = status.getCompletedTileCount();

                    // Progress counts as indeterminate when the total is only an estimate or is
                    // still zero, so the bar never gets a maximum of 0.
                    indeterminate = !status.isRequiredResourceCountPrecise() || (requiredResources == 0);

                    // Done when the status reports completion or a precise total is reached, for
                    // example 250 required and 250 completed.
                    if (status.isComplete() || (!indeterminate && (requiredResources == completedResources))) {
                        // Download complete
                        OfflineMapDownload.this.endProgress(StaticApp.getStr(R.string.download_complete));
                        // Set only on success. After a failure that ends the download this stays
                        // false, so the row keeps showing the failure message.
                        downloadComplete = true;
                        if (downloadProgress != null) {
                            downloadProgress.setVisibility(View.GONE);
                        }
                    } else if (indeterminate) {
                        message = StaticApp.getStr(R.string.downloading);
                        if (messageView != null) {
                            messageView.setText(message);
                        }
                        if (downloadProgress != null) {
                            downloadProgress.setIndeterminate(true);
                            // The max and progress are reset, although an indeterminate bar does
                            // not show them.
                            downloadProgress.setMax(1000);
                            downloadProgress.setProgress(0);
                        }
                    } else {
                        // Shows completed of required resources plus the tile count. For example,
                        // 120 of 300 resources with 80 tiles sets the bar maximum to 300 and its
                        // progress to 120.
                        message = StaticApp.getStr(R.string.format_downloading_resources, status.getCompletedResourceCount(), status.getRequiredResourceCount(), status.getCompletedTileCount());
                        if (messageView != null) {
                            messageView.setText(message);
                        }
                        if (downloadProgress != null) {
                            downloadProgress.setIndeterminate(false);
                            downloadProgress.setMax((int) requiredResources);
                            downloadProgress.setProgress((int) completedResources);
                        }
                    }
                }

                @Override
                public void onError(OfflineRegionError error) {
                    // The download goes on after such an error, retrying what failed, so the
                    // message shows until the next status replaces it. An ended download keeps
                    // its ending message.
                    if (!isEndNotified) {
                        message = StaticApp.getStr(R.string.format_download_failed, error.getMessage());
                        if (messageView != null) {
                            messageView.setText(message);
                        }
                    }
                }

                @Override
                public void mapboxTileCountLimitExceeded(long limit) {
                    // The tile limit ends the progress, and only the first ending message is kept.
                    OfflineMapDownload.this.endProgress(StaticApp.getStr(R.string.format_mapbox_tile_count_limit_exceeded, limit));
                }
            });
        }

        // Region creation failed, so the download never starts and the ending message is the error
        // text.
        @Override
        public void onError(String error) {
            OfflineMapDownload.this.endProgress(StaticApp.getStr(R.string.format_download_failed, error));
        }
    };

    String regionName;
    LatLngBounds regionBounds;
    double minZoom;
    double maxZoom;
    String encodedStyleName;

    /**
     * Building the object starts the download at once, at the screen density, with the style given
     * by the encoded name.
     */
    OfflineMapDownload (LatLngBounds regionBounds, double minZoom, double maxZoom, String encodedStyleName, String regionName) {
        this.regionBounds = regionBounds;
        this.minZoom = minZoom;
        this.maxZoom = maxZoom;
        this.encodedStyleName = encodedStyleName;
        OfflineTilePyramidRegionDefinition definition = new OfflineTilePyramidRegionDefinition(
                MapStyleEncoder.getMapboxMapStyle(encodedStyleName),
                regionBounds, minZoom, maxZoom, StaticApp.getInstance().getResources().getDisplayMetrics().density);

        byte[] metadata = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(OfflineMap.JSON_FIELD_REGION_NAME, regionName);
            // The creation time goes into the metadata so OfflineMap can later find this download
            // by it.
            jsonObject.put(OfflineMap.JSON_FIELD_CREATION_TIME, creationTime);
            jsonObject.put(OfflineMap.JSON_FIELD_STYLE, encodedStyleName);
            String json = jsonObject.toString();
            metadata = json.getBytes(OfflineMap.JSON_CHARSET);
        } catch (Exception exception) {

        }
        OfflineManager.getInstance(StaticApp.getContext()).createOfflineRegion(definition, metadata, downloadCallback);
    }

    /**
     * Runs at most once. Later calls leave the first message in place. The bar stops spinning.
     */
    private void endProgress (String message) {
        if (!isEndNotified) {
            isEndNotified = true;
            downloading = false;
            // Clearing indeterminate lets a later bindViews show a fixed bar with the last counts
            // instead of a spinner.
            indeterminate = false;
            this.message = message;
            if (messageView != null) {
                messageView.setText(message);
            }
            if (downloadProgress != null) {
                downloadProgress.setIndeterminate(false);
            }
        }
    }
}
