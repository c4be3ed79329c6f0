/*
 * Stand-in for the Mapbox Maps SDK's OfflineRegion (stubs/, named in the README). It fetches no
 * tiles: an active download counts the tiles of its pyramid and reports them to the observer on
 * the main thread as done, a step every 100 ms, or reports the tile-count limit when there are more.
 */
package com.mapbox.mapboxsdk.offline;

import android.os.Handler;
import android.os.Looper;

import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.Projection;

public class OfflineRegion {
    public static final int STATE_ACTIVE = 1;
    static final long TILE_COUNT_LIMIT = 6000;
    private static final int STEPS = 4;

    public interface OfflineRegionObserver {
        void onStatusChanged(OfflineRegionStatus status);

        void onError(OfflineRegionError error);

        void mapboxTileCountLimitExceeded(long limit);
    }

    public interface OfflineRegionDeleteCallback {
        void onDelete();

        void onError(String error);
    }

    private final OfflineManager offlineManager;
    private final long id;
    private final OfflineRegionDefinition definition;
    private final byte[] metadata;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OfflineRegionObserver observer;
    private int downloadState;

    OfflineRegion(OfflineManager offlineManager, long id, OfflineRegionDefinition definition, byte[] metadata) {
        this.offlineManager = offlineManager;
        this.id = id;
        this.definition = definition;
        this.metadata = metadata;
    }

    public long getID() {
        return id;
    }

    public OfflineRegionDefinition getDefinition() {
        return definition;
    }

    public byte[] getMetadata() {
        return metadata;
    }

    public void setObserver(OfflineRegionObserver observer) {
        this.observer = observer;
    }

    public void setDownloadState(int state) {
        boolean start = state == STATE_ACTIVE && downloadState != STATE_ACTIVE;
        downloadState = state;
        if (start) {
            handler.post(() -> download(0));
        }
    }

    private void download(long completed) {
        if (downloadState != STATE_ACTIVE || observer == null) {
            return;
        }
        long required = tileCount();
        if (required > TILE_COUNT_LIMIT) {
            downloadState = 0;
            observer.mapboxTileCountLimitExceeded(TILE_COUNT_LIMIT);
            return;
        }
        // Tiles and resources are reported here as one count, marked precise from the first step.
        // The SDK also counts the style, sprites and glyphs as resources, and it leaves the
        // required count imprecise until it has analysed the whole region.
        observer.onStatusChanged(new OfflineRegionStatus(completed, completed, required, true));
        if (completed < required) {
            long next = Math.min(required, completed + Math.max(1, required / STEPS));
            handler.postDelayed(() -> download(next), 100);
        } else {
            downloadState = 0;
        }
    }

    /** Tiles of the pyramid: those that the bounds touch at each whole zoom from min to max. */
    long tileCount() {
        LatLngBounds bounds = definition.getBounds();
        double minZoom = 0;
        double maxZoom = 0;
        if (definition instanceof OfflineTilePyramidRegionDefinition) {
            minZoom = ((OfflineTilePyramidRegionDefinition) definition).getMinZoom();
            maxZoom = ((OfflineTilePyramidRegionDefinition) definition).getMaxZoom();
        }
        long count = 0;
        for (int zoom = (int) Math.floor(minZoom); zoom <= (int) Math.ceil(maxZoom); zoom++) {
            long tiles = 1L << zoom;
            long west = tile(Projection.mercatorX(bounds.getSouthWest().getLongitude()), tiles);
            long east = tile(Projection.mercatorX(bounds.getNorthEast().getLongitude()), tiles);
            long north = tile(Projection.mercatorY(bounds.getNorthEast().getLatitude()), tiles);
            long south = tile(Projection.mercatorY(bounds.getSouthWest().getLatitude()), tiles);
            count += (east - west + 1) * (south - north + 1);
        }
        return count;
    }

    private static long tile(double worldCoordinate, long tiles) {
        return Math.max(0, Math.min(tiles - 1, (long) Math.floor(worldCoordinate * tiles)));
    }

    public void delete(OfflineRegionDeleteCallback callback) {
        downloadState = 0;
        offlineManager.deleteRegion(id, callback);
    }
}
