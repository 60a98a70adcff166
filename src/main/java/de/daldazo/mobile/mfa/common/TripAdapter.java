/*
 * RecyclerView adapter whose holders are all TripViewHolders. Creating a holder inflates the
 * configured layout, and binding fetches the RideSummary for the position through getItem and
 * passes it to the holder. getItemCount and getItem decide the row count and the summary for each
 * position.
 */
package de.daldazo.mobile.mfa.common;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.daldazo.mobile.mfa.model.RideSummary;

/**
 * Base adapter that inflates the given layout into TripViewHolders and binds RideSummary items to them.
 */
public abstract class TripAdapter extends RecyclerView.Adapter {

    /**
     * Layout resource inflated for every row.
     */
    protected int layoutId;

    public TripAdapter(int layoutId) {
        this.layoutId = layoutId;
    }

    @Override
    public int getItemCount() {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createTripViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds only for holders made by createTripViewHolder.
        bindTripViewHolder((TripViewHolder) viewHolder, position);
    }

    public void bindTripViewHolder(TripViewHolder viewHolder, int position) {
        RideSummary summary = getItem(position);
        viewHolder.bind(summary);
    }

    public RideSummary getItem(int position) {
        return null;
    }

    public TripViewHolder createTripViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated against the parent so its layout params resolve, but not attached, since
        // RecyclerView adds the view itself.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(layoutId, viewGroup, false);
        return new TripViewHolder(itemView, viewGroup.getContext());
    }
}
