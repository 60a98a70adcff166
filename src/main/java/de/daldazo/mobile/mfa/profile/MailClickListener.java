/*
 * Click handler that builds a mailto URI from the text view's content at click time and starts it
 * with ACTION_SENDTO from the fellow's profile screen.
 */
package de.daldazo.mobile.mfa.profile;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

/**
 * Opens a mail composer addressed to the shown e-mail.
 */
class MailClickListener implements View.OnClickListener {

	final ProfileViewFellowActivity activity;
	final TextView mailView;

	MailClickListener(ProfileViewFellowActivity activity, TextView mailView) {
		this.activity = activity;
		this.mailView = mailView;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + mailView.getText())));
	}
}
