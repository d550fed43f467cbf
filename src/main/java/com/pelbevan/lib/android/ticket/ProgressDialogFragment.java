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
		frag.e(true);
		frag.g(args);

		return frag;
	}

	@Override
	public void a(Activity activity) {
		super.a(activity);
	}

	@Override
	public void a(Bundle savedInstanceState) {
		super.a(savedInstanceState);
	}

	@Override
	public Dialog c(Bundle savedInstanceState) {
		ProgressDialog pd = new ProgressDialog(j(), i().getInt(
				"ARG_INT_STYLE"));
		pd.setIndeterminate(i()
				.getBoolean("ARG_BOOL_INDETERMINATE"));
		pd.setTitle(i().getString("ARG_STRING_TITLE"));
		pd.setMessage(i().getString("ARG_STRING_MESSAGE"));
		pd.setMax(i().getInt("ARG_INT_MAX"));
		b(false);
		return pd;
	}

	// Clear the dismiss listener of a retained dialog before its view goes away

	@Override
	public void g() {
		if (b() != null && n())
			b().setOnDismissListener(null);
		super.g();
	}

}
