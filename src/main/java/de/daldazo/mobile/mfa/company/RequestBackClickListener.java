package de.daldazo.mobile.mfa.company;

import android.view.View;

/**
 * The back click calls the activity's submit rather than just closing.
 */
class RequestBackClickListener implements View.OnClickListener
{
	final CompanyRequestActivity activity;

	RequestBackClickListener(CompanyRequestActivity a)
	{activity = a;}

	@Override
	public void onClick(View v)
	{activity.submit();}
}
