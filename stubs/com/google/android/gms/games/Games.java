// Stand-in for the Play Games client API (Games.Leaderboards): the leaderboard screen is an Intent for
// the caller to start, and submitted scores are kept in memory (best per leaderboard), not sent.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.example.games.basegameutils.BaseGameActivity;

import java.util.HashMap;
import java.util.Map;

public final class Games {
	public static final LeaderboardApi Leaderboards = new LeaderboardApi();

	public static final class LeaderboardApi {
		private final Map<String, Long> scores = new HashMap<String, Long>();

		public Intent getLeaderboardIntent(BaseGameActivity client, String leaderboardId) {
			checkSignedIn(client);
			return new Intent("com.google.android.gms.games.SHOW_LEADERBOARD").putExtra("leaderboardId", leaderboardId);
		}

		public synchronized void submitScore(BaseGameActivity client, String leaderboardId, long score) {
			checkSignedIn(client);
			Long best = scores.get(leaderboardId);
			if (best == null || score > best)
				scores.put(leaderboardId, score);
		}

		/** The best score submitted to a leaderboard, null if none. */
		public synchronized Long getSubmittedScore(String leaderboardId) {
			return scores.get(leaderboardId);
		}

		private static void checkSignedIn(BaseGameActivity client) {
			if (!client.isSignedIn())
				throw new IllegalStateException("not signed in");
		}
	}
}
