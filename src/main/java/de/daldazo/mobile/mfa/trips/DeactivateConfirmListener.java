package de.daldazo.mobile.mfa.trips;

import android.content.DialogInterface;

class DeactivateConfirmListener implements DialogInterface.OnClickListener {
    final TripDetailActivity activity;

    DeactivateConfirmListener(TripDetailActivity tripDetailActivity) {
        this.activity = tripDetailActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.showProgressDialog();
        if (activity.trip != null) {
            activity.requestType = TripAction.DEACTIVATE;
            // Clears the active flag on the local trip before the data store runs, so the sent
            // trip carries it. requestType records a deactivation.
            activity.trip.setActive(false);
            activity.dataStore.execute(activity, activity.trip);
        }
    }
}
