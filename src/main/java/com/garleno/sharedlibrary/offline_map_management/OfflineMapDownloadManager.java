/*
 * Keeps every download started through downloadNewRegion, so an OfflineMap can find the one
 * matching its creation time. This class only ever adds entries.
 */
package com.garleno.sharedlibrary.offline_map_management;

import com.mapbox.mapboxsdk.geometry.LatLngBounds;

import java.util.LinkedList;
import java.util.ListIterator;

public class OfflineMapDownloadManager {
    private LinkedList<OfflineMapDownload> downloads = new LinkedList<>();

    /**
     * The download begins in the OfflineMapDownload constructor, before it is added to the list.
     */
    OfflineMapDownload downloadNewRegion (LatLngBounds regionBounds, double minZoom, double maxZoom, String encodedStyleName, String regionName) {
        OfflineMapDownload newDownload = new OfflineMapDownload (regionBounds, minZoom, maxZoom, encodedStyleName, regionName);
        this.downloads.add(newDownload);
        return newDownload;
    }

    /**
     * Searches the list in order by creation time and returns the first match, or null when
     * nothing matches.
     */
    OfflineMapDownload getDownload (long creationTime) {
        ListIterator<OfflineMapDownload> downloadIterator = this.downloads.listIterator();
        while (downloadIterator.hasNext()) {
            OfflineMapDownload download = downloadIterator.next();
            if (download.creationTime == creationTime) {
                return download;
            }
        }
        return null;
    }
}
