/*
 * Grid screen listing levels from GameData's bonus list 2, each cell bound to star rating and
 * score fields. It closes itself when GameData has no instance or the game menu is not alive,
 * saves game state on pause, and starts GameMenu2 on destroy once the menu is gone. Back posts an
 * OpenGameMenuTask, and a result with request code 101 starts the game activity.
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
import android.widget.GridView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;

public class LevelListActivity extends Activity {
	
    ProgressDialog progressDialog;
    Context context;
	MessageToast toast;
    SimpleAdapter adapter;		
	GameData gameData;
	private GridView gridView;
	private ArrayList levelList;
	private SoundEngine soundEngine;
	
	/**
	 * Empty; it is called from onPause and onStart.
	 */
	private void clearState() {
	}

	final void startGame() {
		Intent intent = new Intent(this, game.class);
		startActivity(intent);
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
            final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 101 starts the game; resultCode is not checked.
        if (requestCode == 101)  {
			startGame();
        }
	}
		
	@Override
	public void onBackPressed() {	
		runOnUiThread(new OpenGameMenuTask(this));
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When this returns true, onCreate stops here and leaves gameData, the adapter and the
		// views unset.
		if(GameActivity.checkAndOpenMenu(this))
			return;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);	
		
		// GameData and the toast singleton use GameActivity's shared context, not this activity.
		context = GameActivity.getContext();
		
		//prepare sound
		soundEngine = SoundEngine.getInstance();
		
		//prepare progressbar
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    progressDialog.setMessage("Loading...");
	    progressDialog.setCancelable(false);
		progressDialog.setOwnerActivity(this);

		//prepare toast
		toast = MessageToast.getInstance(context);

					
		setContentView(R.layout.level_list_selection);	    
		gridView = (GridView) findViewById(R.id.gridView1);

		// Without an existing GameData the screen closes before any adapter is built.
		if (GameData.hasInstance()) gameData = GameData.getInstance(context);
		else {
			finish();
			return;
		}

		levelList = gameData.getBonusList(2);
		adapter = new LevelListAdapter(this, this, levelList, R.layout.level_row, gameData.getTrophyFieldNames(),
				new int[] {R.id.starRateImageView, R.id.TextViewLabelScore, R.id.TextView02 });
		gridView.setAdapter(adapter);		
		gridView.setOnItemClickListener(new LevelItemClickListener(this));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// There is nothing to reopen when onCreate stopped early or the game menu is still alive;
		// otherwise GameMenu2 is started and any exception from that call is ignored.
		if (gameData == null || gameData.isGameMenuAlive()) return;
		Intent intent = new Intent(this, GameMenu2.class);
		try {
			startActivity(intent);
		} catch (Exception e) {
			
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		clearState();
		if(soundEngine != null)
			soundEngine.pauseAll();
    		
		// State is saved with null arguments on every pause.
		gameData.saveState(null, null);
	}	
	

	@Override
	protected void onResume() {
		super.onResume();

		// Re-reads bonus list 2 on each resume and asks the adapter to redraw.
		levelList = gameData.getBonusList(2);
		adapter.notifyDataSetChanged();
		if(soundEngine != null)
			soundEngine.resumeAll();
	}

	@Override
	protected void onStart() {
		super.onStart();
		clearState();
    	// finish() does not stop the rest of onStart, so the analytics start is still recorded.
    	if (!gameData.isGameMenuAlive()) finish();
    	
		AnalyticsTracker.getInstance().onActivityStart(this);
	}

    @Override
    protected void onStop() {
    	super.onStop();
    	
		AnalyticsTracker.getInstance().onActivityStop(this);
    }

}
