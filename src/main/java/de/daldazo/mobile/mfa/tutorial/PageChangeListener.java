package de.daldazo.mobile.mfa.tutorial;

import android.support.v4.view.cs;

/**
 * Passes the index it receives in a(int) to selectPage. The other two callbacks are left empty.
 */
class PageChangeListener implements cs {
    final TutorialActivity tutorialActivity;

    PageChangeListener(TutorialActivity tutorialActivity) {
        this.tutorialActivity = tutorialActivity;
    }

    @Override
    public void a( int i ) { tutorialActivity.selectPage( i ); }

    @Override
    public void a( int position, float offset, int offsetPixels ) {    }

    @Override
    public void b( int i ) {    }
}
