/*
 * Keeps one shared game state behind a lazy singleton: the save data, sound, the tile grid with
 * its list of placed shelves, the active customers, the wave spawner and the level bitmaps.
 * setContext must run before getInstance, because the constructor reads the static context for
 * strings, colours, GameData and the notifier. A typical run goes getInstance, then
 * startLoadingIfEmpty to start the loader thread, then loadLevel and loadLevelBitmap, and ends
 * with unloadGame, which saves, releases resources and clears the instance. Methods that change
 * the board lock placedTiles before grid, and customer methods lock activeActors before the popup
 * list. Small settings live in the "AppSettings" preferences or in an in-memory Bundle.
 */
package com.solvatia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.content.res.Resources.NotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Singleton holding the global game state shared across the game.
 */
public class GameActivity {
	
	/**
	 * Created on demand by getInstance and set back to null by clearInstance, so the next
	 * getInstance after unloadGame builds a new state.
	 */
	private static GameActivity instance = null; 
	
	

	private Bitmap backgroundBitmap;

	/**
	 * Filled by loadPerformanceColors from the constructor, so they read 0 until the first
	 * instance exists.
	 */
	public static int colorRed;
	public static int colorGreen;
	public static int colorYellow;
	public static int colorOrange;
	public static int colorGray;
	
	/**
	 * The GameData singleton taken in the constructor; every money, mode, level and resume query
	 * goes through it.
	 */
	GameData saveData;

	SoundManager audioManager;

	private MessageToast notifier;

	AnimationLibrary animationLibrary;
	CustomerLoader customerLoader;
	ShelfLoader shelfLoader;
	SpriteDrawableCache spriteCache;
	CustomerSpawner waveSpawner;
	TileMap grid;
	
	/**
	 * ShelfItem objects that are on the grid; placeTile and removeTile change it together with
	 * grid.tiles while holding this list's lock.
	 */
	ArrayList placedTiles;
	/**
	 * Customer list iterated under its own lock; when both are needed, methods take it before the
	 * popup list.
	 */
	ArrayList activeActors;
	
	/**
	 * Shared with grid.buildBitmap when the level bitmap is built from tiles rather than decoded.
	 */
	private HashMap bitmapCache;
	private Bitmap levelBitmap;
	


	private boolean migrated = false;
	private int tickCounter = 0;
	private int pendingCount = 0;
	/**
	 * The three state fields are written through synchronized setters and read through the getters
	 * or the isX comparisons.
	 */
	private GameStartMode gameStep = GameStartMode.NULL;
	private PlaybackState loadState = PlaybackState.NULL;
	private DataState saveState = DataState.NULL;
	private long startTime = 0;
	private long endTime = 0;
	private Random random = new Random();

	/**
	 * Must be set through setContext before getInstance or any settings helper, since those
	 * dereference it directly.
	 */
	static Context context = null;
	/**
	 * Lives only in this static field, so flags put here are not written to preferences by this
	 * class and reset with the process.
	 */
	private static Bundle settingsBundle = null;
	private Thread loaderThread;

	/**
	 * Instantiates a new game activity.
	 */
	private GameActivity() {
		// The states are set before anything that can fail, so an instance that is still loading
		// reports DATA_EMPTY and NEW_GAME.
		setSaveState(DataState.DATA_EMPTY);
		setGameStep(GameStartMode.NEW_GAME);
		setLoadState(PlaybackState.NULL);

		notifier = MessageToast.getInstance(context);
		saveData = GameData.getInstance(context);
		try {
			// A failed read is ignored, so the game starts from whatever state GameData already
			// holds.
			loadSaveFile();
		} catch (IOException e) {
		}
		// Runs after the load attempt so the currency string from resources overrides whatever the
		// save held.
		saveData.setCurrency(context.getString(R.string.currency));
		// Chosen after loading so that a save with a resume point starts as RESUME_WAVE and any
		// other state starts as NEW_GAME.
		if (saveData.hasResume())
			setGameStep(GameStartMode.RESUME_WAVE);
		else
			setGameStep(GameStartMode.NEW_GAME);
		audioManager = new SoundManager(context);
		// Read after loading so the saved no-sound setting decides whether the engine starts
		// muted.
		if (saveData.isNoSound())
			audioManager.getSoundEngine().mute();
		
		
		bitmapCache = new HashMap();

		loadPerformanceColors();
	}

	/**
	 * Reads "ad_sup" from the private "AppSettings" preferences and treats a missing key as false;
	 * markAdRemoved is what sets it true.
	 */
	static boolean isAdSupported() {
		return GameActivity.getContext()
				.getSharedPreferences("AppSettings", 0).getBoolean("ad_sup", false);
	}

	
	private void loadPerformanceColors() {
		colorGreen = context.getResources().getColor(R.color.performance_green);
		colorYellow = context.getResources().getColor(R.color.performance_yellow);
		colorOrange = context.getResources().getColor(R.color.performance_orange);
		colorRed = context.getResources().getColor(R.color.performance_red);
		colorGray = context.getResources().getColor(R.color.performance_gray);
	}

	/**
	 * Both the getter and the setter call this first, so neither of them meets a null bundle.
	 */
	private static void ensureSettingsBundle() {
		if (settingsBundle == null)
			settingsBundle = new Bundle();
	}

	/**
	 * The state becomes ON_DATA_LOADING before the thread starts, so a later startLoadingIfEmpty
	 * on the same thread no longer sees DATA_EMPTY and starts no second loader.
	 */
	private void startLoadingThread() {
		loaderThread = new Thread(new GameLoader(this));
		loaderThread.setName("LoadBank");
		setSaveState(DataState.ON_DATA_LOADING);
		loaderThread.start();
	}

	/**
	 * Releases resources.
	 */
	private void releaseResources() {
		// Sprites go first, then sound, then the two bitmaps; spriteCache and audioManager must
		// already exist.
		spriteCache.release();
		audioManager.release();
		recycleBitmaps();
	}

	private void clearInstance() {
		GameActivity.instance = null;
	}

	/**
	 * Story and Survival both get Easy and Free gets Normal; any other mode leaves the stored
	 * difficulty as it is. loadLevel calls this before anything else.
	 */
	private void applyDifficulty() {
		switch (saveData.getGameMode()) {
		case StoryMode:
			saveData.setDifficulty(Difficulty.Easy);
			break;
		case FreeMode:
			saveData.setDifficulty(Difficulty.Normal);
			break;
		case SurvivalMode:
			saveData.setDifficulty(Difficulty.Easy);
			break;
		}
	}

	/**
	 * Convert dp to px.
	 * 
	 * @param dp the dp
	 * @return the int
	 */
	public static int dpToPx(float dp) {
		// Adds 0.5 before the int cast to round to the nearest pixel for positive sizes: density
		// 1.5 and dp 11 give 16.5 + 0.5 = 17.0, so 17 px.
		Resources r = GameActivity.getContext().getResources();
		DisplayMetrics dm = r.getDisplayMetrics();
		return (int) (dm.density * dp + 0.5f);
	}

	/**
	 * Gets the single instance of GameActivity.
	 * 
	 * @return single instance of GameActivity
	 */
	public static synchronized GameActivity getInstance() {
		// Synchronized so two threads cannot both see null and build two instances.
		if (instance == null) {
			GameActivity.instance = new GameActivity();
			return GameActivity.instance;
		} else
			return GameActivity.instance;
	}

