/*
 * Opens a TimePickerFragment on the activity's fragment manager under the tag "timePicker". The
 * picker is seeded, through timeToBundle, from the text view's current text and gets a
 * TimeTextHandler built for that same view.
 */
package de.daldazo.mobile.mfa.company;

import android.view.View;

import de.daldazo.mobile.mfa.common.MfaTextView;
import de.daldazo.mobile.mfa.common.TimePickerFragment;
import de.daldazo.mobile.mfa.common.TimeTextHandler;

class TimePickerClickListener implements View.OnClickListener
{
	final CompanyFrequencyActivity activity;
	final MfaTextView view;

	TimePickerClickListener(CompanyFrequencyActivity a, MfaTextView v)
	{activity = a;view = v;}

	@Override
	public void onClick(View arg0)
	{
		TimePickerFragment picker = new TimePickerFragment(new TimeTextHandler(view));
		picker.setArguments(TimePickerFragment.timeToBundle(view.getText()));
		picker.show(activity.getFragmentManager(), "timePicker");
	}
}
