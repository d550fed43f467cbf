/*
 * Forwards a click on its view to the EULA activity's accept step, which stores acceptance and
 * finishes.
 */
package com.pelbevan.lib.android.eula;

import android.view.View;

class AcceptListener implements View.OnClickListener {

	final EulaActivity activity;

	AcceptListener(EulaActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.acceptEula();

	}

}