	/**
	 * Sets the context.
	 * 
	 * @param context the new context
	 */
	public static void setContext(Context context) {
		GameActivity.context = context;
	}

	/**
	 * A null tile does nothing. Tiles without flag 4194304 credit the amount from scaleHalf(price)
	 * to both income counters.
	 */
	private void sellTile(ShelfItem tile) {
		if (tile == null)
			return;
		int diff = 0;
		// The bounds are copied first because the tile leaves the grid at the end, while the
		// effects and the cell lookup still need its rectangle.
		RectF rect = new RectF(tile.getBounds());
		if (!tile.hasFlag2(4194304)) {
			diff = saveData.scaleHalf(tile.price);
			saveData.addIncome(diff);
			saveData.addIncomeTotal(diff);
		}
		// A zero refund shows no money popup, but the removal effect plays either way.
		if (diff != 0)
			spawnPurchaseEffect(rect, diff);
		spawnEffect(rect);
		// Turns the rectangle back into the index pair that removeTile uses to address grid.tiles.
		final int[] indices = grid.cellAtRect(rect);
		removeTile(indices[0], indices[1]);
	} 

	/**
	 * Log event.
	 * 
	 * @param category the category
	 * @param action the action
	 * @param label the label
	 * @param value the value
	 */
	public static void logEvent(String category, String action, String label, Long value) {
		// The label and the value may be null; trackButtonPress and trackInterstitial pass null
		// for the value.
		AnalyticsTracker.getInstance().trackEvent(category, action, label, value);
	}

	/**
	 * Put setting boolean.
	 * 
	 * @param key the key
	 * @param value the value
	 */
	static void putSettingBoolean(String key, boolean value) {
		ensureSettingsBundle();
		settingsBundle.putBoolean(key, value);
	}

	/**
	 * Opens the menu when no game instance or context is available.
	 * 
	 * @return true, if the menu was opened
	 */
	public static boolean checkAndOpenMenu(Activity activity) {
		// A true result means the menu was asked for even if startActivity or finish threw, since
		// those exceptions are swallowed before the return.
		if ((!isInstanceCreated())
				|| (GameActivity.getContext() == null)) {
			Intent mainActivity = new Intent(activity, GameMenu2.class);
			try {
				activity.startActivity(mainActivity);
				activity.finish();	
			} catch (Exception e) {
			}
			return true;
		}
		return false;
	}
	
	/**
	 * @param key
	 * 
	 * @return the setting boolean
	 */
	static boolean getSettingBoolean(String key) {
		// An unknown key reads as false.
		ensureSettingsBundle();
		return settingsBundle.getBoolean(key, false);
	}

	/**
	 * Play sound.
	 * 
	 * @param tile the tile
	 */
	private void playTileSound(ShelfItem tile) {
		// The switch matches the whole flags2 value, not single bits, so a tile whose flags2
		// combines several of these values falls through to sound 5. Two of the cases share sound
		// 23.
		switch (tile.getFlags2()) {
		case 262144:
			playSound(23);
			break;
		case 524288:
			playSound(3);
			break;
		case 1048576:
			playSound(22);
			break;
		case 67108864:
			playSound(23);
			break;
		default:
			playSound(5);
		}
	}
	
	public static void trackScreen(String name) {
	}
			
	/**
	 * Checks if is instance created.
	 * 
	 * @return true, if is instance created
	 */
	public static synchronized boolean isInstanceCreated() {
		return instance != null;
	}

	/**
	 * Checks the saved no-sound flag on every call, so muting takes effect without an instance;
	 * the index selects an entry of SoundManager.soundIds.
	 */
	public static void playSound(int index) {
		if (GameData.getInstance(context).isNoSound())
			return;
		SoundEngine.getInstance().playSound(SoundManager.soundIds[index],
				1, 0, 1.0F);
	} 

	/**
	 * Comes from the in-memory settings bundle, so it stays false until putSettingBoolean stores
	 * this key.
	 */
	static boolean hasPremiumPack() {
		return getSettingBoolean("level.premium_pack");
	}

	public static Context getContext() {
		return context;
	}

	/**
	 * Regular and bonus customers pay all the money they still hold; every other customer is blocked.
	 */    
	public void collectCustomerMoney() {

		// The popup lock is nested inside the customer lock. sellTile then takes the popup lock
		// again, which does not block because monitors are reentrant, and it also takes
		// placedTiles inside removeTile.
		final ArrayList popups = GameThread.getInstance().getPopups();
		synchronized (activeActors) {
			synchronized (popups) {
				for (Customer any : (ArrayList<Customer>) activeActors) {
					if (any.hasType(Customer.CLASS_CUSTOMER_REGULAR) || any.hasType(Customer.CLASS_CUSTOMER_BONUS)) {
						// Every actor of type 0 or 1 books all the money it still holds as
						// income.
						GameThread.getInstance().addIncome(any.getMoney());
						// Only customers still holding money get the popups, sell their shelf item
						// and leave; paying customers with zero money keep their current AI state.
						if (any.getMoney() > 0) {
							any.addMoneySpentFloat(
									popups,
									(Animation2) AnimationLibrary
											.getAnimations().get(
													any.getComboMessageKeyAlt()));
							any.addPriceText(
									popups,
									saveData.getCurrency()
											+ Integer.toString(any.getMoney()));
							sellTile(any.getShelfItem());
							any.setAiState(Customer.MS_AI_WANT_TO_LEAVE);
						}
						continue;
					}
					// Reached only by customers that are neither regular nor bonus, because the
					// paying branch ends with continue.
					any.setAiState(Customer.MS_AI_BLOCKED);
				}
			}
		}
	}


	

	/**
	 * Reset units.
	 */ 
	public void resetUnits() {
		// Blocks every customer in the list, whatever its type.
		synchronized (activeActors) {
			for (Customer any : (ArrayList<Customer>) activeActors) {
				any.setAiState(Customer.MS_AI_BLOCKED);
			}
		}
	}

	/**
	 * Clears the resume flag first so that a later loadSaveFile or constructor does not switch the
	 * step back to RESUME_WAVE.
	 */
	public void restartGame() {
		saveData.disableResume();
		GameActivity.getInstance().setGameStep(
				GameStartMode.NEW_GAME);
		GameActivity.getInstance().setLoadState(
				PlaybackState.NULL);
	}

	/**
	 * Apply spawn animation to units.
	 */ 
	public void animateUnits() {
		// Each customer gets its own copy of animation 220, so the popups play independently; the
		// duration is read from the shared template.
		final ArrayList popups = GameThread.getInstance().getPopups();
		synchronized (activeActors) {
			synchronized (popups) {
				for (Customer any : (ArrayList<Customer>) activeActors) {
					any.addCustomMobileText(
							popups,
							AnimationLibrary.getAnimation(220).copy(),
							AnimationLibrary.getAnimation(220)
									.getTotalDuration(), new LinearInterpolator(),
									3);
				}
			}
		}
	}

