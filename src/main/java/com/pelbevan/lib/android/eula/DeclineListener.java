/*
 * Forwards a click on its view to the EULA activity's decline step, which cancels and finishes.
 */
package com.pelbevan.lib.android.eula;

import android.view.View;

class DeclineListener implements View.OnClickListener {

	final EulaActivity activity;

	DeclineListener(EulaActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.declineEula();

	}
}
