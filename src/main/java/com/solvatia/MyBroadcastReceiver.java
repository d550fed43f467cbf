/*
 * Answers every broadcast by setting the result code to RESULT_OK; a result code is passed back
 * only for ordered broadcasts.
 */
package com.solvatia;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyBroadcastReceiver extends BroadcastReceiver {

	public MyBroadcastReceiver() {
		super();
	}

    @Override
        public void onReceive(Context context, Intent intent) {
        	 setResultCode(Activity.RESULT_OK);
    }
}
