/*
 * Feeds TripSearch entries to TripDetailViewHolder rows whose clicks lead to TripDetailActivity.
 * Header entries and trip entries share one holder type and layout. Binding tells each holder
 * whether to show company names and whether it is the final row, which is the only row that shows
 * the footer.
 */
package de.daldazo.mobile.mfa.trips;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.daldazo.mobile.mfa.common.TripAdapter;
import de.daldazo.mobile.mfa.common.TripViewHolder;
import de.daldazo.mobile.mfa.model.TripSearch;

import java.util.List;

/**
 * that is the adapter for a list of trips whose items open the trip detail view
 */
public class TripDetailAdapter extends TripAdapter {
    private final List items;
    private final boolean showCompanyHeader;

    public TripDetailAdapter(List items, int layoutId, boolean showCompanyHeader) {
        super(layoutId);
        this.items = items;
        this.showCompanyHeader = showCompanyHeader;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView never hands a row a holder that was
        // built for a different position.
        return position;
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
        // Only the position equal to size minus one gets last=true; with 3 items that is position
        // 2.
        if (tripViewHolder instanceof TripDetailViewHolder) {
            ((TripDetailViewHolder) tripViewHolder).bind((TripSearch) items.get(position),showCompanyHeader, items.size() == position+1);
        }
    }

    @Override
    public TripViewHolder createTripViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    public TripDetailViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        // Passing TripDetailActivity turns on the holder's click navigation; with a null class,
        // clicks would be ignored.
        return new TripDetailViewHolder(view, parent.getContext(), TripDetailActivity.class);
    }

}
