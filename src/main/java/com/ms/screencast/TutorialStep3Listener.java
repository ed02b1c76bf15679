/*
 * Tutorial step that selects tab index 1, the second tab, before showing dialog 10 over it.
 */
package com.ms.screencast;

import android.content.DialogInterface;

public class TutorialStep3Listener implements DialogInterface.OnClickListener {

	private final Screencast screencast;

	public TutorialStep3Listener(Screencast screencast) {
		this.screencast = screencast;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		screencast.tabHost.setCurrentTab(1);
		screencast.showDialog(10);
	}
}
