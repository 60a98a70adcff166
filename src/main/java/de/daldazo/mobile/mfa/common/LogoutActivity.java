/*
 * Screen with no layout of its own that logs out as soon as it is created: it clears the stored
 * session cookie, marks the push manager as needing a refresh, and opens LoginActivity with the
 * logout extra so the login form is prefilled.
 */
package de.daldazo.mobile.mfa.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import de.daldazo.mobile.mfa.common.notifications.PushNotificationManager;

public class LogoutActivity extends AppCompatActivity {
  public static String fromLogoutExtra = "FromLogout";


  private void logout() {
    SessionCookie.getInstance().clearCookie();
    PushNotificationManager.getInstance().markRefreshNeeded();
    Intent intent = new Intent(this, LoginActivity.class);
    intent.putExtra(fromLogoutExtra, true);
    startActivity(intent);
    finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    logout();
  }
}
