/*
 * Robolectric tests for the offline-map screens and for copying the offline database between apps.
 * The covered screens are the bounds picker, the manager list, the viewer and the new-region form.
 * Regions are stored and listed through Mapbox's OfflineManager, and the helpers here turn its
 * callbacks into plain calls by running the looper. StaticVariables carries selections from one
 * screen to the next. Because its fields are static, they are cleared after every test. geocodeAs
 * sets the name that reverse geocoding returns for a new region.
 */
package com.garleno.sharedlibrary.offline_map_management;

import static com.garleno.sharedlibrary.TestSupport.field;
import static com.garleno.sharedlibrary.TestSupport.geocodeAs;
import static com.garleno.sharedlibrary.TestSupport.pinch;
import static com.garleno.sharedlibrary.TestSupport.runFor;
import static com.garleno.sharedlibrary.TestSupport.runUntil;
import static com.garleno.sharedlibrary.TestSupport.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garleno.sharedlibrary.R;
import com.garleno.sharedlibrary.StaticApp;
import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.offline.OfflineManager;
import com.mapbox.mapboxsdk.offline.OfflineRegion;
import com.mapbox.mapboxsdk.offline.OfflineRegionError;
import com.mapbox.mapboxsdk.offline.OfflineTilePyramidRegionDefinition;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OfflineMapScreensTest {
    /**
     * In Mapbox's argument order of north, east, south, west, this is a 0.02-degree box around
     * (47.5, 8.6). The screens describe it as 335.1 ha around that centre.
     */
    private static final LatLngBounds LAKE = LatLngBounds.from(47.51, 8.61, 47.49, 8.59);

    @After
    public void forgetSelections() {
        StaticVariables.selectedMap = null;
        StaticVariables.newRegionBounds = null;
        StaticVariables.newRegionCameraPosition = null;
    }

    private static OfflineRegion[] storedRegions() {
        // The one-element array lets the anonymous callback hand back its result. runFor(0) drains
        // pending work so the callback has run before the array is read.
        final OfflineRegion[][] result = new OfflineRegion[1][];
        OfflineManager.getInstance(StaticApp.getContext()).listOfflineRegions(new OfflineManager.ListOfflineRegionsCallback() {
            @Override
            public void onList(OfflineRegion[] offlineRegions) {
                result[0] = offlineRegions;
            }

            @Override
            public void onError(String error) {
                throw new AssertionError(error);
            }
        });
        runFor(0);
        return result[0];
    }

    private static void storeRegion(byte[] metadata) {
        OfflineManager.getInstance(StaticApp.getContext()).createOfflineRegion(
                new OfflineTilePyramidRegionDefinition("mapbox://styles/mapbox/satellite-v9", LAKE, 12, 16, 1), metadata,
                new OfflineManager.CreateOfflineRegionCallback() {
                    @Override
                    public void onCreate(OfflineRegion offlineRegion) {
                    }

                    @Override
                    public void onError(String error) {
                        throw new AssertionError(error);
                    }
                });
        runFor(0);
    }

    private static View row(OfflineMapManagerActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.offline_map_list);
        // The list is measured and laid out at a fixed size so the RecyclerView binds its rows.
        // Without a layout pass there would be no view holder to find.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 470);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void boundsScreenDownloadsTheVisibleAreaUnderTheGeocodedName() throws Exception {
        geocodeAs("Lakeside");
        ActivityController<SpecifyRegionBoundsActivity> controller = Robolectric.buildActivity(SpecifyRegionBoundsActivity.class).setup();
        SpecifyRegionBoundsActivity activity = controller.get();
        runFor(200);
        View download = activity.findViewById(R.id.download_button);
        // Before the camera moves, the screen shows zoom 0.0 and hides the download button.
        assertEquals("0.0", text(activity.getWindow().getDecorView(), R.id.zoom_level));
        assertEquals(View.GONE, download.getVisibility());

        ShadowToast.reset();
        // A tap on the map only repeats the instructions as a toast.
        tap(((ViewGroup) activity.findViewById(R.id.map)).getChildAt(0), 100, 100);
        assertEquals(StaticApp.getStr(R.string.select_region_bounds_instructions), ShadowToast.getTextOfLatestToast());

        activity.map.moveCamera(47.5, 8.6, 12, 0, 0);
        runFor(200);
        assertEquals(View.GONE, download.getVisibility());
        // The user spreads two fingers on the middle of the map until it shows zoom 13.
        View mapView = ((ViewGroup) activity.findViewById(R.id.map)).getChildAt(0);
        // Each pinch spreads the fingers from 180 to 310 pixels around the centre. Up to three
        // pinches are tried until the zoom reaches 13. Zoom 12 keeps the button hidden, and any
        // zoom from 13 up to 14 shows it.
        for (int i = 0; i < 3 && activity.map.getCameraPosition().zoom < 13; i++) {
            pinch(mapView, mapView.getWidth() / 2f, mapView.getHeight() / 2f, 180, 310);
            runFor(200);
        }
        double zoom = activity.map.getCameraPosition().zoom;
        assertTrue(zoom >= 13 && zoom < 14);
        assertEquals(47.5, activity.map.getCameraPosition().latitude, 1e-6);
        assertEquals(Double.toString(zoom), text(activity.getWindow().getDecorView(), R.id.zoom_level));
        assertEquals(View.VISIBLE, download.getVisibility());

        download.performClick();
        // The progress bar shows while the name is looked up, and the screen finishes once the
        // region is stored.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.geocoding_progress_bar).getVisibility());
        runUntil(activity::isFinishing);
        controller.pause();
        assertNotNull(StaticVariables.newRegionBounds);
        assertEquals(zoom, StaticVariables.newRegionCameraPosition.zoom, 1e-9);

        OfflineRegion[] regions = storedRegions();
        assertEquals(1, regions.length);
        OfflineTilePyramidRegionDefinition definition = (OfflineTilePyramidRegionDefinition) regions[0].getDefinition();
        // A camera at zoom 13.x yields a download from zoom 12 to 16, while the close-up at zoom
        // 16 below yields 14 to 20.
        assertEquals(12, definition.getMinZoom(), 0);
        assertEquals(16, definition.getMaxZoom(), 0);
        assertTrue(definition.getBounds().getNorthEast().getLatitude() > 47.5);

        // Back in the manager the new region is listed with its progress, then complete.
        OfflineMapManagerActivity manager = Robolectric.buildActivity(OfflineMapManagerActivity.class).setup().get();
        runFor(100);
        View row = row(manager, 0);
        assertEquals("Lakeside", text(row, R.id.offline_map_title));
        assertTrue(text(row, R.id.offline_map_description).endsWith("zoom 12 to 16"));
        assertEquals(View.VISIBLE, row.findViewById(R.id.download_message).getVisibility());
        // After 2000 ms the row's message reads download complete.
        runFor(2000);
        assertEquals(StaticApp.getStr(R.string.download_complete), text(row, R.id.download_message));
    }

    @Test
    public void boundsScreenDownloadsCloseUpsUnderTheDefaultName() throws Exception {
        // With no geocoded name, the region falls back to the default offline-region title.
        geocodeAs(null);
        SpecifyRegionBoundsActivity activity = Robolectric.buildActivity(SpecifyRegionBoundsActivity.class).setup().get();
        runFor(100);
        activity.map.moveCamera(47.5, 8.6, 16, 0, 0);
        runFor(200);
        activity.findViewById(R.id.download_button).performClick();
        runUntil(activity::isFinishing);
        OfflineRegion region = storedRegions()[0];
        assertEquals(14, ((OfflineTilePyramidRegionDefinition) region.getDefinition()).getMinZoom(), 0);
        assertEquals(20, ((OfflineTilePyramidRegionDefinition) region.getDefinition()).getMaxZoom(), 0);
        assertEquals(StaticApp.getStr(R.string.offline_region), new OfflineMap(region).title);
    }

    @Test
    public void managerListsRegionsAndViewsAndDeletesThem() {
        storeRegion(null);
        // A region without metadata is titled "Offline region" plus its ID. One whose metadata
        // names it shows that name.
        storeRegion("{\"FIELD_REGION_NAME\":\"Harbour\"}".getBytes());
        OfflineMapManagerActivity manager = Robolectric.buildActivity(OfflineMapManagerActivity.class).setup().get();
        runFor(100);
        OfflineRegion[] regions = storedRegions();
        View first = row(manager, 0);
        assertEquals("Offline region " + regions[0].getID(), text(first, R.id.offline_map_title));
        assertEquals("Harbour", text(row(manager, 1), R.id.offline_map_title));
        // The description begins with the area in hectares and the centre to five decimals. Until
        // a download is running, no message is shown.
        assertTrue(text(first, R.id.offline_map_description).startsWith("335.1 ha around 47.50000, 8.60000"));
        assertEquals(View.GONE, first.findViewById(R.id.download_message).getVisibility());

        // A tap shows the row's buttons, a second tap hides them.
        View buttons = first.findViewById(R.id.buttons_row);
        first.performClick();
        assertEquals(View.VISIBLE, buttons.getVisibility());
        first.performClick();
        assertEquals(View.GONE, buttons.getVisibility());

        // The buttons were hidden by the second tap, so the row is tapped again before view is
        // pressed.
        first.performClick();
        first.findViewById(R.id.view_button).performClick();
        runFor(100);
        Intent viewer = shadowOf(manager).getNextStartedActivity();
        assertEquals(OfflineMapViewerActivity.class.getName(), viewer.getComponent().getClassName());
        // Viewing stores the tapped region as the selected map before starting the viewer.
        assertEquals(regions[0].getID(), StaticVariables.selectedMap.region.getID());

        first.findViewById(R.id.delete_button).performClick();
        runFor(100);
        assertEquals(1, storedRegions().length);
        assertEquals("Harbour", text(row(manager, 0), R.id.offline_map_title));

        // A delete that fails shows the error and reloads the list.
        regions = storedRegions();
        // The region is deleted directly behind the manager's back, so the manager's own delete
        // fails with "No offline region" and the reloaded list is empty.
        regions[0].delete(new OfflineRegion.OfflineRegionDeleteCallback() {
            @Override
            public void onDelete() {
            }

            @Override
            public void onError(String error) {
            }
        });
        View harbour = row(manager, 0);
        harbour.performClick();
        harbour.findViewById(R.id.delete_button).performClick();
        runFor(300);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No offline region"));
        assertEquals(0, ((RecyclerView) manager.findViewById(R.id.offline_map_list)).getAdapter().getItemCount());

        manager.findViewById(R.id.new_offline_region_button).performClick();
        assertEquals(SpecifyRegionBoundsActivity.class.getName(), shadowOf(manager).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void viewerOutlinesTheRegionAndFitsTheCamera() {
        storeRegion("{\"FIELD_STYLE\":\"mapbox_streets\"}".getBytes());
        StaticVariables.selectedMap = new OfflineMap(storedRegions()[0]);
        OfflineMapViewerActivity viewer = Robolectric.buildActivity(OfflineMapViewerActivity.class).setup().get();
        runFor(200);
        MapboxMap mapboxMap = viewer.map.getMapboxMap();
        List<Polyline> outline = mapboxMap.getPolylines();
        assertEquals(2, outline.size());
        assertEquals(Color.BLACK, outline.get(0).getColor());
        assertEquals(5, outline.get(0).getWidth(), 0);
        assertEquals(Color.WHITE, outline.get(1).getColor());
        assertEquals(6, outline.get(1).getPoints().size());
        LatLngBounds visible = mapboxMap.getProjection().getVisibleRegion().latLngBounds;
        // The camera fits the whole box but stays close to it, spanning less than 0.1 degree of
        // latitude.
        assertTrue(visible.getNorthEast().getLatitude() >= 47.51 && visible.getSouthWest().getLatitude() <= 47.49);
        assertTrue(visible.getNorthEast().getLongitude() >= 8.61 && visible.getSouthWest().getLongitude() <= 8.59);
        assertTrue(visible.getNorthEast().getLatitude() - visible.getSouthWest().getLatitude() < 0.1);
    }

    @Test
    public void newRegionFormDownloadsTheChosenStyleAndZoomLevels() throws Exception {
        geocodeAs("Old Town");
        ActivityController<SpecifyNewRegionActivity> controller = Robolectric.buildActivity(SpecifyNewRegionActivity.class).setup();
        SpecifyNewRegionActivity form = controller.get();
        runFor(100);
        // Without bounds, the form asks for them and hides the download button.
        assertEquals(StaticApp.getStr(R.string.please_select_region_bounds), form.regionBoundsDescription.getText().toString());
        assertEquals(View.GONE, form.downloadButton.getVisibility());
        form.findViewById(R.id.select_region_bounds_button).performClick();
        assertEquals(SpecifyRegionBoundsActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());

        // Returning from the bounds screen is simulated by setting the bounds and pausing and
        // resuming the form. The form then describes the bounds and shows the geocoded name as the
        // name hint.
        StaticVariables.newRegionBounds = LAKE;
        controller.pause().resume();
        runUntil(() -> "Old Town".equals(String.valueOf(form.regionName.getHint())));
        assertTrue(form.regionBoundsDescription.getText().toString().startsWith("335.1 ha around 47.50000, 8.60000"));
        assertEquals(View.VISIBLE, form.downloadButton.getVisibility());

        // Style position 4 and zoom position 2 come out as the dark-v9 style at zoom 17 only, and
        // the style's encoding is stored in the metadata.
        form.mapStyleSpinner.setSelection(4);
        form.zoomLevelsSpinner.setSelection(2);
        runFor(100);
        form.downloadButton.performClick();
        assertEquals(View.GONE, form.downloadButton.getVisibility());
        assertEquals(View.VISIBLE, form.downloadProgressText.getVisibility());
        runFor(100);
        OfflineRegion region = storedRegions()[0];
        OfflineTilePyramidRegionDefinition definition = (OfflineTilePyramidRegionDefinition) region.getDefinition();
        assertEquals("mapbox://styles/mapbox/dark-v9", definition.getStyleURL());
        assertEquals(17, definition.getMinZoom(), 0);
        assertEquals(17, definition.getMaxZoom(), 0);
        assertTrue(new String(region.getMetadata()).contains(StaticApp.getStr(R.string.mapbox_dark_encoding)));
        assertTrue(form.downloadProgressText.getText().toString().startsWith("Downloaded"));
        // An error that the download recovers from shows until the download goes on to the end.
        ((OfflineManager.CreateOfflineRegionCallback) field(form.offlineMapDownload, "downloadCallback")).onCreate(region);
        ((OfflineRegion.OfflineRegionObserver) field(region, "observer")).onError(new OfflineRegionError("timeout"));
        assertEquals(StaticApp.getStr(R.string.format_download_failed, "timeout"), form.downloadProgressText.getText().toString());
        runFor(2000);
        assertEquals(StaticApp.getStr(R.string.download_complete), form.downloadProgressText.getText().toString());

        // Changing a choice after the download ended makes the button come back.
        form.zoomLevelsSpinner.setSelection(3);
        runFor(100);
        assertEquals(View.VISIBLE, form.downloadButton.getVisibility());
        assertEquals(View.GONE, form.downloadProgressText.getVisibility());

        // A region over the tile limit ends with the limit's message.
        StaticVariables.newRegionBounds = LatLngBounds.from(48, 9, 47, 8);
        form.downloadButton.performClick();
        runFor(500);
        assertEquals(StaticApp.getStr(R.string.format_mapbox_tile_count_limit_exceeded, 6000L), form.downloadProgressText.getText().toString());
        assertFalse(form.offlineMapDownload.downloadComplete);
    }

    @Test
    public void transferCopiesTheDatabaseOnlyWhenNewerOrMissing() throws Exception {
        Context context = StaticApp.getContext();
        File internal = new File(context.getFilesDir(), "mbgl-offline.db");
        // The other app's files folder is reached from this app's external files folder by going
        // up two levels and into the package folder.
        File flyingAppFiles = new File(context.getExternalFilesDir(null), "../../com.garleno.flyingapp/files");
        // Copying is needed only when the internal database exists, the other app's folder exists,
        // and the copy is missing or older.
        assertFalse(TransferOfflineMaps.needsToCopy(context, "com.garleno.flyingapp"));
        Files.write(internal.toPath(), new byte[]{1});
        assertFalse(TransferOfflineMaps.needsToCopy(context, "com.garleno.flyingapp"));
        flyingAppFiles.mkdirs();
        assertTrue(TransferOfflineMaps.needsToCopy(context, "com.garleno.flyingapp"));
        TransferOfflineMaps.copyDbToAnotherAppsExternalStorage(context, "com.garleno.flyingapp");
        File copy = new File(flyingAppFiles, "mbgl-offline.db");
        // Timestamps are set a full second apart, so the newer-or-older checks do not depend on
        // how fast the files were written.
        copy.setLastModified(internal.lastModified() + 1000);
        assertFalse(TransferOfflineMaps.needsToCopy(context, "com.garleno.flyingapp"));
        Files.write(internal.toPath(), new byte[]{2});
        internal.setLastModified(copy.lastModified() + 1000);
        assertTrue(TransferOfflineMaps.needsToCopy(context, "com.garleno.flyingapp"));
        TransferOfflineMaps.copyDbToAnotherAppsExternalStorage(context, "com.garleno.flyingapp");
        assertArrayEquals(new byte[]{2}, Files.readAllBytes(copy.toPath()));

        // Loading takes a newer database from this app's external files.
        File external = new File(context.getExternalFilesDir(null), "mbgl-offline.db");
        // Loading is needed only when this app's external database exists and is newer than the
        // internal one. After a load, the internal file holds the external bytes.
        assertFalse(TransferOfflineMaps.needsToLoad(context));
        Files.write(external.toPath(), new byte[]{3});
        external.setLastModified(internal.lastModified() + 1000);
        assertTrue(TransferOfflineMaps.needsToLoad(context));
        TransferOfflineMaps.loadDbFromExternalStorageToInternalStorage(context);
        assertArrayEquals(new byte[]{3}, Files.readAllBytes(internal.toPath()));
        internal.setLastModified(external.lastModified() + 1000);
        assertFalse(TransferOfflineMaps.needsToLoad(context));
    }
}
