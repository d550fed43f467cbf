package com.solvatia;

import android.view.View;

class ResumeDialogClickListener  implements View.OnClickListener
{
	final GameMenu2 menu;
	ResumeDialogClickListener( GameMenu2 menu )
	{
		this.menu = menu;
	}
	/**
	 * Dialog 10 is dismissed first, then the lite store opens.
	 */
	public void onClick(View v) {
		menu.dismissDialog(10);
		menu.openLiteStore();
	}
}
