/*
 * Dialog list handler that opens a Play Games leaderboard. The tapped position which indexes the
 * leaderboard_survival_ids string array, and the intent is started with request code 3.
 */
package com.solvatia;

import android.content.DialogInterface;

import com.google.android.gms.games.Games;

class LeaderboardClickListener implements DialogInterface.OnClickListener {
	final GameMenu2 menu;
	LeaderboardClickListener( GameMenu2 menu ) {
		this.menu = menu;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String[] boards = menu.getResources().getStringArray(R.array.leaderboard_survival_ids);
		menu.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(menu.getApiClient(),
				boards[which]), 3);
	}
}
