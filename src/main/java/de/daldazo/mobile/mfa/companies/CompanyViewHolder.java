package de.daldazo.mobile.mfa.companies;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.daldazo.mobile.mfa.R;
import de.daldazo.mobile.mfa.common.AppReference;
import de.daldazo.mobile.mfa.common.TripViewHolder;
import de.daldazo.mobile.mfa.company.CompanyRequestActivity;
import de.daldazo.mobile.mfa.model.Person;
import de.daldazo.mobile.mfa.model.Carpool;
import de.daldazo.mobile.mfa.model.RideSummary;
import de.daldazo.mobile.mfa.model.TripSearch;

/**
 * Row for one carpool request. It keeps the request, the trip and the person id so the click
 * handlers can read them later.
 */
public class CompanyViewHolder extends TripViewHolder {
    private Carpool request;
    private TripSearch trip;
    public TextView companyNameView;
    public ImageView companyLogoView;
    public TextView messageView;
    long userId;

    public CompanyViewHolder(View itemView, Context context) {
        super(itemView, context);

        companyNameView = (TextView) itemView.findViewById(R.id.company_name);
        companyLogoView = (ImageView) itemView.findViewById(R.id.company_logo);
        messageView = (TextView) itemView.findViewById(R.id.message);

        companyLogoView.setOnClickListener(new ProfileClickListener(this, context));
    }

    public void bind(Carpool request, TripSearch trip) {
        // The base bind runs first, so the holder has its wrapped item before the views are
        // filled.
        super.bind(new RideSummary(request));

        this.request = request;
        this.trip = trip;

        Person requester = request.getRequester();

        companyNameView.setText(requester != null ? requester.getDisplayName() : "");
        // Without a high-res photo the row falls back to the generic person drawable.
        if (requester != null && requester.getPhotoHighRes() != null) {
            companyLogoView.setImageDrawable(requester.getPhotoHighRes());
        } else {
            companyLogoView.setImageDrawable(AppReference.getAppContext().getResources().getDrawable(R.drawable.ic_max_person));
        }
        this.messageView.setText(request.getMessage());
        // ProfileClickListener reads this when the logo is tapped. It stays 0 until the first
        // bind, and a row without a requester sets it back to 0.
        userId = requester != null ? requester.getPersonId() : 0;

    }

    @Override
    public void onItemClicked() {
        // The request screen takes the request and trip from these static fields, not from the
        // intent, so they must be set before startActivityForResult.
        CompanyRequestActivity.pendingCarpool = request;
        CompanyRequestActivity.pendingOffer = trip;

        Intent companyIntent = new Intent(context, CompanyRequestActivity.class);
        // MODE is "COMPANY" when the row was bound without a trip, otherwise "TRIP".
        companyIntent.putExtra("MODE", trip==null ? "COMPANY" : "TRIP");
        // Request code 100 lets CompanyMapActivity reload the carpool after an accept.
        ((Activity) context).startActivityForResult(companyIntent, 100);
    }
}
