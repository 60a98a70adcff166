package de.daldazo.mobile.mfa.service;

import android.content.Context;
import android.widget.Toast;

import de.daldazo.mobile.mfa.common.AppReference;
import de.daldazo.mobile.mfa.model.ErrorMessage;

/**
 * Runnable that shows the message of an error as a toast.
 */
class ErrorToast implements Runnable {
    public ErrorMessage notice;

    @Override
    public void run() {
        // Nothing is shown when the error or its message is null, so an empty notice is dropped
        // without a toast.
        if(notice!=null && notice.getMessage()!=null){
            Context context = AppReference.getAppContext();
            Toast.makeText(context, notice.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
