package com.pelbevan.lib.android.ticket;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * use this instead of couting on an activity to provide error messages
 * to the user. Obeys fragment lifecycle so the screen rotation 
 * and other events won't affect the visibility of the message to the user.
 * 
 *
 */
public class MessageDialogFragment extends DialogFragment {
	private String message = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A restore without the key falls back to an empty string instead of null text.
		if(savedInstanceState != null) {
			this.message = savedInstanceState.getString("SAVED_MESSAGE");
			if(this.message==null) {
				this.message = "";
			}
		}
		// Retained so a message set before a rotation is still shown afterwards.
		setRetainInstance(true);
	}
	public void setMessage(String msg) {
		this.message = msg;
	}
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, new DismissClickListener(this))
				.create();
	}
	@Override
	public void onDestroyView() {
		// A retained dialog's view goes with the old activity; its dismiss would then remove
		// this fragment, so its listener is cleared first, as in ProgressDialogFragment.
		if (getDialog() != null && getRetainInstance())
			getDialog().setOnDismissListener(null);
		super.onDestroyView();
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
	super.onSaveInstanceState(outState);
		// The key must match the one read in onCreate.
		outState.putString("SAVED_MESSAGE", message);
	}
}
