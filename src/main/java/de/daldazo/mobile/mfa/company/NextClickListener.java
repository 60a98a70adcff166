/*
 * detailsShown is cleared before updateButtons runs, so that the redraw sees the collapsed state.
 */
package de.daldazo.mobile.mfa.company;

import android.view.View;

/**
 * Collapses the details and lets updateButtons redraw for that state.
 */
class NextClickListener implements View.OnClickListener
{
	final CompanyRequestActivity activity;

	NextClickListener(CompanyRequestActivity a)
	{activity = a;}

	@Override
	public void onClick(View v)
	{
		activity.detailsShown = false;
		activity.updateButtons();
	}
}
