/*
 * Runs the in-game screen as an Android activity: onCreate builds the HUD from several inflated
 * layouts, wires its buttons to listener objects and binds the shared CustomView and its
 * GameThread to this activity and its UI handler. The game thread reports back through onGameTick
 * and the posted runnables, which move every view change onto the UI thread. The lifecycle methods
 * pause and resume that thread, the sound engine and the surface view, and onStart chooses between
 * the play HUD and the final summary. Dialogs are addressed by small integer ids that
 * onCreateDialog builds and onPrepareDialog refreshes, and options-menu ids map to game
 * operations.
 */
package com.solvatia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdView;
import com.google.example.games.basegameutils.BaseGameActivity;
import com.pelbevan.view.gaugeBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * Extends the game-services base activity; the two sign-in callbacks below are left empty, so
 * sign-in results change nothing on this screen.
 */
public class game extends BaseGameActivity
{
	Context context;
	GameThread gameThread;
	/**
	 * Shared sprite cache; refreshShelfGrid takes the shelf drawables for the shelf adapter from
	 * it.
	 */
	private SpriteDrawableCache spriteCache;
	/**
	 * Advanced on every updateNotifications call; scheduleNotifyHide locks on this object while it
	 * queues the hide runnables.
	 */
	AnimatedLinearLayout notifyLayout1;  
	/**
	 * While this layout reports busy, updateNotifications clears the game thread's redraw, and
	 * isNotifyShown locks on it to read that state.
	 */
	private AnimatedLinearLayout notifyLayout2;
	TextView turnOverText;
	
	TextView balanceText; 
	TextView waveText;
	TextView comboText;

	
	gaugeBar turnoverGauge;

	FrameLayout addShelfFrame;
 	FrameLayout addFurnitureFrame;
	FrameLayout addSecurityFrame;
	FrameLayout removeFrame;
	FrameLayout restockFrame;
	FrameLayout restockAllFrame;

	ToggleButton fastForwardToggle;
	Button upgradeButton;
	private Button addShelfButton;
	private Button addFurnitureButton;
	private Button addSecurityButton;
	private Button removeButton;
	private Button restockButton;
	private Button restockAllButton;
	Button comboButton;
	/**
	 * Singleton game data set in onCreate; most methods read scores, modes and options from it, so
	 * it must exist before any of them run.
	 */
	GameData gameSettings;
	private AnimationLibrary animationLibrary;
	/**
	 * Same list object that GameActivity holds, handed out unchanged by getActiveActors.
	 */
	private ArrayList activeActors;
	private ToggleButton pauseToggle;
	private SeekBar zoomBar;
	Object lock;
	/**
	 * GameMessageHandler built in onCreate; callers send it bare message codes, and onPause
	 * empties its queue.
	 */
	Handler handler;
	ArrayList placedTiles;
	TextView startLevelButton;

	CustomerLoader customerRegistry;
	CustomerSpawner waveManager;
	GridView shelfGrid;
	/**
	 * Grid from GameActivity; its tiles array is indexed [x][y] with the game thread's
	 * touched-tile coordinates.
	 */
	private TileMap grid;
	/**
	 * Rows for the shelf grid, rebuilt by refreshShelfGrid; each row is a map keyed by
	 * GameData.shelfFieldNames.
	 */
	private ArrayList shelfItems;
	/**
	 * Stays null until onCreateDialog builds dialog 5, and is then kept so the grid can be rebuilt
	 * in place.
	 */
	private Dialog shelfDialog;
	private SoundEngine soundEngine;
	private Resources resources;
	private float gameSpeed = 1.f;
	ShelfLoader shelfCatalog;
	private Dialog progressDialog;
	TextView infoMessageText;
	private int unusedCount = 0;
	/**
	 * Set when forcePortrait asks for a rotation; while it is true, onResume does not wake the
	 * game thread.
	 */
	private boolean portraitRequested = false;
	/**
	 * Created on the first setMessage call and reused after that.
	 */
	StringBuilder messageBuilder = null; 
	/**
	 * Last count given to setComboCount; the combo button plays its zoom animation only when a new
	 * value differs from it.
	 */
	private int comboCount = 0;
	private CustomView gameView; 
	private int pendingCount = 0;
	private int pendingValue = 0;
	public boolean isFinished = false;
	private AdView adView;
	TextTicker loadingScreen;

	
	/**
	 * Needs setContentView and gameSettings to be in place first. The income thresholds mark the
	 * gauge sectors, which are coloured orange, yellow and green in that order, and the bar itself
	 * is drawn in gray and green.
	 */
	private void initTurnoverGauge() {
		turnoverGauge = (gaugeBar) findViewById(R.id.gaugeBarTurnoverTarget); 
		turnoverGauge.setMarkSector(gameSettings.getIncomeThresholds());			
		int sectorColors[] = new int[] { GameActivity.colorOrange, GameActivity.colorYellow, GameActivity.colorGreen};
 		turnoverGauge.setColorSector(sectorColors);			 
		int barColors []= new int[] { GameActivity.colorGray, GameActivity.colorGreen};
 		turnoverGauge.setBarColor(barColors);			
 	}
 
	private void initInfoLayer() {
		
		// Lays the info layout over all earlier content at full size, so the loading ticker covers
		// the game view while it shows.
		addContentView( getLayoutInflater().inflate( R.layout.info_level, null ), 
				new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT));
		
		infoMessageText = (TextView)findViewById(R.id.textViewInfoMessageStart);
		
