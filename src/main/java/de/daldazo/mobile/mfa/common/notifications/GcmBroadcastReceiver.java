/*
 * Forwards each received push intent to GcmIntentService in this app's package through
 * startWakefulService, which keeps the device awake while the service works. The receiver then
 * reports RESULT_OK as its broadcast result code.
 */
package de.daldazo.mobile.mfa.common.notifications;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives the GCM intents and hands them to {@code GcmIntentService}, holding a partial wake lock
 * until the service calls {@code completeWakefulIntent()}.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent goes on to GcmIntentService unchanged, apart from its component.
        ComponentName comp = new ComponentName(context.getPackageName(),
                GcmIntentService.class.getName());
        startWakefulService(context, intent.setComponent(comp));
        setResultCode(Activity.RESULT_OK);
    }
}
