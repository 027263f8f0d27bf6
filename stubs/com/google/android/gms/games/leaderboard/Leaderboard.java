// Stand-in for Google Play Games services (a sign-in service, not served here): a leaderboard
// with one variant that holds the player's score.
package com.google.android.gms.games.leaderboard;

import java.util.ArrayList;

public class Leaderboard {
	private final ArrayList<LeaderboardVariant> mVariants = new ArrayList<LeaderboardVariant>();

	/**
	 * One variant only; Play Games gives one for each time span and collection.
	 */
	Leaderboard(long rawPlayerScore) {
		mVariants.add(new LeaderboardVariant(rawPlayerScore));
	}

	public ArrayList<LeaderboardVariant> getVariants() {
		return mVariants;
	}
}
