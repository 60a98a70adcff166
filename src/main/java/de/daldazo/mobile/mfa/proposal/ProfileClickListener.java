/*
 * Opens the fellow-profile screen for the owner of the proposal's trip leg and passes the owner's
 * person id as the long extra "userId". ProposalActivity attaches it only for proposals that are
 * not carpools.
 */
package de.daldazo.mobile.mfa.proposal;

import android.content.Intent;
import android.view.View;

import de.daldazo.mobile.mfa.profile.ProfileViewFellowActivity;

class ProfileClickListener implements View.OnClickListener {
  final ProposalActivity activity;

  ProfileClickListener(ProposalActivity a) {
    activity = a;
  }

  @Override
  public void onClick(View v) {
    Intent i = new Intent(activity, ProfileViewFellowActivity.class);
    i.putExtra("userId", activity.proposal.getTripLeg().getOwner().getPersonId().longValue());
    activity.startActivity(i);
  }
}
