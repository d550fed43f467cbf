/*
 * On click, resets units through the GameActivity singleton, prepares the wave given by the seek
 * bar's progress, then closes dialog 6.
 */
package com.solvatia;

import android.view.View;
import android.widget.SeekBar;

class GoToWaveClickListener
  implements View.OnClickListener
{
  /**
   * Read only when clicked, so the wave follows the bar's latest position.
   */
  private final SeekBar seekBar;
  final game game;

  GoToWaveClickListener(game game, SeekBar seekBar)
  {
    this.game = game;
    this.seekBar = seekBar;
  }

  /**
   * Resets units before preparing the wave picked on the seek bar, then closes dialog 6. Progress
   * is passed as is, without the label's plus one.
   */
  public void onClick(View v)
  {
    GameActivity.getInstance().resetUnits();
    GameActivity.getInstance().prepareWave(this.seekBar.getProgress());
    this.game.dismissDialog(6);
  }
}
