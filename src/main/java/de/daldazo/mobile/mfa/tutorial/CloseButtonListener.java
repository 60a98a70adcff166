/*
 * Click handler that leaves the tutorial by asking the owning TutorialActivity to open the trips
 * overview.
 */
package de.daldazo.mobile.mfa.tutorial;

import android.view.View;

class CloseButtonListener implements View.OnClickListener {
    final TutorialActivity tutorialActivity;

    CloseButtonListener(TutorialActivity tutorialActivity) {
        this.tutorialActivity = tutorialActivity;
    }

    @Override
    public void onClick( View view ) { tutorialActivity.openTripsOverview(); }
}
