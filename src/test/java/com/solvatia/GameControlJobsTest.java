/*
 * Drives the real game screen under Robolectric with native graphics in a 640×360 dp landscape
 * configuration. Most tests go from the menu to the first level, give the view a fake 512×288
 * drawing surface, and then use buttons, map touches and direct GameData changes. They check
 * building, selling, restocking, upgrading, pausing, fast-forward, zoom, scrolling, combos and
 * resuming. After each action they wait on conditions with Host.runUntil before asserting. quit
 * runs after every test and unloads the game, so the next test begins with no game thread alive.
 */
package com.solvatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.ToggleButton;
import java.lang.reflect.Proxy;
import java.util.Map;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** The in-game controls, played on the game screen reached from the menu as a user reaches it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land")
public class GameControlJobsTest {

	/**
	 * Kept as fields so quit can tear down whatever the test opened. surface stays null in tests
	 * that never reach the game screen.
	 */
	private GameMenu2 menu;
	private ActivityController<game> screen;
	private game g;
	private GameData data;
	private CustomView view;
	private SurfaceHolder surface;

	/** Opens and starts the level, then waits for the first wave's message, so that it can't overwrite a later one. */
	private void play() {
		open();
		start();
		Host.runUntil(() -> g.messageBuilder != null);
	}

	private void start() {
		Host.runUntil(() -> g.gameThread.getGameState() != 1); // the loaded level has left state 1 (paused, 3, for a new level)
		// The start button is clicked only after the level leaves state 1. Running is state 2, as
		// the pause test also shows.
		g.startLevelButton.performClick();
		Host.runUntil(() -> g.gameThread.getGameState() == 2);
		assertEquals(2, g.gameThread.getGameState());
	}

