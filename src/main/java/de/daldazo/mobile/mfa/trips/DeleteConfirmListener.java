/*
 * Dialog click handler that shows the activity's progress dialog and, only if a trip is loaded,
 * records a delete request and passes that trip to the activity's data store.
 */
package de.daldazo.mobile.mfa.trips;

import android.content.DialogInterface;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final TripDetailActivity activity;

    DeleteConfirmListener(TripDetailActivity tripDetailActivity) {
        this.activity = tripDetailActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.showProgressDialog();
        if (activity.trip != null) {
            activity.requestType = TripAction.DELETE;
            activity.dataStore.execute(activity, activity.trip);
        }
    }
}
