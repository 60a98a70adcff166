/*
 * Binds one RideItem into a proposal row and opens ProposalActivity on a click. bindItem first
 * hands a RideSummary to the shared TripViewHolder binding, then fills the extra company fields,
 * the logo and the user id that ProfileClickListener reads when the logo is tapped. The clicked
 * item and the search given at construction reach ProposalActivity through its static pending
 * fields, which are set before the activity starts.
 */
package de.daldazo.mobile.mfa.trips;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.daldazo.mobile.mfa.R;
import de.daldazo.mobile.mfa.common.AppReference;
import de.daldazo.mobile.mfa.common.TripViewHolder;
import de.daldazo.mobile.mfa.model.RideItem;
import de.daldazo.mobile.mfa.model.RideSummary;
import de.daldazo.mobile.mfa.model.RideType;
import de.daldazo.mobile.mfa.model.Trip;
import de.daldazo.mobile.mfa.model.TripSearch;
import de.daldazo.mobile.mfa.model.Ride;
import de.daldazo.mobile.mfa.proposal.ProposalActivity;

/**
 * that is the view holder for one item of a proposal list.
 * The ride type of the item decides what is shown:
 * - carpool: the carpool with its route and parameters
 * - otherwise: the trip leg with the picture and name of its owner
 */
public class ProposalViewHolder extends TripViewHolder {

    public final View paramView;
    public final TextView companyName;
	public final TextView memberCount;
	public final TextView duration;
	public final TextView distance;
    public final ImageView companyLogo;
	private RideItem item;
    private TripSearch trip;
    /**
     * Package-private so ProfileClickListener can read it; it is null for carpool rows and for
     * legs without an owner, so logo taps on those rows do nothing.
     */
    Long userId;
	
	public ProposalViewHolder(View view, Context context, TripSearch trip) {
		super(view, context);
        this.trip = trip;
        companyName = (TextView) itemView.findViewById(R.id.company_name);
        memberCount = (TextView) itemView.findViewById(R.id.member_count);
        duration = (TextView) itemView.findViewById(R.id.duration);
        distance = (TextView) itemView.findViewById(R.id.distance);
        companyLogo = (ImageView) itemView.findViewById(R.id.company_logo);
        paramView = itemView.findViewById(R.id.company_param);
        // The listener reads userId at click time, so this one listener serves every later binding
        // of this recycled holder.
        companyLogo.setOnClickListener(new ProfileClickListener(this, context));
	}

    public void bindItem(RideItem rideItem) {
        item = rideItem;
        Resources resources = AppReference.getAppContext().getResources();
        super.bind(rideItem.getType() == RideType.CARPOOL ? new RideSummary(rideItem.getTrip()) : new RideSummary(rideItem.getTripLeg()));
        if (rideItem.getType() == RideType.CARPOOL) {
            // Cleared so a recycled holder does not keep the previous row's user.
            userId = null;
            paramView.setVisibility(View.VISIBLE);
            Trip carpool = rideItem.getTrip();
            if (carpool.getThumbnail() != null) {
                companyLogo.setImageDrawable(carpool.getThumbnail());
            } else {
                companyLogo.setImageDrawable(resources.getDrawable(R.drawable.ic_max_person));
            }
            companyName.setText(carpool.getName());
            memberCount.setText(carpool.getMemberCount() + "");
            duration.setText(carpool.getDuration() + " " + resources.getString(R.string.time_unit));
            distance.setText(carpool.getDistanceText());
            // The start address is set only when the first waypoint exists and has a location;
            // otherwise the text keeps whatever the holder showed before.
            if (carpool.getWaypoints()!=null && carpool.getWaypoints().size()>0 && ((Ride) carpool.getWaypoints().get(0)).getLocation()!=null) {
                startAddress.setText(((Ride) carpool.getWaypoints().get(0)).getLocation().getLabel());
            }
            startDeparture.setText(carpool.getStartLabel());
            // The start block pairs the outbound start with the return end, and the finish block
            // pairs the return start with the outbound end.
            startArrival.setText(carpool.getReturnEndLabel());
            finishAddress.setText(carpool.getLocation().getLabel());
            finishDeparture.setText(carpool.getReturnStartLabel());
            finishArrival.setText(carpool.getEndLabel());
            this.tripSummary.setText(TripSearch.describeSchedule(carpool.getFrequency(), carpool.getDays()));
        } else {
            paramView.setVisibility(View.GONE);
            TripSearch leg = rideItem.getTripLeg();
            if (leg != null) {
                // A missing owner means no profile link and the default person icon.
                userId = leg.getOwner() != null ? leg.getOwner().getPersonId() : null;
                companyName.setText(leg.getOwner() != null ? leg.getOwner().getDisplayName() : null);
                if (leg.getOwner() != null && leg.getOwner().getPhoto() != null) {
                    companyLogo.setImageDrawable(leg.getOwner().getPhoto());
                } else {
                    companyLogo.setImageDrawable(resources.getDrawable(R.drawable.ic_max_person));
                }
            }
        }
    }
	
	@Override
	public void onItemClicked() {
        // ProposalActivity gets its input from these static fields and not from intent extras, so
        // they must be set before startActivity.
        ProposalActivity.pendingProposal = item;
        ProposalActivity.pendingTrip = trip;
		Intent myIntent = new Intent(this.context, ProposalActivity.class);
	    context.startActivity(myIntent);
	}
}
