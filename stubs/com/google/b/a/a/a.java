// Stand-in for the Play Games base activity (BaseGameActivity, obfuscated as com.google.b.a.a.a) that
// GameMenu2 and game extend. Sign-in is a service that is not rebuilt: it is never signed in unless a
// test's own call to finishSignIn(true) says so.
package com.google.b.a.a;

import android.app.Activity;

public abstract class a extends Activity {
	private boolean signedIn = false;

	/** onSignInFailed */
	public abstract void g_();

	/** onSignInSucceeded */
	public abstract void h_();

	/** setRequestedClients: there is no client to pick here. */
	protected void a(int clients) {
	}

	/** isSignedIn */
	protected boolean h() {
		return isSignedIn();
	}

	/** beginUserInitiatedSignIn: no sign-in service answers, so it ends as the state stands. */
	protected void i() {
		finishSignIn(signedIn);
	}

	/** signOut */
	protected void j() {
		signedIn = false;
	}

	/** The client handed to Games is this activity, which holds the sign-in state. */
	public a getApiClient() {
		return this;
	}

	public boolean isSignedIn() {
		return signedIn;
	}

	/** The answer of the sign-in service: sets the state and calls the matching callback back. */
	public void finishSignIn(boolean succeeded) {
		signedIn = succeeded;
		if (succeeded)
			h_();
		else
			g_();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// connect on start, as the helper does
		finishSignIn(signedIn);
	}
}
