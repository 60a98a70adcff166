/*
 * Runs one push registration step off the UI thread for each execution. doInBackground performs
 * the action passed to execute and writes its outcome into the shared PushNotificationManager
 * fields regId, lastResponse and currentAction. onPostExecute then reads those fields on the UI
 * thread to advance the manager's state: it chains from GCM to PNS registration, shows a failure
 * dialog, or saves the registration id and app version to preferences. The PNS step posts a JSON
 * body through a newly built Apache HTTP client, which is shut down after its one request.
 */
package de.daldazo.mobile.mfa.common.notifications;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.StrictMode;
import android.util.Log;

import de.daldazo.mobile.mfa.R;
import de.daldazo.mobile.mfa.service.UserService;
import de.daldazo.mobile.mfa.model.Person;
import de.daldazo.mobile.mfa.common.AppReference;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

/**
 * The register code must not be called on the UI thread.
 * This {@link AsyncTask} is used for the various actions.
 * Generally, there should only be one outstanding at any
 * given time.
 */
class RegistrationTask extends AsyncTask<RegistrationAction, Void, Boolean> {
    /**
     * The manager's fields carry each action's inputs and results from the background thread to
     * onPostExecute.
     */
    final PushNotificationManager manager;

    RegistrationTask(PushNotificationManager mgr) {
        manager = mgr;
    }

    /**
     * Returns the response body, an empty string when there is no entity, or null when the request
     * throws or the status is not 2xx.
     */
    private String postJson(String url, StringEntity inputEnt) {
        final HttpPost post = new HttpPost(url);
        post.setEntity(inputEnt);
        return executePost(post);
    }

