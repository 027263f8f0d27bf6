// Stand-in for Google Play Games services (a sign-in service, not served here).
package com.google.android.gms.games.leaderboard;

import java.util.List;

public class LeaderboardBuffer {
	private List<Leaderboard> mLeaderboards;

	LeaderboardBuffer(List<Leaderboard> leaderboards) {
		mLeaderboards = leaderboards;
	}

	public int getCount() {
		return mLeaderboards.size();
	}

	public Leaderboard get(int position) {
		return mLeaderboards.get(position);
	}

	public void close() {
		mLeaderboards = null;
	}
}
