/*
 * Click handler that resets the saved game through settings and shows the score-reset toast. It
 * then refreshes the menu buttons so they show the reset state and dismisses dialog 2.
 */
package com.solvatia;

import android.view.View;

class ResetScoreClickListener implements View.OnClickListener
{
	final GameMenu2 menu;
	ResetScoreClickListener( GameMenu2 menu )
	{
		this.menu = menu;
	}
	public void onClick(View v) {
		menu.settings.resetGame( menu.appContext );
        MessageToast.getInstance( menu.appContext ).showMessage( menu.appContext.getResources().getString( R.string.message_gamescore_reset ));
        menu.refreshMenuButtons();
        menu.dismissDialog(2);		
	}
}
