/*
 * Handles the login button. When Play services are available it reads the credentials into the
 * activity, rejects empty ones and picks the brand from the radio group, falling back to VW when
 * neither is checked. It then shows progress and starts the login through the activity's task
 * runner, with the activity itself as the request. Without Play services it only shows a toast.
 */
package de.daldazo.mobile.mfa.common;

import android.view.View;
import android.widget.Toast;

import de.daldazo.mobile.mfa.R;

class LoginClickListener implements View.OnClickListener {

    final LoginActivity activity;

    LoginClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        // Retrieve and validate input data
        if (activity.checkPlayServices()) {
            activity.username = activity.usernameField.getText().toString();
            activity.password = activity.passwordField.getText().toString();
            // An empty username or password only moves focus to that field; no request starts and
            // no message is shown.
            if (activity.username == null || activity.username.isEmpty()) {
                activity.usernameField.requestFocus();
                return;
            }
            if (activity.password == null || activity.password.isEmpty()) {
                activity.passwordField.requestFocus();
                return;
            }
            // Disabled before the request starts so a second tap cannot launch another login.
            activity.loginButton.setEnabled(false);
            // Set the brand depending of the brand selected on the radio group
            AppReference.brand = activity.volkswagenRadio.isChecked() ? Brand.VW :
                    activity.audiRadio.isChecked() ? Brand.AUDI : Brand.VW;
            // Display the progress bar
            activity.showProgress();
            // Perform login
            activity.taskRunner.executeWithTitle(activity,null,activity.getString(R.string.login_fail));
        } else
            Toast.makeText(activity, activity.getResources().getString(R.string.missing_google_play_services), Toast.LENGTH_LONG).show();
    }
}
