/*
 * Click handler that stores StoryMode as the game mode in settings, opens the level list, then
 * dismisses dialog 9.
 */
package com.solvatia;

import android.view.View;

class StoryModeClickListener  implements View.OnClickListener
{
	final GameMenu2 menu;
	StoryModeClickListener( GameMenu2 menu )
	{
		this.menu = menu;
	}
	public void onClick(View v) {
			menu.settings.setGameMode(GameMode.StoryMode);
			menu.openLevelList();
	    	menu.dismissDialog(9);
	}
}
