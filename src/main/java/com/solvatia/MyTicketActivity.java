/*
 * Ticket-code entry screen: it binds the code field and a submit button handled by
 * TicketSubmitListener, and takes the invalid-ticket and network-error messages from string
 * resources.
 */
package com.solvatia;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.pelbevan.lib.android.ticket.TicketActivity;

public class MyTicketActivity extends TicketActivity {
	EditText codeInput;
	private Button submitButton;

	/**
	 * Single-slot array, allocated in onCreate.
	 */
	String codeHolder[];

	/**
	 * True for any non-empty code; a null code throws NullPointerException.
	 */
	final boolean storePackKey(final String mCode) {
		return !mCode.equals("");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setDebugEnabled(false);
		setContentView(R.layout.check_ticket);
		codeInput = (EditText) findViewById(R.id.editTextTicketCode);
		submitButton = (Button) findViewById(R.id.buttonSubmitTicketCode);

		submitButton.setOnClickListener(new TicketSubmitListener(this));
		codeHolder = new String[1];

		setInvalidTicketMessage(getString(R.string.ticket_invalid));
		setNetworkErrorMessage(getString(R.string.ticket_io_error));
	}

}
