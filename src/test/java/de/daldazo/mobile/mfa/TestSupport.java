/*
 * Static helpers shared by the Robolectric job tests, built around waitFor, which drives the main
 * looper until a condition holds. The usual order is freshBackend in setup, then login or
 * typeLogin, then nextStarted or confirmFailure to wait for the app's answer, and launch to build
 * the activity of a returned intent. Several helpers reset state that the app keeps across tests
 * in one JVM: the session cookie singleton and the tutorial preference.
 */
package de.daldazo.mobile.mfa;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendStub;
import de.daldazo.mobile.mfa.common.LoginActivity;
import de.daldazo.mobile.mfa.common.SessionCookie;

/**
 * Steps that the job tests share: a fresh backend stand-in, waiting for the app's background
 * tasks, and the login through the login screen.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Starts the backend stand-in afresh, seeded from stubs/users only, and drops the session that
     * an earlier test in this JVM left in the app's singletons.
     */
    public static BackendStub freshBackend() {
        // Cleared first, since a stored cookie makes the login screen skip its form.
        SessionCookie.getInstance().clearCookie();
        // The stub that start returns is stopped and start is called again, so the caller gets one
        // started after a stop.
        BackendStub.start().stop();
        return BackendStub.start();
    }

    /**
     * Runs the main looper until the condition holds; the app's AsyncTasks run on their own threads.
     */
    public static void waitFor(BooleanSupplier condition) {
        // Wall-clock deadline of 20 seconds; passing it fails the test with an AssertionError.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Idling runs callbacks posted to the main thread, such as task results; the 10 ms
            // sleep gives the background threads time to work.
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more idle after success, so work posted by the step that met the condition also
        // runs.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Waits for the failure dialog of a server call, confirms it and lets its click run.
     */
    public static void confirmFailure(Activity any) {
        String title = any.getString(R.string.serverIOFail);
        // The dialog must be the latest one, showing, and titled with serverIOFail; String.valueOf
        // keeps a null title from throwing inside the condition.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The always-true condition just idles the main looper once, so the click's handler runs.
        waitFor(() -> true);
    }

    /**
     * Waits until the activity starts another one and returns that intent.
     */
    public static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the lambda keeps it in the
        // array rather than polling again.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Types the user and password into a new login screen, picks the brand and taps the login
     * button. With skipTutorial the first-run tutorial counts as seen.
     */
    public static LoginActivity typeLogin(String user, String password, boolean audi, boolean skipTutorial) {
        Context app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the flag is in place before LoginActivity reads it
        // during setup.
        app.getSharedPreferences(LoginActivity.class.getSimpleName(), Context.MODE_PRIVATE).edit()
                .putInt("TUTORIAL_LAUNCHED", skipTutorial ? 1 : 0).commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_username)).setText(user);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        ((RadioButton) login.findViewById(audi ? R.id.login_audi : R.id.login_volkswagen)).setChecked(true);
        // Returns right after the click; the answer arrives later and is awaited with nextStarted
        // or a dialog helper.
        login.findViewById(R.id.login_btn).performClick();
        return login;
    }

    /**
     * Logs in as a seeded user (VW) and returns the intent of the trips overview that opens. A
     * session kept from before is dropped first, as the login screen skips its form while it lasts.
     */
    public static Intent login(String user) {
        SessionCookie.getInstance().clearCookie();
        // Seeded passwords follow user + "-pass"; for example, "anna" logs in with "anna-pass".
        Intent next = nextStarted(typeLogin(user, user + "-pass", false, true));
        assertNotNull(next.getComponent());
        return next;
    }

    /**
     * Builds the activity of the intent, through its whole start.
     */
    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

}
