package com.solvatia;

import android.view.View;

/**
 * Menu button handler that hands the switch to the start menu to the UI thread.
 */
class MenuClickListener
  implements View.OnClickListener
{
  final game game;

  MenuClickListener(game paramgame)
  {
    this.game = paramgame;
  }

  public void onClick(View paramView)
  {
    StartMenuRunnable localStartMenuRunnable = new StartMenuRunnable(this);
    this.game.runOnUiThread(localStartMenuRunnable);
  }
}
