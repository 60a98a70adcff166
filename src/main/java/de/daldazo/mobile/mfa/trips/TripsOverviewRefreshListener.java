/*
 * Handles swipe-to-refresh on the trips overview by rerunning the activity's dataStore with the
 * activity as callback, the same load onResume starts, and logs under the activity's tag.
 */
package de.daldazo.mobile.mfa.trips;

import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;

class TripsOverviewRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final TripsOverviewActivity activity;

    TripsOverviewRefreshListener(TripsOverviewActivity tripsOverviewActivity) {
        activity = tripsOverviewActivity;
    }

    public void onRefresh() {
        activity.dataStore.execute(activity, null);
        Log.d(TripsOverviewActivity.TAG, "refresh");
    }
}
