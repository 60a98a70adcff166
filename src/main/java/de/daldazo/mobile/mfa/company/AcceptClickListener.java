/*
 * Holds the activity it was created with and forwards every click to its submit.
 */
package de.daldazo.mobile.mfa.company;

import android.view.View;

/**
 * The accept button calls the activity's submit.
 */
class AcceptClickListener implements View.OnClickListener
{
	final CompanyRequestActivity activity;

	AcceptClickListener(CompanyRequestActivity a)
	{activity = a;}

	@Override
	public void onClick(View v)
	{activity.submit();}
}
