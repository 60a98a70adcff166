/*
 * Robolectric tests of the login flow against the backend stub, each starting from a fresh stub
 * with no cookie. They cover a VW login and an Audi login, the first-run tutorial, and the
 * stored-session skip that restores brand, server and username. They also cover logout prefilling
 * the form, empty-field and wrong-password handling, an unknown session that times out back
 * through logout, and a time picker surviving activity recreation. Results are checked through
 * started intents, alert dialog titles, field focus, the login button's enabled state and the
 * session cookie singleton.
 */
package de.daldazo.mobile.mfa.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendStub;
import de.daldazo.mobile.mfa.R;
import de.daldazo.mobile.mfa.TestSupport;
import de.daldazo.mobile.mfa.service.MfaClient;
import de.daldazo.mobile.mfa.trips.NewTripActivity;
import de.daldazo.mobile.mfa.trips.TripsOverviewActivity;
import de.daldazo.mobile.mfa.tutorial.TutorialActivity;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() {
        TestSupport.freshBackend();
    }

    /** Waits for the app's alert dialog with this title and taps its OK button. */
    static void confirm(LoginActivity anyActivity, int title) {
        String text = anyActivity.getString(title);
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && text.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // One idle lets the click's handler run before the test goes on.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void vwLoginOpensTripsOverviewAndStoresCookie() {
        Intent next = TestSupport.login("anna");
        assertEquals(TripsOverviewActivity.class.getName(), next.getComponent().getClassName());
        // only the cookie's name=value is kept, not its attributes
        assertTrue(SessionCookie.getInstance().getCookie().matches("JSESSIONID=\\w+"));
    }

    @Test
    public void firstRunOpensTutorialThenStoredSessionSkipsForm() {
        // With skipTutorial false the tutorial flag is reset, so this first login leads to
        // TutorialActivity rather than the overview.
        LoginActivity login = TestSupport.typeLogin("anna", "anna-pass", false, false);
        assertEquals(TutorialActivity.class.getName(), TestSupport.nextStarted(login).getComponent().getClassName());

        // a later start with the stored cookie restores brand, server and username
        AppReference.setUsername(null);
        // Username, brand and server are set to other values first, so the asserts below show that
        // the stored session restored them.
        AppReference.brand = Brand.AUDI;
        MfaClient.setServer(0);
        LoginActivity again = TestSupport.launch(LoginActivity.class, new Intent());
        // A missing username field means the form layout was never shown.
        assertNull(again.findViewById(R.id.login_username));
        assertEquals(TripsOverviewActivity.class.getName(), TestSupport.nextStarted(again).getComponent().getClassName());
        assertEquals("anna", AppReference.getUsername());
        assertEquals(Brand.VW, AppReference.getBrand());
        assertEquals(6, MfaClient.serverIndex());
    }

    @Test
    public void audiLoginThenLogoutPrefillsForm() {
        LoginActivity login = TestSupport.typeLogin("bernd", "bernd-pass", true, true);
        Intent overview = TestSupport.nextStarted(login);
        assertEquals(TripsOverviewActivity.class.getName(), overview.getComponent().getClassName());
        assertTrue(SessionCookie.getInstance().getCookie().matches("JSESSIONID=\\w+"));
        // The Audi login leaves server index 8, where the VW logins leave 6.
        assertEquals(8, MfaClient.serverIndex());

        TripsOverviewActivity trips = TestSupport.launch(TripsOverviewActivity.class, overview);
        // The footer of the trips list starts the logout.
        trips.findViewById(R.id.list_footer).performClick();
        Intent logout = TestSupport.nextStarted(trips);
        assertEquals(LogoutActivity.class.getName(), logout.getComponent().getClassName());
        LogoutActivity out = TestSupport.launch(LogoutActivity.class, logout);
        // By the time setup returns, starting LogoutActivity has already cleared the cookie.
        assertNull(SessionCookie.getInstance().getCookie());

        // The login screen that logout starts keeps the last username and brand in its form.
        LoginActivity form = TestSupport.launch(LoginActivity.class, TestSupport.nextStarted(out));
        assertEquals("bernd", ((EditText) form.findViewById(R.id.login_username)).getText().toString());
        assertTrue(((RadioButton) form.findViewById(R.id.login_audi)).isChecked());
    }

    @Test
    public void emptyFieldTakesFocusAndSendsNothing() {
        LoginActivity login = TestSupport.typeLogin("anna", "", false, true);
        // With a username but an empty password, focus moves to the password field; the second
        // attempt swaps which field is empty.
        assertTrue(login.passwordField.isFocused());
        login.usernameField.setText("");
        login.passwordField.setText("anna-pass");
        login.loginButton.performClick();
        assertTrue(login.usernameField.isFocused());
        // No request went out: the button stays enabled, no dialog or activity appears and no
        // cookie is stored.
        assertTrue(login.findViewById(R.id.login_btn).isEnabled());
        assertNull(ShadowAlertDialog.getLatestDialog());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(SessionCookie.getInstance().getCookie());
    }

    @Test
    public void timePickerIsRestoredWithItsTime() {
        TestSupport.login("anna");
        // Logs in first so the form starts with a session.
        ActivityController<NewTripActivity> form = Robolectric.buildActivity(NewTripActivity.class, new Intent()).setup();
        form.get().findViewById(R.id.new_trip_start_departure).performClick();
        // executePendingTransactions adds the picker fragment before recreate, which rebuilds the
        // activity and must bring the dialog back under the tag timePicker.
        form.get().getFragmentManager().executePendingTransactions();
        form.recreate();
        DialogFragment picker = (DialogFragment) form.get().getFragmentManager().findFragmentByTag("timePicker");
        assertTrue(picker.getDialog().isShowing());
        ((AlertDialog) picker.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void wrongPasswordShowsFailureDialog() {
        LoginActivity login = TestSupport.typeLogin("anna", "wrong", false, true);
        // The button is disabled while the login request is pending.
        assertFalse(login.findViewById(R.id.login_btn).isEnabled());
        // Focus is moved away on purpose, so the check after the dialog proves the failure puts it
        // back on the username field.
        login.passwordField.requestFocus();
        confirm(login, R.string.login_fail);
        assertTrue(login.findViewById(R.id.login_btn).isEnabled());
        assertTrue(login.findViewById(R.id.login_username).isFocused());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(SessionCookie.getInstance().getCookie());
    }

    @Test
    public void sessionUnknownToServerTimesOutBackToLogin() {
        // The overview intent is not used; the login matters only for the stored cookie.
        Intent overview = TestSupport.login("anna");
        // the server restarts and forgets the session; the app keeps its cookie
        BackendStub.start().stop();
        BackendStub.start();
        // With the cookie kept, the login screen skips its form and starts the overview, whose
        // server call meets the unknown session and shows session_timed_out.
        LoginActivity again = TestSupport.launch(LoginActivity.class, new Intent());
        TripsOverviewActivity trips = TestSupport.launch(TripsOverviewActivity.class, TestSupport.nextStarted(again));
        // again only resolves the title string. After the dialog is confirmed, the overview starts
        // LogoutActivity, and that in turn starts the login screen.
        confirm(again, R.string.session_timed_out);
        Intent logout = TestSupport.nextStarted(trips);
        assertEquals(LogoutActivity.class.getName(), logout.getComponent().getClassName());
        LogoutActivity out = TestSupport.launch(LogoutActivity.class, logout);
        assertEquals(LoginActivity.class.getName(), TestSupport.nextStarted(out).getComponent().getClassName());
    }
}
