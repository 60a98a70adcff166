/*
 * Opens a TimePickerFragment for one MfaTextView on the new-trip screen. The view's current text
 * becomes the fragment's arguments, and a TimeTextHandler bound to the same view receives the
 * chosen time.
 */
package de.daldazo.mobile.mfa.trips;

import android.os.Bundle;
import android.view.View;

import de.daldazo.mobile.mfa.common.MfaTextView;
import de.daldazo.mobile.mfa.common.TimePickerFragment;
import de.daldazo.mobile.mfa.common.TimeTextHandler;

class TimePickerClickListener implements View.OnClickListener {
    final NewTripActivity activity;
    final MfaTextView view;

    TimePickerClickListener(NewTripActivity newTripActivity, MfaTextView mfaTextView) {
        activity = newTripActivity;
        view = mfaTextView;
    }

    public void onClick(View v) {
        TimePickerFragment newFragment = new TimePickerFragment(new TimeTextHandler(view));
        Bundle args = TimePickerFragment.timeToBundle(view.getText());
        newFragment.setArguments(args);
        newFragment.show(activity.getFragmentManager(), "timePicker");
    }
}
