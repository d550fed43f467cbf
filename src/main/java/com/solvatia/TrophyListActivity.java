/*
 * Statistics screen that lists trophies from GameData's bonus list 4 above a summary table of
 * totals: income, expenses, stolen cash, playtime, combos, regulars, and thieves, rats and
 * cockroaches caught. onCreate builds the list and inserts the total-row layout into the summary
 * table. onResume reloads the list and refills every summary field, and onStart sets the title
 * from the bonus points. It closes itself when GameData is missing or the game menu is not alive,
 * and on stop it launches GameMenu2 if the menu is gone.
 */
package com.solvatia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class TrophyListActivity extends Activity {
	
	
    ProgressDialog progressDialog;
    Context context;	
    SimpleAdapter adapter;		
	GameData gameData;	
	private ListView listView;
	private SoundEngine soundEngine;
	private ArrayList trophyList;
	
	
	private void updateTitle() {
		// The title is the bonus-list title text, a space, then the bonus points; for example, 12
		// points ends the title with " 12".
		String shopTitle = getString(R.string.bonus_list_title) + " " +Integer.toString(gameData.getBonusPoint());
		setTitle (shopTitle);
	}
	
	/**
	 * Looks up each summary field by id and fills it from GameData counters: money through
	 * formatMoney, counts through Integer.toString. timePlayed[0] is shown as hours and [1] as
	 * minutes, and the rat-plus-cockroach field is the sum of both, so 3 cockroaches and 5 rats
	 * show 8. It must run after setContentView in onCreate.
	 */
	public void updateSummary() {		
	    TextView textViewTurnOver = (TextView) findViewById(R.id.textViewTurnOver_fs);
	    TextView textViewBonusItem = (TextView) findViewById(R.id.textViewBonusPoint_fs);	    
	    TextView textViewProgress = (TextView) findViewById(R.id.textViewProgress);

	    //show turnover
	    textViewTurnOver.setText(gameData.formatMoney(gameData.getVariable("VAR_INCOME_TOTAL")));
	   
	    //set progress
	    textViewProgress.setText(gameData.getBonusProgress());
	    
	    //show bonus item text
	    textViewBonusItem.setText(gameData.getBonusPointText());
	    
	    //showTimePlayed
	    int timePlayed[] = gameData.getTimePlayed();
		((TextView)findViewById(R.id.TextViewHour)).setText(Integer.toString(timePlayed[0]));
		((TextView)findViewById(R.id.TextViewMinute)).setText(Integer.toString(timePlayed[1]));
		
	    ((TextView)findViewById(R.id.textViewExpense)).setText(gameData.formatMoney(gameData.getVariable("VAR_EXPENSE_TOTAL")));

	    TextView tv = ((TextView)findViewById(R.id.TextViewStolen));
	    String sCash = gameData.formatMoney(gameData.getVariable("VAR_STOLEN_TOTAL")); 
	    // The text turns red only when something was stolen: 0 keeps the default color and 150
	    // turns it red.
	    if (gameData.getVariable("VAR_STOLEN_TOTAL") > 0)
	    	tv.setTextColor((GameActivity.colorRed));
	    tv.setText(sCash);
	    ((TextView)findViewById(R.id.textViewCombo)).setText(Integer.toString(gameData.getVariable("VAR_COMBO_BLACKCARD_MAX_TOTAL_ALL_GAME")));
	    ((TextView)findViewById(R.id.TextViewRegular)).setText(Integer.toString(gameData.getVariable("VAR_CUSTOMER_REGULAR_TOTAL")));
	    ((TextView)findViewById(R.id.TextViewThief)).setText(Integer.toString(gameData.getVariable("VAR_CAUGHT_THIEF_TOTAL")));
	    ((TextView)findViewById(R.id.TextViewRat)).setText(Integer.toString(gameData.getVariable("VAR_CAUGHT_RAT_TOTAL")));
	    ((TextView)findViewById(R.id.TextViewCockroach)).setText(Integer.toString(gameData.getVariable("VAR_CAUGHT_COCKROACH_TOTAL")));
	    ((TextView)findViewById(R.id.TextViewRatCockroach)).setText(Integer.toString(gameData.getVariable("VAR_CAUGHT_COCKROACH_TOTAL") + gameData.getVariable("VAR_CAUGHT_RAT_TOTAL")));
	}

	@Override
	public void onBackPressed() {	
		runOnUiThread(new LaunchGameMenuTask(this));
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A true result ends onCreate here, with no views or gameData set up.
		if(GameActivity.checkAndOpenMenu(this))
			return;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);	
		
		// GameData is fetched with GameActivity's shared context rather than this activity.
		context = GameActivity.getContext();
		
		//prepare sound
		soundEngine = SoundEngine.getInstance();
		
		//prepare progressbar
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    progressDialog.setMessage("Loading...");
	    progressDialog.setCancelable(false);
		progressDialog.setOwnerActivity(this);		

		setContentView(R.layout.trophy_list_selection);
		((ScrollView) findViewById(R.id.ScrollViewSummaryTable)).setScrollbarFadingEnabled(false);
		listView = (ListView) findViewById(R.id.listView1);

		if (GameData.hasInstance()) gameData = GameData.getInstance(context);
		else {
			finish();
			return;
		}

		trophyList = gameData.getBonusList(4);
		adapter = new BonusRowAdapter(this, this, trophyList, R.layout.bonus_row, gameData.getTrophyFieldNames(),
				new int[] {R.id.ToggleButton01, R.id.TextViewLabelScore, R.id.TextView02 });
		listView.setAdapter(adapter);
		// Rows are display-only; the list does not take clicks.
		listView.setClickable(false);
		
        LinearLayout summaryTableLayout = (LinearLayout)findViewById(R.id.linearLayoutSummaryTable);
		// The total-row layout is inserted as the first child of the summary table.
		summaryTableLayout.addView(getLayoutInflater().inflate(R.layout.summary_table_total, null), 0);
	}

    @Override
    protected void onPause() {
        super.onPause();
		// Progress is saved on every pause, before sounds are paused.
		gameData.saveState(null, null);
		if(soundEngine != null)
			soundEngine.pauseAll();
    }    

	@Override
	protected void onResume() {
		super.onResume();

		trophyList = gameData.getBonusList(4);
		adapter.notifyDataSetChanged();
		if(soundEngine != null)
			soundEngine.resumeAll();
		// The summary is rebuilt on every resume, so totals that changed while the screen was away
		// show up.
		updateSummary();		

	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The title is set before the game-menu check, so it runs even when the screen is about to
		// finish.
		updateTitle();
    	if (!gameData.isGameMenuAlive()) finish();
    	
		AnalyticsTracker.getInstance().onActivityStart(this);
	}
	
    @Override
    protected void onStop() {
    	super.onStop();
    	// When the game menu is gone, stopping this screen launches GameMenu2 and ignores any
    	// exception from the launch.
    	if (!gameData.isGameMenuAlive()) {
    		Intent intent = new Intent(this, GameMenu2.class);
    		try {
    			startActivity(intent);
    		} catch (Exception e) {
    			
    		}
    	}    	
		AnalyticsTracker.getInstance().onActivityStop(this);
    }
    
}
