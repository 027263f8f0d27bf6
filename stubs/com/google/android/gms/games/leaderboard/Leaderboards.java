// Stand-in for Google Play Games services (a sign-in service, not served here): keeps the best
// submitted score of each leaderboard id in memory; a leaderboard that no score was submitted
// to is unknown, and loading it fails.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Leaderboards {
	public static final String ACTION_VIEW_LEADERBOARDS = "com.google.android.gms.games.VIEW_LEADERBOARDS";
	public static final String EXTRA_LEADERBOARD_ID = "leaderboardId";

	public interface SubmitScoreResult extends Result {
	}

	public interface LeaderboardMetadataResult extends Result {
		LeaderboardBuffer getLeaderboards();
	}

	private final Map<String, Long> mBest = new HashMap<String, Long>();

	public PendingResult<SubmitScoreResult> submitScoreImmediate(GoogleApiClient client, String leaderboardId, long score) {
		final Status status = Games.status(client);
		if (status.getStatusCode() == GamesStatusCodes.STATUS_OK)
			mBest.merge(leaderboardId, score, Math::max);
		return new PendingResult<SubmitScoreResult>(() -> status);
	}

	public PendingResult<LeaderboardMetadataResult> loadLeaderboardMetadata(GoogleApiClient client, String leaderboardId, boolean forceReload) {
		final Long best = mBest.get(leaderboardId);
		final Status status = client.isConnected() && best == null ? new Status(GamesStatusCodes.STATUS_INTERNAL_ERROR) : Games.status(client);
		return new PendingResult<LeaderboardMetadataResult>(new LeaderboardMetadataResult() {
			public Status getStatus() {
				return status;
			}

			public LeaderboardBuffer getLeaderboards() {
				return new LeaderboardBuffer(Collections.singletonList(new Leaderboard(best)));
			}
		});
	}

	public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
		return new Intent(ACTION_VIEW_LEADERBOARDS);
	}

	public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
		return new Intent(ACTION_VIEW_LEADERBOARDS).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
	}
}
