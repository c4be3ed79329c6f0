/*
 * Shows offline maps as list rows, each with a title, a description, download progress and a
 * button row that opens on tap. At most one row is expanded at a time. expandedOfflineMap records
 * which map is open, and expandedButtonRow records the view currently showing its buttons. Because
 * RecyclerView reuses holders, onBindViewHolder reconciles these two fields on every bind. Row
 * taps toggle expansion, and the view and delete buttons pass their map to listeners set by the
 * caller.
 */
package com.garleno.sharedlibrary.offline_map_management;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garleno.sharedlibrary.R;
import com.garleno.sharedlibrary.StaticApp;

import java.util.ArrayList;

class OfflineMapAdapter extends RecyclerView.Adapter<OfflineMapAdapter.OfflineMapViewHolder> {
    private ArrayList<OfflineMap> offlineMapList;
    /**
     * These two fields are updated together. The map says which item is open. The layout is
     * whichever holder's row shows it now, and that changes as holders are reused.
     */
    private OfflineMap expandedOfflineMap = null;
    private LinearLayout expandedButtonRow = null;

    ButtonListener viewButtonClickListener = null;
    ButtonListener deleteButtonClickListener = null;

    /**
     * Receives the map of the row whose button was pressed.
     */
    public abstract class ButtonListener {
        public abstract void onClick (OfflineMap offlineMap);
    }

    class OfflineMapViewHolder extends RecyclerView.ViewHolder {
        public View mainView;
        public TextView title;
        public TextView description;
        public TextView style;
        public LinearLayout buttonRow;
        public Button viewButton;
        public Button deleteButton;
        public ProgressBar deleteProgress;
        public TextView downloadMessage;
        public ProgressBar downloadProgress;

        /**
         * Looks up each child view once, so later binds do not search the layout again.
         */
        OfflineMapViewHolder(View view) {
            super(view);
            mainView = view;
            title = (TextView) view.findViewById(R.id.offline_map_title);
            description = (TextView) view.findViewById(R.id.offline_map_description);
            style = (TextView) view.findViewById(R.id.offline_map_style);
            buttonRow = (LinearLayout) view.findViewById(R.id.buttons_row);
            viewButton = (Button) view.findViewById(R.id.view_button);
            deleteButton = (Button) view.findViewById(R.id.delete_button);
            deleteProgress = (ProgressBar) view.findViewById(R.id.delete_progress_bar);
            downloadMessage = (TextView) view.findViewById(R.id.download_message);
            downloadProgress = (ProgressBar) view.findViewById(R.id.download_progress_bar);
        }
    }

