/*
 * Cancel button handler that closes the new-car dialog without saving.
 */
package de.daldazo.mobile.mfa.common;

import android.view.View;

class NewCarCancelListener implements View.OnClickListener {
    final NewCarDialog dialog;

    NewCarCancelListener(NewCarDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
