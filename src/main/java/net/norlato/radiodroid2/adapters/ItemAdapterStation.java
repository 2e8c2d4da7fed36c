/*
 * Feeds a RecyclerView with one row per DataRadioStation, inflating the row layout given to the
 * constructor. updateList swaps in a new list and redraws every row. Each bind sets the name,
 * loads the icon with Glide and attaches a click handler for that row's station. The listener must
 * be set before any row is tapped.
 */
package net.norlato.radiodroid2.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import net.norlato.radiodroid2.R;
import net.norlato.radiodroid2.data.DataRadioStation;

/**
 * One row per station: its icon and name. A tap on a row goes to the listener's onStationClick.
 */
public class ItemAdapterStation extends RecyclerView.Adapter<ItemAdapterStation.StationViewHolder> {

    /**
     * Of these callbacks, the adapter itself calls only onStationClick.
     */
    public interface StationActionsListener {
        void onStationClick(DataRadioStation station);

        void onStationMoved(int from, int to);

        void onStationSwiped(DataRadioStation station);

        void onStationMoveFinished();
    }

    private Activity activity;
    private int resourceId;
    /**
     * Starts empty, so getItemCount is 0 until the first updateList.
     */
    private List<DataRadioStation> stationsList = new ArrayList<>();
    private StationActionsListener stationActionsListener;

    public ItemAdapterStation(Activity activity, int resourceId) {
        this.activity = activity;
        this.resourceId = resourceId;
    }

    public void setStationActionsListener(StationActionsListener stationActionsListener) {
        this.stationActionsListener = stationActionsListener;
    }

    /**
     * Replaces all rows with the given list. The first argument is not read; the callers pass
     * null.
     */
    public void updateList(Object unused, List<DataRadioStation> stations) {
        // The list is stored by reference, and notifyDataSetChanged redraws every row rather than
        // diffing.
        stationsList = stations;
        notifyDataSetChanged();
    }

    @Override
    public StationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(activity).inflate(resourceId, parent, false);
        return new StationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(StationViewHolder holder, int position) {
        // Captured as final so the click handler keeps this position's station; the handler is set
        // again on every bind because holders are recycled across stations.
        final DataRadioStation station = stationsList.get(position);
        holder.name.setText(station.Name);
        // Glide ties the load to the ImageView, so a recycled row's earlier load is replaced by
        // this one.
        Glide.with(activity).load(station.IconUrl).into(holder.icon);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time, not at bind time.
                stationActionsListener.onStationClick(station);
            }
        });
    }

    @Override
    public int getItemCount() {
        return stationsList.size();
    }

    /**
     * Looks up the two views once per inflated row instead of on every bind.
     */
    static class StationViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        ImageView icon;

        StationViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.stationName);
            icon = itemView.findViewById(R.id.stationIcon);
        }
    }
}
