/*
 * Launches MapAddressPicker for one address field: the action string names the field and comes
 * back with the result under request code 1. Every address already known is passed along, so the
 * picker can also show the other end.
 */
package de.daldazo.mobile.mfa.trips;

import android.content.Intent;
import android.view.View;

class MapAddressPickerClickListener implements View.OnClickListener {
    final NewTripActivity activity;
    final String action;

    MapAddressPickerClickListener(NewTripActivity newTripActivity, String action) {
        activity = newTripActivity;
        this.action = action;
    }

    public void onClick(View v) {
        Intent intent = new Intent(activity, MapAddressPicker.class);
        intent.setAction(action);
        if (activity.startAddress != null) {
            intent.putExtra("START_CONTENT", activity.startAddress);
        }
        if (activity.finishAddress != null) {
            intent.putExtra("END_CONTENT", activity.finishAddress);
        }
        activity.startActivityForResult(intent, 1);
    }
}
