/*
 * Runs one ResultCallback request off the main thread and reports back on it. doInBackground calls
 * evaluate with the stored argument. onPostExecute either delivers a success straight away or
 * shows a blocking failure dialog whose OK button does the delivery or the logout. In both cases
 * it clears the owner's task reference and stops the refresh spinner on the current screen.
 */
package de.daldazo.mobile.mfa.common;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.os.AsyncTask;

import de.daldazo.mobile.mfa.R;
import de.daldazo.mobile.mfa.service.MfaClient;
import de.daldazo.mobile.mfa.service.ResultCallback;
import de.daldazo.mobile.mfa.service.SessionTimeoutException;

class RequestTask extends AsyncTask<Void,Void,Boolean> {
	
	final TaskRunner owner;
	final ResultCallback request;
	final Object argument;
    String title;

	boolean sessionTimedOut;
	
	public RequestTask(TaskRunner owner, ResultCallback request, Object argument){
		this.owner = owner;
		this.request = request;
		this.argument = argument;
	}

    public RequestTask(TaskRunner owner, ResultCallback request, Object argument, String title){
        this.owner = owner;
        this.request = request;
        this.argument = argument;
        this.title = title;
    }
	
	protected Boolean runRequest(Void... params){
		Boolean result;
		try{
			MfaClient.clearSessionExpired();
			sessionTimedOut = false;
			result = request.evaluate(argument);
		}catch(SessionTimeoutException te){
			sessionTimedOut = true;
			result = false;
		}catch(Exception ex){
			result = false;
		}
		return result;
	}
	
	protected void handleResult(Boolean result){
		// Cleared first so the owning TaskRunner reports FINISHED and can start a new request.
		owner.task = null;
		if(!result){
			Resources res = AppReference.getAppContext().getResources();
			
			AlertDialog.Builder builder = new AlertDialog.Builder(AppReference.getAppContext());
			// An explicit title wins; otherwise the timeout message or the server failure message
			// is chosen.
			builder.setTitle(title!=null?title:(sessionTimedOut ? res.getString(R.string.session_timed_out):res.getString(R.string.serverIOFail)))
			.setPositiveButton(res.getString(R.string.buttonOK),new OnFailureClickListener(this,result));

			AlertDialog dialog = builder.create();
			// Together with the next line, this leaves OK as the only way to close the dialog, so
			// the user must press it to move on.
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			dialog.show();
		}else{
			request.deliver(result, argument);
		}
        if(AppReference.getAppContext() instanceof DrawerActivity){
            ((DrawerActivity)AppReference.getAppContext()).stopRefreshing();
        }else if(AppReference.getAppContext() instanceof  BaseRefreshActivity){
            ((BaseRefreshActivity) AppReference.getAppContext()).stopRefreshing();
        }

	}

    public void setTitle(String title) {
        this.title = title;
    }

    protected Boolean doInBackground(Void[] params) {
		return runRequest(params);
	}
	
	protected void onPostExecute(Boolean result) {
		handleResult(result);
	}
}
