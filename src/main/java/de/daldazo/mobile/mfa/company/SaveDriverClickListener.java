/*
 * Save button handler that moves the user to the driver slot and requests a new route.
 */
package de.daldazo.mobile.mfa.company;

import android.view.View;

class SaveDriverClickListener implements View.OnClickListener
{
	final CompanyMapFragment fragment;

	SaveDriverClickListener(CompanyMapFragment f)
	{fragment = f;}

	@Override
	public void onClick(View v)
    {fragment.reorderItems();}
}
