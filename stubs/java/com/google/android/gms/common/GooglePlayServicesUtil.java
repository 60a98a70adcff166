/*
 * Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesUtil, the
 * device side: the stand-ins in stubs/java are the Play services of this app, so they are always
 * present and isGooglePlayServicesAvailable reports ConnectionResult.SUCCESS.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        // Always SUCCESS in this stub, whatever the device; Play services check whether they are
        // installed and current.
        return ConnectionResult.SUCCESS;
    }

    /** Every failure is one the user can mend (install or update), since the services ship with the app. */
    public static boolean isUserRecoverableError(int errorCode) {
        return errorCode != ConnectionResult.SUCCESS;
    }

    /** A plain dialog that names the error; requestCode is kept for an activity result. */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services are not available (error " + errorCode + ")")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
