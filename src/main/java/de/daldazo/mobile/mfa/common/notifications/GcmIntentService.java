package de.daldazo.mobile.mfa.common.notifications;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.List;

import de.daldazo.mobile.mfa.R;
import de.daldazo.mobile.mfa.common.AppReference;
import de.daldazo.mobile.mfa.common.LoginActivity;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * {@code GcmBroadcastReceiver} (a {@code WakefulBroadcastReceiver}) holds a partial wake
 * lock for this service while the service does its work. When the service is finished, it calls
 * {@code completeWakefulIntent()} to release the wake lock.
 */
public class GcmIntentService extends IntentService {
    /**
     * Static, so ids keep rising across handled intents while the process lives, and a new
     * notification never replaces an earlier one. The count starts again at 1 when the process
     * restarts.
     */
    private static int notificationId = 1;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    private void showNotification(String msg) {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Tapping any of these notifications opens LoginActivity. With request code 0 and flags 0,
        // all notifications share one PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, LoginActivity.class), 0);
        // Lollipop and later use the dedicated notification icon. Older releases fall back to the
        // launcher icon.
        int smallIconResource = Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP
                ? R.drawable.ic_notification_generally : R.drawable.ic_launcher;
        if (isAppInForeground()) {
            // the notification is shown the same way while the app is in the foreground
        }

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(smallIconResource)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                .setContentText(msg);

        mBuilder.setContentIntent(pendingIntent);
        Notification n = mBuilder.build();
        // Adds the default sound to whatever defaults the built notification already has.
        n.defaults |= Notification.DEFAULT_SOUND;
        mNotificationManager.notify(notificationId++, n);
    }

    /**
     * Check whether the app is in the foreground by comparing its package with the
     * package of the top running activity.
     *
     * @return true if the app is in the foreground
     */
    public static boolean isAppInForeground() {
        boolean isInForeground = false;

        // With no app context the result stays false.
        Context context = AppReference.getAppContext();
        if (context == null) {
            Log.d("GcmIntentService", "curr activity null");
        } else {
            try {
                String contextPkg = context.getApplicationContext().getPackageName();
                ActivityManager am = (ActivityManager)
                        context.getApplicationContext().getSystemService(ACTIVITY_SERVICE);
                // Only the top task is asked for. Any exception in this block, such as an empty
                // task list, leaves the result false.
                List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
                ComponentName compInfo = tasks.get(0).topActivity;
                String compPkg = compInfo.getPackageName();

                // Debug output on pkg mismatch.
                Log.d("GcmIntentService", "contextPkg/compPkg = "
                        + contextPkg + "/" + compPkg);
                // Package names are compared without regard to case.
                isInForeground = contextPkg.equalsIgnoreCase(compPkg);
            } catch (Exception e) {
            }
        }
        return isInForeground;
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time. The wake lock must be
     * released on every path, so the release sits outside the filtering.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        // An intent without extras shows no notification, but still reaches the wake lock release
        // below.
        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            /*
             * Filter messages based on message type; message types that are not
             * recognized are ignored.
             */
            switch (messageType) {
                case GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR:
                    showNotification("Send error: " + extras.toString());
                    break;
                case GoogleCloudMessaging.MESSAGE_TYPE_DELETED:
                    showNotification("Deleted messages on server: " + extras.toString());
                    break;
                // If it's a regular GCM message, do some work.
                case GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE:
                    // Text under MESSAGE_TEXT is shown as it is. Without it, the whole extras
                    // bundle is shown.
                    if (intent.hasExtra("MESSAGE_TEXT")) {
                        showNotification(intent.getStringExtra("MESSAGE_TEXT"));
                    } else {
                        showNotification("Received: " + extras.toString());
                    }
                    Log.i("GcmIntentService", "Received: " + extras.toString());
                    break;
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }
}