	/**
	 * Shopping spree: every customer wants everything, waits half as long and shows the spawn animation.
	 */ 
	public void startShoppingSpree() {

		// Needs and shopping lists are reset first, wait times are multiplied by 0.5, and the
		// animation is added last.
		setUnitAbilities(100);
		scaleUnits(0.5f);
		animateUnits();
	} 


	
	/**
	 * Fills the stock of every shelf; a shelf that was not full shows its empty image floating above it.
	 */
	public void refillShelves() {
		// Locks placedTiles and then grid, the same order that sellTouchedTile and
		// fillUnreachableCells use.
		synchronized(placedTiles) {
			synchronized(grid) {
				for (ShelfItem tile : (ArrayList<ShelfItem>) placedTiles) {
					RectF rect = new RectF(tile.getBounds());
					// Moves the popup 32 pixels above the shelf.
					rect.offset(0, -32);
					if (tile.hasFlag2(64) && !tile.isFull())
						spawnFloatingText(rect, 0, 32, ((Integer) AnimationLibrary.getInstance().getIndexByName()
								.get(tile.getEmptyImage().getName())).intValue(),
								new DecelerateInterpolator(), 0, "");
				}
				// The refill comes after the loop, so isFull inside the loop still shows each
				// shelf's stock before refilling.
				ShelfLoader.setShelvesActive(placedTiles, 64, true);
			}
		}
	} 



	/**
	 * Gets the license key.
	 * 
	 * @return the license key
	 */
	String getLicenseKey() {
		return new StringBuilder()
				.append("LICENSE_PUBLIC_KEY_PLACEHOLDER")
				.toString();
	}

	public void startSurvivalWave() {
		// Starts from the spawner's own config and overrides the counts, the id pools and the
		// per-pool ranges for one survival wave.
		final WaveConfig config = waveSpawner.toConfig();
		config.total = waveSpawner.getValueCount();
		config.counter = waveSpawner.getCurrentWave();
		config.upperLimit = 2000;
		config.curveIndex = 2;
		// The first pool holds the customer type ids that filterTypeIds picks with argument 0,
		// passed through sortTypeIds.
		config.itemIdsA = waveSpawner.sortTypeIds(
				waveSpawner.filterTypeIds(customerLoader, 0), true);
		config.minA = 18;
		config.maxA = 18;
		config.itemIdsB = new int[] { 8, };
		config.minH = 1;
		config.maxH = 1;
		config.itemIdsC = new int[] { 3, };
		config.minB = 1;
		config.maxB = 1;
		config.rareThreshold = 0;
		config.superRareThreshold = 2;
		config.offset = 1;
		// Seeded from the clock, so each survival wave is random, unlike the fixed seed that
		// spawnWave uses.
		config.seed = System.currentTimeMillis();
		config.levelIds = new int[] { 0, 1, 2, 3 };
		config.itemMode = 2;
		config.itemSpread = 0.2f;
		config.batchRatio = 0.5f;
		config.batchOffset = 0.25f;
		final CustomerWave wave = waveSpawner.createWave(config, 1.0f, config.counter, 7);
		// The wave is built outside the lock and only the merge holds the spawner monitor, the
		// same one prepareWave and spawnWave use.
		synchronized (waveSpawner) {
			waveSpawner.mergeWave(wave);
		}
	} 

	public void reloadLevel() {
		// Loads the map and waves before the bitmap; for levels 10 and 11 the bitmap is built from
		// the grid's current contents.
		loadLevel(saveData.getCurrentLevel());
		loadLevelBitmap(GameActivity.getContext().getResources());
	}

	/**
	 * Recycle bitmaps.
	 */
	public void recycleBitmaps() {
		// The fields still point at the recycled bitmaps afterwards; only loadLevelBitmap or
		// setBackgroundBitmap replaces them.
		if (backgroundBitmap != null)
			backgroundBitmap.recycle();
		if (levelBitmap != null)
			levelBitmap.recycle();
	}


	/**
	 * On pause.
	 */
	public void onPause() {
	}

	public void markStartTime() {
		// Wall-clock milliseconds; markEndTime records the matching end value.
		startTime = System.currentTimeMillis();
	}

	public void markEndTime() {
		endTime = System.currentTimeMillis();
	}

	/**
	 * On resume.
	 */
	public void onResume() {
	}

	/**
	 * On stop.
	 */
	public void onStop() {

	}

	public boolean randomBoolean() {
		return random.nextBoolean();
	}


	/**
	 * Stores the "ad_sup" flag in the settings.
	 */
	void markAdRemoved() {
		// commit writes at once, so isAdSupported becomes true straight away, and rebuildShelf and
		// saveGame take their full-version branch after that.
		GameActivity.getContext()
				.getSharedPreferences("AppSettings", 0).edit().
				putBoolean("ad_sup", true).commit();
	}


	/**
	 * Credits the points first, then plays sound 0 and shows the count through the string
	 * resource's format argument.
	 */
	void addBonusPoints(int num) {
		saveData.addBonusPoints(num);
		playSound(0);
		MessageToast.getInstance(context).
			showMessage(context.getString(R.string.message_bonus_point_added, num));
	}
	
	
	/**
	 * With the premium pack nothing is shown; otherwise the result comes back to the calling
	 * activity under requestCode.
	 */
	public void showInterstitial(Activity activity, int requestCode) {
		if (!hasPremiumPack()) {
			activity.startActivityForResult(new Intent(activity, MyInterstitialAd.class), requestCode);
		}
	}

	/**
	 * Levels 1 to 9 decode a raw resource, and 10 and 11 ask the grid to build one with the shared
	 * cache. Any other level keeps the previous bitmap. Exceptions are swallowed, and a failed
	 * decode can leave the field null.
	 */
	public void loadLevelBitmap(Resources r) {

		try {
			switch (saveData.getCurrentLevel()) {
			case 1:
				levelBitmap = BitmapFactory.decodeResource(r, R.raw.level_1);
				break;
			case 2:
				levelBitmap = BitmapFactory.decodeResource(r,
						R.raw.level_2);
				break;
			case 3:
				levelBitmap = BitmapFactory.decodeResource(r,
						R.raw.level_3);
				break;
			case 4:
				levelBitmap = BitmapFactory.decodeResource(r,
						R.raw.level_4);
				break;
			case 5:
				levelBitmap = BitmapFactory.decodeResource(r,
						R.raw.level_5);
				break;
			case 6:
				levelBitmap = BitmapFactory.decodeResource(r,
						R.raw.level_6);
				break;
			case 7:
				levelBitmap = BitmapFactory.decodeResource(r,
						R.raw.level_7);
				break;
			case 8:
				levelBitmap = BitmapFactory.decodeResource(r,
						R.raw.level_8);
				break;
			case 9:
				levelBitmap = BitmapFactory.decodeResource(r,
						R.raw.level_9);
				break;
			case 10:
				levelBitmap = grid.buildBitmap(r, bitmapCache, 0);
				break;
			case 11:
				levelBitmap = grid.buildBitmap(r, bitmapCache, 0);
				break;
			}
		} catch (Exception e) {
		}

	}
	
	
	/**
	 * Sets the background bitmap.
	 * 
	 * @param bitmap the new background bitmap
	 */
	public void setBackgroundBitmap(Bitmap bitmap) {
		this.backgroundBitmap = bitmap;
	}

	/**
	 * Spawn effect.
	 * 
	 * @param rect the rect
	 */
	public void spawnEffect(RectF rect) {
		// Plays sound 21 with floating animation 219 at the rectangle, without a label.
		SoundManager.playSound(21);
		spawnItemEffect(rect, 219, new LinearInterpolator(), 3);
	}

