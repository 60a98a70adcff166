/*
 * Login screen that either moves straight on when a session cookie is stored, or shows a form
 * whose button starts a login. evaluate and deliver form the ResultCallback pair: evaluate sends
 * the username and password fields, which must be filled before it runs, loads the profile, keeps
 * the ApiResponse in daoResult and returns whether it succeeded. deliver receives that boolean,
 * re-enables the button and hides the progress dialog, then shows an error or moves on.
 * openNextScreen opens the tutorial once, tracked in shared preferences, and the trips overview on
 * later runs.
 */
package de.daldazo.mobile.mfa.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import de.daldazo.mobile.mfa.R;
import de.daldazo.mobile.mfa.model.Person;
import de.daldazo.mobile.mfa.service.ApiResponse;
import de.daldazo.mobile.mfa.service.ResultCallback;
import de.daldazo.mobile.mfa.service.UserService;
import de.daldazo.mobile.mfa.trips.TripsOverviewActivity;
import de.daldazo.mobile.mfa.tutorial.TutorialActivity;

public class LoginActivity extends Activity implements ResultCallback {

    private static final String TAG = LoginActivity.class.getSimpleName();
    /**
     * Shared between evaluate and deliver: deliver reads statusCode from it to choose the message.
     */
    private ApiResponse daoResult;
    private ProgressDialog progressDialog;
    EditText usernameField;
    EditText passwordField;
    RadioButton volkswagenRadio;
    RadioButton audiRadio;
    String username;
    String password;
    View loginButton;
    TaskRunner taskRunner;

    @Override
    public Boolean evaluate(Object clientData) {
        Log.d(TAG, "daoCallback");
        try {
            daoResult = UserService.getInstance().sendRequest(username, password);
            if (daoResult.isSuccess()) {
                // Set before loadProfile runs, so the task title shows the profile-read message
                // during that step.
                taskRunner.setTitle(getString(R.string.dao_read_profile_failed));
                Person ownAccount = UserService.getInstance().loadProfile();
                if (ownAccount == null) {
                    // Marks the response with status 495 when no profile could be loaded; the
                    // value returned below is read from daoResult after this change.
                    daoResult.statusCode = 495;
                } else {
                    // Called only for its effect; the return value is discarded.
                    ownAccount.getPhoto();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Can't start LoginActivity", e);
            e.printStackTrace();

            // Any exception replaces daoResult with a fresh response carrying 495, so deliver has
            // a response to read whenever evaluate has returned.
            daoResult = new ApiResponse();
            daoResult.statusCode = 495;
        }
        return  daoResult.isSuccess();
    }

    @Override
    public void deliver(Boolean daoSuccess, Object clientData) {
        Log.d(TAG, "guiCallback");

        // Runs on every result, success or failure, so the user can try again.
        loginButton.setEnabled(true);
        hideProgress();

        try {
            if (!daoSuccess) {
                // Only 494 gets its own message; other failures, including 495, just move focus
                // back to the username field.
                if (daoResult.statusCode == 494)
                    AppReference.showToast(getString(R.string.dao_non_supported_android_version));
                usernameField.requestFocus();
            } else {
                openNextScreen();
            }
        } catch (Exception e) {
            Log.e(TAG, "Can't start LoginActivity", e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppReference.setAppContext(this);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // A stored cookie skips the form. taskRunner, the fields and loginButton then stay null,
        // which is why onResume checks loginButton.
        if (SessionCookie.getInstance().getCookie() != null) {
            // already logged in previously
            AppReference.loggedIn = true;
            UserService.getInstance().restoreSession();
            openNextScreen();
        } else {
            super.setContentView(R.layout.activity_login);
            taskRunner = new TaskRunner();

            usernameField = (EditText) findViewById(R.id.login_username);
            passwordField = (EditText) findViewById(R.id.login_password);
            volkswagenRadio = (RadioButton) findViewById(R.id.login_volkswagen);
            audiRadio = (RadioButton) findViewById(R.id.login_audi);

            // After a logout, the brand radio and the username field are preset.
            if (getIntent().hasExtra(LogoutActivity.fromLogoutExtra)) {
                // Only audiRadio is set here; when the stored brand is VW it is unchecked, and
                // volkswagenRadio keeps the state the layout gives it.
                audiRadio.setChecked(AppReference.getBrand() == Brand.AUDI);

                usernameField.setText(AppReference.getUsername());
            }

            loginButton = findViewById(R.id.login_btn);
            loginButton.setOnClickListener(new LoginClickListener(this));
        }
    }

    private void openNextScreen() {
        Intent intent;
        SharedPreferences settings = getSharedPreferences(getClass().getSimpleName(), Context.MODE_PRIVATE);
        // The preferences file is named after this class. The default 0 means first run: the flag
        // is written as 1 before the tutorial starts, so later logins go to the trips overview.
        if (settings.getInt("TUTORIAL_LAUNCHED", 0) == 0) {
            // store this value
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("TUTORIAL_LAUNCHED", 1);
            editor.apply();

            intent = new Intent(LoginActivity.this, TutorialActivity.class);
        } else {
            intent = new Intent(LoginActivity.this, TripsOverviewActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        startActivity(intent);
        // finish removes the login screen from the back stack, and the zero transition makes the
        // switch instant.
        finish();
        overridePendingTransition(0, 0);
    }

    final void showProgress() {
        // Indeterminate and not cancelable; LoginCancelListener is passed as the dialog's cancel
        // listener.
        progressDialog = ProgressDialog.show(this, null,  getResources().getString(R.string.loading), true, false, new LoginCancelListener(this));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    private void hideProgress() {
        // Null before the first showProgress and on the stored-cookie path.
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Null when onCreate took the stored-cookie path.
        if (loginButton != null)
            loginButton.setEnabled(true);
        hideProgress();
    }

    final boolean checkPlayServices() {
        final int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // A recoverable error shows the Play Services dialog with request code 9000; any other
        // error finishes this activity. Both cases return false.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, 9000).show();
            } else {
                Log.i(TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }
}
