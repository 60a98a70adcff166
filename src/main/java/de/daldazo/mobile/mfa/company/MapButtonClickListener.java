/*
 * Forwards every click to CompanyMapActivity.openEdit; nothing else happens here.
 */
package de.daldazo.mobile.mfa.company;

import android.view.View;

class MapButtonClickListener implements View.OnClickListener
{
	final CompanyMapActivity activity;

	MapButtonClickListener(CompanyMapActivity a)
	{activity = a;}

	@Override
	public void onClick(View v)
	{activity.openEdit();}
}
