/*
 * Handles OK on the failure dialog that RequestTask shows. After a session timeout it sends the
 * user to LogoutActivity; otherwise it hands the failed result and original argument to the
 * request's deliver method.
 */
package de.daldazo.mobile.mfa.common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

class OnFailureClickListener implements DialogInterface.OnClickListener {
	
	final RequestTask task;
	final Boolean result;
	
	OnFailureClickListener(RequestTask task, Boolean result){
		this.task = task;
		this.result = result;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		Log.d(TaskRunner.TAG,"failed dao request acknowledged by user");
		if(task.sessionTimedOut){
			task.sessionTimedOut = false;
			Context ctx = AppReference.getAppContext() ;
			// The app context is cast to Activity to finish it, so it must be the current Activity
			// when the dialog is confirmed.
			ctx.startActivity(new Intent(AppReference.getAppContext(), LogoutActivity.class));
			((Activity)ctx).finish();
		}else{
			task.request.deliver(result, task.argument);
		}
	}

}
