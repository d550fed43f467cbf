package com.solvatia;

import android.content.Intent;
import android.view.View;

class NewGameClickListener
  implements View.OnClickListener
{
  final game game;

  NewGameClickListener(game paramgame)
  {
    this.game = paramgame;
  }

  /**
   * Stops the game and opens GameMenu2. The new-game step and NULL load state are set only if
   * startActivity doesn't throw; exceptions are swallowed.
   */
  public void onClick(View paramView)
  {
    this.game.gameSettings.setGameRunning(false);

    Intent localIntent = new Intent(this.game, GameMenu2.class);
    try
    {
      this.game.startActivity(localIntent);
      GameActivity.getInstance().setGameStep(GameStartMode.NEW_GAME);
      GameActivity.getInstance().setLoadState(PlaybackState.NULL);
      this.game.finish();
    }
    catch (Exception localException)
    {
    }
  }
}
