/*
 * On click, stops the game and opens GameMenu2, flags GameActivity for a new game with a NULL load
 * state, then finishes this activity.
 */
package com.solvatia;

import android.content.Intent;
import android.view.View;

class NewGameClickListener
  implements View.OnClickListener
{
  final game game;

  NewGameClickListener(game game)
  {
    this.game = game;
  }

  public void onClick(View v)
  {
    this.game.gameSettings.setGameRunning(false);

    Intent intent = new Intent(this.game, GameMenu2.class);
    // An exception anywhere in this block is swallowed; any remaining state resets and finish are
    // skipped, but the game stays stopped.
    try
    {
      this.game.startActivity(intent);
      GameActivity.getInstance().setGameStep(GameStartMode.NEW_GAME);
      GameActivity.getInstance().setLoadState(PlaybackState.NULL);
      this.game.finish();
    }
    catch (Exception e)
    {
    }
  }
}
