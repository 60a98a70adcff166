/*
 * Opens a new DatePickerFragment, tagged "datePicker", on the given CompanyFrequencyActivity's
 * fragment manager on each click.
 */
package de.daldazo.mobile.mfa.company;

import android.view.View;

import de.daldazo.mobile.mfa.common.DatePickerFragment;

class DatePickerClickListener implements View.OnClickListener
{
	final CompanyFrequencyActivity activity;

	DatePickerClickListener(CompanyFrequencyActivity a)
	{activity = a;}

	@Override
	public void onClick(View v)
	{new DatePickerFragment().show(activity.getFragmentManager(), "datePicker");}
}
