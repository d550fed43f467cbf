/*
 * Sends an ordered broadcast to MyBroadcastReceiver, starting with the code RESULT_CANCELED, and
 * checks the code that the final receiver sees.
 */
package com.solvatia;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MyBroadcastReceiverTest {
	/**
	 * MIN_VALUE stays in place only if the final receiver never ran.
	 */
	private int answer = Integer.MIN_VALUE;

	@Test
	public void answersAnOrderedBroadcastWithResultOk() {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = new Intent("com.solvatia.PING").setClass(context, MyBroadcastReceiver.class);
		context.sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent i) {
				answer = getResultCode();
			}
		}, null, Activity.RESULT_CANCELED, null, null);
		// Idling delivers the broadcast to both receivers, MyBroadcastReceiver first and the final
		// receiver last.
		ShadowLooper.idleMainLooper();
		assertEquals(Activity.RESULT_OK, answer);
	}
}