    @Override
    public OfflineMapViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.offline_map_row, parent, false);

        return new OfflineMapViewHolder(itemView);
    }

    /**
     * Keeps the caller's list without copying; getItemCount and binding read it directly.
     */
    OfflineMapAdapter (ArrayList<OfflineMap> offlineMapList){
        this.offlineMapList = offlineMapList;
    }

    @Override
    public void onBindViewHolder(OfflineMapViewHolder holder, int position) {
        final OfflineMap offlineMap = offlineMapList.get(position);
        holder.title.setText(offlineMap.title);
        holder.description.setText(offlineMap.description);
        holder.style.setText(StaticApp.getStr(R.string.no_elevation_data));
        // Progress views show only while a download exists and has not completed. bindViews also
        // sends later status updates to these views.
        if ((offlineMap.download == null) || offlineMap.download.downloadComplete) {
            holder.downloadProgress.setVisibility(View.GONE);
            holder.downloadMessage.setVisibility(View.GONE);
        } else {
            offlineMap.download.bindViews(holder.downloadMessage,holder.downloadProgress);
            holder.downloadProgress.setVisibility(View.VISIBLE);
            holder.downloadMessage.setVisibility(View.VISIBLE);
        }
        // A deleting map shows the delete spinner and loses its expansion: the shared state is
        // cleared and its button row hidden.
        if (offlineMap.deleting) {
            holder.deleteProgress.setVisibility(View.VISIBLE);
            if (expandedOfflineMap == offlineMap){
                expandedOfflineMap = null;
                expandedButtonRow.setVisibility(View.GONE);
            }
            holder.buttonRow.setVisibility(View.GONE);
        } else {
            holder.deleteProgress.setVisibility(View.GONE);

            //If this is the correct button row, make sure it's expanded
            if (expandedOfflineMap == offlineMap){
                // The open map has landed in a different holder than before, for example after
                // scrolling reused its old holder for another map. This row is shown and the
                // previous one is hidden.
                if (expandedButtonRow != holder.buttonRow) {
                    if (expandedButtonRow == null){
                        holder.buttonRow.setVisibility(View.VISIBLE);
                        expandedButtonRow = holder.buttonRow;
                    } else {
                        holder.buttonRow.setVisibility(View.VISIBLE);
                        expandedButtonRow.setVisibility(View.GONE);
                        expandedButtonRow = holder.buttonRow;
                    }
                }

            //If this is the incorrect button row, make sure it's not expanded
            } else {
                // This holder used to show the open row but now holds a different map, so its row
                // is hidden and no row is recorded as shown.
                if (expandedButtonRow == holder.buttonRow){
                    holder.buttonRow.setVisibility(View.GONE);
                    expandedButtonRow = null;
                }
            }
        }
        // The listener captures this bind's row and map through initialize, because the holder is
        // later rebound to other maps with a fresh listener.
        holder.mainView.setOnClickListener(new View.OnClickListener() {
            LinearLayout thisButtonRow = null;
            OfflineMap thisOfflineMap = null;
            private void expandThisButtonRow () {
                if (expandedButtonRow != thisButtonRow){
                    if (expandedButtonRow != null) {
                        expandedButtonRow.setVisibility(View.GONE);
                    }
                    thisButtonRow.setVisibility(View.VISIBLE);
                    expandedButtonRow = thisButtonRow;
                }
            }
            private void hideExpandedButtonRow() {
                if (expandedButtonRow != null) {
                    expandedButtonRow.setVisibility(View.GONE);
                    expandedButtonRow = null;
                }
            }
            public View.OnClickListener initialize (LinearLayout buttonRow, OfflineMap offlineMap){
                thisButtonRow = buttonRow;
                thisOfflineMap = offlineMap;
                return this;
            }
            @Override
            public void onClick(View v) {
                // With nothing open, a tap opens this row. A tap on the open map closes it. A tap
                // on another map swaps them; for example, with map A open, tapping B hides A's
                // buttons and shows B's.
                if (expandedOfflineMap==null) {
                    expandThisButtonRow();
                    expandedOfflineMap = thisOfflineMap;
                } else if (expandedOfflineMap == thisOfflineMap) {
                    hideExpandedButtonRow();
                    expandedOfflineMap = null;
                } else {
                    expandThisButtonRow();
                    expandedOfflineMap = thisOfflineMap;
                }
            }
        }.initialize(holder.buttonRow,offlineMap));
        // Button clicks are ignored while no listener is set.
        holder.viewButton.setOnClickListener(new View.OnClickListener() {
            OfflineMap thisMap;
            @Override
            public void onClick(View v) {
                if (viewButtonClickListener != null) {
                    viewButtonClickListener.onClick(thisMap);
                }
            }
            View.OnClickListener initialize(OfflineMap offlineMap){
                this.thisMap = offlineMap;
                return this;
            }
        }.initialize(offlineMap));
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            OfflineMap thisMap;
            @Override
            public void onClick(View v) {
                if (deleteButtonClickListener != null) {
                    deleteButtonClickListener.onClick(thisMap);
                }
            }
            View.OnClickListener initialize(OfflineMap offlineMap){
                this.thisMap = offlineMap;
                return this;
            }
        }.initialize(offlineMap));
    }

    public void setViewButtonClickListener (ButtonListener listener) {
        viewButtonClickListener = listener;
    }

    public void setDeleteButtonClickListener (ButtonListener listener) {
        deleteButtonClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // Counts the shared list as it is now; the caller must notify the adapter after changing
        // it.
        return offlineMapList.size();
    }
}
