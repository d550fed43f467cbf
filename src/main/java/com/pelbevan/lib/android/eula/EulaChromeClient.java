/*
 * Keeps a reference to the EULA activity and leaves every WebChromeClient callback at its default
 * behavior.
 */
package com.pelbevan.lib.android.eula;

import android.webkit.WebChromeClient;

class EulaChromeClient extends WebChromeClient {

	final EulaActivity activity;
	EulaChromeClient(EulaActivity activity){
		this.activity=activity;
	}

}
