package com.solvatia;

import android.view.View;

class CloseDialogFiveListener
  implements View.OnClickListener, Runnable
{
  final game game;

  CloseDialogFiveListener(game game)
  {
    this.game = game;
  }

  public void onClick(View v)
  {
    // Closes the managed dialog with id 5.
    this.game.dismissDialog(5);
  }

  public void run()
  {
    // The same close, posted by game.onPrepareDialog so it runs once the dialog shows.
    this.game.dismissDialog(5);
  }
}
