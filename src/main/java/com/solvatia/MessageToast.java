/*
 * Process-wide short toast: its text view is bound once, and each message is applied by posting a
 * SetMessageTask.
 */
package com.solvatia;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class MessageToast extends Toast {

	private static MessageToast instance;

	/**
	 * The first caller's context creates the instance; contexts passed later are ignored.
	 */
	public static synchronized MessageToast getInstance(Context context) {
		if (instance == null) {
			instance = new MessageToast(context);
			return instance;
		} else
			return instance;
	}

	public static synchronized boolean hasInstance() {
		return instance != null;
	}

	private MessageToast(Context context) {
		super(context);
		setDuration(Toast.LENGTH_SHORT);
	}

	TextView messageView;

	public void bindMessageView(final int id) {
		final View customView = getView();
		messageView = (TextView) customView.findViewById(id);
	}

	public synchronized void showMessage(final String message) {
		// Nothing is shown until bindMessageView has found the text view.
		if (hasInstance() && messageView != null) {
			messageView.post(new SetMessageTask(this, message));				
			messageView.postInvalidate();
			show();
		}
	}
}