	/**
	 * Spawn floating text.
	 * 
	 * @param rect the rect
	 * @param paddingX the padding x
	 * @param paddingY the padding y
	 * @param index the index
	 * @param interpolator the interpolator
	 * @param flag2 the flag2
	 * @param message the message
	 */
	public void spawnFloatingText(RectF rect, float paddingX, float paddingY, int index,
			Interpolator interpolator, int flag2, String message) {
		// The position is the rectangle's top-left corner moved by paddingX and paddingY. The
		// duration is the template's total duration cut to an int, and the popup gets its own copy
		// of the animation.
		final ArrayList popups = GameThread.getInstance().getPopups();
		synchronized (popups) {
			final RectF rect2 = new RectF(rect);
			popups.add(new FloatingText("k_paradise_mobile", rect2, 10, grid, 0, 1,
					rect.left + paddingX, rect.top + paddingY, null,
					(int) (((Animation2) AnimationLibrary.getInstance().getAnimations().get(index))
							.getTotalDuration() / 1.0f), interpolator, message, ((Animation2) AnimationLibrary
							.getInstance().getAnimations().get(index)).copy(), flag2, false));
			// While the lock is held, the last element is the popup just added, so start() runs on
			// the right object.
			popups.trimToSize();
			((FloatingText) popups.get(popups.size() - 1)).start();
		}
	}

	/**
	 * Spawn purchase effect.
	 * 
	 * @param rect the rect
	 * @param delta the delta
	 */
	public void spawnPurchaseEffect(RectF rect, int delta) {
		// Plays sound 0 and floats animation 212 labelled with the amount as formatMoney renders
		// it.
		SoundManager.playSound(0);
		spawnLabeledItemEffect(rect, 212, new LinearInterpolator(), 3,
				saveData.formatMoney(delta));
	}

	/**
	 * Spawn item effect.
	 * 
	 * @param rect the rect
	 * @param index the index
	 * @param interpolator the interpolator
	 * @param flag2 the flag2
	 */
	public void spawnItemEffect(RectF rect, int index, Interpolator interpolator, int flag2) {
		// The same as spawnFloatingText with no offset and a null message.
		final ArrayList popups = GameThread.getInstance().getPopups();
		synchronized (popups) {
			final RectF rect2 = new RectF(rect);
			popups.add(new FloatingText("k_paradise_mobile", rect2, 10, grid, 0, 1,
					rect.left, rect.top, null,
					(int) (((Animation2) AnimationLibrary.getInstance().getAnimations().get(index))
							.getTotalDuration() / 1.0f), interpolator, null, ((Animation2) AnimationLibrary
							.getInstance().getAnimations().get(index)).copy(), flag2, false));
			popups.trimToSize();
			((FloatingText) popups.get(popups.size() - 1)).start();
		}
	}

	/**
	 * Spawn labeled item effect.
	 * 
	 * @param rect the rect
	 * @param index the index
	 * @param interpolator the interpolator
	 * @param flag2 the flag2
	 * @param text the text
	 */
	public void spawnLabeledItemEffect(RectF rect, int index, Interpolator interpolator, int flag2, String text) {
		// The same as spawnItemEffect, except that the given text is shown with the animation.
		final ArrayList popups = GameThread.getInstance().getPopups();
		synchronized (popups) {
			final RectF rect2 = new RectF(rect);
			popups.add(new FloatingText("k_paradise_mobile", rect2, 10, grid, 0, 1,
					rect.left, rect.top, null,
					(int) (((Animation2) AnimationLibrary.getInstance().getAnimations().get(index))
							.getTotalDuration() / 1.0f), interpolator, text, ((Animation2) AnimationLibrary
							.getInstance().getAnimations().get(index)).copy(), flag2, false));
			popups.trimToSize();
			((FloatingText) popups.get(popups.size() - 1)).start();
		}
	}
	
	/**
	 * Sets the load state.
	 * 
	 * @param loadState the loadState to set
	 */
	public synchronized void setLoadState(PlaybackState loadState) {
		this.loadState = loadState;
	}

	/**
	 * Sets the game step.
	 * 
	 * @param gameStep the gameStep to set
	 */
	public synchronized void setGameStep(GameStartMode gameStep) {
		this.gameStep = gameStep;
	}

	/**
	 * Sets the save state.
	 * 
	 * @param saveState the saveState to set
	 */
	public synchronized void setSaveState(DataState saveState) {
		this.saveState = saveState;
	}

	public void trackButtonClick(String label, int value) {
		// Boxes the int as the Long value of the analytics event.
		logEvent("ui_event", "button_pressed", label, Long.valueOf(value));
	}

	/**
	 * Track game event.
	 * 
	 * @param misionWon the misionWon
	 */
	public void trackGameResult(boolean misionWon) {
		// The label is the mode prefix followed by the level key, for example "StoryMode_" plus
		// the key; an unmatched mode leaves just the key. Earnings are sent as the value.
		StringBuilder stringBuilder = new StringBuilder("");
		switch (saveData.getGameMode()) {
		case FreeMode:
			stringBuilder.append("FreeMode_");
			break;
		case StoryMode:
			stringBuilder.append("StoryMode_");
			break;
		case SurvivalMode:
			stringBuilder.append("SurvivalMode_");
			break;
		}
		stringBuilder.append(saveData.getLevelKey());
		final int earnings = saveData.getEarnings();
		logEvent("game_event", misionWon ? "mission_won" : "mission_lost",
				stringBuilder.toString(), Long.valueOf(earnings));
		trackScreen("track game event, has win:" + Boolean.toString(misionWon)
				+ " in " + stringBuilder.toString() + " turnover :"
				+ Integer.toString(earnings));
	}

	/**
	 * Track mission rating.
	 * 
	 * @param misionWon the misionWon
	 * @param rating the rating
	 */
	public void trackMissionRating(boolean misionWon, int rating) {
		// Like trackGameResult but adds "_won" or "_lost" and sends the rating, so a lost Free
		// mode level with key k gives "FreeMode_k_lost".
		StringBuilder stringBuilder = new StringBuilder("");
		switch (saveData.getGameMode()) {
		case FreeMode:
			stringBuilder.append("FreeMode_");
			break;
		case StoryMode:
			stringBuilder.append("StoryMode_");
			break;
		case SurvivalMode:
			stringBuilder.append("SurvivalMode_");
			break;
		}
		stringBuilder.append(saveData.getLevelKey());
		stringBuilder.append(misionWon ? "_won" : "_lost");
		logEvent("game_event", "mission_result", stringBuilder.toString(),
				Long.valueOf(rating));
		trackScreen("track game event, has win:" + Boolean.toString(misionWon)
				+ " in " + stringBuilder.toString() + " rating :"
				+ Integer.toString(rating));
	}

	/**
	 * Track interstitial ad result.
	 * 
	 * @param isQuitAdViewed the isQuitAdViewed
	 * @param isAdClicked the isAdClicked
	 */
	public void trackInterstitial(boolean isQuitAdViewed, boolean isAdClicked) {
		// Picks one of four action names from where the ad was shown (quit or begin) and whether
		// it was clicked.
		if (isQuitAdViewed) {
			if (isAdClicked) {
				logEvent("ui_event", "interstitial_ad_on_quit_clicked", null,
						null);
			} else {
				logEvent("ui_event", "interstitial_ad_on_quit_discarded", null,
						null);
			}
		} else {
			if (isAdClicked) {
				logEvent("ui_event", "interstitial_ad_on_begin_clicked", null,
						null);
			} else {
				logEvent("ui_event", "interstitial_ad_on_begin_discarded",
						null, null);
			}
		}
	}

