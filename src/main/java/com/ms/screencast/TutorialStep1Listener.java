/*
 * Tutorial step whose button moves on by showing managed dialog 18.
 */
package com.ms.screencast;

import android.content.DialogInterface;

public class TutorialStep1Listener implements DialogInterface.OnClickListener {

	private final Screencast screencast;

	public TutorialStep1Listener(Screencast screencast) {
		this.screencast = screencast;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		screencast.showDialog(18);
	}
}
