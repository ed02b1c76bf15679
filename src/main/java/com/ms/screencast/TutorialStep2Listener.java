/*
 * Tutorial step that selects tab index 3, the fourth tab, before showing dialog 19 over it.
 */
package com.ms.screencast;

import android.content.DialogInterface;

public class TutorialStep2Listener implements DialogInterface.OnClickListener {

	private final Screencast screencast;

	public TutorialStep2Listener(Screencast screencast) {
		this.screencast = screencast;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		screencast.tabHost.setCurrentTab(3);
		screencast.showDialog(19);
	}
}
