/*
 * Serves the prebuilt fragments in TutorialActivity.pages to the ViewPager, so the pager's page
 * count is that array's length.
 */
package de.daldazo.mobile.mfa.tutorial;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentPagerAdapter;

class PageAdapter extends FragmentPagerAdapter {
    final TutorialActivity tutorialActivity;

    public PageAdapter(TutorialActivity tutorialActivity, FragmentManager fm) {
        super(fm);
        this.tutorialActivity = tutorialActivity;
    }

    @Override public Fragment getItem( int position ) {
        // Position indexes the array directly and stays below getCount().
        return tutorialActivity.pages[position];
    }
    @Override public int getCount() {
        return tutorialActivity.pages.length;
    }
}
