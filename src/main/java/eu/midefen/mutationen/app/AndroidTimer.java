/*
 * Runs a one-shot or repeating countdown on an AsyncTask worker thread. init() records the start
 * time and launches doInBackground, which sleeps TIMER_UPDATE_PERIOD ms and calls update() until
 * _stopped is set. update() fires the listener once the elapsed time passes the wait. It then
 * restarts the countdown when repeating and ends the loop otherwise, so the listener is called on
 * the worker thread, not the UI thread.
 */
package eu.midefen.mutationen.app;

import android.os.AsyncTask;

public class AndroidTimer extends AsyncTask<Void,Void,Void> implements Timer {

	
	private static final String T = AndroidTimer.class.getName();
	
	
	private long _wait;
	private boolean _isRepeating;
	private TimerTriggerListener _trigger;
	private long _start;
	
	
	/**
	 * volatile so that the worker loop sees a stop() made from another thread.
	 */
	private volatile boolean _stopped = false;
	
	/**
	 * A trigger fires up to about this long after it is due. With a wait of 1000 ms, a poll near
	 * 1000 ms does not fire, because strictly greater is needed, but the next one near 1050 ms
	 * does.
	 */
	private static final long TIMER_UPDATE_PERIOD = 50; // timer update period in ms
	
	
	public AndroidTimer(final long wait,final boolean isRepeating,final TimerTriggerListener trigger) {
		
		this._wait = wait;
		this._isRepeating = isRepeating;
		this._trigger = trigger;
			
	}

	@Override
	public final void init() {
		
		// The wait counts from here. An AsyncTask executes only once; a second init() throws
		// IllegalStateException. The poll loop runs until it is stopped, so it takes a thread of
		// the pool instead of the serial executor that plain execute() shares with other tasks.
		this.reset();
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
	}


	
	@Override
	public final long getStartTime() {
		return this._start;
	}

	@Override
	public final long getCurrentTime() {

		final long now = System.currentTimeMillis();

		final long waited = now - this._start;

		return waited;
		
	}
	
	/**
	 * Negative once the trigger time has passed.
	 */
	@Override
	public final long getLeftTime() {
		
		final long now = System.currentTimeMillis();
		final long end = this._start + this._wait;
		final long left = end - now;
		
		return left;
		
	}


	
	/**
	 * Changing the wait also restarts the countdown from now.
	 */
	@Override
	public final void setTriggerTime(final long triggerTime) {
		this._wait = triggerTime;
		this.reset();
	}
	
	
	@Override
	public final void setTrigger(final TimerTriggerListener trigger) {
		this._trigger = trigger;
	}
	
	
	@Override
	public final boolean isRepeating() {
		return this._isRepeating;
	}

	@Override
	public final void reset() {
		this._start = System.currentTimeMillis();	
	}

	@Override
	public final void update() {
			
		synchronized (this) {
		    	
		
			final long now =  System.currentTimeMillis();
			final long end = this._start + this._wait;
			
			if (now > end) {
				
				// The next period counts from the moment of firing, not from the old end. With
				// wait 1000 and a firing at 1050, the next end is 2050.
				if (this._isRepeating) {
				  this.reset();
				} else {
					this._stopped = true;
				}
				
				android.util.Log.e(T, " update now " + now + " end " + end + " trigger !!");
				
				if (this._trigger == null) {
					 android.util.Log.e(T, "Error: no trigger listener is set");
				} else {
				    this._trigger.onTimerFinished(this); // trigger !
				}
				
		     }
		 }
			
	}


	


	@Override
	public final void stop() {

		this._stopped = true;
		
		if (!this.cancel(true)) {
			android.util.Log.e(T, "Could not cancel timer task");
		}
		
	}


	@Override
	protected final Void doInBackground(final Void... params) {

			while (!this._stopped) {
				
				
				try {
					
					// An interrupt from stop() ends the sleep early, but update() still runs once
					// more before the loop sees _stopped.
					Thread.sleep(TIMER_UPDATE_PERIOD);
					
				} catch (final InterruptedException ie) {
					   ie.printStackTrace();	
				}
				this.update();
			}
				 
		return null;
	}


}
