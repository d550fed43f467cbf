/*
 * Prepares the Robolectric device that every menu test needs and gives polling helpers for work
 * the game does on its own threads. launchMenu mounts storage and lengthens media before it builds
 * GameMenu2 from the launch intent, then waits for the loading overlay to close. runUntil
 * alternates main-looper time with real sleeps so both the looper and the background threads make
 * progress.
 */
package com.solvatia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The device the tests play on: storage mounted, media playable; and the menu started as the launcher starts it. */
final class Host {

	static GameMenu2 launchMenu() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Robolectric's player queues a looping track's next loop twice, doubling its events each loop: the music outlasts any test.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// setup runs create, start and resume and makes the window visible, as a launcher start
		// would.
		GameMenu2 menu = (GameMenu2) Robolectric.buildActivity(GameMenu2.class, launch).setup().get();
		runUntil(() -> !menu.loadingOverlay.isShowing());
		return menu;
	}

	/** The next activity the given one starts for a result, once it has started one (10 s at most). */
	static IntentForResult startedForResult(Activity activity) {
		IntentForResult[] started = new IntentForResult[1];
		// The lambda writes into a one-slot array because it cannot assign a local variable.
		// getNextStartedActivityForResult removes the entry it returns, so each call sees a later
		// start. If none arrives in time, null is returned.
		runUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
		return started[0];
	}

	/** Lets the main looper and the game's own threads run until the condition holds (10 s at most). */
	static void runUntil(java.util.function.BooleanSupplier condition) {
		// 400 rounds of 25 ms give the 10 s limit; the loop does not fail on timeout, so callers
		// must assert after it.
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper(25, java.util.concurrent.TimeUnit.MILLISECONDS);
			try {
				// The real sleep lets the game's own threads run, since idling the looper only
				// advances its clock and runs the tasks that are due.
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// A final idle runs whatever is still due on the main looper, whether or not the condition
		// held.
		ShadowLooper.idleMainLooper();
	}
}
