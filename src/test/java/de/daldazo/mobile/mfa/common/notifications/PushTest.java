/*
 * Checks push registration and message delivery against the stubbed backend. Opening the trips
 * overview while logged in starts a registration chain on the PushNotificationManager singleton,
 * and the tests read its state, regId and prefs directly. A simulated GCM broadcast must end in a
 * shown notification. The singleton outlives each test, so every test first resets its flags. Each
 * registration test waits for registering to turn false again before it asserts.
 */
package de.daldazo.mobile.mfa.common.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

import backend.BackendStub;
import de.daldazo.mobile.mfa.R;
import de.daldazo.mobile.mfa.TestSupport;
import de.daldazo.mobile.mfa.common.LoginActivity;
import de.daldazo.mobile.mfa.common.LogoutActivity;
import de.daldazo.mobile.mfa.trips.TripsOverviewActivity;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private BackendStub backend;
    private PushNotificationManager manager;

    @Before
    public void setUp() {
        backend = TestSupport.freshBackend();
        // as in a new process: no chain running (an earlier test may have cut one off), no state
        manager = PushNotificationManager.getInstance();
        manager.registering = false;
        manager.state = RegistrationState.NONE;
    }

    /**
     * Logs in as the given user and opens the overview with the intent the login returns. It then
     * blocks until the registration chain has ended, whether that chain succeeded or failed.
     */
    private void resumeOverview(String user) {
        TestSupport.launch(TripsOverviewActivity.class, TestSupport.login(user));
        TestSupport.waitFor(() -> !manager.registering);
    }

    @Test
    public void overviewResumeRegistersAndLogoutRefreshes() {
        resumeOverview("anna");
        assertEquals(RegistrationState.REGISTERED_WITH_PNS, manager.state);
        // The backend maps the registration id to the user name in upper case, and this is its
        // only mapping.
        assertEquals(Collections.singletonMap(manager.regId, "ANNA"), backend.getPushRegistrations());
        // The same id is also kept in shared preferences under reg_id.
        assertEquals(manager.regId, manager.prefs.getString("reg_id", null));

        // After logout and a new login the backend again holds a single mapping, now to the second
        // user, so the first user's entry does not stay behind.
        TestSupport.launch(LogoutActivity.class, new Intent());
        resumeOverview("bernd");
        assertEquals(Collections.singletonMap(manager.regId, "BERND"), backend.getPushRegistrations());
    }

    @Test
    public void failedPostShowsPnsRegistrationFailed() {
        Intent overview = TestSupport.login("anna");
        // The login needs the backend, so the backend is stopped only afterwards; the overview's
        // post to the push server then fails.
        backend.stop();
        TestSupport.launch(TripsOverviewActivity.class, overview);
        TestSupport.waitFor(() -> !manager.registering);
        // The GCM step still succeeded, so the state stops at REGISTERED_WITH_GCM instead of
        // reaching REGISTERED_WITH_PNS.
        assertEquals(RegistrationState.REGISTERED_WITH_GCM, manager.state);
        String failed = RuntimeEnvironment.getApplication().getString(R.string.pns_registration_failed);
        // The failure dialog is found by its title, the pns_registration_failed string, among all
        // dialogs shown so far, and it is waited for rather than checked once.
        TestSupport.waitFor(() -> ShadowDialog.getShownDialogs().stream()
                .anyMatch(d -> failed.equals(String.valueOf(shadowOf(d).getTitle()))));
    }

    @Test
    public void refusedPostShowsPnsRegistrationFailed() {
        // an id that the push server refuses: it answers 400 with a body
        manager.regId = "";
        resumeOverview("anna");
        // setUp resets registering and state but not regId, so the empty id is cleared here before
        // it can reach a later test.
        manager.regId = null;
        // A refused post ends like a stopped server: the state stays at REGISTERED_WITH_GCM and
        // the same failure dialog is shown.
        assertEquals(RegistrationState.REGISTERED_WITH_GCM, manager.state);
        String failed = RuntimeEnvironment.getApplication().getString(R.string.pns_registration_failed);
        assertTrue(ShadowDialog.getShownDialogs().stream()
                .anyMatch(d -> failed.equals(String.valueOf(shadowOf(d).getTitle()))));
    }

    /** GCM's part: the broadcast to the app; then the service that the receiver started runs. */
    private Notification deliver(Intent message) {
        Application app = RuntimeEnvironment.getApplication();
        // The package name is added as the category, as GCM broadcasts carry it, so the app's
        // receiver gets the message; idling the main looper delivers the broadcast.
        app.sendBroadcast(message.addCategory(app.getPackageName()));
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedService();
        // The receiver must have started GcmIntentService, whose onHandleIntent is then called
        // directly with the same started intent.
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(GcmIntentService.class, started).create().get().onHandleIntent(started);
        // Once the message has been handled, the latest wake lock must no longer be held.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        // Returns the newest notification, so a second delivery in the same test is read instead
        // of the first.
        return shown.get(shown.size() - 1);
    }

    @Test
    public void incomingMessageShowsNotificationThatOpensLogin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message_type", "gcm");
        Notification note = deliver(new Intent(gcm).putExtra("MESSAGE_TEXT", "Neue Mitfahranfrage"));
        assertEquals(app.getString(R.string.app_name), note.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Neue Mitfahranfrage", note.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Firing the notification's content intent and idling the looper must start LoginActivity.
        note.contentIntent.send();
        ShadowLooper.idleMainLooper();
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // A message without MESSAGE_TEXT falls back to a text that starts with Received: followed
        // by the extras bundle.
        note = deliver(new Intent(gcm).putExtra("other", "x"));
        assertTrue(note.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("Received: Bundle["));
    }
}
