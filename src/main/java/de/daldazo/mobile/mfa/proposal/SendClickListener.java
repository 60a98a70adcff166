package de.daldazo.mobile.mfa.proposal;

import android.view.View;
import android.widget.EditText;

import de.daldazo.mobile.mfa.R;

class SendClickListener implements View.OnClickListener {
  final SendRequestDialog dialog;

  SendClickListener(SendRequestDialog d) {
    dialog = d;
  }

  @Override
  public void onClick(View v) {
    EditText messageText = (EditText) dialog.findViewById(R.id.message_text);

    // Empty text is ignored and the dialog stays open. Otherwise the text goes to the dialog's
    // task runner, then the dialog closes.
    if(    !messageText.getText().toString().isEmpty()) {
      dialog.taskRunner.execute(dialog, messageText.getText().toString());
      dialog.dismiss();
    }
  }
}
