/*
 * Passes each changed tab's id to CompanyMapActivity.notifyTabSelected so the activity can react
 * to the new tab.
 */
package de.daldazo.mobile.mfa.company;

import android.widget.TabHost;

class MapTabChangeListener implements TabHost.OnTabChangeListener
{
	final CompanyMapActivity activity;

	MapTabChangeListener(CompanyMapActivity a)
	{activity = a;}

	@Override
	public void onTabChanged(String tabId)
	{activity.notifyTabSelected(tabId);}
}
