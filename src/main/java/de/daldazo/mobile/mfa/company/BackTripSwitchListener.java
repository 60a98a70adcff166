/*
 * Switches the return-trip time fields of CompanyFrequencyActivity on and off with the switch. It
 * reads the activity's view fields directly, so startArrivalView and finishDepartureView must be
 * assigned before the first change.
 */
package de.daldazo.mobile.mfa.company;

import android.widget.CompoundButton;

/**
 * Both time fields are editable only while checked. Unchecking also clears their error marks.
 */
class BackTripSwitchListener implements CompoundButton.OnCheckedChangeListener
{
	final CompanyFrequencyActivity activity;

	BackTripSwitchListener(CompanyFrequencyActivity a)
	{activity = a;}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		activity.startArrivalView.setEnabled(isChecked);
		activity.finishDepartureView.setEnabled(isChecked);
		// Disabled fields must not keep showing a validation error.
		if (!isChecked)
		{
			activity.startArrivalView.setError(null);
			activity.finishDepartureView.setError(null);
		}
	}
}
