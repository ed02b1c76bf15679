/*
 * Tutorial step whose button moves on by showing managed dialog 14.
 */
package com.ms.screencast;

import android.content.DialogInterface;

public class TutorialStep7Listener implements DialogInterface.OnClickListener {

	private final Screencast screencast;

	public TutorialStep7Listener(Screencast screencast) {
		this.screencast = screencast;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		screencast.showDialog(14);
	}
}
