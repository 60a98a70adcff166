package de.daldazo.mobile.mfa.company;

import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;

/**
 * Swipe refresh for CompanyActivity: restarts its dataStore with no argument.
 */
class CompanyRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final CompanyActivity activity;

    CompanyRefreshListener(CompanyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        activity.dataStore.execute(activity, null);
        Log.d(CompanyActivity.TAG, "refresh");
    }
}
