package eu.midefen.mutationen.app;

import android.os.AsyncTask;
import android.widget.Toast;

/**
 * The <tt>WaitAndToastTask</tt> class is a thread which runs in background waiting for a proper amount of time,
 * then displays a toast. Configured via {@link WaitAndToastTask} constructor.
 * 
 * Configuration encloses a boolean {@link #_reschedule} whether this task shall run endlessly,
 * and a time in milliseconds {@link #_waitTime} for waiting.
 * 
 * Task is stopped by calling {@link #stopReschedule()}, 
 * then last sleep sequence will finish, after which the task comes to an end.
 * Last {@link Toast} will not be shown anymore.
 */

public class WaitAndToastTask extends AsyncTask<Toast, Void, Void> {
	
	private static final String T = "WaitAndToastTask";

	/**
	 * This time amount for which this thread sleeps before each toast. In milliseconds.
	 */
	private final int _waitTime;
	private volatile boolean _reschedule = true;

	public final void stopReschedule() {
		/*
		 * This just indicates that this loop should be stopped. However, the last
		 * available loop will be finished.
		 */
		_reschedule = false;
	}
	
	public WaitAndToastTask(int waitTime, boolean reschedule) {
		this._waitTime = waitTime;
		// With reschedule false, the loop ends after the first wait and never shows a toast.
		this._reschedule = reschedule;
	}
	
	@Override
	protected final Void doInBackground(Toast... toastToShow) {
		
		// The loop sleeps before it checks the flag, so a stop during the wait suppresses the
		// pending toast.
		while (true) {
			try {
				Thread.sleep(_waitTime);
			} catch (InterruptedException e) {
				// An interrupt only cuts the wait short; the flag and cancellation are still
				// checked, so a toast may show early only while the task runs on.
				ConcreteServiceLocator.getInstance().getLog().i(T, " wait was interrupted ");
			}
			if (!_reschedule || isCancelled()) break;
			// Needs at least one toast argument; only the first is ever shown.
			toastToShow[0].show();
		}
		return null;
	}
	
}
