/*
 * Starts RequestTasks and tracks the latest one so callers can query its status, change its
 * failure title or cancel it.
 */
package de.daldazo.mobile.mfa.common;

import android.os.AsyncTask;

import de.daldazo.mobile.mfa.service.ResultCallback;

public class TaskRunner {
	static final String TAG = TaskRunner.class.getSimpleName();
	
	RequestTask task;
	
	public AsyncTask.Status getStatus(){
		// No tracked task reads as FINISHED; RequestTask clears the reference when it completes.
		return task!=null?task.getStatus():AsyncTask.Status.FINISHED;
	}
	
	public void execute(ResultCallback request, Object arg){
		// Replaces the tracked task; an earlier one is not cancelled here.
		task = new RequestTask(this,request,arg);
		task.execute();
	}

    public void executeWithTitle(ResultCallback request, Object arg, String title){
        task = new RequestTask(this,request,arg,title);
        task.execute();
    }

    public void setTitle(String title){
        if(task!=null)
            task.setTitle(title);
    }
	
	public void cancel(){
		if(getStatus()!= AsyncTask.Status.FINISHED){
			task.cancel(true);
		}
	}
}
