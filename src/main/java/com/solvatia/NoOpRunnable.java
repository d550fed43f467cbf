/*
 * Runnable whose run does nothing; it only holds a reference to its IabActivity.
 */
package com.solvatia;

class NoOpRunnable
  implements Runnable
{
	final IabActivity parent;

	NoOpRunnable(IabActivity paramIabActivity)
	{
		this.parent = paramIabActivity;
	}

	public void run()
  {
  }
}