	/** Menu → New game → Story → first level → game screen, loaded; the device makes its 512×288 surface. */
	private void open() {
		menu = Host.launchMenu();
		menu.findViewById(R.id.ButtonNewGame).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.Button01).performClick();
		// Robolectric does not launch started activities itself, so each next screen is built from
		// the intent the previous one recorded.
		LevelListActivity list = Robolectric.buildActivity(LevelListActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		GridView levels = list.findViewById(R.id.gridView1);
		levels.performItemClick(levels.getChildAt(0), 0, 0);
		Intent next = shadowOf(list).getNextStartedActivity();
		// An interstitial ad activity may come between the list and the game. Answering it with
		// RESULT_OK makes the list start the game next.
		if (next.getComponent().getClassName().equals(MyInterstitialAd.class.getName())) {
			shadowOf(list).receiveResult(next, Activity.RESULT_OK, null);
			next = shadowOf(list).getNextStartedActivity();
		}
		screen = Robolectric.buildActivity(game.class, next).setup();
		g = screen.get();
		data = g.gameSettings;
		// The start button becomes clickable once the level has loaded.
		Host.runUntil(() -> g.startLevelButton.isClickable());
		view = CustomView.getInstance(g);
		SurfaceHolder real = view.getHolder();
		Bitmap pixels = Bitmap.createBitmap(512, 288, Bitmap.Config.ARGB_8888);
		// The proxy reports a 512×288 frame, hands out a canvas over an in-memory bitmap and
		// ignores posting. Every other call goes to the view's real holder, so the game can draw
		// without a real surface.
		surface = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {SurfaceHolder.class},
				(proxy, method, args) -> method.getName().equals("getSurfaceFrame") ? new Rect(0, 0, 512, 288)
						: method.getName().equals("lockCanvas") ? new Canvas(pixels)
						: method.getName().equals("unlockCanvasAndPost") ? null : method.invoke(real, args));
		// surfaceCreated followed by surfaceChanged is the order the platform uses. It gives the
		// game its 512×288 size.
		view.surfaceCreated(surface);
		view.surfaceChanged(surface, 0, 512, 288);
	}

	/** The screen's surface goes away and the screen is left, then the player quits from the menu: the game is unloaded and its thread ends. */
	@After
	public void quit() {
		// Only when a game screen was opened. The wait for WAITING lets the game thread settle
		// after losing its surface before the activity is paused.
		if (surface != null) {
			view.surfaceDestroyed(surface);
			Host.runUntil(() -> g.gameThread.getState() == Thread.State.WAITING);
			screen.pause();
		}
		// Tests that never opened a level have no GameActivity to unload.
		if (GameActivity.isInstanceCreated()) GameActivity.getInstance().unloadGame();
		// The assertion proves the game thread really ended rather than the wait giving up.
		Host.runUntil(() -> !GameThread.isCreated());
		assertFalse(GameThread.isCreated());
	}

	private void touch(View target, int action, float x, float y) {
		MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
		// Build buttons get dispatchTouchEvent so their touch listeners see the event; the map
		// view's own handler is called directly.
		if (target instanceof CustomView) target.onTouchEvent(e); else target.dispatchTouchEvent(e);
		Host.runUntil(() -> true);
	}

	private int[] freeCell() {
		// Starts at column 1, so column 0 is never offered.
		return freeCell(1, 0);
	}

	/** A free cell on the first screen (from x, y on), with two rows under it for the finger. */
	private int[] freeCell(int fromX, int fromY) {
		TileMap map = GameActivity.getInstance().getGrid();
		// Only x 0–14 and y 0–5 are scanned. At 32 px per cell that is 480 × 192 px, and with two
		// more rows (64 px) for the finger the lowest tap lands at 256, inside the 288 px height.
		for (int y = fromY; y < 6; y++)
			for (int x = fromX; x < 15; x++) {
				boolean free = map.tiles[x][y] == null && !map.isBlocked(x, y);
				// A cell also counts as taken if it carries any of these flags.
				for (int flag : new int[] {1, 16777216, 2, 4, 8}) free &= !map.hasFlag(x, y, flag);
				if (free) return new int[] {x, y};
			}
		throw new AssertionError("no free cell");
	}

	private void buildShelf(int[] cell) {
		build(R.id.buttonAddShelf, cell);
	}

	/** Press a build button, drag, release with the finger two rows under the cell. */
	private void build(int button, int[] cell) {
		View add = g.findViewById(button);
		touch(add, MotionEvent.ACTION_DOWN, 20, 260);
		// The finger lifts at the cell's centre, cell × 32 + 16, but two rows lower. For cell (3,
		// 1) that is (112, 112), and the test expects the shelf on (3, 1).
		touch(add, MotionEvent.ACTION_UP, cell[0] * 32 + 16, (cell[1] + 2) * 32 + 16);
	}

	private ShelfItem candy() {
		return shelf("27_shelf_candy");
	}

	private ShelfItem shelf(String name) {
		return (ShelfItem) ShelfLoader.getInstance().getShelves().get((Integer) ShelfLoader.getInstance().getIndexMap().get(name));
	}

	private void tapShelf(int[] cell) {
		tapShelf(cell, 0, 0);
	}

	/** A finger tap on the cell's middle, with the map scrolled by (left, top). */
	private void tapShelf(int[] cell, int left, int top) {
		View map = CustomView.getInstance(g);
		// Subtracting the scroll turns cell coordinates into screen coordinates. Cell (3, 1) with
		// the map scrolled by (64, 0) is tapped at (48, 48).
		touch(map, MotionEvent.ACTION_DOWN, cell[0] * 32 + 16 - left, cell[1] * 32 + 16 - top);
		touch(map, MotionEvent.ACTION_UP, cell[0] * 32 + 16 - left, cell[1] * 32 + 16 - top);
	}

	@Test
	public void buildingPlacesAPaidShelfOrSaysWhyNot() {
		play();
		int[] cell = freeCell();
		// Profit is read after play, so only the build costs are compared.
		int profit = data.getProfit();
		buildShelf(cell);
		assertNotNull(GameActivity.getInstance().getGrid().tiles[cell[0]][cell[1]]);
		assertEquals(profit - candy().price, data.getProfit());
		// The add-shelf frame stays visible after a build, ready for another one.
		assertEquals(View.VISIBLE, g.addShelfFrame.getVisibility());

		// A second build on the occupied cell is refused with the can't-build message and charges
		// nothing.
		buildShelf(cell);
		assertEquals(g.getString(R.string.message_cant_build), g.messageBuilder.toString());
		assertEquals(profit - candy().price, data.getProfit());

		profit = data.getProfit();
		// freeCell is called again each time, because the previous build filled the cell it
		// returned.
		int[] trap = freeCell();
		build(R.id.buttonAddSecurity, trap);
		int[] plant = freeCell();
		build(R.id.buttonAddFurniture, plant);
		assertEquals(shelf("22_security_rat_trap").getName(), GameActivity.getInstance().getGrid().tiles[trap[0]][trap[1]].getName());
		assertEquals(shelf("18_furniture_plant").getName(), GameActivity.getInstance().getGrid().tiles[plant[0]][plant[1]].getName());
		assertEquals(profit - shelf("22_security_rat_trap").price - shelf("18_furniture_plant").price, data.getProfit());

		// Spending all profit makes the next build fail with the not-enough-money message.
		data.addExpense(data.getProfit());
		buildShelf(freeCell());
		assertEquals(g.getString(R.string.message_not_enough_money), g.messageBuilder.toString());
	}

	@Test
	public void aTappedShelfIsSoldForHalfItsPrice() {
		play();
		int[] cell = freeCell();
		buildShelf(cell);
		int profit = data.getProfit();
		tapShelf(cell);
		// A tap on a placed shelf selects it and shows its remove and restock buttons.
		assertEquals(View.VISIBLE, g.removeFrame.getVisibility());
		assertEquals(View.VISIBLE, g.restockFrame.getVisibility());
		g.findViewById(R.id.buttonRemove).performClick();
		Host.runUntil(() -> true);
		assertEquals(null, GameActivity.getInstance().getGrid().tiles[cell[0]][cell[1]]);
		// The refund uses integer division: a price of 25 gives back 12.
		assertEquals(profit + candy().price / 2, data.getProfit());
		assertEquals(View.GONE, g.removeFrame.getVisibility());
	}

	@Test
	public void restockRefillsAShelfAndRestockAllTheOthersForAQuarterOfTheirStockValue() {
		play();
		int[] cell = freeCell();
		buildShelf(cell);
		int[] other = freeCell();
		buildShelf(other);
		ShelfItem shelf = GameActivity.getInstance().getGrid().tiles[cell[0]][cell[1]];
		ShelfItem second = GameActivity.getInstance().getGrid().tiles[other[0]][other[1]];
		// Four consumes from each shelf use up stock, so a restock has a positive price.
		for (int i = 0; i < 4; i++) {
			shelf.consume();
			second.consume();
		}
		// The price is taken before restocking, with the same 0.25 rate RestockClickListener uses.
		int price = ShelfLoader.shelfValue(g.placedTiles, shelf, 0.25f);
		assertTrue(price > 0);
		int profit = data.getProfit();
		tapShelf(cell);
		assertEquals(View.VISIBLE, g.restockFrame.getVisibility());
		g.findViewById(R.id.buttonReStock).performClick();
		Host.runUntil(() -> true);
		assertTrue(shelf.isRestocking());
		assertEquals(profit - price, data.getProfit());
		assertEquals(View.GONE, g.restockFrame.getVisibility());

		// Restock-all stays visible after a single restock.
		assertEquals(View.VISIBLE, g.restockAllFrame.getVisibility());
		g.findViewById(R.id.buttonReStockAll).performClick();
		assertTrue(second.isRestocking());
		// The already restocking first shelf is expected to add nothing, so only the second,
		// identical shelf's price is charged again.
		assertEquals(profit - 2 * price, data.getProfit());
	}

	@Test
	public void theUpgradeGridReplacesTheShelfAndChargesTheNewOne() {
		play();
		int[] cell = freeCell();
		buildShelf(cell);
		// The large income and the shelf_1 bonus are meant to make at least one row in the upgrade
		// grid pass the check below.
		data.addIncome(100000);
		data.activateBonus("shelf_1");
		tapShelf(cell);
		assertEquals(View.VISIBLE, g.upgradeButton.getVisibility());
		g.upgradeButton.performClick();
		Host.runUntil(() -> g.isShelfDialogShowing());
		int pick = -1;
		// Picks the first row whose field 0 and field 6 are both true. Field 5 holds the shelf
		// index used to look up the chosen ShelfItem.
		for (int i = 0; i < g.shelfGrid.getCount() && pick < 0; i++) {
			Map<String, Object> row = (Map<String, Object>) g.shelfGrid.getItemAtPosition(i);
			if ((Boolean) row.get(GameData.shelfFieldNames[0]) && (Boolean) row.get(GameData.shelfFieldNames[6])) pick = i;
		}
		ShelfItem chosen = (ShelfItem) ShelfLoader.getInstance().getShelves().get(
				(Integer) ((Map<String, Object>) g.shelfGrid.getItemAtPosition(pick)).get(GameData.shelfFieldNames[5]));
		int profit = data.getProfit();
		int tiles = GameActivity.getInstance().getPlacedTiles().size();
		g.shelfGrid.performItemClick(g.shelfGrid, pick, 0);
		Host.runUntil(() -> true);
		assertFalse(g.isShelfDialogShowing());
		assertEquals(chosen.getName(), GameActivity.getInstance().getGrid().tiles[cell[0]][cell[1]].getName());
		// An unchanged tile count shows the upgrade swaps the shelf in place instead of adding a
		// tile.
		assertEquals(tiles, GameActivity.getInstance().getPlacedTiles().size());
		assertEquals(profit - chosen.price, data.getProfit());
	}

	/** The upgrade button of a shelf taken off the map meanwhile (as a pest takes it) opens no shelf list. */
	@Test
	public void upgradingAShelfThatIsGoneOpensNoShelfList() {
		play();
		int[] cell = freeCell();
		buildShelf(cell);
		tapShelf(cell);
		// removeTile runs between the tap and the button press, so the selection refers to a tile
		// no longer on the grid.
		GameActivity.getInstance().removeTile(cell[0], cell[1]);
		g.upgradeButton.performClick();
		Host.runUntil(() -> true);
		assertFalse(g.isShelfDialogShowing());
	}

	/** Level 1's map is wider (20) than tall (12): every cell off the customers' routes gets the shelf, (4, 9) too. */
	@Test
	public void fillingTheUnreachableCellsFillsEveryCellOffTheRoutes() {
		open();
		// The fill gets the candy shelf's index from the same index map the other helpers use.
		GameActivity.getInstance().fillUnreachableCells((Integer) ShelfLoader.getInstance().getIndexMap().get("27_shelf_candy"));
		assertEquals(candy().getName(), GameActivity.getInstance().getGrid().tiles[4][9].getName());
	}

	/** A grid row reused for another shelf: an affordable one loses the grey frame, a priced one shows its price again. */
	@Test
	public void aReusedShelfRowShowsTheNewShelfsFrameAndPrice() {
		// Only the menu is needed: ShelfAdapter is built directly and no game screen opens, so
		// quit skips the surface teardown.
		menu = Host.launchMenu();
		java.util.List<Map<String, Object>> rows = new java.util.ArrayList<>();
		for (Object[] row : new Object[][] {{"22_security_rat_trap", false}, {"27_shelf_candy", true}})
			rows.add(new java.util.HashMap<>(Map.of(GameData.shelfFieldNames[0], true, GameData.shelfFieldNames[5],
					ShelfLoader.getInstance().getIndexMap().get(row[0]), GameData.shelfFieldNames[6], row[1])));
		ShelfAdapter adapter = new ShelfAdapter(menu, rows, R.layout.shelf_row, new String[0], new int[0],
				ShelfLoader.getInstance().getShelves(), SpriteDrawableCache.getInstance().getShelfDrawables());
		// Row 1 (candy, field 6 true) is bound into the view already made for row 0 (rat trap,
		// field 6 false). This shows whether binding resets the background and price text that the
		// first row changed.
		View row = adapter.getView(1, adapter.getView(0, null, null), null);
		assertEquals(menu.getDrawable(R.drawable.frame_white_golden_drawable).getConstantState(), row.getBackground().getConstantState());
		assertEquals(View.VISIBLE, row.findViewById(R.id.textViewItemPrice).getVisibility());
	}

	@Test
	public void pauseStopsTheGameAndLeavingTheScreenKeepsItPaused() {
		play();
		ToggleButton pause = g.findViewById(R.id.ToggleButtonPauseStart);
		pause.performClick();
		Host.runUntil(() -> g.gameThread.getGameState() == 3);
		assertEquals(3, g.gameThread.getGameState());
		pause.performClick();
		Host.runUntil(() -> g.gameThread.getGameState() == 2);
		assertEquals(2, g.gameThread.getGameState());

		// Pausing the activity pauses the game. After resume the toggle shows checked and the game
		// stays paused until the player clicks again.
		screen.pause();
		Host.runUntil(() -> g.gameThread.getGameState() == 3);
		assertEquals(3, g.gameThread.getGameState());
		screen.resume();
		Host.runUntil(() -> true);
		assertTrue(pause.isChecked());
		assertEquals(3, g.gameThread.getGameState());
		pause.performClick();
		Host.runUntil(() -> g.gameThread.getGameState() == 2);
		assertEquals(2, g.gameThread.getGameState());
	}

	@Test
	public void fastForwardRunsFourTimesFasterUntilANewWaveOrTheScreenComesBack() {
		open();
		// Fast-forward is turned on before the level starts, and the time scale rises to 4.
		g.fastForwardToggle.performClick();
		Host.runUntil(() -> g.gameThread.getTimeScale() == 4f);
		assertEquals(4f, g.gameThread.getTimeScale(), 0f);
		// Starting the level begins a new wave, which turns fast-forward off and returns the scale
		// to 1.
		start();
		Host.runUntil(() -> !g.fastForwardToggle.isChecked());
		assertEquals(1f, g.gameThread.getTimeScale(), 0f);
		assertFalse(g.fastForwardToggle.isChecked());

		g.fastForwardToggle.performClick();
		Host.runUntil(() -> g.gameThread.getTimeScale() == 4f);
		// Leaving and returning to the screen also turns fast-forward off.
		screen.pause().resume();
		Host.runUntil(() -> true);
		assertEquals(1f, g.gameThread.getTimeScale(), 0f);
		assertFalse(g.fastForwardToggle.isChecked());
	}

	@Test
	public void theKeepOptionKeepsFastForwardOnANewWave() {
		open();
		// Menu item 18 turns on the keep-fast-forward option, as the assertion shows.
		g.onOptionsItemSelected(new RoboMenuItem(18));
		assertTrue(data.isKeepFastForward());
		Host.runUntil(() -> true);
		g.fastForwardToggle.performClick();
		Host.runUntil(() -> g.gameThread.getTimeScale() == 4f);
		start();
		// Once the wave spawner reaches state 2, fast-forward is expected to still be on at scale
		// 4.
		Host.runUntil(() -> GameActivity.getInstance().getWaveSpawner().getState() == 2);
		assertEquals(2, GameActivity.getInstance().getWaveSpawner().getState());
		assertEquals(4f, g.gameThread.getTimeScale(), 0f);
		assertTrue(g.fastForwardToggle.isChecked());
	}

	@Test
	public void theZoomBarScalesTheMapWithinItsLimits() {
		play();
		SeekBar zoom = g.findViewById(R.id.seekBarZoom);
		// Progress 0 gives the scale that fits the whole level bitmap in 512×288. For a 640×384
		// map that is min(0.8, 0.75) = 0.75.
		zoom.setProgress(0);
		float smallest = g.gameThread.getScaleX();
		Bitmap map = GameActivity.getInstance().getLevelBitmap();
		assertEquals(Math.min(512f / map.getWidth(), 288f / map.getHeight()), smallest, 0.001f);
		// At progress 5 the scale is 0.75 unless the smallest scale is already higher; at 7 it is
		// 0.95.
		zoom.setProgress(5);
		assertEquals(Math.max(0.75f, smallest), g.gameThread.getScaleX(), 0.001f);
		zoom.setProgress(7);
		assertEquals(0.95f, g.gameThread.getScaleX(), 0.001f);
	}

	@Test
	public void aPinchZoomsTheMapWithinItsLimitsOnlyWithTheOptionOn() {
		play();
		// The static option is saved and restored in finally, so later tests keep its value.
		boolean option = GameData.pinchToZoom;
		Bitmap map = GameActivity.getInstance().getLevelBitmap();
		float smallest = Math.min(512f / map.getWidth(), 288f / map.getHeight());
		try {
			data.setPinchToZoom(true);
			// Fingers moving from 500 px apart to 200 shrink the map to its smallest scale; going
			// from 200 to 500 grows it to 1.
			pinch(500, 200);
			assertEquals(smallest, g.gameThread.getScaleX(), 0.001f);
			pinch(200, 500);
			assertEquals(1f, g.gameThread.getScaleX(), 0.001f);
			// With the option off, the same pinch must leave the scale at 1.
			data.setPinchToZoom(false);
			pinch(500, 200);
			assertEquals(1f, g.gameThread.getScaleX(), 0.001f);
		} finally {
			data.setPinchToZoom(option);
		}
	}

	/** Two fingers on the map, moved from one distance apart to the other, then lifted. */
	private void pinch(int from, int to) {
		// Pointer 1's down and up carry its index in the action bits, as multi-touch events
		// require.
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
				MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
				MotionEvent.ACTION_UP};
		// Spans run from, from, midpoint, to, to, to. For 500→200 the two moves see the fingers
		// 350 and then 200 px apart.
		int[] spans = {from, from, (from + to) / 2, to, to, to};
		MotionEvent.PointerProperties[] fingers = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] points = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < actions.length; i++) {
			// The first down and the last up have one finger; every event in between has two.
			int count = i == 0 || i == 5 ? 1 : 2;
			for (int f = 0; f < 2; f++) {
				fingers[f] = new MotionEvent.PointerProperties();
				fingers[f].id = f;
				points[f] = new MotionEvent.PointerCoords();
				// The fingers sit symmetrically about the centre (256, 144). A span of 200 puts
				// them at x 156 and 356.
				points[f].x = 256 + (f == 0 ? -spans[i] : spans[i]) / 2f;
				points[f].y = 144;
			}
			// Event times are spaced 20 ms apart.
			MotionEvent e = MotionEvent.obtain(0, i * 20L, actions[i], count, fingers, points, 0, 0, 1f, 1f, 0, 0, 0, 0);
			view.onTouchEvent(e);
			Host.runUntil(() -> true);
		}
	}

	@Test
	public void draggingScrollsTheMapUpToItsEdge() {
		play();
		// The search starts at (5, 3), away from the top-left corner.
		int[] cell = freeCell(5, 3);
		buildShelf(cell);
		Bitmap map = GameActivity.getInstance().getLevelBitmap();
		// The finger moves up and left by 300×200 px in total. The test expects the scroll to stop
		// at the bottom-right edge, map size minus 512×288, which the later tap assumes.
		touch(view, MotionEvent.ACTION_DOWN, 300, 200);
		touch(view, MotionEvent.ACTION_MOVE, 250, 180);
		touch(view, MotionEvent.ACTION_MOVE, 0, 0);
		touch(view, MotionEvent.ACTION_UP, 0, 0);
		tapShelf(cell, map.getWidth() - 512, map.getHeight() - 288);
		assertEquals(View.VISIBLE, g.removeFrame.getVisibility());
	}

	@Test
	public void comboButtonPaysCashRefillsOrRaisesTheLimit() {
		play();
		// A streak of 3 pays 500 in cash and reports the streak as text. The streak variable is
		// reset to 0 afterwards.
		offerCombo(3);
		int profit = data.getProfit();
		g.comboButton.performClick();
		Host.runUntil(() -> g.comboButton.getVisibility() == View.GONE);
		assertEquals(profit + 500, data.getProfit());
		assertEquals(g.getString(R.string.message_combo_cash, "3", 500), g.messageBuilder.toString());
		assertEquals(0, data.getVariable("VAR_COMBO_BLACKCARD_MAX"));

		int[] cell = freeCell();
		buildShelf(cell);
		ShelfItem shelf = GameActivity.getInstance().getGrid().tiles[cell[0]][cell[1]];
		// Four consumes leave the shelf below full, so a refill can be measured.
		for (int i = 0; i < 4; i++) shelf.consume();
		int stock = shelf.getStock();
		// A streak of 6 refills the drained shelf to its maximum stock.
		offerCombo(6);
		g.comboButton.performClick();
		Host.runUntil(() -> g.comboButton.getVisibility() == View.GONE);
		assertTrue(shelf.getStock() > stock);
		assertEquals(shelf.getMaxStock(), shelf.getStock());

		// A streak equal to the current threshold raises the threshold and reports the new value.
		int limit = data.getComboThreshold();
		offerCombo(limit);
		g.comboButton.performClick();
		Host.runUntil(() -> true);
		assertTrue(data.getComboThreshold() > limit);
		assertEquals(g.getString(R.string.message_combo_limit_rised, data.getComboThreshold()), g.messageBuilder.toString());
	}

	@Test
	public void backMidLevelAsksAndReturnsToTheMenuWhoseContinueResumesTheGame() {
		play();
		int[] cell = freeCell();
		buildShelf(cell);
		// Fast-forward speeds the game up until it saves resume data. Up to four waits are tried.
		g.fastForwardToggle.performClick();
		for (int i = 0; i < 4 && !data.hasResume(); i++) Host.runUntil(() -> data.hasResume());
		g.onBackPressed();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		// Button01 confirms leaving. The game pauses (state 3) and the screen finishes.
		ask.findViewById(R.id.Button01).performClick();
		Host.runUntil(() -> g.gameThread.getGameState() == 3);
		assertTrue(g.isFinishing());
		// The old activity is torn down and the surface destroyed before the menu is built.
		screen.pause().stop().destroy();
		view.surfaceDestroyed(surface);

		// The menu comes from the game's last started intent and shows Continue once loading ends.
		// The new game screen reuses the same view and surface proxy.
		GameMenu2 back = Robolectric.buildActivity(GameMenu2.class, shadowOf(g).getNextStartedActivity()).setup().get();
		Host.runUntil(() -> !back.loadingOverlay.isShowing());
		View resume = back.findViewById(R.id.ButtonContinue);
		assertEquals(View.VISIBLE, resume.getVisibility());
		resume.performClick();
		screen = Robolectric.buildActivity(game.class, shadowOf(back).getNextStartedActivity()).setup();
		g = screen.get();
		view.surfaceCreated(surface);
		view.surfaceChanged(surface, 0, 512, 288);
		Host.runUntil(() -> g.startLevelButton.isClickable());
		start();
		// The shelf built before leaving and a wave count above 0 show that the game was restored
		// rather than restarted.
		assertNotNull(GameActivity.getInstance().getGrid().tiles[cell[0]][cell[1]]);
		assertTrue(data.getCurrentWave() > 0);
	}

	@Test
	public void theBlackCardComboMakesEveryShopperPayAllTheirMoney() {
		pausedWithShoppersAndCombo(9);
		int tiles = GameActivity.getInstance().getPlacedTiles().size();
		// Expected profit is current profit plus all cash held by type-0 and type-1 customers. It
		// is taken while the game is paused, so no one buys anything in between.
		int profit = data.getProfit() + shoppersMoney();
		g.comboButton.performClick();
		Host.runUntil(() -> true);
		assertEquals(profit, data.getProfit());
		// The combo must not add or remove tiles.
		assertEquals(tiles, GameActivity.getInstance().getPlacedTiles().size());
	}

	@Test
	public void theShoppingSpreeComboSendsEveryShopperOnASpree() {
		pausedWithShoppersAndCombo(12);
		// Expects one new popup for every active actor.
		int texts = g.gameThread.getPopups().size() + GameActivity.getInstance().getActiveActors().size();
		g.comboButton.performClick();
		Host.runUntil(() -> true);
		assertEquals(texts, g.gameThread.getPopups().size());
	}

	/** A level played until shoppers carry money, then the combo of the given streak offered and the game paused. */
	private void pausedWithShoppersAndCombo(int streak) {
		play();
		// Fast-forward shortens the wait for shoppers to carry money.
		g.fastForwardToggle.performClick();
		Host.runUntil(() -> shoppersMoney() > 0);
		offerCombo(streak);
		// Pausing after the combo button appears freezes the shoppers, so their money can be
		// summed exactly.
		g.findViewById(R.id.ToggleButtonPauseStart).performClick();
		Host.runUntil(() -> g.gameThread.getGameState() == 3);
	}

	/** A streak of the given length: the game shows the combo button for it. */
	private void offerCombo(int streak) {
		// Setting the streak and the show flag directly makes the game show the combo button
		// without playing a real streak.
		data.setVariable("VAR_COMBO_BLACKCARD_MAX", streak);
		data.setVariable("VAR_COMBO_BLACKCARD_SHOW_VIEW", 1);
		Host.runUntil(() -> g.comboButton.getVisibility() == View.VISIBLE);
	}

	private int shoppersMoney() {
		int sum = 0;
		// The sum is taken under the actor list's lock, so the iteration does not race with
		// changes made under that lock.
		synchronized (GameActivity.getInstance().getActiveActors()) {
			for (Object o : GameActivity.getInstance().getActiveActors())
				if (((Customer) o).hasType(0) || ((Customer) o).hasType(1)) sum += ((Customer) o).getMoney();
		}
		return sum;
	}
}