		// The ticker starts on the generic loading message and image arrays; showLoadingMessage
		// swaps them for level or mode arrays before showing it.
		loadingScreen = new TextTicker(context,
				handler,
				(FrameLayout) findViewById(R.id.frameLayoutInfoLoading),
				(ImageView)findViewById(R.id.imageViewInfoLoading),  
				(TextView)findViewById(R.id.textViewInfoLoading),
				(ImageView) findViewById(R.id.imageViewCursor),
				-1,
				R.anim.fade_out,
				R.anim.alphablinking,
				R.anim.fade_in,
				R.array.loading_message,
				R.array.loading_image, 0, false);
		// Must follow the inflate above, because the start button is added into
		// frameLayoutInfoLoading from that layout.
		initStartButton();
 	}
 
	/**
	 * Builds a 64 dp square button pinned to the bottom right with 2 dp margins. It starts gone
	 * and not clickable, so it stays invisible until other code makes it visible.
	 */
	private void initStartButton() {
		startLevelButton = new TextView(context);
		startLevelButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.button_start_level));
		int sideLength = GameActivity.dpToPx(64.0F);
		FrameLayout.LayoutParams buttonLayout = new FrameLayout.LayoutParams( sideLength, sideLength );
		startLevelButton.setLayoutParams(buttonLayout);  
		((FrameLayout.LayoutParams)startLevelButton.getLayoutParams()).gravity = Gravity.BOTTOM | Gravity.RIGHT;
		int margin = GameActivity.dpToPx(2.0F);
		((FrameLayout.LayoutParams)startLevelButton.getLayoutParams()).setMargins(margin, margin, margin, margin);   
		startLevelButton.setOnClickListener(new ResetClickListener(this));
		startLevelButton.setClickable(false);
		startLevelButton.setVisibility(View.GONE);
 		((FrameLayout)findViewById(R.id.frameLayoutInfoLoading)).addView(startLevelButton, startLevelButton.getLayoutParams());
 	}
  
	/**
	 * Always hides the ticker first, and shows it again only for a new game or a resumed wave or
	 * game. In story mode the level picks the arrays, so level 3 uses the level_3 arrays and level
	 * 10 falls to the default loading arrays.
	 */
	private void showLoadingMessage() {
 		loadingScreen.hide();	
 		if (GameActivity.getInstance().isGameStep(GameStartMode.NEW_GAME) ||
			GameActivity.getInstance().isGameStep(GameStartMode.RESUME_WAVE) ||
			GameActivity.getInstance().isGameStep(GameStartMode.RESUME_ONGOING_GAME)) {
			
				// A game mode that matches none of these cases still reaches show() below, keeping
				// whatever texts the ticker already had.
				switch (gameSettings.getGameMode()) {   
				case StoryMode:
					loadingScreen.setMode(0);
					switch (gameSettings.getCurrentLevel()) {
						case 1:
							loadingScreen.setTextsAndImages(R.array.level_1_message, R.array.level_1_image);
							break;
						case 2:
							loadingScreen.setTextsAndImages(R.array.level_2_message, R.array.level_2_image);
							break;
						case 3:
							loadingScreen.setTextsAndImages(R.array.level_3_message, R.array.level_3_image);
							break;
						case 4:
							loadingScreen.setTextsAndImages(R.array.level_4_message, R.array.level_4_image);
							break;
						case 5:
							loadingScreen.setTextsAndImages(R.array.level_5_message, R.array.level_5_image);
							break;
						case 6:
							loadingScreen.setTextsAndImages(R.array.level_6_message, R.array.level_6_image);
							break;
						case 7:
							loadingScreen.setTextsAndImages(R.array.level_7_message, R.array.level_7_image);
							break;
						case 8:
							loadingScreen.setTextsAndImages(R.array.level_8_message, R.array.level_8_image);
							break;
						case 9:
							loadingScreen.setTextsAndImages(R.array.level_9_message, R.array.level_9_image);
							break;
						 default:
							 loadingScreen.setTextsAndImages(R.array.loading_message, R.array.loading_image);
					}  
					break;
				case FreeMode:
					loadingScreen.setMode(1);
					loadingScreen.setTextsAndImages(R.array.loading_message, R.array.loading_image);
					break;
				case SurvivalMode:
					loadingScreen.setMode(0);
					loadingScreen.setTextsAndImages(R.array.survival_message, R.array.survival_image);
					break;  
			}
			loadingScreen.show();
 		}
 	}

	/**
	 * Sets thread state 0, the same call that options item 6 makes.
	 */
	private void resumeGameThread() {
		gameThread.setState(0);
	}
 	
	/**
	 * Only acts when the portrait option variable is set and the screen is not already portrait;
	 * it then requests portrait and records that in portraitRequested.
	 */
	private void forcePortrait() {
   	     int currentOrientation = getResources().getConfiguration().orientation;  
		 if (GameData.getInstance(GameActivity.getContext()).isVariableSet("VAR_OPTION_PORTRAIT")) {
			 if ( currentOrientation != Configuration.ORIENTATION_PORTRAIT) {
					setRequestedOrientation(Configuration.ORIENTATION_PORTRAIT);
					portraitRequested = true;
			 }
		 }
	}
 
	/**
	 * Gives the thread references back to this activity and its UI handler; onCreate clears both
	 * first, so the thread ends up holding this activity's pair.
	 */
	private void registerGameHandlers() {
		gameThread.setGame(this);
		gameThread.setUiHandler(handler);
	}

    private void unregisterGameHandlers() {
		gameThread.setGame(null);
		gameThread.setUiHandler(null);
		}

	
	/**
	 * The drawing surface is sized to 512 by 288 before the view is attached. The view is first
	 * removed from any parent it still has, since Android refuses to add a view that already has a
	 * parent.
	 */
	private void attachCustomView() {
		gameView.updateSurfaceSize(512, 288);
	    if( gameView.getParent() != null) {
	          ((ViewGroup) gameView.getParent()).removeView( gameView );
	    }
          ((FrameLayout) findViewById(R.id.FrameLayoutCustomView)).addView(gameView);  
	 }
 
	private void detachCustomView() {
		if( gameView.getParent() != null) {
		          ((ViewGroup) gameView.getParent()).removeView( gameView );
		}
	}

	/**
	 * Posts one PeriodicUpdateRunnable; onPause removes all handler callbacks, so onResume posts
	 * it again each time.
	 */
	private void postUpdate() {
        PeriodicUpdateRunnable runner = new PeriodicUpdateRunnable(this);        
		handler.post(runner); 
	 }
	 
 	/**
 	 * Puts the thread back to a time scale of 1 and clears the fast-forward toggle, so every
 	 * resume starts at normal speed.
 	 */
 	private void resetSpeed() {
	    gameThread.setTimeScale(1.f);
	    resetFastForward();
	 }
	    
 	/**
 	 * The message code is the combo level derived from the blackcard variable; a new game sends
 	 * nothing.
 	 */
 	private void sendComboMessage() {
 		if(!GameActivity.getInstance().isGameStep(GameStartMode.NEW_GAME)) {    
			 handler.sendEmptyMessage(gameSettings.getComboLevel(gameSettings.getVariable("VAR_COMBO_BLACKCARD")));
		 } 
	}

 	/**
 	 * The ready flag is set before notifyAll, so a thread woken from the wait lock sees it true.
 	 * notifyAll has to run while holding that lock's monitor, or Java throws
 	 * IllegalMonitorStateException.
 	 */
 	private void wakeGameThread() {
 		gameThread.setSurfaceReady(true);
		synchronized (gameThread.getWaitLock()) {
	          gameThread.getWaitLock().notifyAll();
	        } 	
	 } 
    
	final void resetFastForward() {
 	     fastForwardToggle.clearAnimation();  
	     fastForwardToggle.setChecked(false);
	 }
	 
    /**
     * For example, a count of 2 followed by 2 plays nothing, while 2 followed by 3 plays the zoom
     * and stores 3.
     */
    void setComboCount(int count) {
		if (comboCount != count) {
			Animation an = AnimationUtils.loadAnimation(context, R.anim.zoom_combo_button);
			comboButton.startAnimation(an);  
			comboCount = count;     
		} 
	}
    
	/**
	 * Wires the continue button, then posts ResultScreenUpdater with all the summary views onto a
	 * view's queue, so the filling runs on the UI thread after the current work.
	 */
	public void showFinalSummary() {
	    LinearLayout finalSummaryLayout = (LinearLayout) findViewById(R.id.linearLayoutFinalSummary);
	    LinearLayout managerLayout = (LinearLayout) findViewById(R.id.linearLayoutManager);
	    LinearLayout statisticsLayout = (LinearLayout) findViewById(R.id.linearLayoutStatistics);
	    
	    ImageView managerImage =((ImageView)findViewById(R.id.imageViewManager));
	
	 	TextView turnOverFsText = (TextView)findViewById(R.id.textViewTurnOver_fs);
	 	TextView balanceFsText = (TextView)findViewById(R.id.textViewBalance_fs);
	 	TextView bonusPointFsText = (TextView)findViewById(R.id.textViewBonusPoint_fs);
	 	TextView commentFsText = (TextView)findViewById(R.id.textViewComment_fs);
		Button b = (Button) findViewById(R.id.buttonContinue); 
	    b.setOnClickListener(new NewGameClickListener(this)); 

		turnOverFsText.post(new ResultScreenUpdater(this,
				managerImage,
				commentFsText,
				turnOverFsText,
				balanceFsText,
				bonusPointFsText,
				finalSummaryLayout,
				managerLayout,
				statisticsLayout));

	}
    
	/**
	 * Acts on the toggle's current checked state. When checked it marks the load state PAUSED,
	 * sends code 2 to the game thread's handler and starts blinking; when unchecked it sends code
	 * 3 and stops the blink, and it leaves the load state as it was.
	 */
	public void togglePause() {
	    if (pauseToggle.isChecked()) {
	        GameActivity.getInstance().setLoadState(PlaybackState.PAUSED);
	    	gameThread.getHandler().sendEmptyMessage(2);
	    	pauseToggle.setAnimation(AnimationUtils.loadAnimation(context, R.anim.alphablinking));
	    	pauseToggle.getAnimation().startNow();
	    } else {
	    	gameThread.getHandler().sendEmptyMessage(3); 
	    	pauseToggle.clearAnimation();
	    }
	}
  
	public boolean isLoadingVisible() {
		return loadingScreen.isShowing();
	}

	public ArrayList getAnimations() {
		return AnimationLibrary.getAnimations();
	}
	 
	public ArrayList getActiveActors() {
		return activeActors;
	}
	 
	public ArrayList getPlacedTiles() {
		return placedTiles;
	}

	/**
	 * Called once per game tick; the view refresh is handed to the main thread through
	 * runOnUiThread, because views may only be changed there.
	 */
	public synchronized void onGameTick( long gameTime ) {
		runOnUiThread(new GameUiUpdater(this)); 
	}

	/**
	 * Each slot gets its own runnable type, posted on that view's queue; null slots are skipped,
	 * so callers can pass fewer than three views.
	 */
	public void updateViews(View view1, View view2, View view3) {
		if ( view1 != null) {
			view1.post(new ShowButtonResetRunnable(this, view1));
		}
		if ( view2 != null) {
			view2.post(new ShowViewRunnable(this, view2));
		}
		if ( view3 != null) {
			view3.post(new ShowViewResetRunnable(this, view3));
		}
	}
 
	/**
	 * Mirrors updateViews for hiding, passing the same visibility to all three runnable types;
	 * showMainButtons leaves the third slot null.
	 */
	public void setViewsVisibility(View view1, View view2, View view3, int visibility) {
		if ( view1 != null) {
			view1.post(new HideViewResetRunnable(this, view1, visibility));
		}
		if ( view2 != null) {
			view2.post(new HideButtonAnimationRunnable(this, view2, visibility));
		}
		if ( view3 != null) { 
			view3.post(new HideViewDelayedRunnable(this, view3, visibility));
		}
	}
 
	public void setButtonVisibility(Button button, int visibility) {
		button.post(new HideButtonRunnable(this,button, visibility));
	}
 
	/**
	 * Both texts are set from the trophy array by one runnable posted on the title view.
	 */
	public void showTrophies(String [] trophies) {
	 	TextView t = (TextView)findViewById(R.id.textViewTrophyTitle);
	 	TextView tTrophy = (TextView)findViewById(R.id.textViewTrophyDetail);
	 	t.post(new SetTextRunnable(this, t, trophies, tTrophy));
	} 

	/**
	 * Both layouts advance with the same timestamp, and layout 2 is checked after it has advanced.
	 */
	public void updateNotifications(long timeMillis) {
		 notifyLayout1.advanceState(timeMillis);
		 notifyLayout2.advanceState(timeMillis);
 		if (notifyLayout2.isBusy()) { 
			gameThread.clearRedraw();
		}
	}

	/**
	 * After the first call the single builder is emptied and refilled, so only the latest message
	 * is kept.
	 */
	public void setMessage(String message ) {
		if (messageBuilder == null) {
			messageBuilder = new StringBuilder(message);
		} else {
			messageBuilder.trimToSize();
			messageBuilder.delete(0, messageBuilder.length());
			messageBuilder.append(message);
		}
	}

	/**
	 * setChecked does not fire the toggle's OnClickListener, so togglePause is called directly to
	 * send the same thread messages that a tap would.
	 */
	public void setPaused(boolean paused ) { 
		 pauseToggle.setChecked(paused);
	     togglePause();
	}

	/**
	 * Sign-in success and failure are both ignored here.
	 */
	@Override
	public void onSignInFailed() {}

	@Override
	public void onSignInSucceeded() {}

    /**
     * Only acts once dialog 5 exists. The touched tile coordinates must be valid indexes into
     * grid.tiles.
     */
    public void refreshShelfGrid() {
        if( shelfDialog != null) {
        	shelfGrid = (GridView)shelfDialog.findViewById(R.id.gridView);             
	        if (shelfGrid != null) { 
	        	 // Rebuilds the rows from the full shelf catalogue, measured against the tile at
	        	 // the touched coordinates.
	        	 shelfItems = gameSettings.getShelfItemMaps( 
		         		 shelfCatalog.getShelves(),
		         		grid.tiles[gameThread.getTouchedTileX()][gameThread.getTouchedTileY()]
		         		);
	        	
	        	// The view ids line up by position with GameData.shelfFieldNames: field 5 feeds
	        	// textViewShelfPicture and field 6 feeds textViewIsAffordable.
	        	ShelfAdapter shelfItemAdapter = new ShelfAdapter(
	                    context,
	                    shelfItems, 
	                    R.layout.shelf_row,
	                    GameData.shelfFieldNames,
	                    new int[] {
	                    		R.id.textViewLockState,
	       						R.id.textViewPriceToPurchase,
	                            R.id.textViewShelfName,
	                            R.id.textViewStockMax,
	                            R.id.textViewItemPrice,
	                            R.id.textViewShelfPicture,
	                            R.id.textViewIsAffordable

	                    },
	                    shelfCatalog.getShelves(),
	                    spriteCache.getShelfDrawables()
	            );
	        	// The previous adapter is detached before the new one is set.
	        	shelfGrid.setAdapter(null);
	        	shelfGrid.setAdapter(shelfItemAdapter);
		        shelfItemAdapter.notifyDataSetChanged();       
	        }
         }
     }
    
     /**
      * Returns false until dialog 5 has been created.
      */
     public boolean isShelfDialogShowing() {
    	return (shelfDialog != null) ? shelfDialog.isShowing() : false;
     }
     

	/**
	 * Compares each row's stored affordability flag (field 6) with a fresh canAfford check on the
	 * shelf whose index is in field 5. For example, a row stored as not affordable whose price the
	 * balance now covers returns true, and the loop stops at that first mismatch.
	 */
	public boolean hasShelfChanged() {
		boolean retVal = false;
		for (ListIterator it = shelfItems.listIterator(); it.hasNext();) { 			
			Map<String, Object> map = (HashMap<String, Object>)it.next();

			if (((Boolean)map.get(GameData.shelfFieldNames[6])).booleanValue() != 
			gameSettings.canAfford(
				 shelfCatalog.getShelves().get(
						    ((Integer) map.get(GameData.shelfFieldNames[5])).intValue()))) { 
					retVal = true;
					break;
			}
		}
		return retVal;
	}

	@Override
    public void onBackPressed() {
        // Back is ignored while the level loads, and also before the thread exists.
        // super is never called, so back never closes the activity directly.
        if (GameThread.isCreated() && !GameThread.getInstance().isLoading()) {
             // Dialog 4 asks whether to return to the main menu; its first button uses
             // MenuClickListener and its second closes the dialog.
             this.showDialog(4);
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {  
		// BaseGameActivity reads the requested clients during its own onCreate, so this call has
		// to come before super.onCreate.
		setRequestedClients(3);
		super.onCreate(savedInstanceState); 
		 // When GameActivity opens the menu instead, none of the setup below runs.
		 if ( GameActivity.checkAndOpenMenu(this)) return;

        forcePortrait();
         
        // forcePortrait may have requested a rotation; a finishing activity skips the setup.
        if (isFinishing()) {
        	return;
        }

		lock = new Object();
		context = GameActivity.getContext();
		gameSettings = GameData.getInstance(context);
		
 		resources = getResources();
		// Runs full screen and keeps the display on while this activity is in front.
		getWindow().setFlags( LayoutParams.FLAG_FULLSCREEN |
                 LayoutParams.FLAG_KEEP_SCREEN_ON, 
                 LayoutParams.FLAG_FULLSCREEN |
                 LayoutParams.FLAG_KEEP_SCREEN_ON );

	    setDefaultKeyMode(DEFAULT_KEYS_DISABLE); 
	    handler = new GameMessageHandler(this);
  
	    animationLibrary = AnimationLibrary.getInstance();
	    grid = GameActivity.getInstance().getGrid();
	    
	    customerRegistry = CustomerLoader.getInstance();
	    
	    // The customer and shelf registries are both refreshed against this activity's grid before
	    // any dialog reads them.
	    customerRegistry.refresh(grid);

  	    shelfCatalog = ShelfLoader.getInstance();
   	    placedTiles = GameActivity.getInstance().getPlacedTiles();    
 	    shelfCatalog.refresh(grid); 
	    activeActors = GameActivity.getInstance().getActiveActors();
	    waveManager = GameActivity.getInstance().getWaveSpawner();
	    spriteCache = SpriteDrawableCache.getInstance();
		soundEngine = SoundEngine.getInstance(); 
        // Every findViewById below depends on this layout being set first.
        setContentView( R.layout.customview );
        gameView = CustomView.getInstance( GameActivity.getContext() );
   		    
        // The thread comes from the shared CustomView. Its surface is marked not ready until
        // onResume calls wakeGameThread.
        gameThread = gameView.getThread(); 
        gameThread.setSurfaceReady(false);
        unregisterGameHandlers();
        registerGameHandlers();
			     
	    // The final summary layout is overlaid at full size; onStart decides later whether it is
	    // shown.
	    addContentView( getLayoutInflater().inflate( R.layout.final_summary, null ), 
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.FILL_PARENT));
	    
	  	((LinearLayout)findViewById(R.id.linearLayoutSummaryTable)).addView(
		  getLayoutInflater().inflate(R.layout.summary_table, null),
          0              ); 

	   	((ScrollView)findViewById(R.id.ScrollViewSummaryTable)).setScrollbarFadingEnabled(false);

        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );    
      	frameLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
     	
      ((FrameLayout)findViewById(R.id.FrameLayoutNotifications)).addView(
      		getLayoutInflater().inflate( R.layout.notifications, null ),
      		new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            )
            ); 	
      
        	// The zoom range is 0 to 7 and it starts at the maximum; a saved value replaces it in
        	// onRestoreInstanceState.
        	zoomBar = ((SeekBar)findViewById(R.id.seekBarZoom));
 	      	zoomBar.setMax(7); 
	    	zoomBar.setProgress(7);
	       	zoomBar.setMinimumWidth(100);
	 
	       	GameActivity.hasPremiumPack();
	        
	       	zoomBar.setOnSeekBarChangeListener(new ScaleSeekBarListener(this));

		  	initTurnoverGauge();
		  	  hideSummaryLayouts();
			    
			// Both notification layouts start gone and need the context before they can animate.
			notifyLayout2 = (AnimatedLinearLayout)findViewById(R.id.linearLayoutNotify2);
			notifyLayout2.setContext(context);
			notifyLayout2.setVisibility(View.GONE);
			notifyLayout1 = (AnimatedLinearLayout)findViewById(R.id.linearLayoutNotify1);
			notifyLayout1.setContext(context);
			notifyLayout1.setVisibility(View.GONE);
	      	     
		  	turnOverText = (TextView)findViewById(R.id.textViewTurnOver);
		 	  balanceText = (TextView)findViewById(R.id.textViewBalance);
	 	       waveText = (TextView)findViewById(R.id.textViewWave);
		 	  comboText = (TextView)findViewById(R.id.textViewComboNumber);
			  
		 	pauseToggle = ((ToggleButton)findViewById(R.id.ToggleButtonPauseStart)); 
		 	fastForwardToggle = ((ToggleButton)findViewById(R.id.ToggleButtonFastForward));
		 	  addShelfFrame = (FrameLayout)findViewById(R.id.frameLayoutAddShelf);
		   	  addShelfButton = (Button)findViewById(R.id.buttonAddShelf);
		 	addSecurityFrame = (FrameLayout)findViewById(R.id.frameLayoutAddSecurity);
			addSecurityButton = (Button)findViewById(R.id.buttonAddSecurity);
		   	addFurnitureFrame = (FrameLayout)findViewById(R.id.frameLayoutAddFurniture);
			addFurnitureButton = (Button)findViewById(R.id.buttonAddFurniture);
		  	   upgradeButton = (Button)findViewById(R.id.buttonUpgrade);
		 	     removeFrame = (FrameLayout)findViewById(R.id.frameLayoutRemove);
			 	removeButton = (Button)findViewById(R.id.buttonRemove);
		 	   // Remove and restock start hidden and appear only when other code makes them
		 	   // visible.
		 	   removeFrame.setVisibility(View.GONE);
		 	     restockFrame = (FrameLayout)findViewById(R.id.frameLayoutReStock);
			    restockButton = (Button)findViewById(R.id.buttonReStock);
			    restockFrame.setVisibility(View.GONE);
			    restockButton.setOnClickListener(new RestockClickListener(this));
			comboButton = (Button)findViewById(R.id.buttonCombo);
			comboButton.setVisibility(View.GONE);
			comboButton.setOnClickListener(new ComboClickListener(this));
			   restockAllFrame = (FrameLayout)findViewById(R.id.frameLayoutRestockAll);
			 restockAllButton = (Button)findViewById(R.id.buttonReStockAll);
			 restockAllButton.setOnClickListener(new RestockAllClickListener(this));

			 // The three add buttons react to touch events, while the other buttons take plain
			 // clicks.
			 addShelfButton.setOnTouchListener(new AddShelfTouchListener(this)); 
			 addSecurityButton.setOnTouchListener(new AddSecurityTouchListener(this));
			 addFurnitureButton.setOnTouchListener(new AddFurnitureTouchListener(this));
				   
		    upgradeButton.setOnClickListener(new ShowDialogClickListener(this)); 
 	         removeButton.setOnClickListener(new RemoveClickListener(this)); 
		 	  pauseToggle.setOnClickListener(new PauseClickListener(this));
		fastForwardToggle.setOnClickListener(new FastForwardClickListener(this));
		  
		 // Runs last so the info layer lies on top of everything added above.
		 initInfoLayer();
 	}
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	 	super.onCreateOptionsMenu(menu);
 		// Only items 14 and 18 are added here, both in group 1; onOptionsItemSelected also handles
 		// other ids.
 		menu.add(1, 14, 0, R.string.menu_sound_on_off);
		menu.add(1, 18, 0, R.string.menu_fast_forward_mode); 
  		return true;
	}
 
	@Override
	protected void onDestroy() {
		GameActivity.hasPremiumPack();
		super.onDestroy();
	}
		
	/**
	 * Ids 1, 2, 3 and 13 are consumed without action, and unknown ids go to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) { 
		boolean rv = true;
		switch (item.getItemId()) {
			case 1:
 			    break;
			case 2:
 			    break;
			case 3:
 			    break;
			case 14:
			    	// Each toggle flips the stored option, applies it and shows a toast naming the
			    	// new state.
			    	if (gameSettings.isNoSound()) {
				        soundEngine.unmute();
				        gameSettings.setNoSound(false);
						String message = context.getResources().getString(R.string.message_sound_on);
		 	    	    MessageToast.getInstance(context).showMessage(message); 
			    	} else {
				        gameSettings.setNoSound(true);
				        soundEngine.mute();
						String message = context.getResources().getString(R.string.message_sound_off);
		 	    	    MessageToast.getInstance(context).showMessage(message);  
			    	}
		    	break;
 			case 18:
		    	if (gameSettings.isKeepFastForward()) {
		    		gameSettings.setKeepFastForward(false);
					String message = context.getResources().getString(R.string.message_fast_forward_kept_on_new_wave_off);
	 	    	    MessageToast.getInstance(context).showMessage(message);  
		    	} else { 
		    		gameSettings.setKeepFastForward(true);
					String message = context.getResources().getString(R.string.message_fast_forward_kept_on_new_wave_on);
	 	    	    MessageToast.getInstance(context).showMessage(message); 
		    	}
	    	break;
		
 			case 8:
 				GameActivity.getInstance().startShoppingSpree();
 			    break;
 			case 15:
 				showDialog(6);
 			    break;
 			case 4:
			    gameThread.pauseGame();
			    break;
 			case 5:
			    gameThread.unpause();
			    break;
 			case 16:
 				gameSettings.updateMinIncome();
		    	break;
 			case 17:
 				showDialog(7);
		    	break;
 			case 6:
				gameThread.setState(0);
 				break;
	  		case 21:
	  			GameActivity.getInstance().startSurvivalWave();
	  			break;
	  		case 7:
				gameThread.toggleGrid();
	  	 		break;
	  		// Fills unreachable cells with the shelf index that the index map holds for the
	  		// 27_shelf_candy key.
	  		case 19:
	    		GameActivity.getInstance().fillUnreachableCells(
		    		((Integer) ShelfLoader.getInstance().getIndexMap().get(
	    		    "27_shelf_candy")).intValue());
	    		break;
	    	case 20:
	    		GameActivity.getInstance().sellSecurityAndFurniture();
	    		break;
			case 10:
				this.finish();
				break;
	    	case 11:
	    		 // Acts as a toggle: a visible summary is hidden and codes 15 then 8 are sent to
	    		 // the handler, and a hidden one is shown.
	    		 if (findViewById(R.id.linearLayoutManager).getVisibility() == View.VISIBLE) {
	    			hideSummaryLayouts();
	    			handler.sendEmptyMessage(15);
					handler.sendEmptyMessage(8);
	    		 }else {
		    		showFinalSummary();
	    	     }
	    		break;
	    	case 9:
	   			gameThread.addIncome(10000);
 				break;
	    	case 13:
	   		break;
	    	case 12:
 	    		showDialog(8);
			break;
			default:
				rv = super.onOptionsItemSelected(item);
				break;
	    }
		return rv;
	} 
 
	/**
	 * A finishing activity skips the pause of the thread and sounds. The view is always detached
	 * and the handler queue emptied, so no posted update runs while the screen is away.
	 */
	@Override
	protected void onPause() { 
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
 	    if (!isFinishing()) {
		    gameThread.setSurfaceReady(false);
		    soundEngine.pauseAll();
		    setPaused(true);	
	    }
	    detachCustomView();
	    handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Income bar levels 0 to 4 choose the score comment; any other level leaves it empty.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog d) { 
	    String scoreComment = "";
	    switch(gameSettings.getIncomeBarLevel() ) {
		    case 0: scoreComment = context.getString(R.string.score_comment_0); break;                                                                                                                                                              
		    case 1: scoreComment = context.getString(R.string.score_comment_1); break;                                                                                                                                                                                 
		    case 2: scoreComment = context.getString(R.string.score_comment_2); break;                                                                                                                                                                                 
		    case 3: scoreComment = context.getString(R.string.score_comment_3); break;                                                                                                                                                                                           
		    case 4: scoreComment = context.getString(R.string.score_comment_4); break;
		} 
		
	    switch(id) {
	    // Dialog 2 shows the target, the comment and the game data's toString text.
	    case 2:
		    ((TextView) d.findViewById(R.id.TextViewLabelScore)).setText(
	 	    		"Current target is " +  
		    		gameSettings.getCurrency() + "" + gameSettings.getMinIncomeToWin() + 
		    		"\n" + 
		    		scoreComment +
		    		"\n" +
		    		gameSettings.toString());  
	        break;
	    // Dialog 3 shows the same target and comment, followed by the summary text.
	    case 3:
	        ((TextView) d.findViewById(R.id.textViewLabelTurnOver)).setText(
 	    		"Current target is " +  
	    		gameSettings.getCurrency() + "" + gameSettings.getMinIncomeToWin() + 
	    		"\n" + 
	    		scoreComment +
	    		"\n" +
	    		gameSettings.getSummaryText(context));  
	        break;
	    case 5:
		    // An empty touched tile closes the shelf dialog instead of listing shelves. The close is
		    // posted, as the dialog shows only after this returns.
		    if (grid.tiles[gameThread.getTouchedTileX()][gameThread.getTouchedTileY()] == null) {
			    handler.post(new CloseDialogFiveListener(this)); 
			    break;
		    }
	    	refreshShelfGrid();
	        break;
	    // The label matches the seek bar's progress every time the dialog opens.
	    case 7:
		    SeekBar sb = (SeekBar) (d).findViewById(R.id.seekBarQuantity);
 		    ((TextView)d.findViewById(R.id.textViewQuantity)).setText(
					Integer.toString(sb.getProgress()) );		
		    break;
	    // The label adds 1 because progress starts at 0: progress 0 reads as wave 1, and the
	    // maximum of waveCount minus 1 reads as waveCount.
	    case 6:
		    SeekBar sb2 = (SeekBar) (d).findViewById(R.id.seekBarWave);
 		    ((TextView)d.findViewById(R.id.textViewWaveIndex)).setText(
					Integer.toString(sb2.getProgress() + 1) );		
		    break;
 	    } 
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {	
		return super.onPrepareOptionsMenu(menu);
	}


	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * Android calls this after onStart, when onCreate has already set up zoomBar.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	    super.onRestoreInstanceState(savedInstanceState);
	    zoomBar.setProgress(savedInstanceState.getInt("seekbar_zoom"));  
	}
	
	/**
	 * A finishing activity skips the whole resume. If a rotation was requested, the thread is not
	 * woken here.
	 */
	@Override
	protected void onResume() {		
	    super.onResume();
	    if (!isFinishing()) {  
	 	    if (adView != null) {
		 	    adView.resume(); 
	 	    } 
		    if (!portraitRequested) {
		    	wakeGameThread();
		    }   
	 		 // Counts as a saved game when the load state is PAUSED or NULL and the wave manager's
	 		 // state is not 6. A saved game stays paused, and otherwise play resumes.
	 		 boolean isSavedGame = (GameActivity.getInstance().isLoadState(PlaybackState.PAUSED) ||   
	     			GameActivity.getInstance().isLoadState(PlaybackState.NULL)) &&
	     			waveManager.getState() != 6 &&
	     			!isFinishing(); 
		    if (!isSavedGame) {
		    	setPaused(false);
		    	togglePause();
		    } else {
			    setPaused(true);
		    }
		 	// After the pause state is settled, the steps run in order: combo message, reattach
		 	// the view, post the periodic update, then return to normal speed.
		 	sendComboMessage();
	 	    attachCustomView();
		    postUpdate();
		    resetSpeed();
	    } 
	}
	  
	/**
	 * Stores the zoom progress and the blackcard maximum in the saved state.
	 */
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putInt("combo_button_MAX", gameSettings.getVariable("VAR_COMBO_BLACKCARD_MAX"));
		savedInstanceState.putInt("seekbar_zoom", zoomBar.getProgress());
		savedInstanceState.putInt("ORIENTATION", zoomBar.getProgress()); 
	}

	/**
	 * A finished game shows the summary instead of the buttons. Otherwise the summary is hidden,
	 * the bar and loading text are shown and the thread is set to state 0. Analytics start is
	 * recorded in both cases.
	 */
	@Override
	protected void onStart() {
		super.onStart();
 	    if (!isFinishing()) {
		    if (GameActivity.getInstance().isLoadState(PlaybackState.FINISHED))  {
		    	hideButtonBar();
			    showFinalSummary(); 	    	
		    } else {
	    	    hideSummaryLayouts();
		    	showButtonBar();
	 		    showLoadingMessage();
		    	resumeGameThread();
		    }
	    }
			 
	    AnalyticsTracker.getInstance().onActivityStart(this);
	}
 
	/**
	 * Handlers are cleared only when finishing, so a stopped activity that is kept still receives
	 * thread callbacks.
	 */
	@Override
	protected void onStop() {
	    super.onStop();
 	    if (isFinishing()) {
		    unregisterGameHandlers();
	    }
	    AnalyticsTracker.getInstance().onActivityStop(this);
	}
 
	/**
	 * Builds dialogs by id: 1 loading progress, 2 summary, 3 restart or quit, 4 back to menu, 5
	 * shelf grid, 6 wave picker, 7 customer spawner, 8 score reset. Unknown ids return null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
	    Dialog dialog = null;
	    // Built on every call; ids 2, 3, 4 and 8 use it, and so does the exception fallback.
	    Dialog dlg = new Dialog(this, R.style.CustomDialog);
	    
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);

 	    try {
		    switch (id) {
				case 8:
			        dialog = dlg;
			        dialog.setContentView(R.layout.dialog_generic);
			        ((TextView) dialog.findViewById(R.id.textViewMessage)).setText(R.string.message_reset_gamescore);
		             
			        ((Button) dialog.findViewById(R.id.Button01)).setOnClickListener(new GameResetScoreClickListener(this));
			        ((Button) dialog.findViewById(R.id.Button02)).setOnClickListener(new CancelDialogClickListener(this));
			        
			        dialog.setCancelable(true);
			        dialog.setCanceledOnTouchOutside(true);
			        break;
				case 6:
			        dialog = new Dialog(this, android.R.style.Theme_Dialog );
			        dialog.setContentView(R.layout.wave_selector);
			  	    Button b2 = (Button) dialog.findViewById(R.id.buttonGoToWave);
			  	    SeekBar seekBar2 = ((SeekBar)dialog.findViewById( R.id.seekBarWave )); 
			  	    TextView labelView2 = (TextView) dialog.findViewById(R.id.textViewWaveIndex);
			  	    // Progress runs from 0 to waveCount minus 1, and onPrepareDialog shows it plus
			  	    // 1.
			  	    seekBar2.setMax( waveManager.getWaveCount() - 1);
			  	    seekBar2.setOnSeekBarChangeListener(new WaveSeekBarLabelListener(this, labelView2));
			  	    b2.setOnClickListener(new GoToWaveClickListener(this, seekBar2));
			        dialog.setCancelable(true);
			  		dialog.setCanceledOnTouchOutside(true);
			  		break;
				case 7:	
			        dialog = new Dialog(this, android.R.style.Theme_Dialog );	
			        dialog.setContentView(R.layout.customer_spawn);
			  	    Button b5 = (Button) dialog.findViewById(R.id.buttonCreate);
			  	    SeekBar seekBar = ((SeekBar)dialog.findViewById( R.id.seekBarQuantity )); 
			  	     
			  	    TextView labelView = (TextView) dialog.findViewById(R.id.textViewQuantity);
			  	    final Spinner spinnerCustomerType = (Spinner) dialog.findViewById(R.id.spinnerCustomerType);

			  	    
			  	    List<String> customerTypes = new ArrayList<String>();
			  	    // Customer type names come from the registry's index map keys, sorted
			  	    // alphabetically for the spinner.
			  	    for(String item : ((Map<String,Object>)CustomerLoader.getInstance().getIndexMap()).keySet() ) {
			  	    	customerTypes.add(item);
			  	    }
			  	    Collections.sort(customerTypes);
			  	    
			        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.spinner_item, R.id.textViewSpinnerItem, customerTypes);
			  	     
			  	    spinnerCustomerType.setAdapter(adapter);
			  	    
			  	    seekBar.setOnSeekBarChangeListener(new SeekBarLabelListener(this, labelView));
			  	     
			  	    b5.setOnClickListener(new SpawnCustomersClickListener(this, spinnerCustomerType, seekBar));
			        dialog.setCancelable(true);
			  		dialog.setCanceledOnTouchOutside(true);
				  	break;
				case 5:
			        dialog = new Dialog(this, R.style.CustomDialogTransparent);
			        // Stored before refreshShelfGrid runs, since that method works only when
			        // shelfDialog is set.
			        shelfDialog = dialog;

		            LinearLayout layout = new LinearLayout(context);
		            layout.setOrientation(LinearLayout.VERTICAL);  
		            layout.addView(dialog.getLayoutInflater().inflate( R.layout.up_shelf_grid, null));
		            layout.addView(dialog.getLayoutInflater().inflate( R.layout.shelf_upgrade_close, null)); 
		            dialog.setContentView(layout); 
		            Button b = (Button)dialog.findViewById(R.id.buttonClose);
		         	b.setOnClickListener(new CloseDialogFiveListener(this));    	
			        dialog.setCanceledOnTouchOutside(true);
		         	refreshShelfGrid();
		         	// Set after the refresh, because the refresh is what fills in shelfGrid.
		         	shelfGrid.setOnItemClickListener(new ItemPurchaseListener(this));
			        break;
				case 2:
			        dialog = dlg;
			        dialog.setContentView(R.layout.dialog_game_summary);
			        TextView text = (TextView) dialog.findViewById(R.id.TextViewLabelScore);
			        ((Button) dialog.findViewById(R.id.Button01)).setOnClickListener(new DialogDismissClickListener(this));
			        dialog.setCancelable(true);
			        dialog.setCanceledOnTouchOutside(true);
			  	  	break;
				case 3:
			        dialog = dlg;
			        dialog.setContentView(R.layout.dialog_game_restart_quit);
			        // Neither back nor an outside touch closes dialog 3, so the player has to pick
			        // continue or exit.
			        dialog.setCancelable(false);
			        dialog.setCanceledOnTouchOutside(false);
			        TextView text3 = (TextView) dialog.findViewById(R.id.textViewLabelTurnOver);
			        text3.setText(gameSettings.toString());
			        ((Button) dialog.findViewById(R.id.button1)).setOnClickListener(new ContinueClickListener(this));
			        ((Button) dialog.findViewById(R.id.button2)).setOnClickListener(new ExitClickListener(this));
			      	break;   	       	
				case 4:
			        dialog = dlg;
			        dialog.setContentView(R.layout.dialog_generic);
			        ((TextView) dialog.findViewById(R.id.textViewMessage)).setText(R.string.message_go_back_to_main);
			             
			        ((Button) dialog.findViewById(R.id.Button01)).setOnClickListener(new MenuClickListener(this));
			        ((Button) dialog.findViewById(R.id.Button02)).setOnClickListener(new CloseDialogFourListener(this));
			        dialog.setCancelable(true);
			        dialog.setCanceledOnTouchOutside(true);
				    break;
				case 1:
	 				// ProgressDialog.show both builds and shows the dialog, and the result is also
	 				// kept in progressDialog.
	 				dialog = android.app.ProgressDialog.show(
					this,context.getString(R.string.message_loading),context.getString(R.string.message_loading), true);
	 			    progressDialog = dialog;
	 				break;	
		    }
	    } catch  (Exception e) {
	    	// a dialog that could not even be created falls back to the plain custom dialog
	    	if (dialog == null) {
	    		// A dialog that was assigned before the exception is returned as it stands.
	    		dialog = dlg;
	    	}
 	    }
		return dialog;
	}
	
  	/**
  	 * Marks the layout for refresh and plays sound 20.
  	 */
  	public void dismissNotifyLayout2() {
		notifyLayout2.requireRefresh();
  		GameActivity.playSound(20);

 		}
	 
 	public void dismissNotifyLayout1() {
		notifyLayout1.requireRefresh();
 	}
  	 
 	/**
 	 * When layout 1 is visible, the layout animation runs after 3000 ms and the hide follows after
 	 * 3000 ms plus that animation's duration. For example, a 500 ms animation means the layout
 	 * hides at 3500 ms.
 	 */
 	public void scheduleNotifyHide() {
 	   		synchronized (notifyLayout1) { 
	    		 if (notifyLayout1.getVisibility() == View.VISIBLE) {
	   	    		notifyLayout1.postDelayed(new LayoutAnimationRunnable(this), 3000);
	   	    		notifyLayout1.postDelayed(new HideNotifyLayoutRunnable(this), 3000 + notifyLayout1.getLayoutAnimation().getAnimation().getDuration());
	    		 }
	    	 } 		
	 } 
 
	/**
	 * Posts the show only when the view is not already visible.
	 */
	public void showButton(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			view.post(new ShowButtonRunnable(this, view));
		} 
	}
	 
	/**
	 * Wave status 0 and 1 give red, 2 orange, 3 yellow, 4 and 5 green, and any other value red.
	 */
	public int getDifficultyColor() {
		int color = -1; 
 		switch (gameSettings.getWaveStatus()) { 
		   case 0: 	color = GameActivity.colorRed; break;		
	       case 1: 	color = GameActivity.colorRed; break; 		     
	       case 2: 		color = GameActivity.colorOrange; break;
	       case 3:		color = GameActivity.colorYellow; break;
	       case 4:			color = GameActivity.colorGreen; break;
	       case 5:	color = GameActivity.colorGreen; break;
	       default:									color = GameActivity.colorRed; break;
        } 
		return color;
	}
  
	/**
	 * Red when profit is negative, otherwise -1, which as an ARGB int is opaque white.
	 */
	public int getStatusColor() {
		int color = -1;
 		color = (gameSettings.getProfit() < 0) ? GameActivity.colorRed : color;
		return color;
	}
 
	public boolean isNotifyShown() { 
 		synchronized (notifyLayout2) {
			return notifyLayout2.isBusy();
	 	}
      }

	/**
	 * Shows the three add frames and hides the upgrade button and the remove frame.
	 */
	public void showMainButtons() {
	    updateViews(addShelfFrame, addSecurityFrame, addFurnitureFrame);
	    setViewsVisibility(upgradeButton, removeFrame, null, View.GONE);
	}
	 
	/**
	 * Each bar plays its fade-out layout animation and is then set gone; both notification layouts
	 * also run their hide animation.
	 */
	public void hideButtonBar() {
	    LinearLayout horizontalLayoutAdd = (LinearLayout) findViewById(R.id.linearLayoutButtonAdd); 
	    horizontalLayoutAdd.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(context, R.anim.layout_fade_out)); 
	    horizontalLayoutAdd.startLayoutAnimation();
	    horizontalLayoutAdd.setVisibility(View.GONE);

	    LinearLayout horizontalLayoutWave = (LinearLayout) findViewById(R.id.linearLayoutWave); 
	    horizontalLayoutWave.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(context, R.anim.layout_fade_out)); 
	    horizontalLayoutWave.startLayoutAnimation();
	    horizontalLayoutWave.setVisibility(View.GONE);
	    
	    notifyLayout1.postHideAnimation();
	    notifyLayout2.postHideAnimation();
 	}
	 
	/**
	 * Reverses hideButtonBar with fade-in animations for the two bars; the notification layouts
	 * are left as they are.
	 */
	public void showButtonBar() {    
	      LinearLayout horizontalLayout = (LinearLayout) findViewById(R.id.linearLayoutButtonAdd);
	      horizontalLayout.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(context, R.anim.layout_fade_in));
	      horizontalLayout.startLayoutAnimation();
	      horizontalLayout.setVisibility(View.VISIBLE);

	      LinearLayout horizontalLayoutWave = (LinearLayout) findViewById(R.id.linearLayoutWave); 
	      horizontalLayoutWave.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(context, R.anim.layout_fade_in)); 
	      horizontalLayoutWave.startLayoutAnimation();
		  horizontalLayoutWave.setVisibility(View.VISIBLE);
 	      
	 }
	 
	/**
	 * Acts only when the manager layout is visible, and then hides the summary, manager and
	 * statistics layouts together.
	 */
	public void hideSummaryLayouts() {    
		View manager = findViewById(R.id.linearLayoutManager);
		if (manager.getVisibility() == View.VISIBLE) { 
		    findViewById(R.id.linearLayoutFinalSummary).setVisibility(View.GONE);
		    manager.setVisibility(View.GONE);  
		    findViewById(R.id.linearLayoutStatistics).setVisibility(View.GONE);
		} 
	 }

}
