package de.daldazo.mobile.mfa.company;

import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;

/**
 * Swipe refresh reloads the fragment's request list.
 */
class RequestRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final RequestListFragment fragment;

    RequestRefreshListener(RequestListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        fragment.data.execute(fragment, null);
        Log.d(RequestListFragment.TAG, "refresh");
    }
}
