/*
 * Wraps a ProgressDialog in a support-library DialogFragment whose settings travel in its
 * arguments bundle. newInstance stores the style, indeterminate flag, title, message and maximum
 * under fixed keys. onCreateDialog reads them back each time the dialog is built, so the values
 * survive when the fragment is recreated.
 */
package com.pelbevan.lib.android.ticket;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class ProgressDialogFragment extends DialogFragment {

	public static ProgressDialogFragment newInstance(int style,
			boolean indeterminate, String title, String message, int max) {

		ProgressDialogFragment frag = new ProgressDialogFragment();

		Bundle args = new Bundle();
		args.putInt("ARG_INT_STYLE", style);
		args.putBoolean("ARG_BOOL_INDETERMINATE", indeterminate);
		args.putString("ARG_STRING_TITLE", title);
		args.putString("ARG_STRING_MESSAGE", message);
		args.putInt("ARG_INT_MAX", max);
		// Retaining the instance keeps the same fragment across activity recreation, and the
		// listener handling in onDestroyView depends on this.
		frag.setRetainInstance(true);
		frag.setArguments(args);

		return frag;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog pd = new ProgressDialog(getActivity(), getArguments().getInt(
				"ARG_INT_STYLE"));
		pd.setIndeterminate(getArguments()
				.getBoolean("ARG_BOOL_INDETERMINATE"));
		pd.setTitle(getArguments().getString("ARG_STRING_TITLE"));
		pd.setMessage(getArguments().getString("ARG_STRING_MESSAGE"));
		pd.setMax(getArguments().getInt("ARG_INT_MAX"));
		// Non-cancelable, so the user cannot close it with back; only code can dismiss it.
		setCancelable(false);
		return pd;
	}

	// Clear the dismiss listener of a retained dialog before its view goes away

	@Override
	public void onDestroyView() {
		// On a configuration change the retained fragment outlives its view. Clearing the listener
		// stops DialogFragment's own dismiss callback, which fires as the dialog is torn down,
		// from dismissing the fragment, so the dialog can be shown again afterwards.
		if (getDialog() != null && getRetainInstance())
			getDialog().setOnDismissListener(null);
		super.onDestroyView();
	}

}