	/**
	 * Removes the tile.
	 * 
	 * @param x the x
	 * @param y the y
	 * @return true, if successful
	 */
	public boolean removeTile(int x, int y) {
		// Returns false at once for an empty cell; indices outside grid.tiles throw.
		synchronized (placedTiles) {
			if (grid.tiles[x][y] == null)
				return false;
			// The spawner flag is read before clearTile, which would otherwise wipe it, so the
			// spawners are only re-ticked when a spawner tile left.
			boolean spawner = grid.hasFlag(x, y, 1);
			boolean removed = placedTiles.remove(grid.tiles[x][y]);
			grid.clearTile(x, y);
			placedTiles.trimToSize();
			if (spawner)
				grid.tickSpawners();
			// Reports only whether the list held the tile; the grid cell is cleared in either
			// case.
			return removed;
		}
	}

	/**
	 * Place tile.
	 * 
	 * @param key the key
	 * @param x the x
	 * @param y the y
	 * @return true, if successful
	 */
	public boolean placeTile(int key, int x, int y) {
		// Fails for an unknown shelf key or a blocked cell and leaves both the grid and the list
		// unchanged. Charging is separate, through payForTile.
		synchronized (placedTiles) {
			if (shelfLoader.getShelves().get(key) == null)
				return false;
			// A deep copy, so the placed tile carries its own stock and bounds apart from the
			// template.
			final ShelfItem tile = shelfLoader.getShelves().get(key)
					.deepCopy();
			if (grid.isBlocked(x, y))
				return false;
			// The bounds start at the cell's corner but are fixed at 32 by 32 pixels; with
			// 32-pixel cells, x 3 and y 2 give (96, 64, 128, 96).
			tile.setBounds(new RectF(grid.getCellWidth() * x, grid.getCellHeight()
					* y, grid.getCellWidth() * x + 32, grid.getCellHeight() * y
					+ 32));
			grid.setTile(x, y, tile, true);
			placedTiles.add(tile);
			placedTiles.trimToSize();
			final boolean spawner = grid.hasFlag(x, y, 1);
			if (spawner)
				grid.tickSpawners();
			playTileSound(tile);
			return true;
		}
	}

	/**
	 * Scale units.
	 * 
	 * @param delta the delta
	 */
	public void scaleUnits(float delta) {
		// Passes the factor to every customer; startShoppingSpree uses 0.5.
		synchronized (activeActors) {
			for (Customer any : (ArrayList<Customer>) activeActors)
				any.scaleWaitTime(delta);
		}
	}

	/**
	 * Places the given shelf on every cell that none of the grid's
	 * paths passes through.
	 */
	public void fillUnreachableCells(int key) {
		// Takes placedTiles before the grid lock, as removeTile and placeTile do. placeTile takes
		// placedTiles again on the same thread, which does not block because Java monitors are
		// reentrant.
		synchronized (placedTiles) {
			synchronized (grid) {
				// A temporary one-cell Actor that only walks the paths to mark cells; it is never
				// added to activeActors.
				final Actor hunter = new Actor("pathfinder", new RectF(0, 0,
						grid.getCellWidth(), grid.getCellHeight()), 0, grid, grid
						.getCellWidth() / 2, GameThread.getInstance().getTimeScale());
				// Cells are keyed as column + row * getColumns(), both when marking and when looking
				// up. For example, with 10 columns, column 3 of row 2 is key 23.
				final HashMap coords = new HashMap();
				PathFinder path = null;
				// Walks the four cash-exit paths and then the four spawn-to-cash paths; each must
				// be non-null, since getStart is called on it.
				for (int option = 0; option < 8; option++) {
					switch (option) {
					case 0:
						path = grid.cashExitOne;
						break;
					case 1:
						path = grid.cashExitTwo;
						break;
					case 2:
						path = grid.cashExitThree;
						break;
					case 3:
						path = grid.cashExitFour;
						break;
					case 4:
						path = grid.spawnCashOne;
						break;
					case 5:
						path = grid.spawnCashTwo;
						break;
					case 6:
						path = grid.spawnCashThree;
						break;
					case 7:
						path = grid.spawnCashFour;
						break;
					}
					final int[] coord = path.getStart();
					hunter.setGridPosition(coord[0], coord[1]);
					// Steps until moveAlongPath reports the end, marking each cell at which
					// consumeArrival reports an arrival.
					while (!hunter.moveAlongPath(path)) {
						if (hunter.consumeArrival())
							coords.put(
									hunter.getCell()[0] + hunter
											.getCell()[1] * grid.getColumns(),
									true);
					}
				}
				// Every cell not marked by any path gets the shelf; placeTile itself refuses
				// blocked cells, and its result is ignored here.
				for (int r = 0; r < grid.getRows(); r++) {
					for (int col = 0; col < grid.getColumns(); col++) {
						if (coords.get(col + r * grid.getColumns()) == null)
							placeTile(key, col, r);
					}
				}
			}
		}
	}

	/**
	 * Spawn wave.
	 * 
	 * @param index the index
	 * @param size the size
	 */
	public void spawnWave(int index, int size) {
		// Builds one wave from the spawner's config with a single customer type and a count range
		// of 0 to size, using seed 1.
		final WaveConfig config = waveSpawner.toConfig();
		config.total = 1;
		config.upperLimit = 2000;
		config.curveIndex = 2;
		config.itemIdsA = new int[] { index };
		config.minA = 0;
		config.maxA = size;
		config.itemIdsB = new int[] { 8, };
		config.minH = 1;
		config.maxH = 1;
		config.itemIdsC = new int[] { 3, };
		config.minB = 1;
		config.maxB = 1;
		config.rareThreshold = 1;
		config.superRareThreshold = 1;
		config.offset = 1;
		config.seed = 1;
		final CustomerWave wave = waveSpawner.generateRandomWave(config, 1.0f);
		synchronized (waveSpawner) {
			waveSpawner.mergeWave(wave);
		}
	}

	/**
	 * Checks the load state.
	 * 
	 * @param other the other
	 * @return true, if the load state equals other
	 */
	public boolean isLoadState(PlaybackState other) {
		// The three checks compare enum constants by identity.
		return this.loadState == other;
	}

	/**
	 * Checks the game step.
	 * 
	 * @param other the other
	 * @return true, if the game step equals other
	 */
	public boolean isGameStep(GameStartMode other) {
		return this.gameStep == other;
	}

	/**
	 * Checks the save state.
	 * 
	 * @param other the other
	 * @return true, if the save state equals other
	 */
	public boolean isSaveState(DataState other) {
		return this.saveState == other;
	}

	/**
	 * Gets the save state.
	 * 
	 * @return the save state
	 */
	public synchronized DataState getSaveState() {
		return saveState;
	}

	public void payForTile(int tileId) {
		// The price is looked up in the ShelfLoader singleton and added to both the expense and
		// the total expense.
		saveData.addExpense(ShelfLoader.getInstance().getShelves().get(tileId).price);
		saveData.addExpenseTotal(ShelfLoader.getInstance().getShelves().get(tileId).price);
	}

