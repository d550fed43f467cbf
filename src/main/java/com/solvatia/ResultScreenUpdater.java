/*
 * Fills the end-of-wave result screen from gameSettings. It sets a rating image and quoted comment
 * chosen by wave status, a win or lose sound, turnover, balance, bonus points, star rating, a win
 * or lose headline and the statistics counters. Survival mode reworks the summary: it hides the
 * comment, turnover and bonus rows, shows score and high-score rows, and sets the headline and
 * image by whether the high score changed. The result goes to GameActivity's tracking, and then
 * the three layouts are shown and animated. Some views come from the constructor and others are
 * looked up by id on the game activity.
 */
package com.solvatia;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class ResultScreenUpdater implements Runnable
{
  private final ImageView image;
  private final TextView commentView;
  private final TextView turnoverView;
  private final TextView balanceView;
  private final TextView bonusPointView;
  private final LinearLayout summaryLayout;
  private final LinearLayout managerLayout;
  private final LinearLayout statisticsLayout;

  final game game;

  ResultScreenUpdater(game game, ImageView image, TextView commentView, TextView turnoverView, TextView balanceView, TextView bonusPointView, LinearLayout summaryLayout, LinearLayout managerLayout, LinearLayout statisticsLayout)
  {
    this.game = game;
    this.image = image;
    this.commentView = commentView;
    this.turnoverView = turnoverView;
    this.balanceView = balanceView;
    this.bonusPointView = bonusPointView;
    this.summaryLayout = summaryLayout;
    this.managerLayout = managerLayout;
    this.statisticsLayout = statisticsLayout;
  }

  public void run()
  {
    // Stays empty for a wave status outside 0 to 5. The image is then unchanged and the comment
    // shows as just two quote marks.
    String comment = "";
    switch (this.game.gameSettings.getWaveStatus())
    {
    default:
      break;
    case 0:
      this.image.setImageResource(R.drawable.img_result_very_bad);
      comment = comment + this.game.context.getString(R.string.score_comment_0);
      break;
    case 1:
      this.image.setImageResource(R.drawable.img_result_bad);
      comment = comment + this.game.context.getString(R.string.score_comment_1);
      break;
    case 2:
      this.image.setImageResource(R.drawable.img_result_average);
      comment = comment + this.game.context.getString(R.string.score_comment_2);
      break;
    case 3:
      this.image.setImageResource(R.drawable.img_result_good);
      comment = comment + this.game.context.getString(R.string.score_comment_3);
      break;
    case 4:
      this.image.setImageResource(R.drawable.img_result_perfect);
      comment = comment + this.game.context.getString(R.string.score_comment_4);
      break;
    // Status 5 reuses the perfect image and the status-4 comment.
    case 5:
      this.image.setImageResource(R.drawable.img_result_perfect);
      comment = comment + this.game.context.getString(R.string.score_comment_4);
    }
    // Outside survival the sound follows minimum income, 19 when reached and 18 when not; survival
    // always plays 19.
    if (this.game.gameSettings.getGameMode() != GameMode.SurvivalMode)
    {
      if (this.game.gameSettings.isMinIncomeReached())
        GameActivity.playSound(19);
      else
        GameActivity.playSound(18);
    }
    else
      GameActivity.playSound(19);
    // Because comment is a String, the char operands join as text instead of adding, which wraps
    // the comment in double quotes.
    this.commentView.setText('"'+comment+'"');
    this.turnoverView.setText(this.game.gameSettings.getTurnoverText());
    this.balanceView.setText(this.game.gameSettings.getBalanceText());
    // The balance text turns red only on negative profit; this method never sets it back.
    if (this.game.gameSettings.getProfit() < 0)
      this.balanceView.setTextColor(GameActivity.colorRed);
    this.bonusPointView.setText(this.game.gameSettings.getBonusPointText());
    ((ImageView)this.game.findViewById(R.id.starRating)).setImageLevel(this.game.gameSettings.getStarCount());
    TextView resultText = (TextView)this.game.findViewById(R.id.textViewGameResult);
    // The headline is win or lose by minimum income. When isHighscoreUpdated is true, the
    // new-highscore message is added on a second line after the system line separator.
    if (this.game.gameSettings.isMinIncomeReached())
    {
      if (this.game.gameSettings.isHighscoreUpdated())
        resultText.setText(this.game.context.getString(R.string.message_win) + System.getProperty("line.separator") + this.game.context.getString(R.string.message_new_highscore));
      else
        resultText.setText(R.string.message_win);
      resultText.setTextColor(GameActivity.colorGreen);
    }
    else
    {
      if (this.game.gameSettings.isHighscoreUpdated())
        resultText.setText(this.game.context.getString(R.string.message_lose) + System.getProperty("line.separator") + this.game.context.getString(R.string.message_new_highscore));
      else
        resultText.setText(R.string.message_lose);
      resultText.setTextColor(GameActivity.colorRed);
    }
    // Survival mode overrides parts set above: the comment is hidden, the turnover and bonus rows
    // give way to score rows, and the headline is always green.
    if (this.game.gameSettings.getGameMode() == GameMode.SurvivalMode)
    {
      this.commentView.setVisibility(View.GONE);

      this.summaryLayout.findViewById(R.id.textViewLabelTurnOver).setVisibility(View.GONE);
      this.summaryLayout.findViewById(R.id.linearLayoutTurnOver).setVisibility(View.GONE);

      this.summaryLayout.findViewById(R.id.textViewLabelTotalBonusPoint).setVisibility(View.GONE);
      this.summaryLayout.findViewById(R.id.linearLayoutBonusPoint).setVisibility(View.GONE);

      this.summaryLayout.findViewById(R.id.TextViewLabelScore).setVisibility(View.VISIBLE);
      this.summaryLayout.findViewById(R.id.LinearLayoutSurvivalScore).setVisibility(View.VISIBLE);

      this.summaryLayout.findViewById(R.id.TextViewLabelHighScore).setVisibility(View.VISIBLE);
      this.summaryLayout.findViewById(R.id.LinearLayoutSurvivalHighScore).setVisibility(View.VISIBLE);

      ((TextView)this.summaryLayout.findViewById(R.id.TextViewSurvivalScore)).setText(this.game.gameSettings.getTurnoverText());
      ((TextView)this.summaryLayout.findViewById(R.id.TextViewSurvivalHighScore)).setText(this.game.gameSettings.getHighscoreText());

      resultText.setTextColor(GameActivity.colorGreen);
      // A new high score shows its message with the perfect image. Otherwise the blank string and
      // the good image are used, replacing the image chosen from wave status.
      if (this.game.gameSettings.isHighscoreUpdated())
      {
        resultText.setText(this.game.context.getString(R.string.message_new_highscore));
        this.image.setImageResource(R.drawable.img_result_perfect);
      }
      else
      {
        resultText.setText(this.game.context.getString(R.string.blank));
        this.image.setImageResource(R.drawable.img_result_good);
      }
    }
    // Tracking uses minimum income even in survival mode, where the headline above no longer
    // depends on it.
    GameActivity.getInstance().trackGameResult(this.game.gameSettings.isMinIncomeReached());
    GameActivity.getInstance().trackMissionRating(this.game.gameSettings.isMinIncomeReached(), this.game.gameSettings.getStarCount());

    TextView expenseText = (TextView)this.game.findViewById(R.id.textViewExpense);
    // Statistics are read from named game variables. The expense and stolen amounts go through
    // formatMoney, and the counters are shown as plain integers.
    expenseText.setText(this.game.gameSettings.formatMoney(this.game.gameSettings.getVariable("VAR_EXPENSE")));

    TextView stolenText = (TextView)this.game.findViewById(R.id.TextViewStolen);
    String stolen = this.game.gameSettings.formatMoney(this.game.gameSettings.getVariable("VAR_STOLEN"));
    // The stolen text turns red only for a positive amount and, like the balance, is never set
    // back to another colour here.
    if (this.game.gameSettings.getVariable("VAR_STOLEN") > 0)
      stolenText.setTextColor(GameActivity.colorRed);
    stolenText.setText(stolen);

    ((TextView)this.game.findViewById(R.id.textViewCombo)).setText(Integer.toString(this.game.gameSettings.getVariable("VAR_COMBO_BLACKCARD_MAX_TOTAL")));
    ((TextView)this.game.findViewById(R.id.TextViewRegular)).setText(Integer.toString(this.game.gameSettings.getVariable("VAR_CUSTOMER_REGULAR")));
    ((TextView)this.game.findViewById(R.id.TextViewThief)).setText(Integer.toString(this.game.gameSettings.getVariable("VAR_CAUGHT_THIEF")));
    ((TextView)this.game.findViewById(R.id.TextViewRat)).setText(Integer.toString(this.game.gameSettings.getVariable("VAR_CAUGHT_RAT")));
    ((TextView)this.game.findViewById(R.id.TextViewCockroach)).setText(Integer.toString(this.game.gameSettings.getVariable("VAR_CAUGHT_COCKROACH")));
    ((TextView)this.game.findViewById(R.id.TextViewRatCockroach)).setText(Integer.toString(this.game.gameSettings.getVariable("VAR_CAUGHT_COCKROACH") + this.game.gameSettings.getVariable("VAR_CAUGHT_RAT")));

    // Runs last, after every field is filled, so each layout is revealed already showing its final
    // values.
    this.summaryLayout.setVisibility(View.VISIBLE);
    this.managerLayout.setVisibility(View.VISIBLE);
    this.statisticsLayout.setVisibility(View.VISIBLE);

    this.summaryLayout.startLayoutAnimation();
    this.managerLayout.startLayoutAnimation();
    this.statisticsLayout.startLayoutAnimation();
  }
}