    /**
     * Lines of the body are joined with no separator, so line breaks in the response are dropped.
     * The status is checked only after the body has been read and logged. An exception leaves
     * output null, the same result as a failed status.
     */
    private String executePost(HttpPost postRequest) {
        String output = null;
        HttpResponse resp = null;
        HttpEntity respEnt = null;

        HttpClient httpclient = createHttpClient();
        StringBuilder builder = new StringBuilder();
        try {
            resp = httpclient.execute(postRequest);
            respEnt = resp.getEntity();
            if (respEnt != null) {
                InputStream inStr = respEnt.getContent();
                InputStreamReader ir = new InputStreamReader(inStr);
                BufferedReader reader = new BufferedReader(ir);
                String line = null;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                reader.close();
                output = builder.toString();
            } else {
                output = "";
            }
            Log.d("PushNotificationManager", "resp = " + output);
            // Integer division keeps only the status class: 204/100 = 2 keeps the body, while
            // 404/100 = 4 turns it into null.
            if (resp.getStatusLine().getStatusCode() / 100 != 2) {
                output = null;
            }
        } catch (ClientProtocolException e) {
            Log.d("PushNotificationManager", "Post ClientProtocolException " + e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            Log.d("PushNotificationManager", "Post IOException " + e.getMessage());
            e.printStackTrace();
        } finally {
            // Each call builds its own client, so shutting down its connection manager here
            // releases that request's connections.
            httpclient.getConnectionManager().shutdown();
        }
        return output;
    }

    /**
     * The client speaks HTTP/1.1 with expect-continue on, and maps http to port 80 and https to
     * port 443.
     */
    private HttpClient createHttpClient() {
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, HTTP.DEFAULT_CONTENT_CHARSET);
        HttpProtocolParams.setUseExpectContinue(params, true);

        SchemeRegistry schemeRegistry = new SchemeRegistry();

        schemeRegistry.register(
                new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.
                register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

        ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);

        return new DefaultHttpClient(cm, params);
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Boolean doInBackground(RegistrationAction... actions) {
        // If execute receives no action or more than one, GCM registration is performed.
        RegistrationAction action = actions.length == 1
                ? actions[0] : RegistrationAction.REGISTER_WITH_GCM;
        // The response is cleared first so that an aborted or failed action leaves null, which
        // onPostExecute treats as a PNS failure.
        manager.lastResponse = null;
        // onPostExecute switches on this field rather than on the task's return value.
        manager.currentAction = action;

        // The thread policy set here applies to the background thread this method runs on.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        System.out.println("*** My thread is now configured to allow connection");

        try {
            if (action == RegistrationAction.REGISTER_WITH_GCM) {
                Log.d("PushNotificationManager", "registering with GCM" + ", sender id="
                        + "YOUR_GCM_SENDER_ID");
                // An id loaded from preferences for the same app version, or kept from an earlier
                // run, is reused, so GCM is asked for an id only when none is held.
                if (manager.regId == null) {
                    manager.regId = manager.gcm.register("YOUR_GCM_SENDER_ID");
                }
                // onPostExecute decides the GCM outcome from regId itself, not from this copy.
                manager.lastResponse = manager.regId;
            } else if (action == RegistrationAction.UNREGISTER_WITH_GCM) {
                // This branch only logs and then returns true.
                Log.d("PushNotificationManager", "unregistering with GCM");
            } else if (action == RegistrationAction.REGISTER_WITH_PNS) {
                String username = "";

                Person person = UserService.getInstance().ensureProfile();
                // With no profile, username stays empty, which triggers the login fallback below.
                if (person != null) {
                    username = person.getExternalUserId();
                }
                // The profile's external user id serves as the user name. The login's user name is
                // used when there is no profile or the id is empty.
                if (username.equals("")) {
                    username = AppReference.getUsername();
                }
                // Returning here leaves lastResponse null, so onPostExecute reports a PNS failure
                // and moves the state back to REGISTERED_WITH_GCM.
                if (username == null || username.isEmpty()) {
                    // no user name means not logged in
                    return false;
                }

                /*
                 * build JSON like this, the regId is part of the url:
                 * {"Device" : {"Username" : "<USER NAME>"}}
                 */
                JSONObject device = new JSONObject();
                // Locale.ROOT makes the upper-casing independent of the device language; for
                // example, "jdoe" becomes "JDOE" everywhere.
                device.put("Username", username.toUpperCase(Locale.ROOT));
                JSONObject regObj = new JSONObject();
                regObj.put("Device", device);
                String payload = regObj.toString();

                StringEntity inputEnt = new StringEntity(payload, HTTP.UTF_8);

                // The URL is the environment's register URL followed by the GCM id. A non-2xx
                // status or an exception gives null, and an empty 2xx reply gives "", which still
                // counts as success.
                manager.lastResponse = postJson(
                        manager.registerUrls[PushNotificationManager.environment] + manager.regId, inputEnt);

                Log.d("PushNotificationManager", "PNS REG: for GCM sender id="
                        + "YOUR_GCM_SENDER_ID");
                Log.d("PushNotificationManager", "PNS REG: url=" + manager.registerUrls[PushNotificationManager.environment]);
                Log.d("PushNotificationManager", "PNS REG: regId=" + manager.regId);
                Log.d("PushNotificationManager", "PNS REG: payload=" + payload);
            }
        } catch (Exception e) {
            // should not get here except in unusual conditions
            Log.d("PushNotificationManager", "register thread crash for action " + action);
            e.printStackTrace();
            // Any exception, including JSON or GCM errors, ends here. It leaves lastResponse null
            // and regId unchanged.
            return false;
        }

        // The boolean is only logged in onPostExecute; the outcome is decided from the manager's
        // fields.
        return true;
    }

    @Override
    protected void onProgressUpdate(Void... progress) {
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // back on the UI thread
        Log.d("PushNotificationManager", "onPostExecute result = " + result);

        // UNREGISTER_WITH_GCM has no case, so it changes neither state nor registering.
        switch (manager.currentAction) {
            case REGISTER_WITH_GCM:
                if (manager.regId != null) {
                    // This starts a new task for the PNS step, and registering stays true across
                    // both steps.
                    manager.registerWithPns();
                } else {
                    // registration failed
                    manager.state = RegistrationState.FAILED_GCM;
                    manager.showMessageResource(R.string.gcm_registration_failed);
                    // Clearing the flag lets a later register() call start again, and the
                    // FAILED_GCM state sends it back to GCM registration.
                    manager.registering = false;
                }
                break;
            case REGISTER_WITH_PNS:
                if (manager.lastResponse == null) {
                    // Falling back to REGISTERED_WITH_GCM means the next register() call retries
                    // only the PNS step and keeps the current GCM id.
                    manager.state = RegistrationState.REGISTERED_WITH_GCM;
                    manager.showMessageResource(R.string.pns_registration_failed);
                } else {
                    manager.state = RegistrationState.REGISTERED_WITH_PNS;
                    SharedPreferences.Editor editor = manager.prefs.edit();
                    // The keys must match the constructor's "reg_id" and "app_version" keys, which
                    // only reuse the saved id when the saved version equals the current one.
                    editor.putString("reg_id", manager.regId);
                    if (manager.savedVersion != manager.versionCode) {
                        // The version is written only when it differs from the one read at
                        // startup, so an unchanged value is not rewritten.
                        editor.putInt("app_version", manager.versionCode);
                    }
                    editor.apply(); // asynchronous
                    Log.d("PushNotificationManager", "PNS REG: POST response OK");
                }
                // Clearing the flag after either PNS outcome allows the next register() call to
                // run.
                manager.registering = false;
                break;
        }
    }
}
