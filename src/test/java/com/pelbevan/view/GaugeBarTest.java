/*
 * Checks that gaugeBar redraws when setBarValue receives the same array object after its contents
 * were edited in place. An unchanged reference alone must not suppress the redraw.
 */
package com.pelbevan.view;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GaugeBarTest {

	@Test
	public void anArrayEditedInPlaceAndSetAgainRedraws() {
		gaugeBar gauge = new gaugeBar(RuntimeEnvironment.getApplication(), null);
		float[] values = {1, 0.2f};
		gauge.setBarValue(values);
		// Clears the invalidation caused by the first call, so only the second call is measured.
		shadowOf(gauge).clearWasInvalidated();
		values[1] = 0.8f;
		gauge.setBarValue(values);
		assertTrue(shadowOf(gauge).wasInvalidated());
	}
}
