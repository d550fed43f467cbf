/*
 * Uploads survival scores to Play Games leaderboards when signed in. scores[i] goes to the i-th id
 * in leaderboard_survival_ids, zero scores are skipped, and afterwards the pending upload request
 * is cleared. When not signed in, it returns early and the request stays set.
 */
package com.solvatia;

import com.google.android.gms.games.Games;

class ScoreUploadCallback implements ScoresCallback {
	final GameMenu2 menu;
	ScoreUploadCallback( GameMenu2 menu ) {
		this.menu = menu;
	}

	public void onScoresReady(int[] scores) {
		if (!menu.isSignedIn()) {
			return;
		}
		menu.toast.showMessage(menu.getResources().getString(R.string.message_game_uploading_score_to_cloud));

		int boardIndex = 0;
		String boards[] = menu.getResources().getStringArray(R.array.leaderboard_survival_ids);

		// Upload the new leaderboard scores
		for (String board : boards) {
			// Widened to long before multiplying so the product cannot overflow int. For example,
			// a score of 3000 becomes 3000000000, which is above Integer.MAX_VALUE.
			long score = (long) scores[boardIndex] * 1000000;
			if (scores[boardIndex] != 0)
				Games.Leaderboards.submitScore(menu.getApiClient(), board,
						score);
			boardIndex++;
		}

		menu.settings.clearScoreUploadRequest();
	}

}
