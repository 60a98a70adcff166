/*
 * Opens the profile editor when the profile table in ProfileViewActivity is tapped, by delegating
 * to openProfileEditor.
 */
package de.daldazo.mobile.mfa.profile;

import android.view.View;

class ProfileTableClickListener implements View.OnClickListener {

    final ProfileViewActivity activity;

    ProfileTableClickListener(ProfileViewActivity activity) {
        this.activity = activity;
    }

    @Override
	public void onClick(View v) {		
		this.activity.openProfileEditor();
	}
}
