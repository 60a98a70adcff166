/*
 * Closes the send-request dialog without sending anything when its cancel button is tapped.
 */
package de.daldazo.mobile.mfa.proposal;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
  final SendRequestDialog dialog;

  CancelClickListener(SendRequestDialog d) {
    dialog = d;
  }

  @Override
  public void onClick(View v) {
    dialog.dismiss();
  }
}
