/*
 * Drawer toggle that links the drawer to the toolbar's navigation button. The open and close
 * callbacks only delegate to the base class, and the activity is kept in a field.
 */
package de.daldazo.mobile.mfa.common;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;

class NavDrawerToggle extends ActionBarDrawerToggle {
    final DrawerActivity activity;

    /**
     * DrawerActivity passes itself as both activity and hostActivity.
     */
    NavDrawerToggle(DrawerActivity activity, Activity hostActivity,
                    DrawerLayout drawer, Toolbar toolbar, int drawerOpenDescRes,
                    int drawerCloseDescRes) {
        // The two resource IDs are the accessibility descriptions for the open and closed states.
        super(hostActivity, drawer, toolbar, drawerOpenDescRes, drawerCloseDescRes);

        this.activity = activity;
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        // The base call keeps the toggle indicator in step with the drawer.
        super.onDrawerOpened(drawerView);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
    }
}
