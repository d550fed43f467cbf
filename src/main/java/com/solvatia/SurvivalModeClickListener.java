/*
 * Click handler that stores SurvivalMode as the game mode in settings, opens the level list, then
 * dismisses dialog 9.
 */
package com.solvatia;

import android.view.View;

class SurvivalModeClickListener  implements View.OnClickListener
{
	final GameMenu2 menu;
	SurvivalModeClickListener( GameMenu2 menu )
	{
		this.menu = menu;
	}
	public void onClick(View v) {
			menu.settings.setGameMode(GameMode.SurvivalMode);
			menu.openLevelList();	    
			menu.dismissDialog(9);
	}
}
