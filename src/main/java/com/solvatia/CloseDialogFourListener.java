package com.solvatia;

import android.view.View;

class CloseDialogFourListener
  implements View.OnClickListener
{
  final game game;

  CloseDialogFourListener(game paramgame)
  {
    this.game = paramgame;
  }

  /**
   * Closes the managed dialog with id 4.
   */
  public void onClick(View paramView)
  {
    this.game.dismissDialog(4);
  }
}
