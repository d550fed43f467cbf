/*
 * On click, posts StartMenuRunnable to the UI thread, which stops the game and returns to the
 * menu.
 */
package com.solvatia;

import android.view.View;

class MenuClickListener
  implements View.OnClickListener
{
  final game game;

  MenuClickListener(game game)
  {
    this.game = game;
  }

  public void onClick(View v)
  {
    this.game.runOnUiThread(new StartMenuRunnable(this));
  }
}
