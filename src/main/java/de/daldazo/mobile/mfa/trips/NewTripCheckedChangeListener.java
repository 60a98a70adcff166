package de.daldazo.mobile.mfa.trips;

import android.widget.CompoundButton;

class NewTripCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    final NewTripActivity activity;

    NewTripCheckedChangeListener(NewTripActivity newTripActivity) {
        activity = newTripActivity;
    }

    /**
     * Return date and time are editable only while checked. Unchecking also clears their errors so
     * hidden fields show no stale error.
     */
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.returnDate.setEnabled(isChecked);
        activity.returnTime.setEnabled(isChecked);
        if (!isChecked) {
            activity.returnDate.setError(null);
            activity.returnTime.setError(null);
        }
    }
}
