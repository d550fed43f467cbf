/*
 * Defers IabActivity.markPurchased for the string given at construction until run is called.
 */
package com.solvatia;

class StringCallRunnable
  implements Runnable
{
  final IabActivity owner;
  private final String text;

  StringCallRunnable(IabActivity paramIabActivity, String paramString)
  {
    this.owner = paramIabActivity;
    this.text = paramString;
  }

  public void run()
  {
    this.owner.markPurchased(this.text);
  }
}
