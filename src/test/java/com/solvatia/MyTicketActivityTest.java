package com.solvatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.app.DialogFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import com.pelbevan.standin.TicketServer;

@RunWith(RobolectricTestRunner.class)
public class MyTicketActivityTest {

	@Test
	public void aSubmittedCodeReachesTheServerAndItsRefusalIsShown() throws Exception {
		TicketServer server = new TicketServer(0);
		System.setProperty("ticket.url", server.getUrl());
		try {
			MyTicketActivity activity = Robolectric.buildActivity(MyTicketActivity.class).setup().get();
			activity.codeInput.setText(" AB-12 ");
			activity.findViewById(R.id.buttonSubmitTicketCode).performClick();
			DialogFragment message = null;
			for (int i = 0; i < 400 && message == null; i++) {
				Thread.sleep(25);
				ShadowLooper.idleMainLooper();
				message = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("message_dialog");
			}
			assertTrue(server.lastQuery, server.lastQuery.contains("&ticket_code=AB-12&"));
			assertEquals(activity.getString(R.string.ticket_io_error),
					shadowOf((AlertDialog) message.getDialog()).getMessage());
			assertFalse(activity.isFinishing());
		} finally {
			System.clearProperty("ticket.url");
			server.stop();
		}
	}

	@Test
	public void anEmptyCodeStartsNoRequest() {
		MyTicketActivity activity = Robolectric.buildActivity(MyTicketActivity.class).setup().get();
		activity.findViewById(R.id.buttonSubmitTicketCode).performClick();
		ShadowLooper.idleMainLooper();
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("progress_dialog"));
	}
}
