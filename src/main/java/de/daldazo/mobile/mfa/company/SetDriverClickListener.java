/*
 * Switches the map to save mode, hiding the set-driver button and showing the save layout.
 */
package de.daldazo.mobile.mfa.company;

import android.view.View;

class SetDriverClickListener implements View.OnClickListener
{
	final CompanyMapFragment fragment;

	SetDriverClickListener(CompanyMapFragment f)
	{fragment = f;}

	@Override
	public void onClick(View v)
    {fragment.setDriverButtonVisible(false);}
}
