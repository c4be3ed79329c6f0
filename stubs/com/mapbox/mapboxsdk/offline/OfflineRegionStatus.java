/*
 * Stand-in for the Mapbox Maps SDK's OfflineRegionStatus (stubs/, named in the README).
 */
package com.mapbox.mapboxsdk.offline;

public class OfflineRegionStatus {
    private final long completedResourceCount;
    private final long completedTileCount;
    private final long requiredResourceCount;
    private final boolean requiredResourceCountIsPrecise;

    OfflineRegionStatus(long completedResourceCount, long completedTileCount, long requiredResourceCount, boolean requiredResourceCountIsPrecise) {
        this.completedResourceCount = completedResourceCount;
        this.completedTileCount = completedTileCount;
        this.requiredResourceCount = requiredResourceCount;
        this.requiredResourceCountIsPrecise = requiredResourceCountIsPrecise;
    }

    public long getCompletedResourceCount() {
        return completedResourceCount;
    }

    public long getCompletedTileCount() {
        return completedTileCount;
    }

    public long getRequiredResourceCount() {
        return requiredResourceCount;
    }

    /**
     * In this stub the flag is whatever the caller passed. The SDK keeps it false until the whole
     * region has been analysed.
     */
    public boolean isRequiredResourceCountPrecise() {
        return requiredResourceCountIsPrecise;
    }

    public boolean isComplete() {
        return completedResourceCount >= requiredResourceCount;
    }
}
