/*
 * Tab host listener that passes each new tab id straight to the onTabChanged method of its
 * TripDetailActivity.
 */
package de.daldazo.mobile.mfa.trips;

import android.widget.TabHost;

class TabChangeListener implements TabHost.OnTabChangeListener {
    final TripDetailActivity activity;

    TabChangeListener(TripDetailActivity tripDetailActivity) {
        this.activity = tripDetailActivity;
    }

    @Override
    public void onTabChanged(String tabId) {
        activity.onTabChanged(tabId);
    }
}
