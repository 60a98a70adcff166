/*
 * Opens an empty NewCarDialog for adding a car when the add button in ProfileEditActivity is
 * tapped, passing the activity for both arguments.
 */
package de.daldazo.mobile.mfa.profile;

import android.view.View;

import de.daldazo.mobile.mfa.common.NewCarDialog;

class AddCarClickListener implements View.OnClickListener {

	final ProfileEditActivity activity;

	AddCarClickListener(ProfileEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		new NewCarDialog(activity, activity).show();
	}
}
