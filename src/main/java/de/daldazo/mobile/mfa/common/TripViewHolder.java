/*
 * Shows one RideSummary as a list row. The constructor looks up every child view once and routes
 * row clicks through ItemClickListener to onItemClicked. bind fills the texts, hides the
 * return-journey views for one-way trips and picks the role icon. The highlighted flag, set by
 * bindHighlighted, chooses the white rather than the black role icon and stays set across later
 * bind calls until changed.
 */
package de.daldazo.mobile.mfa.common;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.daldazo.mobile.mfa.R;
import de.daldazo.mobile.mfa.model.RideSummary;

/**
 * Viewholder for RideSummary
 */
public class TripViewHolder extends RecyclerView.ViewHolder {

    protected Context context;
    public TextView startAddress;
    public TextView startArrival;
    public TextView startDeparture;
    public TextView finishAddress;
    public TextView finishArrival;
    public TextView finishDeparture;
    public TextView tripSummary;
    private ImageView finishDepartureIcon;
    private ImageView startArrivalIcon;
    private ImageView returnTripIcon;
    private ImageView onewayTripIcon;
    private ImageView roleIcon;

    private boolean highlighted = false;

    public TripViewHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;

        // bind expects every one of these ids in the inflated layout, since it uses the views
        // without null checks.
        startAddress = (TextView) itemView.findViewById(R.id.start_address);
        startArrival = (TextView) itemView.findViewById(R.id.start_arrival);
        startDeparture = (TextView) itemView.findViewById(R.id.start_departure);
        finishAddress = (TextView) itemView.findViewById(R.id.finish_address);
        finishArrival = (TextView) itemView.findViewById(R.id.finish_arrival);
        finishDeparture = (TextView) itemView.findViewById(R.id.finish_departure);
        tripSummary = (TextView) itemView.findViewById(R.id.trip_summary);
        finishDepartureIcon = (ImageView) itemView.findViewById(R.id.finish_departure_icon);
        startArrivalIcon = (ImageView) itemView.findViewById(R.id.start_arrival_icon);
        returnTripIcon = (ImageView) itemView.findViewById(R.id.return_trip_icon);
        onewayTripIcon = (ImageView) itemView.findViewById(R.id.oneway_trip_icon);
        roleIcon = (ImageView) itemView.findViewById(R.id.role_icon);

        itemView.setOnClickListener(new ItemClickListener(this));
    }

    public void bind(RideSummary summary) {
        startAddress.setText(summary.getOriginName());
        startDeparture.setText(summary.getStartLabel());
        // The return leg arrives back at the start and leaves from the finish, so startArrival
        // gets the return end label and finishDeparture gets the return start label.
        startArrival.setText(summary.getReturnEndLabel());
        finishAddress.setText(summary.getDestinationName());
        finishDeparture.setText(summary.getReturnStartLabel());
        finishArrival.setText(summary.getEndLabel());
        tripSummary.setText(summary.getTimeText());

        // One-way trips hide the four return views and show the one-way icon instead; return trips
        // do the reverse.
        int visibility = summary.hasReturnJourney() ? View.VISIBLE : View.GONE;
        returnTripIcon.setVisibility(visibility);
        onewayTripIcon.setVisibility(!summary.hasReturnJourney() ? View.VISIBLE : View.GONE);

        finishDepartureIcon.setVisibility(visibility);
        finishDeparture.setVisibility(visibility);
        startArrival.setVisibility(visibility);
        startArrivalIcon.setVisibility(visibility);

        roleIcon.setImageResource(RoleDrawables.getRoleIcon(summary.getDriverRole(), highlighted));
    }

    public void bindHighlighted(RideSummary summary, boolean highlight) {
        // Set before binding, because bind reads the flag to choose the role icon.
        highlighted = highlight;
        bind(summary);
    }

    /**
     * Empty hook called by ItemClickListener on every row click.
     */
    public void onItemClicked(){

    }
}
