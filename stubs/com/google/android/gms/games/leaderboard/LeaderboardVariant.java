// Stand-in for Google Play Games services (a sign-in service, not served here).
package com.google.android.gms.games.leaderboard;

public class LeaderboardVariant {
	private final long mRawPlayerScore;

	LeaderboardVariant(long rawPlayerScore) {
		mRawPlayerScore = rawPlayerScore;
	}

	public long getRawPlayerScore() {
		return mRawPlayerScore;
	}
}
