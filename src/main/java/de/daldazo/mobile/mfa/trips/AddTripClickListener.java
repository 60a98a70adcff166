/*
 * Opens NewTripActivity when the add-trip button on the trips overview is clicked, with
 * FLAG_ACTIVITY_NEW_TASK added before the overview activity starts it.
 */
package de.daldazo.mobile.mfa.trips;

import android.content.Intent;
import android.view.View;

class AddTripClickListener implements View.OnClickListener {
    final TripsOverviewActivity activity;

    AddTripClickListener(TripsOverviewActivity tripsOverviewActivity) {
        activity = tripsOverviewActivity;
    }

    public void onClick(View v) {
        Intent intent = new Intent(activity, NewTripActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
