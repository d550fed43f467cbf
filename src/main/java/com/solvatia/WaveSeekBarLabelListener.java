/*
 * Mirrors a seek bar's progress into a text label as a one-based number. It updates on every
 * change, whether made by the user or by code.
 */
package com.solvatia;

import android.widget.SeekBar;
import android.widget.TextView;

class WaveSeekBarLabelListener
  implements SeekBar.OnSeekBarChangeListener
{
  private final TextView label;
  final game game;

  WaveSeekBarLabelListener(game game, TextView label)
  {
    this.game = game;
    this.label = label;
  }

  /**
   * The label shows progress plus one, so a seek bar at 0 reads "1".
   */
  public void onProgressChanged(SeekBar paramSeekBar, int paramInt, boolean paramBoolean)
  {
    // Reads getProgress rather than paramInt; both hold the new progress by the time this callback
    // runs.
    this.label.setText(Integer.toString(paramSeekBar.getProgress() + 1));
  }

  /**
   * Touch start and stop need no action, because the label already follows every progress change.
   */
  public void onStartTrackingTouch(SeekBar paramSeekBar)
  {
  }

  public void onStopTrackingTouch(SeekBar paramSeekBar)
  {
  }
}
