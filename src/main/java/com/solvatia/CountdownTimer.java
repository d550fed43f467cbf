package com.solvatia;

/**
 * This class represents a countdown timer which acts as a state machine.
 * 
 */
public class CountdownTimer
{
	private long duration = 0;
	private long expiryTime = 0;
	private TimerState state = TimerState.notReady;
	private TimerCallback callback;

	/**
	 * Creates a new countdown timer with the set duration and its callback.
	 * 
	 * @param duration
	 * @param callback
	 */
	public CountdownTimer(long duration, TimerCallback callback)
	{
		this.duration = duration;
		this.callback = callback;
		// The constructor always moves to ready, so startCounting never refuses a constructed
		// timer.
		this.state = TimerState.ready;
	}

	/**
	 * Updates the internal timer state for the current moment specified by currentTime.<br />
	 * Typically, this method should be called regularly (such as in the game's loop) so
	 * as to have the timer work.
	 * 
	 * @param currentTime
	 * @return TimerState
	 */
	public TimerState updateState(long currentTime)
	{
		// Returns expired on the call that reaches expiryTime and on every later call.
		TimerState result = this.state;
		
		switch(this.state)
		{
		case ready:
			break;
		
		case counting:
			if (this.expiryTime <= currentTime)
				result = this.state = TimerState.expired;
			break;
			
		case expired:
		default:
			break;
		}
		
		return result;
	}
	
	/**
	 * Starts counting down: the current game time must be supplied.
	 * 
	 * @param currentTime
	 */
	public void startCounting(long currentTime)
	{
		if (this.state == TimerState.notReady)
			return;
		
		// Restarts from any state. Example: duration 2000 started at 5000 expires at 7000.
		this.expiryTime = this.duration + currentTime;
		this.state = TimerState.counting;
	}
}
