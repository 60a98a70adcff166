/*
 * Enables or disables the form's finish-departure and start-arrival fields together, following the
 * checkbox state.
 */
package de.daldazo.mobile.mfa.trips;

import android.widget.CompoundButton;

class NewTripCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    final NewTripActivity activity;

    NewTripCheckedChangeListener(NewTripActivity newTripActivity) {
        activity = newTripActivity;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.finishDepartureView.setEnabled(isChecked);
        activity.startArrivalView.setEnabled(isChecked);
        // Unchecking also clears their errors, so a disabled field doesn't keep showing a stale
        // validation message.
        if (!isChecked) {
            activity.finishDepartureView.setError(null);
            activity.startArrivalView.setError(null);
        }
    }
}
