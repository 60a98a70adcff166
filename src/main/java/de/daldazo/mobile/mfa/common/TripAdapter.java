package de.daldazo.mobile.mfa.common;

import android.support.v7.widget.br;
import android.support.v7.widget.co;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.daldazo.mobile.mfa.model.RideSummary;

/**
 * Base adapter that inflates the given layout into TripViewHolders and binds RideSummary items to them.
 */
public abstract class TripAdapter extends br {

    protected int layoutId;

    public TripAdapter(int layoutId) {
        this.layoutId = layoutId;
    }

    /**
     * Returns 0 here.
     */
    @Override
    public int a() {
        return 0;
    }

    @Override
    public co a(ViewGroup viewGroup, int viewType) {
        return createViewHolder(viewGroup, viewType);
    }

    @Override
    public void a(co viewHolder, int position) {
        // The cast holds only for holders made by createViewHolder.
        bindViewHolder((TripViewHolder) viewHolder, position);
    }

    public void bindViewHolder(TripViewHolder viewHolder, int position) {
        // getItem returns null unless overridden, and bind then throws on the null summary.
        RideSummary summary = getItem(position);
        viewHolder.bind(summary);
    }

    public RideSummary getItem(int position) {
        return null;
    }

    public TripViewHolder createViewHolder(ViewGroup viewGroup, int viewType) {
        // The parent is passed only for layout params. attachToRoot false leaves adding the view
        // to the RecyclerView.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(layoutId, viewGroup, false);
        return new TripViewHolder(itemView, viewGroup.getContext());
    }
}