	/**
	 * Consume credit.
	 * 
	 * @param reward the reward
	 * @return true, if successful
	 */
	public boolean consumeCredit(String reward) {
		// A reward with no stored count is read as 1 credit. Using it stores 0 and returns true,
		// and later calls return false; a stored 2 becomes 1.
		SharedPreferences settings = GameActivity.getContext()
				.getSharedPreferences("AppSettings", 0);
		Editor editor = GameActivity.getContext()
				.getSharedPreferences("AppSettings", 0).edit();
		int quantity = settings.getInt(reward, 1);
		// Zero or negative counts return false without writing anything.
		if (quantity <= 0)
			return false;
		else
			--quantity;
		editor.putInt(reward, quantity);
		editor.commit();
		return true;
	}

	/**
	 * Gets the game step.
	 * 
	 * @return the gameStep
	 */
	public synchronized GameStartMode getGameStep() {
		return gameStep;
	}

	public void trackButtonPress(String which) {
		logEvent("ui_event", "button_pressed", which, null);
	}

	public void prepareWave(int key) {
		// Sets the wave, resets every wave, clears the best wave income and moves the spawner to
		// state 3, all under the spawner lock so a merge cannot run in between.
		synchronized (waveSpawner) {
			waveSpawner.setCurrentWave(key);
			waveSpawner.resetAllWaves();
			saveData.setMaxWaveIncome(0);
			waveSpawner.setState(3);
		}
	}

	public void trackPurchase(String item) {
		logEvent("iab_event", "iab_success", item, Long.valueOf(1));
	}

	public void sellTouchedTile() {
		// Takes placedTiles and then grid before selling, matching the other board-changing
		// methods.
		synchronized (placedTiles) {
			synchronized (grid) {
				// The touched furniture may be null, in which case sellTile does nothing.
				sellTile(GameThread.getInstance().getTouchedFurniture());
			}
		}
	}

	/**
	 * All three needs get the same value, and each customer gets its own copy of the fixed
	 * shopping list.
	 */
	public void setUnitAbilities(int moral) {

		synchronized (activeActors) {
			for (Customer any : (ArrayList<Customer>) activeActors) {
				any.setNeeds(moral, moral, moral);
				any.setShoppingList(new int[] {
						0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15,
						19, 20, 21, 26, 27 });
			}
		}
	}

	public ArrayList getUnitsMatching(int key) {
		// Scans every customer definition from CustomerLoader rather than the active customers;
		// the contains check keeps one entry even if a definition appears more than once.
		final ArrayList units = CustomerLoader.getInstance().getCustomers();
		final ArrayList resultArray = new ArrayList();
		for (Customer any : (ArrayList<Customer>) units)
			if (any.wantsItem(key) && !resultArray.contains(any))
				resultArray.add(any);
		return resultArray;
	}

	/**
	 * Start loading if empty.
	 */
	public void startLoadingIfEmpty() {
		if (isSaveState(DataState.DATA_EMPTY)) {
			startLoadingThread();
		}
	}

	/**
	 * On ad removed.
	 */
	void onAdRemoved() {
		playSound(0);
		MessageToast.getInstance(context).showMessage(
				context.getString(R.string.iad_ad_removed));
	}

