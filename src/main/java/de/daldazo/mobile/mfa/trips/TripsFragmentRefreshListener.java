package de.daldazo.mobile.mfa.trips;

import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;

class TripsFragmentRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final TripListFragment fragment;

    TripsFragmentRefreshListener(TripListFragment tripListFragment) {
        fragment = tripListFragment;
    }

    /**
     * Swipe-to-refresh reruns the fragment's own ResultCallback through its data task runner.
     */
    public void onRefresh() {
        fragment.data.execute(fragment, null);
        Log.d(TripListFragment.TAG, "refresh");
    }
}
