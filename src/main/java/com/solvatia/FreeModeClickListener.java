/*
 * Click handler that stores FreeMode as the game mode in settings, opens the level list, then
 * dismisses dialog 9.
 */
package com.solvatia;

import android.view.View;

class FreeModeClickListener implements View.OnClickListener{
	final GameMenu2 menu;
	FreeModeClickListener( GameMenu2 menu )
	{
		this.menu = menu;
	}
	public void onClick(View v) {
		menu.settings.setGameMode(GameMode.FreeMode);
		menu.openLevelList();
    	menu.dismissDialog(9);
	}
}