	public void loadLevel(int code) {
		// The difficulty is set before the waves are built, and the whole grid is marked with flag
		// 1 before the map is parsed.
		applyDifficulty();
		WaveConfig config = waveSpawner.toConfig();
		grid.markRect(0, 0, grid.getColumns(), grid.getRows(), 1);
		// Only levels 1 to 9 load anything; any other code stops after the difficulty and markRect
		// steps. A level whose XML fails to parse still sets up its waves.
		switch (code) {
		case 1:
			try {
				grid.loadTilesets(GameActivity.getContext().getResources()
						.getXml(R.xml.tileset));
				grid.loadMap(GameActivity.getContext().getResources()
						.getXml(R.xml.level_1));
				grid.loadLayer(0);
			} catch (NotFoundException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// The ranges, seed and pools only take effect in FreeMode, since Story reads a wave
			// file and Survival builds its own config.
			config.total = 100;
			config.minA = 3;
			config.maxA = 20;
			config.minH = 1;
			config.maxH = 6;
			config.minB = 1;
			config.maxB = 15;		
			config.seed = 1;
			config.levelIds = new int[] { 0, 1, 2, 3 };
			config.gPool = new int[] { 0, 1, 2, 3, 8388608 };
			config.fPool = new int[] { 0, 1, 2, 3, 8388608, -3, -4, -5, -6 };

			// Story reads the level's scripted waves, Free generates them from the config above,
			// and Survival from GameConfigurator.
			switch (saveData.getGameMode()) {
			case StoryMode:
				waveSpawner.loadWavesFromResource(R.raw.wave_level_1, 1.0f,
						context);
				break;
			case FreeMode:
				waveSpawner.generateWaves(config, 1.0F);
				break;
			case SurvivalMode:
				waveSpawner.generateWaves(GameConfigurator.configure(waveSpawner),
						1.0F);
				break;
			}
			break;
		case 2:
			try {
				grid.loadTilesets(GameActivity.getContext().getResources()
						.getXml(R.xml.tileset));
				grid.loadMap(GameActivity.getContext().getResources()
						.getXml(R.xml.level_2));
				grid.loadLayer(0);
			} catch (NotFoundException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			config.total = 100;
			config.minA = 3;
			config.maxA = 20;
			config.minH = 1;
			config.maxH = 6;
			config.minB = 1;
			config.maxB = 15;
			config.seed = 2;
			config.levelIds = new int[] { 0, 1, 2, 3 };
			config.gPool = new int[] { 0, 1, 2, 3, 8388608 };
			config.fPool = new int[] { 0, 1, 2, 3, 8388608, -3, -4, -5, -6 };

			switch (saveData.getGameMode()) {
			case StoryMode:
				waveSpawner.loadWavesFromResource(R.raw.wave_level_2, 1.0f,
						context);
				break;
			case FreeMode:
				waveSpawner.generateWaves(config, 1.0F);
				break;
			case SurvivalMode:
				waveSpawner.generateWaves(GameConfigurator.configure(waveSpawner),
						1.0F);
				break;
			}
			break;
		case 3:
			try {
				grid.loadTilesets(GameActivity.getContext().getResources()
						.getXml(R.xml.tileset));
				grid.loadMap(GameActivity.getContext().getResources()
						.getXml(R.xml.level_3));
				grid.loadLayer(0);
			} catch (NotFoundException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			config.total = 100;
			// Level 3 raises the ranges and narrows levelIds and both pools to {0, 1}; the other
			// levels change the same fields.
			config.minA = 4;
			config.maxA = 25;
			config.minH = 1;
			config.maxH = 8;
			config.minB = 1;
			config.maxB = 20;
			config.seed = 3;
			config.levelIds = new int[] { 0, 1 };
			config.gPool = new int[] { 0, 1 };
			config.fPool = new int[] { 0, 1 };

			switch (saveData.getGameMode()) {
			case StoryMode:
				waveSpawner.loadWavesFromResource(R.raw.wave_level_3, 1.0f,
						context);
				break;
			case FreeMode:
				waveSpawner.generateWaves(config, 1.0F);
				break;
			case SurvivalMode:
				waveSpawner.generateWaves(GameConfigurator.configure(waveSpawner),
						1.0F);
				break;
			}
			break;
		case 4:
			try {
				grid.loadTilesets(GameActivity.getContext().getResources()
						.getXml(R.xml.tileset));
				grid.loadMap(GameActivity.getContext().getResources()
						.getXml(R.xml.level_4));
				grid.loadLayer(0);
			} catch (NotFoundException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			config.total = 100;
			config.minA = 4;
			config.maxA = 25;
			config.minH = 1;
			config.maxH = 8;
			config.minB = 1;
			config.maxB = 20;
			config.seed = 4;
			config.levelIds = new int[] { 0, 1 };
			config.gPool = new int[] { 0, 1 };
			config.fPool = new int[] { 0, 1 };


			switch (saveData.getGameMode()) {
			case StoryMode:
				waveSpawner.loadWavesFromResource(R.raw.wave_level_4, 1.0f,
						context);
				break;
			case FreeMode:
				waveSpawner.generateWaves(config, 1.0F);
				break;
			case SurvivalMode:
				waveSpawner.generateWaves(GameConfigurator.configure(waveSpawner),
						1.0F);
				break;
			}
			break;
		case 5:
			try {
				grid.loadTilesets(GameActivity.getContext().getResources()
						.getXml(R.xml.tileset));
				grid.loadMap(GameActivity.getContext().getResources()
						.getXml(R.xml.level_5));
				grid.loadLayer(0);
			} catch (NotFoundException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			config.total = 100;
			config.minA = 3;
			config.maxA = 25;
			config.minH = 1;
			config.maxH = 8;
			config.minB = 1;
			config.maxB = 15;
			config.seed = 5;
			config.levelIds = new int[] { 0, 1 };
			config.gPool = new int[] { 0, 1 };
			config.fPool = new int[] { 0, 1 };

			switch (saveData.getGameMode()) {
			case StoryMode:
				waveSpawner.loadWavesFromResource(R.raw.wave_level_5, 1.0f,
						context);
				break;
			case FreeMode:
				waveSpawner.generateWaves(config, 1.0F);
				break;
			case SurvivalMode:
				waveSpawner.generateWaves(GameConfigurator.configure(waveSpawner),
						1.0F);
				break;
			}
			break;
		case 6:
			try {
				grid.loadTilesets(GameActivity.getContext().getResources()
						.getXml(R.xml.tileset));
				grid.loadMap(GameActivity.getContext().getResources()
						.getXml(R.xml.level_6));
				grid.loadLayer(0);
			} catch (NotFoundException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			config.total = 100;
			config.minA = 1;
			config.maxA = 20;
			config.minH = 1;
			config.maxH = 8;
			config.minB = 1;
			config.maxB = 15;
			config.seed = 6;
			config.levelIds = new int[] { 0, 1, 2, 3 };
			config.gPool = new int[] { 0, 1, 2, 3, 8388608 };
			config.fPool = new int[] { 0, 1, 2, 3, 8388608, -3, -4, -5, -6 };

			switch (saveData.getGameMode()) {
			case StoryMode:
				waveSpawner.loadWavesFromResource(R.raw.wave_level_6, 1.0f,
						context);
				break;
			case FreeMode:
				waveSpawner.generateWaves(config, 1.0F);
				break;
			case SurvivalMode:
				waveSpawner.generateWaves(GameConfigurator.configure(waveSpawner),
						1.0F);
				break;
			}
			break;
		case 7:
			try {
				grid.loadTilesets(GameActivity.getContext().getResources()
						.getXml(R.xml.tileset));
				grid.loadMap(GameActivity.getContext().getResources()
						.getXml(R.xml.level_7));
				grid.loadLayer(0);
			} catch (NotFoundException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			config.total = 100;
			config.minA = 5;
			config.maxA = 25;
			config.minH = 1;
			config.maxH = 8;
			config.minB = 1;
			config.maxB = 20;
			config.seed = 7;
			config.levelIds = new int[] { 0, 1 };
			config.gPool = new int[] { 0, 1 };
			config.fPool = new int[] { 0, 1 };

			switch (saveData.getGameMode()) {
			case StoryMode:
				waveSpawner.loadWavesFromResource(R.raw.wave_level_7, 1.0f,
						context);
				break;
			case FreeMode:
				waveSpawner.generateWaves(config, 1.0F);
				break;
			case SurvivalMode:
				waveSpawner.generateWaves(GameConfigurator.configure(waveSpawner),
						1.0F);
				break;
			}
			break;
		case 8:
			try {
				grid.loadTilesets(GameActivity.getContext().getResources()
						.getXml(R.xml.tileset));
				grid.loadMap(GameActivity.getContext().getResources()
						.getXml(R.xml.level_8));
				grid.loadLayer(0);
			} catch (NotFoundException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			config.total = 100;
			config.minA = 5;
			config.maxA = 30;
			config.minH = 1;
			config.maxH = 8;
			config.minB = 1;
			config.maxB = 20;
			config.seed = 8;
			config.levelIds = new int[] { 0, 1 };
			config.gPool = new int[] { 0, 1 };
			config.fPool = new int[] { 0, 1 };

			switch (saveData.getGameMode()) {
			case StoryMode:
				waveSpawner.loadWavesFromResource(R.raw.wave_level_8, 1.0f,
						context);
				break;
			case FreeMode:
				waveSpawner.generateWaves(config, 1.0F);
				break;
			case SurvivalMode:
				waveSpawner.generateWaves(GameConfigurator.configure(waveSpawner),
						1.0F);
				break; 
			}
			break;
		case 9:
			try {
				grid.loadTilesets(GameActivity.getContext().getResources()
						.getXml(R.xml.tileset));
				grid.loadMap(GameActivity.getContext().getResources()
						.getXml(R.xml.level_9));
				grid.loadLayer(0);
			} catch (NotFoundException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			config.total = 100;
			config.minA = 5;
			config.maxA = 30;
			config.minH = 1;
			config.maxH = 10;
			config.minB = 1;
			config.maxB = 25;
			config.seed = 9;
			config.levelIds = new int[] { 0, 1, 2 };
			config.gPool = new int[] { 0, 1, 2, 8388608 };
			config.fPool = new int[] { 0, 1, 2, 8388608, -3, -4, -5 };

			switch (saveData.getGameMode()) {
			case StoryMode:
				waveSpawner.loadWavesFromResource(R.raw.wave_level_9, 1.0f,
						context);
				break;
			case FreeMode:
				waveSpawner.generateWaves(config, 1.0F);
				break;
			case SurvivalMode:
				waveSpawner.generateWaves(GameConfigurator.configure(waveSpawner),
						1.0F);
				break;
			}
			break;
		}
	}

	public void rebuildShelf() {
		
		// Saves the current game before resetting, so the save file read back by loadSaveFile
		// holds the latest state.
		saveGame();
		GameData.getInstance(GameActivity.getContext()).resetGame(GameActivity.getContext());
		try {
			loadSaveFile();
			// The full shelf set is loaded with the premium pack or the "ad_sup" flag, and the
			// lite set otherwise. If loading the save throws, no shelves are loaded.
			if (hasPremiumPack() || isAdSupported()) {
				shelfLoader.loadShelves(context.getResources().getXml(
					R.xml.bank_shelf), AnimationLibrary.getAnimations(), 1.0F,
					grid);
			} else {
				shelfLoader.loadShelves(context.getResources().getXml(
					R.xml.bank_shelf_lite), AnimationLibrary.getAnimations(), 1.0F,
					grid);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NotFoundException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
	}
		
	public Bitmap getBackgroundBitmap() {
		return backgroundBitmap;
	}

	public void sellSecurityAndFurniture() {
		// Same lock order as the other board-changing methods; sellTile's removeTile takes
		// placedTiles again without blocking.
		synchronized(placedTiles) {	
			synchronized(grid) {
				for (int y = 0; y < grid.getRows(); y++) 
					for (int x = 0; x < grid.getColumns(); x++) {
						ShelfItem tile = grid.tiles[x][y];
						// Only tiles matching hasFlag2(108789824) are credited and removed through
						// sellTile. Indexing by grid position means the removals do not disturb
						// this loop.
						if (tile != null && tile.hasFlag2(108789824))
							sellTile(tile);
					}	
			}
		}
	}
	
	public void unloadGame() {
		// Runs only once data has been loaded; after it the state is NULL, so a second call does
		// nothing.
		if (saveState != DataState.DATA_EMPTY
				&& saveState != DataState.NULL) {
			// The order matters: the save is written while resources still exist, and they are
			// released only after the state shows UNLOADING_DATA.
			saveData.setGameMenuAlive(false);
			saveGame();
			setSaveState(DataState.UNLOADING_DATA);
			releaseResources();
			setSaveState(DataState.NULL);
			if (GameThread.getInstance() != null) {
				// The game thread is put into state 5 and resumed after the data is released.
				GameThread.getInstance().setState(5);
				GameThread.getInstance().onResume();
			}
			CustomView.clearInstance();
			// Clearing the singleton last means the next getInstance starts a new state from the
			// save file.
			clearInstance();
		}
	}

	public void loadSaveFile() throws IOException {
		// Nothing is read unless external storage is writable; load exceptions go to the caller,
		// which the constructor ignores and rebuildShelf prints.
		if (FileUtils.isExternalStorageWritable()) {
			if (hasPremiumPack() || isAdSupported())
			{
				if (FileUtils.fileExists(
					"minimarket",
					"mini_market_lite.sav"))
					saveData.loadState(context,
							"mini_market_lite.sav", null, null,
							null);		
				else if (!FileUtils.fileExists(
						"minimarket",
						"mini_market_lite.sav")
						&& FileUtils.fileExists("minimarket",
								"mini_market_lite.sav")) {
					FileUtils.copyFile("minimarket",
							"mini_market_lite.sav",
							"minimarket",
							"mini_market_lite.sav");
					saveData.loadState(context,
							"mini_market_lite.sav", null, null,
							null);
					migrateStarRates();
					migrated = true;
				} else
					saveData.loadState(context,
						"mini_market_lite.sav", null, null,
						null);			
			}
			else {
				saveData.loadState(context,
					"mini_market_lite.sav", null, null,
					null);
			}
		}
		// Only switches the step to RESUME_WAVE; a save without resume leaves the current step as
		// it is.
		if (saveData.hasResume())
			setGameStep(GameStartMode.RESUME_WAVE);
	}

	public void migrateStarRates() {
		// A positive value of the star-rate variable unlocks the "level_3" bonus.
		if (saveData.getVariable("VAR_LEVEL_STAR_RATE_2") > 0)
			((Bonus) saveData.getBonuses().get(
					"level_3")).unlock();
	}

	public void saveGame() {
		// If storage is not writable, nothing is written and the save state stays as it was.
		if (FileUtils.isExternalStorageWritable()) {
			setSaveState(DataState.SAVING);
			if (hasPremiumPack() || isAdSupported()) {
				if (!saveData.saveToFile(context,
					"minimarket",
					"mini_market_lite.sav", null, null,
					true)) {
					// A failed write shows a short toast and leaves SAVE_FAILED, returning before
					// SAVE_DONE.
					Toast.makeText(context, R.string.system_file_save_fail,
						Toast.LENGTH_SHORT).show();
					setSaveState(DataState.SAVE_FAILED);
					return;
				}
			}
			else
				if (!saveData.saveToFile(context,
					"minimarket",
					"mini_market_lite.sav", null,
					null, true)) {
					Toast.makeText(context, R.string.system_file_save_fail,
							Toast.LENGTH_SHORT).show();
					setSaveState(DataState.SAVE_FAILED);
					return;
				}
			setSaveState(DataState.SAVE_DONE);
		}
	}

	public synchronized void saveGameSnapshot() {
		// Copies the grid and placed tiles into the save data first, so the file written next
		// includes the board layout.
		saveData.saveState(grid, placedTiles);
		saveGame();
}

public TileMap getGrid() {
	return grid;
}

public ArrayList getPlacedTiles() {
	// Returns the live list, not a copy; callers that iterate it must hold its lock themselves, as
	// the methods here do.
	synchronized (placedTiles) {
		return placedTiles;
	}
}

public Bitmap getLevelBitmap() {
	return levelBitmap;
}

public ArrayList getActiveActors() {
	synchronized (activeActors) {
		return activeActors;
	}
}

public CustomerSpawner getWaveSpawner() {
	return waveSpawner;
}

	public boolean isRatingDue() {
		SharedPreferences settings = GameActivity.getContext()
				.getSharedPreferences("AppSettings", 0);
		// A missing countdown counts as 0, so this reports due.
		int quantity = settings.getInt("RATING_COUNTDOWN", 0);

		return quantity == 0;
	}

	public boolean checkRatingCountdown()
	{
		SharedPreferences settings = GameActivity.getContext()
				.getSharedPreferences("AppSettings", 0);
		Editor editor = GameActivity.getContext()
				.getSharedPreferences("AppSettings", 0).edit();
		// Starts from 3 when unset. Successive calls store 2, 1 and then 0, and the third call
		// returns true. The next call stores -1, and from then on nothing changes until
		// resetRatingCountdown stores 4.
		int quantity = settings.getInt("RATING_COUNTDOWN", 3);

		if (quantity > -1) {
			--quantity;
			editor.putInt("RATING_COUNTDOWN", quantity);
			editor.commit();	
			return isRatingDue();
		}
		
		return false;
	}
	
	public void disableRating() {
		Editor editor = GameActivity.getContext()
				.getSharedPreferences("AppSettings", 0).edit();
		// -1 fails the greater-than -1 test in checkRatingCountdown, so the countdown stops.
		editor.putInt("RATING_COUNTDOWN", -1);
		editor.commit();
	}
	
	public void resetRatingCountdown() {
		Editor editor = GameActivity.getContext()
				.getSharedPreferences("AppSettings", 0).edit();
		editor.putInt("RATING_COUNTDOWN", 4);
		editor.commit();
	}
	
	@Override
	public String toString() {
		// Two lines, the save state and then the game step, each ended by the platform line
		// separator.
		return new StringBuilder("GameState:").append(this.getSaveState().toString()) 
			.append(System.getProperty("line.separator"))
			.append("GameResume:").append(this.getGameStep().toString())
			.append(System.getProperty("line.separator")).toString();
	}

}
