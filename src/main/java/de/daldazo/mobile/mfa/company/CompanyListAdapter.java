package de.daldazo.mobile.mfa.company;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.daldazo.mobile.mfa.common.TripAdapter;
import de.daldazo.mobile.mfa.common.TripViewHolder;
import de.daldazo.mobile.mfa.model.Trip;

import java.util.List;

/**
 * Lists trips as CompanyViewHolder rows. The same mode string is passed to every row to pick
 * which widgets it shows.
 */
public class CompanyListAdapter extends TripAdapter {

	final private List items;
	final private String mode;

	/**
	 * layoutId goes to the superclass. mode is a string such as "company" or "request".
	 */
	public CompanyListAdapter(List items, int layoutId, String mode) {
		super(layoutId);
		this.items = items;
		this.mode = mode;
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty, so no rows are shown.
		return items == null ? 0 : items.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
		return inflateCompanyHolder(parent, type);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // This cast holds because onCreateViewHolder only ever creates CompanyViewHolder
        // instances.
        bindTripViewHolder((TripViewHolder)holder,position);
	}

    @Override
    public void bindTripViewHolder(TripViewHolder holder, int position)
    {
        // Holders of any other type are left unbound.
        if (holder instanceof CompanyViewHolder) {
            ((CompanyViewHolder) holder).bind((Trip) items.get(position), mode);
        }
    }

    @Override
    public TripViewHolder createTripViewHolder(ViewGroup parent, int type) {
        return inflateCompanyHolder(parent, type);
    }

	public CompanyViewHolder inflateCompanyHolder(ViewGroup parent, int type) {
		// Not attached to the parent here; the RecyclerView adds the row itself.
		View v = LayoutInflater.from(parent.getContext()).inflate(
				layoutId, parent, false);
		return new CompanyViewHolder(v, parent.getContext());
	}
}
