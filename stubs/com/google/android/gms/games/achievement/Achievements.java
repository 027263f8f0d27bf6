// Stand-in for Google Play Games services (a sign-in service, not served here): keeps the
// unlocked achievements and the steps of incremental ones in memory.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Achievements {
	public static final String ACTION_VIEW_ACHIEVEMENTS = "com.google.android.gms.games.VIEW_ACHIEVEMENTS";

	public interface UpdateAchievementResult extends Result {
		String getAchievementId();
	}

	public final Set<String> unlocked = new HashSet<String>();
	public final Map<String, Integer> steps = new HashMap<String, Integer>();

	public PendingResult<UpdateAchievementResult> unlockImmediate(GoogleApiClient client, String id) {
		Status status = Games.status(client);
		if (status.getStatusCode() == GamesStatusCodes.STATUS_OK)
			unlocked.add(id);
		return result(status, id);
	}

	public PendingResult<UpdateAchievementResult> incrementImmediate(GoogleApiClient client, String id, int numSteps) {
		Status status = Games.status(client);
		if (status.getStatusCode() == GamesStatusCodes.STATUS_OK)
			steps.merge(id, numSteps, Integer::sum);
		return result(status, id);
	}

	public Intent getAchievementsIntent(GoogleApiClient client) {
		return new Intent(ACTION_VIEW_ACHIEVEMENTS);
	}

	private static PendingResult<UpdateAchievementResult> result(final Status status, final String id) {
		return new PendingResult<UpdateAchievementResult>(new UpdateAchievementResult() {
			public Status getStatus() {
				return status;
			}

			public String getAchievementId() {
				return id;
			}
		});
	}
}
