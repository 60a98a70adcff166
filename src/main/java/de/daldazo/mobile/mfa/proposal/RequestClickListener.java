/*
 * Opens the send-request dialog for the shown proposal, sending from the user's trip search id.
 * ProposalActivity is set as the listener, so a sent request closes it.
 */
package de.daldazo.mobile.mfa.proposal;

import android.view.View;

class RequestClickListener implements View.OnClickListener {
  final ProposalActivity activity;

  RequestClickListener(ProposalActivity a) {
    activity = a;
  }

  @Override
  public void onClick(View v) {
    SendRequestDialog dialog = new SendRequestDialog(activity, activity.proposal, activity.trip.getTripId());
    dialog.setListener(activity);
    dialog.show();
  }
}
