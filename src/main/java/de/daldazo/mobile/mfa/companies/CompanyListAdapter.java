/*
 * Adapter that shows a list of Carpool items as CompanyViewHolder rows, all bound with the same
 * TripSearch. It serves both the RecyclerView callbacks and the TripAdapter hooks, and each pair
 * routes to one shared method. Creation always goes through inflateCompanyHolder, and binding
 * always goes through bindTripViewHolder.
 */
package de.daldazo.mobile.mfa.companies;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.daldazo.mobile.mfa.common.TripAdapter;
import de.daldazo.mobile.mfa.common.TripViewHolder;
import de.daldazo.mobile.mfa.model.Carpool;
import de.daldazo.mobile.mfa.model.TripSearch;

import java.util.List;

/**
 * Adapter for a list of carpool requests. The RecyclerView path and the TripAdapter path both
 * create the same CompanyViewHolder.
 */
public class CompanyListAdapter extends TripAdapter {
    private List items;
    private TripSearch trip;

    public CompanyListAdapter(List items, int layoutId, TripSearch trip) {
        super(layoutId);

        this.items = items;
        this.trip = trip;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are created.
        return items == null ? 0 : items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateCompanyHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTripViewHolder((TripViewHolder) holder, position);
    }

    @Override
    public void bindTripViewHolder(TripViewHolder holder, int position) {
        // Holders of any other type are left unbound. Each item is cast to Carpool, so the list
        // must hold only Carpool objects.
        if (holder instanceof CompanyViewHolder) {
            ((CompanyViewHolder) holder).bind((Carpool) items.get(position), trip);
        }
    }

    @Override
    public TripViewHolder createTripViewHolder(ViewGroup parent, int viewType) {
        return inflateCompanyHolder(parent, viewType);
    }

    public CompanyViewHolder inflateCompanyHolder(ViewGroup parent, int viewType) {
        // layoutId is the value passed to the constructor and handed to TripAdapter.
        View itemView = LayoutInflater.from(parent.getContext()).
                inflate(layoutId, parent, false);

        return new CompanyViewHolder(itemView, parent.getContext());
    }
}
