package de.daldazo.mobile.mfa.common.notifications;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import de.daldazo.mobile.mfa.R;
import de.daldazo.mobile.mfa.common.AppReference;
import de.daldazo.mobile.mfa.service.MfaClient;

/**
 * This class provides high level management of PNS and GCM registration.
 * {@link #register()} registers (or re-registers) with PNS,
 * {@link #markRefreshNeeded()} marks the registration as to be refreshed
 * without actually unregistering from GCM.
 */

public class PushNotificationManager {
    /**
     * Indexed by environment. The GCM registration id is appended to the chosen entry, which is
     * why each ends with a slash. With nine entries the valid indexes are 0 to 8.
     */
    final String[] registerUrls = {
            "https://test-msg1.pns.example/push/b2c/pns/v1/register/android/com.example.mfa/",
            "https://test-msg1.pns.example/push/b2c/pns/v1/register/android/com.example.mfa/",
            "https://test-msg1.pns.example/push/b2c/pns/v1/register/android/com.example.mfa/",
            "https://pre-msg1.pns.example/push/b2c/pns/v1/register/android/com.example.mfa/",
            "https://test-msg1.pns.example/push/b2c/pns/v1/register/android/com.example.mfa/",
            "https://pre-msg1.pns.example/push/b2c/pns/v1/register/android/com.example.mfa/",
            "https://msg1.pns.example/push/b2c/pns/v1/register/android/com.example.mfa/",
            "https://pre-msg1.pns.example/push/b2c/pns/v1/register/android/com.example.mfa/",
            "https://msg1.pns.example/push/b2c/pns/v1/register/android/com.example.mfa/",
    };

    final SharedPreferences prefs;
    final GoogleCloudMessaging gcm;
    String regId;
    int versionCode;

    String lastResponse; // registration id from GCM or response from PNS of the last action
    RegistrationAction currentAction; // most recent corresponding action
    /**
     * Set by register() and cleared only when a chain of tasks ends, so at most one chain runs at
     * a time.
     */
    boolean registering = false; // true while a registration is in progress
    private RegistrationTask registrationTask;
    private boolean refreshRequested = false; // can request regardless of other activity
    RegistrationState state = RegistrationState.NONE;

    private static PushNotificationManager instance;


    private final String appVersionKey = "app_version";

    private final String regIdKey = "reg_id";

    /**
     * Version stored with the last successful PNS registration, or Integer.MIN_VALUE if none.
     * onPostExecute compares it so an unchanged version is not written again.
     */
    final int savedVersion;


    private PushNotificationManager() {
        Context context = AppReference.instance.getBaseContext();
        state = RegistrationState.NONE;
        // The preferences file is named after the context's simple class name.
        prefs = context.getSharedPreferences(context.getClass().getSimpleName(), Context.MODE_PRIVATE);
        gcm = GoogleCloudMessaging.getInstance(context);
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup fails the version is taken as 1. A stored id saved under version 1
            // would then be reused.
            versionCode = 1;
            e.printStackTrace();
        }
        // No real version code is Integer.MIN_VALUE, so with nothing stored regId starts null and
        // GCM is asked for a new id.
        savedVersion = prefs.getInt(appVersionKey, Integer.MIN_VALUE);
        // the saved registration id is only reused for the same app version
        regId = savedVersion == versionCode ? prefs.getString(regIdKey, null) : null;

        // Static and set again on each construction. It must be a valid index into registerUrls
        // before a PNS registration runs.
        environment = MfaClient.serverIndex();
    }

    /**
     * Access this singleton using this static method. There is no PNS/GCM registration
     * at this time, that begins by calling {@link #register()} directly or indirectly.
     *
     * @return the instance of {@link PushNotificationManager}
     */
    public static synchronized PushNotificationManager getInstance() {
        if (instance == null) {
            instance = new PushNotificationManager();
        }
        return instance;
    }

    void showMessageResource(int messageResId) {
        Context context = AppReference.getAppContext();
        String message = context.getString(messageResId);
        showDialog(message);
    }

    private void showDialog(String message) {
        Context context = AppReference.getAppContext();
        Resources res = context.getResources();
        AlertDialog.Builder builder = new AlertDialog.Builder(AppReference.getAppContext());
        builder.setTitle(message)
                .setPositiveButton(res.getString(R.string.buttonOK), new DialogClickListener(this, message));

        // Create the AlertDialog object and show it
        AlertDialog dialog = builder.create();

        dialog.show();
    }

    /**
     * A fresh task each time, because an AsyncTask can execute only once.
     */
    private void registerWithGcm() {
        state = RegistrationState.REGISTERING_WITH_GCM;
        registrationTask = new RegistrationTask(this);
        registrationTask.execute(RegistrationAction.REGISTER_WITH_GCM);
    }

    final void registerWithPns() {
        state = RegistrationState.REGISTERING_WITH_PNS;
        registrationTask = new RegistrationTask(this);
        registrationTask.execute(RegistrationAction.REGISTER_WITH_PNS);
    }

    /**
     * Register for PNS, based on the refresh specification and current
     * registration state. If not registered, registration with GCM is performed
     * first and, if that works, followed by the registration with PNS.
     */
    public void register() {
        // Calls made while a chain runs are ignored. A pending refresh is kept for the next call.
        if (!registering) {
            registering = true;
            // A refresh keeps an existing GCM id and redoes only the PNS step. Any other state
            // restarts from GCM.
            if (refreshRequested) {
                refreshRequested = false;
                switch (state) {
                    case REGISTERED_WITH_PNS:
                    case REGISTERED_WITH_GCM:
                    case FAILED_PNS:
                        state = RegistrationState.REGISTERED_WITH_GCM;
                        break;
                    default:
                        state = RegistrationState.NONE;
                        break;
                }
            }
            switch (state) {
                case NONE:
                    registerWithGcm();
                    break;
                case REGISTERED_WITH_GCM:
                    registerWithPns();
                    break;
                // Nothing to do, so the guard is released at once. Every other branch leaves it
                // set until onPostExecute ends the chain.
                case REGISTERED_WITH_PNS:
                    registering = false;
                    break;
                // Failed and in-progress states restart at GCM.
                default:
                    registerWithGcm();
                    break;
            }
        }
    }

    /**
     * An alternative to direct or indirect registration is to mark that a refresh is
     * required. The actual effect depends on the current registration state.
     */
    public void markRefreshNeeded() {
        // Takes effect only at the next register() call.
        refreshRequested = true;
    }

    // index into registerUrls of the server environment in use
    static int environment = -1;
}
