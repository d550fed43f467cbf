package com.solvatia;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Fills in the end-of-wave result screen and must run on the UI thread. Order matters: the
 * survival-mode block later overrides the headline text, colour and image set above.
 */
class ResultScreenUpdater implements Runnable
{
  private final ImageView image;
  private final TextView commentView;
  private final TextView scoreView;
  private final TextView statusView;
  private final TextView extraView;
  private final LinearLayout summaryLayout;
  private final LinearLayout bonusLayout;
  private final LinearLayout survivalLayout;

  final game game;

  ResultScreenUpdater(game paramgame, ImageView paramImageView, TextView paramTextView1, TextView paramTextView2, TextView paramTextView3, TextView paramTextView4, LinearLayout paramLinearLayout1, LinearLayout paramLinearLayout2, LinearLayout paramLinearLayout3)
  {
    this.game = paramgame;
    this.image = paramImageView;
    this.commentView = paramTextView1;
    this.scoreView = paramTextView2;
    this.statusView = paramTextView3;
    this.extraView = paramTextView4;
    this.summaryLayout = paramLinearLayout1;
    this.bonusLayout = paramLinearLayout2;
    this.survivalLayout = paramLinearLayout3;
  }

  public void run()
  {
    String str = "";
    // Wave status 0–4 picks the image and comment, and 5 reuses the perfect ones. Any other value
    // leaves the comment empty and the image unchanged.
    switch (this.game.gameSettings.getWaveStatus())
    {
    default:
      break;
    case 0:
      this.image.setImageResource(R.drawable.img_result_very_bad);
      str = str + this.game.context.getString(R.string.score_comment_0);
      break;
    case 1:
      this.image.setImageResource(R.drawable.img_result_bad);
      str = str + this.game.context.getString(R.string.score_comment_1);
      break;
    case 2:
      this.image.setImageResource(R.drawable.img_result_average);
      str = str + this.game.context.getString(R.string.score_comment_2);
      break;
    case 3:
      this.image.setImageResource(R.drawable.img_result_good);
      str = str + this.game.context.getString(R.string.score_comment_3);
      break;
    case 4:
      this.image.setImageResource(R.drawable.img_result_perfect);
      str = str + this.game.context.getString(R.string.score_comment_4);
      break;
    case 5:
      this.image.setImageResource(R.drawable.img_result_perfect);
      str = str + this.game.context.getString(R.string.score_comment_4);
    }
    // Survival mode always plays sound 19. Other modes play 19 when the minimum income is reached
    // and 18 otherwise.
    if (this.game.gameSettings.getGameMode() != GameMode.SurvivalMode)
    {
      if (this.game.gameSettings.isMinIncomeReached())
        GameActivity.playSound(19);
      else
        GameActivity.playSound(18);
    }
    else
      GameActivity.playSound(19);
    // The comment is wrapped in quotes, so an unknown status shows just "".
    this.commentView.setText('"'+str+'"');
    this.scoreView.setText(this.game.gameSettings.getTurnoverText());
    this.statusView.setText(this.game.gameSettings.getBalanceText());
    // The status text turns red only on negative profit; this method never sets it back.
    if (this.game.gameSettings.getProfit() < 0)
      this.statusView.setTextColor(GameActivity.colorRed);
    this.extraView.setText(this.game.gameSettings.getBonusPointText());
    ((ImageView)this.game.findViewById(R.id.starRating)).setImageLevel(this.game.gameSettings.getStarCount());
    TextView localTextView4 = (TextView)this.game.findViewById(R.id.textViewGameResult);
    // Win or lose headline, with the new-highscore message added on its own line.
    if (this.game.gameSettings.isMinIncomeReached())
    {
      if (this.game.gameSettings.isHighscoreUpdated())
        localTextView4.setText(this.game.context.getString(R.string.message_win) + System.getProperty("line.separator") + this.game.context.getString(R.string.message_new_highscore));
      else
        localTextView4.setText(R.string.message_win);
      localTextView4.setTextColor(GameActivity.colorGreen);
    }
    else
    {
      if (this.game.gameSettings.isHighscoreUpdated())
        localTextView4.setText(this.game.context.getString(R.string.message_lose) + System.getProperty("line.separator") + this.game.context.getString(R.string.message_new_highscore));
      else
        localTextView4.setText(R.string.message_lose);
      localTextView4.setTextColor(GameActivity.colorRed);
    }
    // Survival mode hides the turnover and bonus rows and shows the score and highscore rows. It
    // then replaces the headline with green new-highscore text or blank.
    if (this.game.gameSettings.getGameMode() == GameMode.SurvivalMode)
    {
      // 8 is View.GONE and 0 is View.VISIBLE.
      this.commentView.setVisibility(8);

      this.summaryLayout.findViewById(R.id.textViewLabelTurnOver).setVisibility(8);
      this.summaryLayout.findViewById(R.id.linearLayoutTurnOver).setVisibility(8);

      this.summaryLayout.findViewById(R.id.textViewLabelTotalBonusPoint).setVisibility(8);
      this.summaryLayout.findViewById(R.id.linearLayoutBonusPoint).setVisibility(8);

      this.summaryLayout.findViewById(R.id.TextViewLabelScore).setVisibility(0);
      this.summaryLayout.findViewById(R.id.LinearLayoutSurvivalScore).setVisibility(0);

      this.summaryLayout.findViewById(R.id.TextViewLabelHighScore).setVisibility(0);
      this.summaryLayout.findViewById(R.id.LinearLayoutSurvivalHighScore).setVisibility(0);

      ((TextView)this.summaryLayout.findViewById(R.id.TextViewSurvivalScore)).setText(this.game.gameSettings.getTurnoverText());
      ((TextView)this.summaryLayout.findViewById(R.id.TextViewSurvivalHighScore)).setText(this.game.gameSettings.getHighscoreText());

      localTextView4.setTextColor(GameActivity.colorGreen);
      if (this.game.gameSettings.isHighscoreUpdated())
      {
        localTextView4.setText(this.game.context.getString(R.string.message_new_highscore));
        this.image.setImageResource(R.drawable.img_result_perfect);
      }
      else
      {
        localTextView4.setText(this.game.context.getString(R.string.blank));
        this.image.setImageResource(R.drawable.img_result_good);
      }
    }
    // Tracking is sent on every run, so running this twice reports the result twice.
    GameActivity.getInstance().trackGameResult(this.game.gameSettings.isMinIncomeReached());
    GameActivity.getInstance().trackMissionRating(this.game.gameSettings.isMinIncomeReached(), this.game.gameSettings.getStarCount());

    TextView localTextView1 = (TextView)this.game.findViewById(R.id.textViewExpense);
    localTextView1.setText(this.game.gameSettings.formatMoney(this.game.gameSettings.getVariable("VAR_EXPENSE")));

    TextView localTextView2 = (TextView)this.game.findViewById(R.id.TextViewStolen);
    String str2 = this.game.gameSettings.formatMoney(this.game.gameSettings.getVariable("VAR_STOLEN"));
    // The stolen amount turns red only when it is above zero.
    if (this.game.gameSettings.getVariable("VAR_STOLEN") > 0)
      localTextView2.setTextColor(GameActivity.colorRed);
    localTextView2.setText(str2);

    ((TextView)this.game.findViewById(R.id.textViewCombo)).setText(Integer.toString(this.game.gameSettings.getVariable("VAR_COMBO_BLACKCARD_MAX_TOTAL")));
    ((TextView)this.game.findViewById(R.id.TextViewRegular)).setText(Integer.toString(this.game.gameSettings.getVariable("VAR_CUSTOMER_REGULAR")));
    ((TextView)this.game.findViewById(R.id.TextViewThief)).setText(Integer.toString(this.game.gameSettings.getVariable("VAR_CAUGHT_THIEF")));
    ((TextView)this.game.findViewById(R.id.TextViewRat)).setText(Integer.toString(this.game.gameSettings.getVariable("VAR_CAUGHT_RAT")));
    ((TextView)this.game.findViewById(R.id.TextViewCockroach)).setText(Integer.toString(this.game.gameSettings.getVariable("VAR_CAUGHT_COCKROACH")));
    ((TextView)this.game.findViewById(R.id.TextViewRatCockroach)).setText(Integer.toString(this.game.gameSettings.getVariable("VAR_CAUGHT_COCKROACH") + this.game.gameSettings.getVariable("VAR_CAUGHT_RAT")));

    // The layouts are made visible before their layout animations start.
    this.summaryLayout.setVisibility(0);
    this.bonusLayout.setVisibility(0);
    this.survivalLayout.setVisibility(0);

    this.summaryLayout.startLayoutAnimation();
    this.bonusLayout.startLayoutAnimation();
    this.survivalLayout.startLayoutAnimation();
  }
}
