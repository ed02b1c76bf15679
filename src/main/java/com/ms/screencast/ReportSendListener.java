/*
 * Builds an e-mail from the address typed in the dialog and the texts handed to the constructor,
 * then lets the user pick the mail app through a chooser.
 */
package com.ms.screencast;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

/**
 * Sends the problem report (device info, app log, logcat) by e-mail.
 */
public class ReportSendListener implements DialogInterface.OnClickListener {

	private final Screencast screencast;
	private final EditText input;
	private final String message;
	private final String log;
	private final String device;

	public ReportSendListener(Screencast screencast, EditText input,
			String message, String log, String device) {
		this.screencast = screencast;
		this.input = input;
		this.message = message;
		this.log = log;
		this.device = device;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// The message/rfc822 type limits the offered apps to those that handle e-mail.
		intent.setType("message/rfc822");
		// EXTRA_EMAIL takes an array of addresses; the typed text becomes the single recipient as
		// it stands.
		intent.putExtra(Intent.EXTRA_EMAIL,
				new String[] { input.getText().toString() });
		intent.putExtra(Intent.EXTRA_SUBJECT, screencast.appName
				+ " problem report");
		// The body is device info, then message, then log, joined with no separators added here.
		intent.putExtra(Intent.EXTRA_TEXT, device + message + log);
		screencast.startActivity(Intent.createChooser(intent,
				screencast.getString(R.string.send)));
	}
}
