/*
 * onCreate lets DrawerActivity build the drawer, sets the title from getTitleRes, then loads the
 * page named after getCurrentSection into a WebView and fills the drawer header. TermsActivity
 * overrides the two hooks to reuse this for another page.
 */
package de.daldazo.mobile.mfa.impressum;

import android.os.Bundle;
import android.webkit.WebView;

import de.daldazo.mobile.mfa.R;
import de.daldazo.mobile.mfa.common.DrawerActivity;

/**
 * Drawer screen with the legal notice (Impressum), shown from the bundled page of its section,
 * assets/info.html.
 */
public class ImpressumActivity extends DrawerActivity {

    @Override
    public String getHelpSegment() {
        // The place passed to openHelp when help is chosen from this screen's drawer.
        return "#navimenu";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActionBarTitleRes(getTitleRes());

        // The page is static text, so the WebView keeps its default settings (no JavaScript).
        setContentView(R.layout.help);
        WebView wv = (WebView) findViewById(R.id.web);
        wv.loadUrl("file:///android_asset/" + getCurrentSection() + ".html");

        // Fills the drawer header like the other drawer screens.
        loadOverview(false);
    }

    int getTitleRes() {
        return R.string.main_menu_impressum;
    }

    @Override
    protected String getCurrentSection() {
        return "info";
    }
}
