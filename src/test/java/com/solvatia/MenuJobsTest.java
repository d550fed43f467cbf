/*
 * Drives GameMenu2 and the screens it opens the way a player would: clicks, options items, dialog
 * buttons and results handed back. Each test starts from Host.launchMenu, changes state through
 * menu.settings and checks the outcome in settings values, toasts, dialogs and the next started
 * activity. Results between activities are passed by hand with receiveResult, because each
 * activity here is built on its own. Static state that a test changes, such as GameData's instance
 * or the billing purchases, is put back in finally, and the after-method unloads the game.
 */
package com.solvatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;
import androidx.test.platform.app.InstrumentationRegistry;
import com.google.android.gms.games.Games;
import com.pelbevan.lib.android.eula.EulaActivity;
import com.pelbevan.standin.EulaServer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The menu-side jobs, from the menu's buttons, dialogs and options to the screens they open. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class MenuJobsTest {

	/** Leaves as the menu does when it finishes (a test that quit already left). */
	@After
	public void unload() {
		// The check matters after quittingWritesTheSaveAndReleasesTheGame, which ends with no
		// instance.
		if (GameActivity.isInstanceCreated())
			GameActivity.getInstance().unloadGame();
	}

	@Test
	public void aDeclinedEulaLeadsIntoTheQuitPath() throws Exception {
		EulaServer server = new EulaServer();
		try {
			GameMenu2 menu = Host.launchMenu();
			IntentForResult eula = Host.startedForResult(menu);
			// The EULA screen is built from the very intent the menu started, so it gets the same
			// extras.
			EulaActivity page = Robolectric.buildActivity(EulaActivity.class, eula.intent).setup().get();
			page.findViewById(com.pelbevan.resources.ViewIds.buttonNo).performClick();
			// The page's result code is handed back by hand; finishing the page alone delivers
			// nothing to the menu in this setup.
			shadowOf(menu).receiveResult(eula.intent, shadowOf(page).getResultCode(), null);
			assertTrue(menu.isFinishing());
		} finally {
			server.stop();
		}
	}

	@Test
	public void aModeIsStoredTheResumeClearedAndTheLevelListOpens() {
		GameMenu2 menu = Host.launchMenu();
		// A resume is set first so the test can show that picking a mode clears it.
		menu.settings.enableResume();
		menu.findViewById(R.id.ButtonNewGame).performClick();
		Dialog modes = ShadowDialog.getLatestDialog();
		// Button02 starts disabled and becomes usable only once trophy_78 is active, as the second
		// half of the test shows.
		assertFalse(modes.findViewById(R.id.Button02).isEnabled());
		// Button03 dismisses the dialog, stores SurvivalMode, drops the resume and starts
		// LevelListActivity.
		modes.findViewById(R.id.Button03).performClick();
		assertFalse(modes.isShowing());
		assertEquals(GameMode.SurvivalMode, menu.settings.getGameMode());
		assertFalse(menu.settings.hasResume());
		assertEquals(LevelListActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

		// Free mode opens with trophy 78 (the menu is ad-supported from its start)
		menu.settings.activateBonus("trophy_78");
		menu.findViewById(R.id.ButtonNewGame).performClick();
		// The old dialog reference is showing again, so the menu reuses one dialog rather than
		// building a new one.
		assertTrue(modes.isShowing());
		modes.findViewById(R.id.Button02).performClick();
		assertEquals(GameMode.FreeMode, menu.settings.getGameMode());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as on a device
	public void anUnlockedLevelStartsTheGameAndALockedOneSaysWhy() {
		GameMenu2 menu = Host.launchMenu();
		menu.findViewById(R.id.ButtonNewGame).performClick();
		// Button01 picks a mode and starts LevelListActivity, which is then built from the started
		// intent.
		ShadowDialog.getLatestDialog().findViewById(R.id.Button01).performClick();
		LevelListActivity list = Robolectric.buildActivity(LevelListActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		AdapterView<?> grid = list.findViewById(R.id.gridView1);
		// More than three children make sure that the child at index 3, checked next, exists.
		assertTrue(grid.getChildCount() > 3);
		// the unlocked row keeps its stars, high score and description clear of the row below
		assertTrue(grid.getChildAt(3).getTop() >= grid.getChildAt(0).getBottom());

		// Position 1 is locked: a toast gives the reason and no activity starts.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		assertEquals(list.getString(R.string.message_level_locked), toastText());
		assertNull(shadowOf(list).getNextStartedActivity());

		// on the code's coin flip the interstitial comes first: tap until it does (1 in 2^20 that it never does)
		IntentForResult next = null;
		// The loop ends as soon as a tap starts something under request code 101; any other start
		// must be the game itself.
		for (int i = 0; i < 20 && (next == null || next.requestCode != 101); i++) {
			grid.performItemClick(grid.getChildAt(0), 0, 0);
			next = shadowOf(list).getNextStartedActivityForResult();
			if (next.requestCode != 101)
				assertEquals(game.class.getName(), next.intent.getComponent().getClassName());
		}
		// If the loop got here by a start under 101, it must be MyInterstitialAd; if all 20 taps
		// started the game, this assertion fails.
		assertEquals(MyInterstitialAd.class.getName(), next.intent.getComponent().getClassName());
		ActivityController<MyInterstitialAd> controller = Robolectric.buildActivity(MyInterstitialAd.class, next.intent);
		// The calling activity is set before setup so that the ad's result is addressed to the
		// level list.
		shadowOf(controller.get()).setCallingActivity(list.getComponentName());
		MyInterstitialAd ad = controller.setup().get();
		// The ad closes itself; the test waits for that and checks RESULT_OK before passing the
		// result on.
		Host.runUntil(ad::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(ad).getResultCode());
		shadowOf(list).receiveResult(next.intent, Activity.RESULT_OK, null);
		// Once the ad returns OK the list starts the game, and tapping position 0 has stored level
		// 1.
		assertEquals(game.class.getName(), shadowOf(list).getNextStartedActivityForResult().intent.getComponent().getClassName());
		assertEquals(1, menu.settings.getCurrentLevel());
	}

	@Test
	public void continueIsShownOnlyWithASavedResumeAndOpensTheGame() {
		GameMenu2 menu = Host.launchMenu();
		// With no saved resume the Continue button is INVISIBLE rather than GONE, so it still
		// keeps its place in the layout.
		assertEquals(View.INVISIBLE, menu.findViewById(R.id.ButtonContinue).getVisibility());
		// a wave of level 1 has begun, then the player quits
		menu.settings.setCurrentLevel(1);
		menu.settings.enableResume();
		menu.findViewById(R.id.ButtonQuit).performClick();
		// The test pauses the finishing menu by hand, as the system would, and relies on that
		// pause to leave the resume saved for the next launch.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(menu);

		// A second launch builds a new menu, which must read the resume back from the save.
		menu = Host.launchMenu();
		View resume = menu.findViewById(R.id.ButtonContinue);
		assertEquals(View.VISIBLE, resume.getVisibility());
		resume.performClick();
		assertEquals(game.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		// Continuing keeps both the resume and the stored level, unlike picking a new mode.
		assertTrue(menu.settings.hasResume());
		assertEquals(1, menu.settings.getCurrentLevel());
	}

	@Test
	public void theOptionsSwitchSoundPortraitAndPinchAndOpenTheTicket() {
		GameMenu2 menu = Host.launchMenu();
		Context app = menu.appContext;
		assertFalse(menu.settings.isNoSound());
		// Options items are clicked by index: 0 is sound, 2 portrait, 3 pinch to zoom and 5 the
		// ticket screen; the first two confirm with a toast.
		shadowOf(menu).clickMenuItem(0);
		assertTrue(menu.settings.isNoSound());
		assertEquals(app.getString(R.string.message_sound_off), toastText());
		shadowOf(menu).clickMenuItem(2);
		assertTrue(menu.settings.isVariableSet("VAR_OPTION_PORTRAIT"));
		assertEquals(app.getString(R.string.message_portrait_mode_enable), toastText());
		// The pinch setting's starting value is read first so the test works with whatever default
		// it has; the click must invert it.
		boolean pinch = GameData.pinchToZoom;
		shadowOf(menu).clickMenuItem(3);
		assertEquals(!pinch, menu.settings.isVariableSet("VAR_OPTION_PINCH_TO_ZOOM"));
		shadowOf(menu).clickMenuItem(5);
		IntentForResult ticket = shadowOf(menu).getNextStartedActivityForResult();
		assertEquals(6, ticket.requestCode);
		// Building MyTicketActivity from the started intent shows that the intent opens a working
		// ticket screen with its code field.
		assertNotNull(Robolectric.buildActivity(MyTicketActivity.class, ticket.intent).setup().get().codeInput);
		menu.findViewById(R.id.imageButtonTicket).performClick();
		assertEquals(MyTicketActivity.class.getName(), shadowOf(menu).getNextStartedActivityForResult().intent.getComponent().getClassName());
		// Clicking the three switches again must restore every value, so each item toggles rather
		// than sets.
		shadowOf(menu).clickMenuItem(0);
		shadowOf(menu).clickMenuItem(2);
		shadowOf(menu).clickMenuItem(3);
		assertFalse(menu.settings.isNoSound() || menu.settings.isVariableSet("VAR_OPTION_PORTRAIT"));
		assertEquals(pinch, menu.settings.isVariableSet("VAR_OPTION_PINCH_TO_ZOOM"));
	}

	@Test
	public void aBonusIsOfferedForUnlockOnlyWithEnoughPointsAndUnlockSpendsThem() {
		GameMenu2 menu = Host.launchMenu();
		menu.findViewById(R.id.ButtonBonusList).performClick();
		BonusListActivity2 shop = Robolectric.buildActivity(BonusListActivity2.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		AdapterView<?> rows = shop.findViewById(R.id.listView1);
		assertTrue(rows.getChildCount() > 0);
		int row = -1;
		String key = null;
		// The rows are scanned in order for the first shelf bonus that is not active, has an
		// active parent, is not bought and costs something; the loop ends only on a match.
		while (key == null) {
			String k = (String) ((java.util.Map) rows.getItemAtPosition(++row)).get("key");
			if (k.startsWith("shelf_") && !menu.settings.isBonusActive(k) && menu.settings.isBonusParentActive(k)
					&& !menu.settings.isBonusPurchased(k) && menu.settings.getBonusCost(k) > 0)
				key = k;
		}
		View unlock = shop.findViewById(R.id.buttonUnlockBonus);
		// With no points yet, the row shows its shelf image and customers but hides the unlock
		// button.
		rows.performItemClick(rows.getChildAt(row), row, row);
		assertEquals(View.INVISIBLE, unlock.getVisibility());
		assertEquals(View.VISIBLE, shop.findViewById(R.id.imageViewShelf).getVisibility());
		assertTrue(((AdapterView<?>) shop.findViewById(R.id.gridViewCustomer)).getAdapter().getCount() > 0);

		// Points are set to the cost plus 7: for a cost of C, the unlock spends C and leaves
		// exactly 7, as asserted below.
		menu.settings.addBonusPoints(menu.settings.getBonusCost(key) + 7);
		// The row is clicked again so the screen rechecks the points and shows the button.
		rows.performItemClick(rows.getChildAt(row), row, row);
		assertEquals(View.VISIBLE, unlock.getVisibility());
		unlock.performClick();
		assertEquals(shop.getString(R.string.message_bonus_unlocked), toastText());
		assertTrue(menu.settings.isBonusActive(key));
		assertEquals(7, menu.settings.getBonusPoint());
		// Once the bonus is active it is no longer offered, so the button hides again.
		assertEquals(View.INVISIBLE, unlock.getVisibility());
	}

	@Test
	public void theTrophyScreenShowsTheTrophiesAndTheLifetimeTotals() {
		GameMenu2 menu = Host.launchMenu();
		// The lifetime thief total set here must appear on the trophy screen as the text 3.
		menu.settings.setVariable("VAR_CAUGHT_THIEF_TOTAL", 3);
		menu.findViewById(R.id.ButtonTrophy).performClick();
		TrophyListActivity trophies = Robolectric.buildActivity(TrophyListActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		AdapterView<?> rows = trophies.findViewById(R.id.listView1);
		// The trophy list must have one row per entry of settings.getBonusList(4).
		assertEquals(menu.settings.getBonusList(4).size(), rows.getAdapter().getCount());
		assertTrue(rows.getChildCount() > 0);
		assertEquals("3", ((TextView) trophies.findViewById(R.id.TextViewThief)).getText().toString());
		assertEquals(menu.settings.getBonusPointText(), ((TextView) trophies.findViewById(R.id.textViewBonusPoint_fs)).getText().toString());
	}

	@Test
	public void theLevelAndTrophyListsCloseWhileNoGameDataExists() {
		Host.launchMenu();
		// The GameData singleton is cleared by reflection to open the screens with no game data.
		// It is put back in finally so that the after-method and later tests still see it.
		Object data = ReflectionHelpers.getStaticField(GameData.class, "instance");
		ReflectionHelpers.setStaticField(GameData.class, "instance", null);
		try {
			// Only create is run, so each list must decide to finish during onCreate.
			assertTrue(Robolectric.buildActivity(LevelListActivity.class).create().get().isFinishing());
			assertTrue(Robolectric.buildActivity(TrophyListActivity.class).create().get().isFinishing());
		} finally {
			ReflectionHelpers.setStaticField(GameData.class, "instance", data);
		}
	}

	@Test
	public void theBonusPointShopListsThePacksAndAnUnpaidPurchaseGrantsNothing() {
		GameMenu2 menu = Host.launchMenu();
		// isShown requires the Google Play entry and all of its parents to be visible.
		assertTrue(menu.findViewById(R.id.linearLayoutGooglePlay).isShown());
		menu.findViewById(R.id.linearLayoutGooglePlay).performClick();
		BonusPointIaB shop = Robolectric.buildActivity(BonusPointIaB.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		String[] packs = shop.getResources().getStringArray(R.array.bonuspoint_entry_name);
		assertEquals(packs.length, shop.getListView().getCount());
		// The pack is clicked only after billing setup has completed.
		Host.runUntil(() -> shop.billingHelper.isSetupDone());

		shop.getListView().performItemClick(shop.getListView().getChildAt(0), 0, 0);
		// The loading frame shows while the purchase runs and must be GONE again once the helper
		// is idle.
		assertEquals(View.VISIBLE, shop.findViewById(com.pelbevan.resources.ViewIds.frameLayoutLoading).getVisibility());
		Host.runUntil(() -> !shop.billingHelper.isAsyncInProgress());
		// No purchase is set on BillingHelper here, so the flow ends with no points and the shop
		// stays open.
		assertEquals(0, menu.settings.getBonusPoint());
		assertFalse(shop.isFinishing());
		assertEquals(View.GONE, shop.findViewById(com.pelbevan.resources.ViewIds.frameLayoutLoading).getVisibility());
	}

	@Test
	public void aPaidPointPackIsConsumedAndItsPointsCredited() {
		GameMenu2 menu = Host.launchMenu();
		menu.findViewById(R.id.linearLayoutGooglePlay).performClick();
		BonusPointIaB shop = Robolectric.buildActivity(BonusPointIaB.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		Host.runUntil(() -> shop.inventory != null);
		try {
			// setPurchases marks this product id as bought; row 2 is expected to be that pack, and
			// buying it must credit 500000 points and close the shop.
			com.inapp.billing.util.BillingHelper.setPurchases("bonus.bonus_point_pack_2");
			shop.getListView().performItemClick(shop.getListView().getChildAt(2), 2, 2);
			Host.runUntil(shop::isFinishing);
			assertEquals(500000, menu.settings.getBonusPoint());
		} finally {
			// Calling setPurchases with no ids clears the list, so other tests see no purchase.
			com.inapp.billing.util.BillingHelper.setPurchases();
		}
	}

	@Test
	public void sharingGrantsPointsOnTheFirstReturnOnly() {
		GameMenu2 menu = Host.launchMenu();
		// The share chooser is opened and answered with RESULT_OK twice; the total stays at 50000,
		// so the second return adds nothing.
		for (int i = 0; i < 2; i++) {
			menu.findViewById(R.id.imageButtonShare).performClick();
			IntentForResult chooser = shadowOf(menu).getNextStartedActivityForResult();
			assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
			shadowOf(menu).receiveResult(chooser.intent, Activity.RESULT_OK, null);
		}
		assertEquals(50000, menu.settings.getBonusPoint());
	}

	@Test
	public void theRatePromptComesAtTheCountAndRatingGrantsPointsOnce() {
		GameMenu2 menu = Host.launchMenu();
		// commit writes the countdown synchronously, so the quit click below already reads 1 and
		// shows the rate prompt instead of finishing.
		menu.appContext.getSharedPreferences("AppSettings", 0).edit().putInt("RATING_COUNTDOWN", 1).commit();
		menu.findViewById(R.id.ButtonQuit).performClick();
		Dialog rate = ShadowDialog.getLatestDialog();
		assertEquals(menu.getString(R.string.google_play_rate_request), ((TextView) rate.findViewById(R.id.textViewMessage)).getText().toString());
		assertFalse(menu.isFinishing());
		// Button02 accepts the prompt and opens the store page for a result.
		rate.findViewById(R.id.Button02).performClick();
		IntentForResult store = shadowOf(menu).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_VIEW, store.intent.getAction());
		shadowOf(menu).receiveResult(store.intent, Activity.RESULT_OK, null);
		assertEquals(50000, menu.settings.getBonusPoint());

		// After a rating the prompt does not come again, and quitting finishes at once.
		menu.findViewById(R.id.ButtonQuit).performClick();
		assertTrue(menu.isFinishing());
	}

	@Test
	public void laterClosesAndAsksAgainFourQuitsLater() {
		GameMenu2 menu = Host.launchMenu();
		menu.appContext.getSharedPreferences("AppSettings", 0).edit().putInt("RATING_COUNTDOWN", 1).commit();
		menu.findViewById(R.id.ButtonQuit).performClick();
		// Button01 is the later choice: the menu finishes and the countdown restarts at 4.
		ShadowDialog.getLatestDialog().findViewById(R.id.Button01).performClick();
		assertTrue(menu.isFinishing());
		assertEquals(4, menu.appContext.getSharedPreferences("AppSettings", 0).getInt("RATING_COUNTDOWN", 0));
	}

	@Test
	public void signedInTheLeaderboardsOpenAndRaisedSurvivalScoresAreUploaded() {
		GameMenu2 menu = Host.launchMenu();
		assertEquals(View.VISIBLE, menu.findViewById(R.id.sign_in_button).getVisibility());
		assertEquals(View.GONE, menu.findViewById(R.id.linearLayoutLeaderBoard).getVisibility());
		// A survival high score for level 2 is recorded before sign-in, and the upload is checked
		// right after finishSignIn.
		menu.settings.setGameMode(GameMode.SurvivalMode);
		menu.settings.setCurrentLevel(2);
		menu.settings.addIncome(42);
		menu.settings.updateHighscore();

		menu.finishSignIn(true);
		assertEquals(View.GONE, menu.findViewById(R.id.sign_in_button).getVisibility());
		String[] boards = menu.getResources().getStringArray(R.array.leaderboard_survival_ids);
		// The income of 42 reaches the board at index 1, which belongs to level 2, as 42000000;
		// the board at index 0 gets nothing.
		assertEquals(Long.valueOf(42000000L), Games.Leaderboards.getSubmittedScore(boards[1]));
		assertNull(Games.Leaderboards.getSubmittedScore(boards[0]));

		menu.findViewById(R.id.linearLayoutLeaderboardButton).performClick();
		AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
		// Picking item 1 of the leaderboard list starts the board screen under request code 3.
		shadowOf(list).clickOnItem(1);
		IntentForResult board = shadowOf(menu).getNextStartedActivityForResult();
		assertEquals(3, board.requestCode);

		menu.findViewById(R.id.sign_out_button).performClick();
		assertEquals(View.VISIBLE, menu.findViewById(R.id.sign_in_button).getVisibility());
	}

	@Test
	public void quittingWritesTheSaveAndReleasesTheGame() {
		GameMenu2 menu = Host.launchMenu();
		menu.settings.addBonusPoints(1234);
		// Back shows the quit dialog, and its Button01 confirms the quit.
		menu.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.Button01).performClick();
		assertTrue(menu.isFinishing());
		// Pausing the finishing menu releases GameActivity, so the after-method skips its unload
		// for this test.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(menu);
		assertFalse(GameActivity.isInstanceCreated());

		// Resetting the settings in memory shows that the 1234 read after the relaunch comes from
		// the save, not from the object still held.
		menu.settings.resetGame(menu.appContext);
		assertEquals(0, menu.settings.getBonusPoint());
		Host.launchMenu();
		assertEquals(1234, GameData.getInstance(menu.appContext).getBonusPoint());
	}

	@Test
	public void withoutStorageTheMenuAsksForItAndCloses() {
		// Host.launchMenu is bypassed, so storage is never set to mounted, which this test needs.
		Context context = RuntimeEnvironment.getApplication();
		ActivityController<GameMenu2> start = Robolectric.buildActivity(GameMenu2.class,
				context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).setup();
		Host.runUntil(() -> ShadowDialog.getLatestDialog() != null);
		Dialog missing = ShadowDialog.getLatestDialog();
		assertEquals(context.getString(R.string.message_sdcard_missing), ((TextView) missing.findViewById(R.id.textViewMessage)).getText().toString());
		missing.findViewById(R.id.Button01).performClick();
		assertTrue(start.get().isFinishing());
		// The finished activity is taken through pause, stop and destroy so its lifecycle ends
		// within the test.
		start.pause().stop().destroy();
	}

	@Test
	public void theResetAndLicensingDialogsOfTheirOwnPathsShowAndAct() {
		GameMenu2 menu = Host.launchMenu();
		menu.settings.addBonusPoints(500);
		shadowOf(menu).clickMenuItem(1);
		// Item 1 is the reset; Button01 confirms it, which drops the 500 points to 0.
		ShadowDialog.getLatestDialog().findViewById(R.id.Button01).performClick();
		assertEquals(0, menu.settings.getBonusPoint());
		assertEquals(menu.getString(R.string.message_gamescore_reset), toastText());

		// Dialog id 8 is opened directly by the test and must carry the licensing-failure text;
		// its Button01 ends the menu.
		menu.showDialog(8);
		Dialog failed = ShadowDialog.getLatestDialog();
		assertEquals(menu.getString(R.string.message_licensing_failed_retry), ((TextView) failed.findViewById(R.id.textViewMessage)).getText().toString());
		failed.findViewById(R.id.Button01).performClick();
		assertTrue(menu.isFinishing());
	}

	/** The text the menu's own toast shows now, its view shown in a window as the system does. */
	private static String toastText() {
		View view = ShadowToast.getLatestToast().getView();
		// The view is added to a window only once, because WindowManager refuses a view that is
		// already added; the idle then lets posted work settle before the text is read.
		if (!view.isAttachedToWindow())
			((WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE)).addView(view, new WindowManager.LayoutParams());
		ShadowLooper.idleMainLooper();
		return ((TextView) view.findViewById(R.id.textViewToast)).getText().toString();
	}
}
