package de.daldazo.mobile.mfa.trips;

import android.content.DialogInterface;

class ActivateConfirmListener implements DialogInterface.OnClickListener {
    final TripDetailActivity activity;

    ActivateConfirmListener(TripDetailActivity tripDetailActivity) {
        this.activity = tripDetailActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.showProgressDialog();
        if (activity.trip != null) {
            activity.requestType = TripAction.ACTIVATE;
            // The local trip is marked active before it is sent, and requestType records an
            // activation.
            activity.trip.setActive(true);
            activity.dataStore.execute(activity, activity.trip);
        }
    }
}
