/*
 * Tutorial step that selects tab index 2, the third tab, before showing dialog 11 over it.
 */
package com.ms.screencast;

import android.content.DialogInterface;

public class TutorialStep4Listener implements DialogInterface.OnClickListener {

	private final Screencast screencast;

	public TutorialStep4Listener(Screencast screencast) {
		this.screencast = screencast;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		screencast.tabHost.setCurrentTab(2);
		screencast.showDialog(11);
	}
}
