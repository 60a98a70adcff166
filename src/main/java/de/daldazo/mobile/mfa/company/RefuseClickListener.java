/*
 * Declines a carpool request. prepareDecline prepares the activity's carpool, and the dataStore
 * then executes with that carpool and the activity.
 */
package de.daldazo.mobile.mfa.company;

import android.view.View;

class RefuseClickListener implements View.OnClickListener
{
	final CompanyRequestActivity activity;

	RefuseClickListener(CompanyRequestActivity a)
	{activity = a;}

	@Override
	public void onClick(View v)
	{
		// prepareDecline must run first, because it sets the activity.carpool given to execute.
		activity.prepareDecline();
		activity.dataStore.execute(activity, activity.carpool);
	}
}
