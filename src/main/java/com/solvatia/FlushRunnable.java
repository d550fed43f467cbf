package com.solvatia;

class FlushRunnable
  implements Runnable
{
  final IabSetupTask parent;

  FlushRunnable(IabSetupTask paramIabSetupTask)
  {
    this.parent = paramIabSetupTask;
  }

  /**
   * Runs the owner's flush on whichever thread posts this.
   */
  public void run()
  {
    this.parent.owner.flush();
  }
}
