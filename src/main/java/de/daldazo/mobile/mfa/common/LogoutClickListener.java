/*
 * Closes the drawer, opens the logout screen, and finishes the current activity so back does not
 * return to it.
 */
package de.daldazo.mobile.mfa.common;

import android.content.Intent;
import android.view.View;

class LogoutClickListener implements View.OnClickListener {
    final DrawerActivity activity;

    LogoutClickListener(DrawerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.navDrawer.closeDrawer(activity.drawerContent);

        Intent intent = new Intent(activity, LogoutActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }
}
