package ccc71.progress;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

import androidx.fragment.app.Fragment;

import app.model.DrawableRes;
import app.report.CommonUtils;
import app.task.BackgroundTask;
import ccc71.ui.Marker;
import ccc71.util.Strings;

import lib3c.lib3c_2;
import lib3c.ui.progress.lib3c_progress_service;
import lib3c.ui.progress.lib3c_ui_progress;
import lib3c.ui.progress.lib3c_ui_progress_service;

/**
 * Background task that mirrors its progress through progressService. A notificationId of 0 means
 * no notification is shown.
 */
public abstract class ProgressTask extends BackgroundTask implements Marker {
	public String title;
	public String message;
	public int icon;
	public Context context;
	public Activity activity;
	public int notificationId = 0;
	public int progressMax;
	public int progress;
	public int secondaryMax;
	public int secondaryProgress;
	public int mode = ProgressDialog.STYLE_HORIZONTAL;
	public int style = ProgressDialog.STYLE_HORIZONTAL;
	public volatile Object result;
	public volatile boolean resultReady;
	public boolean autoDismiss;
	public boolean silent;
	public boolean uiMode;
	public lib3c_progress_service progressService;
	
    /**
     * owner may be an Activity, a Fragment or a Context; anything else throws ClassCastException.
     * A Fragment uses the application context when it has an activity, otherwise getContext(),
     * which may be null.
     */
    public ProgressTask(Object owner, String title,  int icon, boolean autoDismiss, boolean silent) {
    	super(android.os.Process.THREAD_PRIORITY_BACKGROUND);
    	this.autoDismiss = autoDismiss;
    	this.silent = silent;
    	if (owner instanceof Activity) {
    		activity = (Activity) owner;
    		context = (Context) owner;
    	}
    	else if (owner instanceof Fragment) {
    		activity = ((Fragment) owner).getActivity();
    		if (activity != null)
    			context = activity.getApplicationContext();
    		else
    			context = ((Fragment) owner).getContext();
    	}
    	else {
    		activity = null;
    		context = (Context) owner;
    	}
    	
    	lib3c_2.init();
    	// uiMode is always true here, so the UI progress service is the one created.
    	uiMode = true;
    	if (uiMode)
    		progressService = new lib3c_ui_progress_service();
    	else
    		progressService = new lib3c_progress_service();

    	// The title field starts as the title argument; message is set only by progress updates.
    	this.title = title;
    	// An icon of 0 falls back to DrawableRes.empty.
    	if (icon == 0)
    		this.icon = DrawableRes.empty;
    	else
    		this.icon = icon;
	}
 
    public ProgressTask(Object owner, int title, int icon, boolean autoDismiss, boolean silent)
    {
        // owner must be a Context here to resolve the string resource; a Fragment would fail this
        // cast.
        this(owner, ((Context) owner).getString(title), icon, autoDismiss, silent);
    }
    
	@Override
	public void onPreExecute() {
		notificationId = progressService.startProgress(this, context, this.title, this.message, this.icon, 0, this.autoDismiss, this.silent, activity != null);
		super.onPreExecute();
	}
	
