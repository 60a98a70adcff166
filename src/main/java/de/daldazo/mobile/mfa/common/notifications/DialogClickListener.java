/*
 * Handles a click on a dialog button by writing the message the listener was built with to the
 * debug log under the PushNotificationManager tag.
 */
package de.daldazo.mobile.mfa.common.notifications;

import android.content.DialogInterface;
import android.util.Log;

class DialogClickListener implements DialogInterface.OnClickListener {
    final PushNotificationManager manager;
    final String message;

    DialogClickListener(PushNotificationManager mgr, String msg) {
        manager = mgr;
        message = msg;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        Log.d("PushNotificationManager", message);
    }
}
