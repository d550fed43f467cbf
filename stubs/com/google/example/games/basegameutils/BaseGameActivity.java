// Stand-in for the Play Games base activity that GameMenu2 and game extend. Sign-in is a service that
// is not rebuilt: it is never signed in unless a test's own call to finishSignIn(true) says so.
package com.google.example.games.basegameutils;

import android.app.Activity;

public abstract class BaseGameActivity extends Activity {
	private boolean signedIn = false;

	public abstract void onSignInFailed();

	public abstract void onSignInSucceeded();

	/** There is no client to pick here. */
	protected void setRequestedClients(int requestedClients) {
	}

	/** No sign-in service answers, so it ends as the state stands. */
	protected void beginUserInitiatedSignIn() {
		finishSignIn(signedIn);
	}

	protected void signOut() {
		signedIn = false;
	}

	/** The client handed to Games is this activity, which holds the sign-in state. */
	public BaseGameActivity getApiClient() {
		return this;
	}

	public boolean isSignedIn() {
		return signedIn;
	}

	/** The answer of the sign-in service: sets the state and calls the matching callback back. */
	public void finishSignIn(boolean succeeded) {
		signedIn = succeeded;
		if (succeeded)
			onSignInSucceeded();
		else
			onSignInFailed();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// connect on start, as the helper does
		finishSignIn(signedIn);
	}
}
