/*
 * Opens ProfileViewFellowActivity for the given member, passing the person id as the "userId"
 * extra; when the member is null, the click does nothing.
 */
package de.daldazo.mobile.mfa.company;

import android.content.Intent;
import android.view.View;

import de.daldazo.mobile.mfa.model.Person;
import de.daldazo.mobile.mfa.profile.ProfileViewFellowActivity;

class ProfileClickListener implements View.OnClickListener
{
	final CompanyRequestActivity activity;
	final Person member;

	ProfileClickListener(CompanyRequestActivity a, Person p)
	{activity = a;member = p;}

	@Override
	public void onClick(View v)
	{
		if (member != null)
		{
			Intent i = new Intent(activity, ProfileViewFellowActivity.class);
			i.putExtra("userId", member.getPersonId());
			activity.startActivity(i);
		}
	}
}
