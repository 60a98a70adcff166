/*
 * Any app that can supply an image may answer the intent. The activity must check request code 1
 * in its result handling to recognise the photo.
 */
package de.daldazo.mobile.mfa.company;

import android.content.Intent;
import android.view.View;

/**
 * Opens the image picker for the carpool photo. The picked image comes back to the activity under
 * request code 1.
 */
class PhotoClickListener implements View.OnClickListener
{
	final CompanyFrequencyActivity activity;

	PhotoClickListener(CompanyFrequencyActivity a)
	{activity = a;}

	@Override
	public void onClick(View v)
	{
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.setType("image/*");
		activity.startActivityForResult(i, 1);
	}
}
