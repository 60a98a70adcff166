package de.daldazo.mobile.mfa.tutorial;

import android.support.v4.view.ViewPager;

/**
 * Passes the index it receives in onPageSelected(int) to selectPage. The other two callbacks are left empty.
 */
class PageChangeListener implements ViewPager.OnPageChangeListener {
    final TutorialActivity tutorialActivity;

    PageChangeListener(TutorialActivity tutorialActivity) {
        this.tutorialActivity = tutorialActivity;
    }

    @Override
    public void onPageSelected( int i ) { tutorialActivity.selectPage( i ); }

    @Override
    public void onPageScrolled( int position, float offset, int offsetPixels ) {    }

    @Override
    public void onPageScrollStateChanged( int i ) {    }
}
