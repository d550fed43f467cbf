package com.pelbevan.lib.android.ticket;

import android.content.DialogInterface;

/**
 * Conduit that marshals calls to the given dialog's dismiss method. 
 *
 */
class DismissClickListener implements DialogInterface.OnClickListener {
	final MessageDialogFragment messageDialog;
	
	DismissClickListener(MessageDialogFragment msgDiag) {
		messageDialog = msgDiag;
	}
	
	/**
	 * Dismisses the dialog it receives. The which argument is ignored.
	 */
	public void onClick(DialogInterface dialog, int which) {
		// click disappears this dialog, 
		dialog.dismiss();
	}
}
