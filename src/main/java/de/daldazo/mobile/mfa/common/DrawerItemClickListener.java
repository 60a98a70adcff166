/*
 * Closes the navigation drawer on a list click, then hands the clicked entry to the activity.
 */
package de.daldazo.mobile.mfa.common;

import android.view.View;
import android.widget.AdapterView;

import de.daldazo.mobile.mfa.overview.DrawerItem;

import java.util.ArrayList;

class DrawerItemClickListener implements AdapterView.OnItemClickListener {
    final ArrayList items;
    final DrawerActivity activity;

    DrawerItemClickListener(DrawerActivity activity, ArrayList items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int pos,
                            long id) {
        activity.navDrawer.closeDrawer(activity.drawerContent);

        // pos indexes the raw list directly, so items must hold only DrawerItem objects in the
        // same order as the adapter rows.
        activity.onMenuItemSelected((DrawerItem) items.get(pos));
    }
}
