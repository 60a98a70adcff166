/*
 * Shows the bundled help page in a WebView with JavaScript and DOM storage on, opening at the
 * section named by the launching intent's optional "segment" extra. Any action bar item closes it.
 */
package de.daldazo.mobile.mfa.tutorial;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import de.daldazo.mobile.mfa.R;
import de.daldazo.mobile.mfa.common.BaseRefreshActivity;

public class HelpActivity extends BaseRefreshActivity {

    @Override
    public String getHelpSegment() {
        return "";
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator( R.drawable.abc_ic_clear_mtrl_alpha);


        setContentView(R.layout.help);
        WebView wv = (WebView) findViewById(R.id.web);
        WebSettings settings = wv.getSettings();
        settings.setJavaScriptEnabled( true );
        settings.setDomStorageEnabled( true );

            // The segment is appended verbatim to the asset URL, so it must carry its own '#'. For
            // example, "#inhalt" yields index.html#inhalt, and without the extra the page opens at
            // its top.
            Intent intent = getIntent();
            String segment = "";
            if ( intent.hasExtra("segment") )
                segment = intent.getStringExtra("segment");
            wv.loadUrl("file:///android_asset/help/index.html" + segment );


    }

    /**
     * Every item, including the clear-icon up button set in onCreate, just finishes this activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }
}
