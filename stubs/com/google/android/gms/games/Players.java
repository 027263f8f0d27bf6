// Stand-in for Google Play Games services (a sign-in service, not served here). No player is
// signed in until the example's or a test's own call to signIn sets one.
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

public class Players {
	private Player mSignedIn;

	public void signIn(Player player) {
		mSignedIn = player;
	}

	public Player getSignedInPlayer() {
		return mSignedIn;
	}

	public Player getCurrentPlayer(GoogleApiClient client) {
		return client.isConnected() ? mSignedIn : null;
	}
}
