package eu.midefen.mutationen.app;

/**
 * Timer interface allows to set a trigger to be fired after some time. Repeated triggers can be reset.
 */
public interface Timer {
	
	
	/**
	 * The reaction to the timer trigger defines what happens when a timer fires.
	 *
	 */
	interface TimerTriggerListener {
		/**
		 * Receives the timer that fired, so one listener can serve several timers.
		 */
		void onTimerFinished(Timer timer);
	}
	
	void init();
	
	/**
	 * getCurrentTime reports the time of the last update call, so remaining time is only as fresh
	 * as that call.
	 */
	void update();
	
	boolean isRepeating();
	void setTrigger(TimerTriggerListener timerTriggerReaction);
	void setTriggerTime(long triggerTime);
	
	/**
	 * Set times back to start values.
	 */
	void reset();
	
	/**
	 * Stops the timer.
	 */
	void stop();
	
	long getStartTime();
	
	/**
	 * Last update time is retrieved here.
	 */
	long getCurrentTime();
	
	long getLeftTime();

}
