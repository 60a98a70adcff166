/*
 * RecyclerView adapter for the match proposals of one trip search. Each row is inflated from the
 * given layout into a ProposalViewHolder that shares the search, and it is bound by casting the
 * list entry at its position to RideItem. Both creation paths, RecyclerView's onCreateViewHolder
 * and TripAdapter's createTripViewHolder, go through inflateHolder, so they build identical
 * holders.
 */
package de.daldazo.mobile.mfa.trips;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.daldazo.mobile.mfa.common.TripAdapter;
import de.daldazo.mobile.mfa.common.TripViewHolder;
import de.daldazo.mobile.mfa.model.RideItem;
import de.daldazo.mobile.mfa.model.TripSearch;

import java.util.List;

/**
 * that is the adapter used by the recycler view of the proposal list
 */
public class ProposalAdapter extends TripAdapter {
    /**
     * Raw list; its entries must be RideItem, because binding casts them.
     */
    private final List proposals;
    private final TripSearch trip;

    public ProposalAdapter(List proposals, int layoutId, TripSearch trip) {
        super(layoutId);
        this.proposals = proposals;
        this.trip = trip;
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty instead of failing.
        return proposals == null ? 0 : proposals.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTripViewHolder((TripViewHolder) holder, position);
    }

    @Override
    public void bindTripViewHolder(TripViewHolder tripViewHolder, int position) {
        // Holders of any other type are left unbound.
        if (tripViewHolder instanceof ProposalViewHolder) {
            ((ProposalViewHolder) tripViewHolder).bindItem((RideItem) proposals.get(position));
        }
    }

    @Override
    public TripViewHolder createTripViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    public ProposalViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        // Each holder gets the parent's context and the same search, which it passes on when a
        // proposal is opened.
        return new ProposalViewHolder(view, parent.getContext(), trip);
    }

}
