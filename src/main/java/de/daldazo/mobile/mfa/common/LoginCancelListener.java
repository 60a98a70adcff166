/*
 * Re-enables the login button when the dialog is cancelled, so the user can try again.
 */
package de.daldazo.mobile.mfa.common;

import android.content.DialogInterface;

class LoginCancelListener implements DialogInterface.OnCancelListener {
    final LoginActivity loginActivity;

    LoginCancelListener(LoginActivity activity) {
        loginActivity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        loginActivity.loginButton.setEnabled(true);
    }
}
