/*
 * Lists the offline map regions stored by the Mapbox OfflineManager in a RecyclerView and lets the
 * user view, delete or add a region. Button clicks and delete callbacks only set flags or change
 * the shared list. The periodic render() acts on those flags: it queries the region list again
 * when failedToGetOfflineMaps is set, and it launches OfflineMapViewerActivity when a region was
 * picked for viewing. The picked region reaches the viewer through StaticVariables.selectedMap,
 * which is set before the flag is raised.
 */
package com.garleno.sharedlibrary.offline_map_management;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.garleno.sharedlibrary.PeriodicRenderingActivity;
import com.garleno.sharedlibrary.R;
import com.mapbox.mapboxsdk.offline.OfflineManager;
import com.mapbox.mapboxsdk.offline.OfflineRegion;

import java.util.ArrayList;

public class OfflineMapManagerActivity extends PeriodicRenderingActivity {
    private RecyclerView recyclerView;
    OfflineMapAdapter offlineMapAdapter;
    /**
     * Backing list of the adapter. It is cleared and refilled on each successful query and shrunk
     * on each successful delete, so every change must be followed by an adapter notification.
     */
    ArrayList<OfflineMap> displayedOfflineMapInfos = new ArrayList<>();
    OfflineManager offlineManager;
    OfflineRegion[] displayedOfflineRegions = null; // Should match displayedOfflineMapInfos

    /**
     * Despite the name, this acts as a request flag: whatever sets it makes the next render()
     * query the region list once more.
     */
    boolean failedToGetOfflineMaps = false;
    boolean selectedARegionToView = false;

    Activity activity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_map_manager);

        recyclerView = (RecyclerView) findViewById(R.id.offline_map_list);
        offlineMapAdapter = new OfflineMapAdapter(displayedOfflineMapInfos);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(offlineMapAdapter);

        offlineManager = OfflineManager.getInstance(this);

        // Only records the choice; navigation happens later in render(), so selectedMap must be
        // stored before the flag is raised.
        offlineMapAdapter.setViewButtonClickListener(offlineMapAdapter.new ButtonListener() {
            @Override
            public void onClick(OfflineMap offlineMap) {
                StaticVariables.selectedMap = offlineMap;
                selectedARegionToView = true;
        }});
        offlineMapAdapter.setDeleteButtonClickListener(offlineMapAdapter.new ButtonListener() {
            @Override
            public void onClick(OfflineMap offlineMap) {
                // The deleting flag blocks a second delete request on the same region while one is
                // pending.
                if (!offlineMap.deleting) {
                    offlineMap.deleting = true;
                    offlineMap.region.delete(new OfflineRegion.OfflineRegionDeleteCallback() {
                        // The callback gets the map through initialize() instead of the enclosing
                        // parameter, so each pending delete holds its own reference.
                        OfflineMap offlineMap;
                        @Override
                        public void onDelete() {
                            offlineMap.deleting = false;
                            // The position is looked up when the delete completes, not at click
                            // time, so the removed item and the animated row match the list as it
                            // is now.
                            int position = displayedOfflineMapInfos.indexOf(offlineMap);
                            displayedOfflineMapInfos.remove(position);
                            offlineMapAdapter.notifyItemRemoved(position);
                        }
                        @Override
                        public void onError(String error) {
                            offlineMap.deleting = false;
                            Toast toast = Toast.makeText(activity, error, Toast.LENGTH_SHORT);
                            toast.show();
                            // Raising the flag makes the next render() reload the list from the
                            // database, so the rows again match what is actually stored.
                            failedToGetOfflineMaps = true;
                        }
                        public OfflineRegion.OfflineRegionDeleteCallback initialize(OfflineMap offlineMap) {
                            this.offlineMap = offlineMap;
                            return this;
                        }
                    }.initialize(offlineMap));
                    // Rebinds the row right after deleting is set, so the adapter sees the new
                    // state while the request runs.
                    offlineMapAdapter.notifyItemChanged(displayedOfflineMapInfos.indexOf(offlineMap));
                }
        }});
    }

    @Override
    protected void onResume() {
        super.onResume();
        failedToGetOfflineMaps = true; // Means that it will try to get the offlineMaps immediately after we return to this activity
    }

    // This will be called periodically
    @Override
    protected void render() {
        // The flag is cleared before the asynchronous query so that render() does not start a
        // query on every tick; onError raises it again so a later tick retries.
        if (failedToGetOfflineMaps) {
            failedToGetOfflineMaps = false;
            // Query the DB and asynchronously return the results
            offlineManager.listOfflineRegions(new OfflineManager.ListOfflineRegionsCallback() {
                @Override
                public void onList(OfflineRegion[] offlineRegions) {
                    // A null array leaves the list empty, and the adapter then shows no rows.
                    displayedOfflineMapInfos.clear();
                    displayedOfflineRegions = offlineRegions;
                    if (offlineRegions != null) {
                        // Update list of offlineRegions
                        for (int i = 0; i < offlineRegions.length; i++) {
                            displayedOfflineMapInfos.add(new OfflineMap(offlineRegions[i]));
                        }
                        displayedOfflineRegions = offlineRegions;
                    }
                    offlineMapAdapter.notifyDataSetChanged();
                }

                @Override
                public void onError(String error) {
                    failedToGetOfflineMaps = true;
                }
            });
        }
        // The flag is cleared first so that one click starts the viewer once.
        if (selectedARegionToView) {
            selectedARegionToView = false;
            Intent intent = new Intent(activity, OfflineMapViewerActivity.class);
            startActivity(intent);
        }
    }

    public void onClickNewOfflineRegion(View view) {
        Intent intent = new Intent(this, SpecifyRegionBoundsActivity.class);
        startActivity(intent);
    }
}
