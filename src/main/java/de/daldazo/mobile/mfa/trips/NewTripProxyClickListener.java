package de.daldazo.mobile.mfa.trips;

import android.view.View;

class NewTripProxyClickListener implements View.OnClickListener {
    final NewTripActivity activity;

    NewTripProxyClickListener(NewTripActivity newTripActivity) {
        activity = newTripActivity;
    }

    /**
     * Delegates the click to activity.carSpinner so that view's own listener runs.
     */
    public void onClick(View v) {
        activity.carSpinner.performClick();
    }
}
