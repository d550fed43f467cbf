/*
 * Click listener that closes the dialog with id 4 by calling game.dismissDialog.
 */
package com.solvatia;

import android.view.View;

class CloseDialogFourListener
  implements View.OnClickListener
{
  final game game;

  CloseDialogFourListener(game game)
  {
    this.game = game;
  }

  public void onClick(View v)
  {
    this.game.dismissDialog(4);
  }
}
