/*
 * Checks MyTicketActivity's code submission against a local TicketServer, and checks that its
 * message dialog survives recreation. submit types a code, clicks the submit button and polls the
 * fragment manager for the message_dialog fragment. The tests then read the server's last query
 * and the dialog's text.
 */
package com.solvatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import com.pelbevan.standin.TicketServer;

@RunWith(RobolectricTestRunner.class)
public class MyTicketActivityTest {

	/** Types the code, submits it and waits for the message the screen shows (10 s at most). */
	private static DialogFragment submit(MyTicketActivity activity, String code) throws InterruptedException {
		activity.codeInput.setText(code);
		activity.findViewById(R.id.buttonSubmitTicketCode).performClick();
		DialogFragment message = null;
		// Polling stops after 400 rounds of 25 ms and returns null if no message came in time.
		for (int i = 0; i < 400 && message == null; i++) {
			// The sleep comes before the idle so that a result posted by the request thread is
			// already on the looper when it runs.
			Thread.sleep(25);
			ShadowLooper.idleMainLooper();
			message = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("message_dialog");
		}
		return message;
	}

	@Test
	public void aSubmittedCodeReachesTheServerAndItsRefusalIsShown() throws Exception {
		TicketServer server = new TicketServer(0);
		// The ticket.url property points the screen at this server; it is cleared in finally, and
		// the server is stopped there too.
		System.setProperty("ticket.url", server.getUrl());
		try {
			MyTicketActivity activity = Robolectric.buildActivity(MyTicketActivity.class).setup().get();
			DialogFragment message = submit(activity, " AB-12 ");
			// The padded input must arrive trimmed, and the query itself serves as the failure
			// message.
			assertTrue(server.lastQuery, server.lastQuery.contains("&ticket_code=AB-12&"));
			assertEquals(activity.getString(R.string.ticket_io_error),
					shadowOf((AlertDialog) message.getDialog()).getMessage());
			assertFalse(activity.isFinishing());

			// The screen restored after its process was killed submits through its restored task fragment.
			Bundle state = new Bundle();
			// State is saved from one screen and given to a new one, as after the process was
			// killed.
			Robolectric.buildActivity(MyTicketActivity.class).setup().saveInstanceState(state);
			activity = Robolectric.buildActivity(MyTicketActivity.class).setup(state).get();
			message = submit(activity, "CD-34");
			assertTrue(server.lastQuery, server.lastQuery.contains("&ticket_code=CD-34&"));
			assertEquals(activity.getString(R.string.ticket_io_error),
					shadowOf((AlertDialog) message.getDialog()).getMessage());
		} finally {
			System.clearProperty("ticket.url");
			server.stop();
		}
	}

	@Test
	public void theMessageStaysShownWhenTheScreenTurns() {
		ActivityController<MyTicketActivity> screen = Robolectric.buildActivity(MyTicketActivity.class).setup();
		// showMessage adds the message_dialog fragment; recreate turns the screen, and the
		// fragment manager must bring the dialog back with its text.
		screen.get().showMessage("refused");
		ShadowLooper.idleMainLooper();
		screen.recreate();
		ShadowLooper.idleMainLooper();
		DialogFragment message = (DialogFragment) screen.get().getSupportFragmentManager().findFragmentByTag("message_dialog");
		assertEquals("refused", shadowOf((AlertDialog) message.getDialog()).getMessage());
	}

	@Test
	public void anEmptyCodeStartsNoRequest() {
		MyTicketActivity activity = Robolectric.buildActivity(MyTicketActivity.class).setup().get();
		activity.findViewById(R.id.buttonSubmitTicketCode).performClick();
		ShadowLooper.idleMainLooper();
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("progress_dialog"));
	}
}
