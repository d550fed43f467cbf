/*
 * Robolectric tests of EulaActivity. With no acceptance stored, checkAndShowEula should fetch the
 * EULA from a local EulaServer, launch EulaActivity for result with the given request code, and
 * store the server's last-modified value. The yes button should store acceptance and return
 * RESULT_OK, after which a fresh EulaActivity finishes at once. The no button should cancel
 * without storing anything.
 */
package com.pelbevan.lib.android.eula;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;

import com.pelbevan.resources.ViewIds;
import com.pelbevan.standin.EulaServer;

@RunWith(RobolectricTestRunner.class)
public class EulaActivityTest {

	@Test
	public void aNewEulaIsFetchedAndShownWhileNotAccepted() throws Exception {
		// Started before the check and stopped in finally, so the server shuts down even when an
		// assertion fails.
		EulaServer server = new EulaServer();
		try {
			Activity menu = Robolectric.buildActivity(Activity.class).setup().get();
			EulaActivity.checkAndShowEula(menu, 9000);
			IntentForResult started = null;
			// The check finishes asynchronously, so the loop polls for up to 400 × 25 ms = 10 s.
			// Each round idles the main looper so posted work runs, then looks for a
			// started-for-result activity.
			for (int i = 0; i < 400 && started == null; i++) {
				Thread.sleep(25);
				ShadowLooper.idleMainLooper();
				started = shadowOf(menu).getNextStartedActivityForResult();
			}
			assertNotNull(started);
			assertEquals(EulaActivity.class.getName(), started.intent.getComponent().getClassName());
			assertEquals(9000, started.requestCode);
			// The stored last-modified value must match what the server sent, which shows the EULA
			// was really fetched.
			assertEquals(EulaServer.LAST_MODIFIED, EulaActivity.getLastModified(menu));
		} finally {
			server.stop();
		}
	}

	@Test
	public void yesStoresTheAcceptanceAndTheScreenThenClosesAtOnce() {
		EulaActivity eula = Robolectric.buildActivity(EulaActivity.class).setup().get();
		// Clicking yes is expected to set RESULT_OK and store acceptance in one step.
		eula.findViewById(ViewIds.buttonYes).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(eula).getResultCode());
		assertTrue(EulaActivity.hasAccepted(eula));

		// A second EulaActivity built after acceptance finishes during setup and again reports OK,
		// so the acceptance persisted across instances.
		eula = Robolectric.buildActivity(EulaActivity.class).setup().get();
		assertTrue(eula.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(eula).getResultCode());
	}

	@Test
	public void noCancelsWithoutAccepting() {
		EulaActivity eula = Robolectric.buildActivity(EulaActivity.class).setup().get();
		eula.findViewById(ViewIds.buttonNo).performClick();
		assertTrue(eula.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(eula).getResultCode());
		// No must leave no acceptance behind, so a later check would show the EULA again.
		assertFalse(EulaActivity.hasAccepted(eula));
	}
}
