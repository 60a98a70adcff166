/*
 * Start screen that shows the overview through the drawer base activity, titled with the overview
 * string and without a current section.
 */
package de.daldazo.mobile.mfa.overview;

import android.os.Bundle;

import de.daldazo.mobile.mfa.R;
import de.daldazo.mobile.mfa.common.DrawerActivity;

public class OverviewMainActivity extends DrawerActivity {

    @Override
	public String getHelpSegment() {
		// Help anchor returned for this screen.
		return "#navimenu";
	}

	/**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActionBarTitleRes(R.string.main_menu_overview);

        // Loads with false. ProfileViewActivity passes true when it reloads after returning from
        // the editor.
        loadOverview(false);
    }

    @Override
    protected String getCurrentSection() {
        return "";
    }

}
