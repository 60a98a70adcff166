/*
 * Runs a swipeable tutorial. onCreate turns each HTML file in the assets' tutorial folder into a
 * PageFragment plus a dot indicator, and hands the fragments to a ViewPager. Page changes come
 * back through PageChangeListener to selectPage. The close button and every non-help menu item
 * lead to the trips overview.
 */
package de.daldazo.mobile.mfa.tutorial;

import android.app.Fragment;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.daldazo.mobile.mfa.R;
import de.daldazo.mobile.mfa.common.BaseRefreshActivity;
import de.daldazo.mobile.mfa.trips.TripsOverviewActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TutorialActivity extends BaseRefreshActivity {
    /**
     * Index of the highlighted dot; selectPage switches it off before storing the new index.
     */
    private int currentPage;
    private Button closeButton;
    private ImageView[] indicators;
    /**
     * Filled by loadTutorialPages and read by PageAdapter; its length decides which page is last.
     */
    Fragment[] pages;
    private Drawable indicatorOff, indicatorOn;


    /**
     * With four pages, selecting index 3 gives 3 + 1 == 4, so the button shows; returning to 2
     * hides it. The old dot goes off before the new one goes on, so reselecting the same index
     * keeps it lit.
     */
    void selectPage( final int newPageNumber ) {
        // the close button is only shown on the last page
        closeButton.setVisibility( newPageNumber + 1 == pages.length ? View.VISIBLE : View.GONE );
        indicators[currentPage].setImageDrawable( indicatorOff );
        indicators[newPageNumber].setImageDrawable( indicatorOn );
        currentPage = newPageNumber;
    }

    private void loadTutorialPages() {
        AssetManager assets = getAssets();
        LinearLayout indicatorLayout = (LinearLayout)findViewById( R.id.swipe_indicator );

        List<String> tutorialPages = new ArrayList<>();
        try {
            // Only names ending in .html, in any letter case, become pages, in the order the
            // listing returns them.
            for(String file: assets.list("tutorial"))
            {
                if( file.toLowerCase().endsWith(".html") ){
                    tutorialPages.add(file);
                }
            }
        } catch (IOException e) {
            // A failed listing is only logged and leaves the list empty.
            Log.e(getClass().getSimpleName(), e.getMessage());
        }

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        if ( !tutorialPages.isEmpty() ) {
            indicators = new ImageView[tutorialPages.size()];
            pages = new Fragment[indicators.length];
            int i = 0;
            for (String pageFile : tutorialPages) {
                String url = "file:///android_asset/tutorial/" + pageFile;
                PageFragment frag = new PageFragment();
                frag.setUrl(url);
                pages[i] = frag;
                ImageView indicator = new ImageView(this);
                indicator.setLayoutParams(lp);
                indicator.setPadding(10, 0, 10, 0);
                // The first dot starts lit to match currentPage being 0.
                indicator.setImageDrawable(i == 0 ? indicatorOn : indicatorOff);
                indicatorLayout.addView(indicator);
                indicators[i] = indicator;
                i++;
            }
        }
    }

    final void openTripsOverview() {
        Intent intent = new Intent(this, TripsOverviewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // finish() takes the tutorial off the back stack behind the overview.
        finish();
    }

    @Override
    public String getHelpSegment() {
        return "#inhalt";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator( R.drawable.abc_ic_clear_mtrl_alpha);

        setContentView(R.layout.tutorial);

        final Resources resources = getResources();
        // Both drawables must exist before loadTutorialPages assigns them to the new dots.
        indicatorOff = resources.getDrawable( R.drawable.pageindicator_off );
        indicatorOn = resources.getDrawable( R.drawable.pageindicator_on );

        loadTutorialPages();

        final ViewPager tutorialFrame = (ViewPager) findViewById( R.id.tutorial_frame );
        // Keeps up to six pages on each side alive, so their WebViews need not reload when swiped
        // back to.
        tutorialFrame.setOffscreenPageLimit(6);
        tutorialFrame.setAdapter( new PageAdapter( this, getFragmentManager() ) );

        tutorialFrame.setOnPageChangeListener( new PageChangeListener( this ) );

        closeButton = (Button)findViewById( R.id.close_button );
        closeButton.setOnClickListener( new CloseButtonListener( this ) );
        currentPage = 0;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The help item opens help at this activity's segment; any other item, including up, goes
        // to the trips overview.
        if ( item.getItemId() == R.id.action_help )
            openHelp( this, getHelpSegment() );
        else
            openTripsOverview();
        return true;
    }

}
