/*
 * Opens a DatePickerFragment from the new-trip screen, preset to the trip's departure when the
 * activity holds a trip that has one; otherwise the fragment keeps its own default date.
 */
package de.daldazo.mobile.mfa.trips;

import android.view.View;

import de.daldazo.mobile.mfa.common.DatePickerFragment;

class DatePickerClickListener implements View.OnClickListener {
    final NewTripActivity activity;

    DatePickerClickListener(NewTripActivity newTripActivity) {
        activity = newTripActivity;
    }

    public void onClick(View v) {
        DatePickerFragment newFragment = new DatePickerFragment();
        if (!(activity.trip == null || activity.trip.getDeparture() == null)) {
            newFragment.setDate(activity.trip.getDeparture());
        }
        newFragment.show(activity.getFragmentManager(), "datePicker");
    }
}
