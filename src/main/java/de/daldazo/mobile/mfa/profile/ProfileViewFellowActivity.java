/*
 * Shows a user's profile, fetched by id, in read-only form. It reuses the profile view layout and
 * hides the editing rows, the cars row and the comment elements. onCreate queues a fetch for the
 * "userId" extra, and evaluate stores the result of UserService.fetchProfile in the profile field.
 * deliver then passes that field to showProfile, which binds the email and header and closes the
 * progress dialog.
 */
package de.daldazo.mobile.mfa.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import de.daldazo.mobile.mfa.R;
import de.daldazo.mobile.mfa.model.Person;
import de.daldazo.mobile.mfa.common.BaseRefreshActivity;
import de.daldazo.mobile.mfa.service.ResultCallback;
import de.daldazo.mobile.mfa.service.UserService;

public class ProfileViewFellowActivity extends BaseRefreshActivity implements ResultCallback {

	private Person profile;

	@Override
	public Boolean evaluate(Object parameter) {
		// Cleared first, so a failed or non-Long request delivers null rather than an earlier
		// profile.
		this.profile = null;

        if (parameter instanceof Long) {
            profile = UserService.getInstance().fetchProfile((Long) parameter);
        }


        // True only when a profile was fetched. deliver ignores this status and reads the field
        // directly.
        return profile != null;
	}

    public void showProfile(Person profile) {
        if (profile != null) {
            this.setTextViewText(R.id.profile_mail, profile.getEmail());
            ProfileHeaderView profileHeaderView = (ProfileHeaderView) findViewById(R.id.header_layout);
            profileHeaderView.bindProfile(profile);
        }
        // Dismissed even when the profile is null, which ends the dialog started in onCreate.
        progressDialog.dismiss();
    }

	@Override
	public void deliver(Boolean status, Object parameter) {
		// A failed fetch passes null, which leaves the views as they are and closes the dialog.
		this.showProfile(profile);
		
	}

	@Override
	public String getHelpSegment() {
		return "#profil";
	}
	
	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.showProgressDialog();
		setActionBarTitleRes(R.string.profile);
		setContentView(R.layout.activity_view_profile);

		// disable the edit mode elements
		this.findViewById(R.id.tableRow1).setVisibility(View.GONE);
		this.findViewById(R.id.tableRow2).setVisibility(View.GONE);
		this.findViewById(R.id.tableRow5).setVisibility(View.GONE);
		this.findViewById(R.id.tableRow6).setVisibility(View.GONE);
		this.findViewById(R.id.tableRow7).setVisibility(View.GONE);
		
		this.findViewById(R.id.profile_cars_row).setVisibility(View.GONE);

		this.findViewById(R.id.profileComment1).setVisibility(View.GONE);
		this.findViewById(R.id.profileCommentImage).setVisibility(View.GONE);
		this.findViewById(R.id.profileCommentName).setVisibility(View.GONE);

		// send mail button
		TextView mailTextView = (TextView) findViewById(R.id.profile_mail);
		// MailClickListener receives the email TextView itself, along with the activity.
		mailTextView.setOnClickListener(new MailClickListener(this, mailTextView));

		Intent intent = this.getIntent();
		if (intent.hasExtra("userId")) {
			long userId = intent.getLongExtra("userId", 0);
            // The id is boxed into a Long, the type evaluate checks for before fetching.
            dataStore.execute(this, userId);
		}
	}

}
