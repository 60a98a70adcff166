/*
 * Click handler that hands photo selection to whatever app answers ACTION_GET_CONTENT for images,
 * starting it from the given ProfileEditActivity so that activity receives the result.
 */
package de.daldazo.mobile.mfa.profile;

import android.content.Intent;
import android.view.View;

/**
 * Opens the image picker for the profile photo. The picked image comes back to the activity under
 * request code 1.
 */
class AddPhotoClickListener implements View.OnClickListener {

	final ProfileEditActivity activity;

	AddPhotoClickListener(ProfileEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		activity.startActivityForResult(intent, 1);
	}
}
