package de.daldazo.mobile.mfa.company;

import android.view.View;

class RequestSendClickListener implements View.OnClickListener
{
	final CompanyRequestActivity activity;

	RequestSendClickListener(CompanyRequestActivity a)
	{activity = a;}

	@Override
	public void onClick(View v)
	{
		// prepareRequest must run first, because save stores activity.carpool.
		activity.prepareRequest();
		activity.dataStore.execute(activity, activity.carpool);
	}
}
