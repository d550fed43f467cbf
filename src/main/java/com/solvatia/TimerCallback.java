package com.solvatia;

/**
 * Callback type associated with a CountdownTimer.
 */
public interface TimerCallback
{

}
