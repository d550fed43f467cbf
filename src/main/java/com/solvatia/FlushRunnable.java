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
   * Shows the owner's loading overlay on whichever thread posts this.
   */
  public void run()
  {
    this.parent.owner.showLoading();
  }
}
