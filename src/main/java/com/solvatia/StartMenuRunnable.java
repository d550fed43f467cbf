/*
 * Stops the game, sends message 2 to the game thread's handler, then opens GameMenu2 and finishes
 * the game activity.
 */
package com.solvatia;

import android.content.Intent;

class StartMenuRunnable
  implements Runnable
{
  final MenuClickListener parent;

  StartMenuRunnable(MenuClickListener parent)
  {
    this.parent = parent;
  }

  public void run()
  {
    this.parent.game.gameSettings.setGameRunning(false);
    this.parent.game.gameThread.getHandler().sendEmptyMessage(2);

    Intent intent = new Intent(this.parent.game, GameMenu2.class);
    // Exceptions from starting the menu are ignored; the game stays stopped but the activity is
    // not finished.
    try
    {
      this.parent.game.startActivity(intent);
      this.parent.game.finish();
    }
    catch (Exception e)
    {
    }
  }
}
