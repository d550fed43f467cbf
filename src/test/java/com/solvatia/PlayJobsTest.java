/*
 * Drives the game under Robolectric from the main menu into a level and checks level loading, wave
 * timing, shopper routes and how a level ends. openLevel walks the menu, the mode dialog, the
 * level list and an optional interstitial by hand, building each screen from the Intent the one
 * before recorded as started, then hands the game's surface view a fake 512 by 288 holder. The
 * screen controller, menu and surface callbacks it leaves in fields are what leave() tears down
 * after each test. playUntil keeps fast-forward on while waiting through Host.runUntil. Several
 * tests skip the game screen and work on the loaded GameActivity and its grid, spawner and loaders
 * directly.
 */
package com.solvatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

/** Playing a level: the game screen reached from the level list, its waves, and the level's end. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class PlayJobsTest {

	/** The device's surface, of the size that CustomView asks for. */
	private static final class Screen extends ShadowSurfaceView.FakeSurfaceHolder {
		/**
		 * 512 by 288 is 16 by 9 cells of the 32-pixel tiles that buildCandy and restock aim at;
		 * openLevel passes the same size to surfaceChanged, so frame and reported size agree.
		 */
		@Override
		public Rect getSurfaceFrame() {
			return new Rect(0, 0, 512, 288);
		}
	}

	private GameMenu2 menu;
	/**
	 * Set only by openLevel, together with callbacks; leave() takes its being non-null to mean a
	 * game screen must be torn down.
	 */
	private ActivityController<game> screen;
	private final SurfaceHolder holder = new Screen();
	/**
	 * Kept so leave() sends surfaceDestroyed to the same callbacks that got surfaceCreated.
	 */
	private Set<SurfaceHolder.Callback> callbacks;

	/** Menu → New game → mode → level list → tap the level; follows the interstitial when the coin flip shows it. */
	private game openLevel(int modeButton, int position) {
		// A test that must change the menu's settings launches and stores it first, and that menu
		// is reused here.
		if (menu == null) menu = Host.launchMenu();
		((Button) menu.findViewById(R.id.ButtonNewGame)).performClick();
		((Button) ShadowDialog.getLatestDialog().findViewById(modeButton)).performClick();
		// Robolectric starts nothing on its own, so each screen is built from the Intent its
		// predecessor recorded.
		LevelListActivity list = Robolectric.buildActivity(LevelListActivity.class,
				shadowOf(menu).getNextStartedActivity()).setup().get();
		GridView grid = (GridView) list.findViewById(R.id.gridView1);
		// Position 0 opens level 1, as aStoryLevelIsPlayedWaveByWave checks; the position also
		// serves as the item id.
		grid.performItemClick(grid.getChildAt(position), position, position);
		Intent next = shadowOf(list).getNextStartedActivity();
		// Only when the list started the interstitial instead of the game is this extra hop
		// needed.
		if (next.getComponent().getClassName().equals(MyInterstitialAd.class.getName())) {
			ActivityController<MyInterstitialAd> ad = Robolectric.buildActivity(MyInterstitialAd.class, next);
			// With the list as its caller the ad runs its whole setup, and its result code is
			// handed back to the list by hand, after which the list records the game's Intent.
			shadowOf(ad.get()).setCallingActivity(list.getComponentName());
			ad.setup();
			shadowOf(list).receiveResult(next, shadowOf(ad.get()).getResultCode(), null);
			next = shadowOf(list).getNextStartedActivity();
		}
		screen = Robolectric.buildActivity(game.class, next).setup();
		game play = screen.get();
		// The window shows the surface; it reports its size once the level it draws is loaded.
		callbacks = ((ShadowSurfaceView) Shadow.extract(CustomView.getInstance(play))).getFakeSurfaceHolder().getCallbacks();
		for (SurfaceHolder.Callback callback : callbacks) callback.surfaceCreated(holder);
		// The start button shows a pass before the thread pauses the new level, and it starts only a paused level.
		Host.runUntil(() -> play.startLevelButton.getVisibility() == View.VISIBLE && play.gameThread.getGameState() == 3);
		// Sent only after the wait above, with the same 512 by 288 as Screen's frame.
		for (SurfaceHolder.Callback callback : callbacks) callback.surfaceChanged(holder, 0, 512, 288);
		return play;
	}

	/** Runs the game at the code's fast-forward (set again after each new wave resets it) until the condition holds. */
	private static void playUntil(game play, int seconds, BooleanSupplier condition) {
		// Wall-clock deadline in long arithmetic: 120 seconds gives 120000 ms; Host.runUntil is
		// called again each time it returns with the condition still false.
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
			Host.runUntil(() -> {
				// Clicked only in game state 2 while the toggle is off, so each check turns
				// fast-forward back on and never turns it off.
				if (play.gameThread.getGameState() == 2 && !play.fastForwardToggle.isChecked())
					play.fastForwardToggle.performClick();
				return condition.getAsBoolean();
			});
	}

	/** Drags the add-shelf button's candy shelf onto the cell (the drop lands two rows above the finger). */
	private static void buildCandy(game play, int x, int y) {
		// The touch goes to the add-shelf button; for cell (8, 9) the finger is at (272, 368), two
		// rows below that cell's centre (272, 304).
		View add = play.findViewById(R.id.buttonAddShelf);
		long now = SystemClock.uptimeMillis();
		// Down and up share one time and place: a tap with no move between.
		add.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x * 32 + 16, (y + 2) * 32 + 16, 0));
		add.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x * 32 + 16, (y + 2) * 32 + 16, 0));
	}

	@After
	public void leave() {
		// The surface goes first, mirroring openLevel's surfaceCreated; the activity is then
		// finished and driven through pause, stop and destroy.
		if (screen != null) {
			for (SurfaceHolder.Callback callback : callbacks) callback.surfaceDestroyed(holder);
			screen.get().finish();
			screen.pause().stop().destroy();
		}
		// Tests that only call Host.launchMenu without storing it leave menu null and skip this.
		if (menu != null) {
			// The menu finishing is the game's own exit: its onPause unloads the game.
			menu.finish();
			// With no controller for the menu, its onPause is driven through the instrumentation.
			androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(menu);
		}
	}

	@Test
	public void eachLevelLoadsWithItsMapRoutesAndWaves() {
		// These tests use the GameActivity that launching the menu loads, without opening the game
		// screen.
		Host.launchMenu();
		GameActivity loaded = GameActivity.getInstance();
		assertFalse(ShelfLoader.getInstance().getShelves().isEmpty());
		assertFalse(AnimationLibrary.getAnimations().isEmpty());
		for (int level = 1; level <= 9; level++) {
			GameData.getInstance(loaded.getContext()).setCurrentLevel(level);
			// The waves left by the previous pass are cleared before this level's are loaded.
			loaded.getWaveSpawner().clearWaves();
			loaded.reloadLevel();
			TileMap map = loaded.getGrid();
			// Routes are refreshed for the new map, then each run() computes the route that
			// isBlocked is asked about from the cells findFirst(2) and findFirst(4) return.
			map.updateSpawners();
			map.spawnCashOne.run();
			map.spawnExitOne.run();
			assertNotNull("level " + level, loaded.getLevelBitmap());
			assertFalse("level " + level + " entrance reaches the register", map.spawnCashOne.isBlocked(map.findFirst(2)));
			assertFalse("level " + level + " register reaches the exit", map.spawnExitOne.isBlocked(map.findFirst(4)));
			int waves = loaded.getWaveSpawner().getWaveCount();
			// Four to eight inclusive; 3 or 9 waves fail.
			assertTrue("level " + level + " has " + waves + " waves", waves >= 4 && waves <= 8);
		}
	}

	@Test
	public void theLoadedShelvesStandOnTheGameGrid() {
		Host.launchMenu();
		// Identity, not equality: shelves holding an equal copy of the grid would fail.
		assertSame(GameActivity.getInstance().getGrid(), ShelfLoader.getInstance().getShelves().get(0).getMap());
	}

	@Test
	public void eachWaveStepWaitsItsDelayOnceAfterTheStepBefore() {
		Host.launchMenu();
		CustomerLoader.getInstance().refresh(GameActivity.getInstance().getGrid());
		ArrayList<Customer> queue = new ArrayList<>();
		ArrayList<Integer> zero = new ArrayList<>(Arrays.asList(0));
		CustomerWave wave = new CustomerWave("w", CustomerLoader.getInstance().getCustomers(), queue,
				new ArrayList<>(Arrays.asList(0, 0)), new ArrayList<>(Arrays.asList(1)), new ArrayList<>(Arrays.asList(0, 400)), zero, 1);
		// spawnedAt[n] keeps the game time of the first update after which n customers are queued;
		// slot 0 is filled on the first pass and never read.
		long[] spawnedAt = new long[3];
		GameClock.beginSetup();
		// Bounded by three seconds of wall time, ending once two customers are queued.
		for (long end = System.currentTimeMillis() + 3000; queue.size() < 2 && System.currentTimeMillis() < end; ) {
			wave.update();
			if (spawnedAt[queue.size()] == 0) spawnedAt[queue.size()] = GameClock.getGameTime();
		}
		assertEquals(2, queue.size());
		// 800 is twice the 400 given to the wave: a second customer about 400 after the first
		// passes, waiting the delay twice gives 800 or more.
		assertTrue(spawnedAt[2] - spawnedAt[1] < 800);
	}

	@Test
	public void aGeneratedWaveDrawsEveryIdOfItsPools() {
		Host.launchMenu();
		CustomerSpawner spawner = GameActivity.getInstance().getWaveSpawner();
		WaveConfig config = new WaveConfig(spawner);
		// All three pools share the one array {0, 1}, so 1 is the last id of whichever pool is
		// drawn from and appears only if draws reach a pool's last index.
		config.itemIdsA = config.itemIdsB = config.itemIdsC = new int[] {0, 1};
		assertTrue(spawner.generateRandomWave(config, 1).getCustomers().contains(1));
	}

	@Test
	public void aBlockedShopperWhoseFallbackRouteOpensComplainsAgainWhenAllRoutesClose() {
		Host.launchMenu();
		GameActivity loaded = GameActivity.getInstance();
		GameData bonus = GameData.getInstance(loaded.getContext());
		bonus.setCurrentLevel(1);
		loaded.reloadLevel();
		TileMap map = loaded.getGrid();
		map.updateSpawners();
		Customer shopper = ((Customer) CustomerLoader.getInstance().getCustomers().get(0)).cloneCustomer();
		shopper.setMap(map);
		int[] entrance = map.findFirst(2);
		// Bounds cover the cell findFirst(2) returns, in pixels: a cell at (3, 5) gives (96, 160,
		// 128, 192).
		shopper.setBounds(new RectF(entrance[0] * 32, entrance[1] * 32, entrance[0] * 32 + 32, entrance[1] * 32 + 32));
		shopper.setPreferredRoute(1);
		ArrayList popups = new ArrayList();
		// It enters, finds every route blocked and complains; then walks the first route once it opens.
		for (int i = 0; i < 3; i++) shopper.update(bonus, popups);
		map.spawnCashOne.run();
		shopper.update(bonus, popups);
		// updateSpawners with no run() after it closes the routes again; clearing popups leaves
		// only what the next update adds.
		map.updateSpawners();
		popups.clear();
		shopper.update(bonus, popups);
		// Exactly one new complaint: a shopper that stays silent after its first complaint fails
		// here.
		assertEquals(1, popups.size());
	}

	@Test
	public void eachShopperIsUpdatedOnceATick() {
		game play = openLevel(R.id.Button01, 0);
		int[] scaledAndUpdated = new int[2];
		// Slot 0 counts setScale calls and slot 1 update calls; equal counts mean one update per
		// scaled tick.
		Customer counted = new Customer("counted", new RectF(0, 0, 32, 32), 1, null, 1, 1, 0, 1, 0, 0, 0, 10, 100, 0,
				null, null, null, null, null, null, null, null, 0, new ArrayList()) {
			@Override
			public void setScale(float scale) {
				scaledAndUpdated[0]++;
			}

			@Override
			public int update(GameData bonus, ArrayList popups) {
				scaledAndUpdated[1]++;
				return 0;
			}
		};
		ArrayList actors = GameActivity.getInstance().getActiveActors();
		// Added while holding the list's monitor, the same one held when the counts are read
		// below.
		synchronized (actors) {
			actors.add(counted);
		}
		play.startLevelButton.performClick();
		// More than 20 ticks, so a doubled or skipped update shows in the comparison.
		playUntil(play, 10, () -> scaledAndUpdated[0] > 20);
		// Reading both counters under the list's monitor keeps a tick that takes it from falling
		// between the reads.
		synchronized (actors) {
			assertTrue(scaledAndUpdated[0] > 20);
			assertEquals(scaledAndUpdated[0], scaledAndUpdated[1]);
		}
	}

	@Test
	public void aStoryLevelIsPlayedWaveByWave() {
		game play = openLevel(R.id.Button01, 0);
		assertEquals(1, GameData.getInstance(play).getCurrentLevel());
		// The loading view stays up until the start button is pressed.
		assertTrue(play.isLoadingVisible());
		assertEquals(View.GONE, play.findViewById(R.id.linearLayoutFinalSummary).getVisibility());
		play.startLevelButton.performClick();
		assertFalse(play.isLoadingVisible());
		buildCandy(play, 8, 9);
		// The tile name confirms the shelf landed on the aimed cell, not two rows lower.
		assertEquals("27_shelf_candy", GameActivity.getInstance().getGrid().tiles[8][9].getName());
		GameData bonus = GameData.getInstance(play);
		// Up to 40 seconds of wall time, ending when earnings pass 500 and no shopper is left.
		playUntil(play, 40, () -> bonus.getEarnings() > 500 && GameActivity.getInstance().getActiveActors().isEmpty());
		assertTrue(bonus.getEarnings() > 500);
		assertEquals(0, bonus.getVariable("VAR_BLOCKED_ACTOR"));
		assertTrue(bonus.getVariable("VAR_CUSTOMER_REGULAR") > 0);
		// The labels can lag the data, so the text is waited for before it is checked.
		Host.runUntil(() -> ((TextView) play.turnOverText).getText().toString().contains(Integer.toString(bonus.getEarnings())));
		assertTrue(play.turnOverText.getText().toString().contains(Integer.toString(bonus.getEarnings())));
		assertTrue(play.balanceText.getText().toString().contains(Integer.toString(bonus.getProfit())));
		// Level 1 has four waves, so the counter ends in /4.
		assertTrue(play.waveText.getText().toString().endsWith("/4"));
	}

	@Test
	public void aLevelWhoseTargetIsMissedEndsLostAndIsSaved() {
		File save = new File(Environment.getExternalStorageDirectory(), "minimarket/mini_market_lite.sav");
		game play = openLevel(R.id.Button01, 0);
		// Deleted after the level opens, so only a save written during play makes exists() true.
		save.delete();
		play.startLevelButton.performClick();
		// Nothing is built, so nothing sells, and the target grows past the starting money.
		playUntil(play, 120, () -> play.findViewById(R.id.linearLayoutFinalSummary).getVisibility() == View.VISIBLE);
		// The result text is filled after the summary shows, so it is waited for.
		Host.runUntil(() -> ((TextView) play.findViewById(R.id.textViewGameResult)).getText().length() > 0);
		assertTrue(((TextView) play.findViewById(R.id.textViewGameResult)).getText().toString()
				.startsWith(play.getString(R.string.message_lose)));
		assertTrue(save.exists());
		// A lost level 1 leaves the level_1 bonus inactive.
		assertFalse(GameData.getInstance(play).isBonusActive("level_1"));
		play.findViewById(R.id.buttonContinue).performClick();
		assertEquals(GameMenu2.class.getName(), shadowOf(play).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aLevelWhoseTargetsAreMetIsWonRatedSavedAndUnlocksTheNext() {
		File save = new File(Environment.getExternalStorageDirectory(), "minimarket/mini_market_lite.sav");
		game play = openLevel(R.id.Button01, 0);
		save.delete();
		GameData bonus = GameData.getInstance(play);
		assertFalse(bonus.isLevelUnlocked(2));
		// Bonus points before play, compared once the level is won.
		int points = bonus.getBonusPoint();
		play.startLevelButton.performClick();
		// Candy shelves along the customers' way from the entrance to the register, restocked when empty.
		int[] row = {6, 8, 10, 12};
		for (int x : row) buildCandy(play, x, 9);
		View summary = play.findViewById(R.id.linearLayoutFinalSummary);
		// At most 90 rounds of up to two seconds, about 180 seconds, restocking between rounds any
		// of the four shelves whose stock reached 0.
		for (int i = 0; i < 90 && summary.getVisibility() != View.VISIBLE; i++) {
			playUntil(play, 2, () -> summary.getVisibility() == View.VISIBLE);
			for (int x : row)
				if (GameActivity.getInstance().getGrid().tiles[x][9].getStock() == 0) restock(play, x, 9);
		}
		TextView result = play.findViewById(R.id.textViewGameResult);
		Host.runUntil(() -> result.getText().length() > 0);
		assertTrue(result.getText().toString().startsWith(play.getString(R.string.message_win)));
		assertTrue(bonus.getStarCount() > 0);
		// The star image's drawable level equals the star count.
		assertEquals(bonus.getStarCount(), ((android.widget.ImageView) play.findViewById(R.id.starRating)).getDrawable().getLevel());
		assertTrue(bonus.getBonusPoint() > points);
		assertEquals(bonus.getBonusPointText(), ((TextView) play.findViewById(R.id.textViewBonusPoint_fs)).getText().toString());
		assertEquals(Integer.toString(bonus.getVariable("VAR_CUSTOMER_REGULAR")),
				((TextView) play.findViewById(R.id.TextViewRegular)).getText().toString());
		assertTrue(bonus.isLevelUnlocked(2));
		assertTrue(save.exists());
	}

	/** A tap on the shelf, then its restock button. */
	private static void restock(game play, int x, int y) {
		// Unlike buildCandy, the tap goes to the map view at the cell's own centre with no two-row
		// offset: cell (6, 9) is (208, 304).
		CustomView map = CustomView.getInstance(play);
		long now = SystemClock.uptimeMillis();
		map.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x * 32 + 16, y * 32 + 16, 0));
		map.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x * 32 + 16, y * 32 + 16, 0));
		// The restock button is clicked only once the frame the tap opens is visible.
		Host.runUntil(() -> play.restockFrame.getVisibility() == View.VISIBLE);
		play.findViewById(R.id.buttonReStock).performClick();
	}

	@Test
	public void survivalStartsAndRunsItsGeneratedWaves() {
		game play = openLevel(R.id.Button03, 0);
		assertEquals(GameMode.SurvivalMode, GameData.getInstance(play).getGameMode());
		play.startLevelButton.performClick();
		playUntil(play, 15, () -> !GameActivity.getInstance().getActiveActors().isEmpty());
		// Survival waves are generated, so only a positive count is checked.
		assertTrue(GameActivity.getInstance().getWaveSpawner().getWaveCount() > 0);
		assertFalse(GameActivity.getInstance().getActiveActors().isEmpty());
	}

	@Test
	public void freeModeOpensWithTrophy78AndRunsItsGeneratedWaves() {
		// Launched and stored first so the bonus is set on this menu's settings; openLevel then
		// reuses it.
		menu = Host.launchMenu();
		menu.settings.activateBonus("trophy_78");
		game play = openLevel(R.id.Button02, 0);
		assertEquals(GameMode.FreeMode, GameData.getInstance(play).getGameMode());
		play.startLevelButton.performClick();
		playUntil(play, 15, () -> !GameActivity.getInstance().getActiveActors().isEmpty());
		// level 1's free-mode configuration generates 100 waves
		assertEquals(100, GameActivity.getInstance().getWaveSpawner().getWaveCount());
		assertFalse(GameActivity.getInstance().getActiveActors().isEmpty());
	}
}