	@Override
	public Object doInBackground(Object[] arg0) {
		PowerManager.WakeLock wl = null;
		// The wake lock is taken only when the permission is held. A partial lock keeps the CPU
		// running during doWork.
		if (context.checkCallingOrSelfPermission("android.permission.WAKE_LOCK") == PackageManager.PERMISSION_GRANTED) {
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "3c:tasks");
			wl.acquire();
		}
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
		// Throwables from doWork are logged rather than thrown, so the release below is still
		// reached and null is returned.
		try {
			doWork();
		} catch (Throwable e) {
			CommonUtils.logCrash(e, true);
		}
		if (wl != null)
			wl.release();
		return null;
	}

	public abstract void doWork();
	
	@Override
	public void onCancelled() {
		if (notificationId != 0) {
			progressService.finishProgress(context, notificationId);
			notificationId = -1;
		}
	}

	 public final void updateNotification() {
		 if (notificationId == 0)
			 return;
		 progressService.updateProgress(context, notificationId, title, message, icon, progress, progressMax, mode, secondaryProgress, secondaryMax, style);
	 }
	 
	public void hideNotification(Void arg0) {
		if (notificationId == 0)
			return;

		progressService.finishProgress(context, notificationId);
		notificationId = 0;
	}

	public void finishTask(Void arg0) {
		hideNotification(arg0);
	}

	public void completeTask(Void arg0) {
		hideNotification(arg0);
	}

	public void onTaskCompleted(Void arg0) {
		hideNotification(arg0);
	}
	
	
	@Override
	public final void onProgressUpdate(Object... values) {
		// values[0] selects the update. Type 1 carries (max, progress, message or null) for the main
		// bar, type 2 the same for the secondary bar, and type 3 a confirmation argument.
		if (!(values[0] instanceof Integer))
			return;
		int type = (Integer) values[0];
		
		switch (type) {
			case 0 :
				Object[] tatti = (Object[]) values[1];
				break;
			case 1 : // status progress
				progressMax = (Integer) values[1];
				progress = (Integer) values[2];
				// A null text keeps the previous message.
				if (values[3] != null)
					message = (String) values[3];
				updateNotification();
				break;
			case 2 : // secondary progress
				secondaryMax = (Integer) values[1];
				secondaryProgress = (Integer) values[2];
				if (values[3] != null)
					message = (String) values[3];
				updateNotification();
				break;
			case 3 : // confirmation dialog
				// A confirmation needs a registered UI activity. Otherwise a null result is set,
				// so awaitResult does not wait forever.
				if (uiMode && (lib3c_ui_progress.activities.size() != 0)) {
					askConfirmation(lib3c_ui_progress.activities.get(0), values[1]);
				}
				else {
					Log.w("3c.ui.progress", Strings.builder("Confirmation message should not be asked from background services: ").append(uiMode).append(" / ").append(lib3c_ui_progress.activities.size()).toString());
					setResult(null);
				}
				// check cancel after the confirmation
				if (isCancelled() && (notificationId != 0)) {
					progressService.finishProgress(context, notificationId);
					notificationId = 0;
				}
				break;
		}
	}

	/**
	 * This drives the secondary bar (type 2); reportStatus drives the main one (type 1).
	 */
	public void reportProgress(int max, int progress, String text) {
		super.publishProgress(Integer.valueOf(2), max, progress, text);
	}
	
	public void reportStatus(int max, int progress, String text) {
		super.publishProgress(Integer.valueOf(1), max, progress, text);
	}
	
	/**
	 * The value goes into mode, which is passed to updateProgress separately from style.
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}
	
	/**
	 * Handles a confirmation request (progress type 3); the answer is given through setResult.
	 */
	public void askConfirmation(android.app.Activity activity, Object arg) {
		// default response when not handled through the UI
		setResult(null);
	}
	
	/**
	 * Publishes a confirmation request (progress type 3) and blocks until setResult is called.
	 */
	public Object awaitResult(Object arg) {
		// Reset before publishing, so an answer from an earlier request is not returned.
		resultReady = false;
		if (uiMode) {
			// Wait to have an activity listener ready before starting the progress, max 500ms
			int tries = 10;
			// On timeout the request is published anyway, and onProgressUpdate then answers with
			// null.
			while (lib3c_ui_progress.activities.size() == 0) {
				if (tries-- <= 0) break;
				SystemClock.sleep(50);
			}
		}
		super.publishProgress(Integer.valueOf(3), arg);
		// Polls every 100 ms with no timeout, blocking the calling thread until setResult is
		// called.
		while (!resultReady) {
			SystemClock.sleep(100);
		}
		return result;
	}

	public Object processResult(Object arg) {
		return awaitResult(arg);
	}

	public void setResult(Object value) {
		// The result is stored before the flag that releases awaitResult is raised.
		result = value;
		resultReady = true;
	}
}
