/*
 * View click handler that forwards every click to openEditTrip on the TripDetailActivity it was
 * built with.
 */
package de.daldazo.mobile.mfa.trips;

import android.view.View;

class DetailButtonListener implements View.OnClickListener {
    final TripDetailActivity activity;

    DetailButtonListener(TripDetailActivity tripDetailActivity) {
        this.activity = tripDetailActivity;
    }

    @Override
    public void onClick(View v) {
        activity.openEditTrip();
    }
}
