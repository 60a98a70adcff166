/*
 * Keeps the dialog's send button in step with the message field. After each edit, text in the
 * field enables the button in the route colour, and an empty field disables it in grey. The
 * before-change and on-change callbacks do nothing.
 */
package de.daldazo.mobile.mfa.proposal;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import de.daldazo.mobile.mfa.R;
import de.daldazo.mobile.mfa.common.AppReference;

class MessageTextWatcher implements TextWatcher {
  final SendRequestDialog dialog;
  final TextView sendButton;

  MessageTextWatcher(SendRequestDialog d, TextView b) {
    dialog = d;
    sendButton = b;
  }



  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {

  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
  }

  @Override
  public void afterTextChanged(Editable s) {
    // Only emptiness is tested, so a message made only of spaces still enables sending.
    if (s.toString().isEmpty()) {
      sendButton.setEnabled(false);
      sendButton.setTextColor(AppReference.getAppContext().getResources().getColor(R.color.vwag_grey_70));
    }
    else {
      sendButton.setEnabled(true);
      sendButton.setTextColor(AppReference.getAppContext().getResources().getColor(R.color.track_route));
    }
  }
}
