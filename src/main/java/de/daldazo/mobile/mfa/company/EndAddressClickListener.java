/*
 * Opens MapAddressPicker with action END_ADDRESS, passing whichever of the activity's start and
 * end addresses are set as extras, and expects the result back in the activity under request code
 * 2.
 */
package de.daldazo.mobile.mfa.company;

import android.content.Intent;
import android.view.View;

import de.daldazo.mobile.mfa.trips.MapAddressPicker;

class EndAddressClickListener implements View.OnClickListener
{
	final CompanyFrequencyActivity activity;

	EndAddressClickListener(CompanyFrequencyActivity a)
	{activity = a;}

	@Override
	public void onClick(View v)
	{
		Intent i = new Intent(activity, MapAddressPicker.class);
		i.setAction("END_ADDRESS");
		if (activity.startAddress != null)
			i.putExtra("START_CONTENT", activity.startAddress);
		if (activity.finishAddress != null)
			i.putExtra("END_CONTENT", activity.finishAddress);
		activity.startActivityForResult(i, 2);
	}
}
