/*
 * Switches to the first tab, then shows managed dialog 8.
 */
package com.ms.screencast;

import android.content.DialogInterface;

public class StartTutorialListener implements DialogInterface.OnClickListener {

	private final Screencast screencast;

	public StartTutorialListener(Screencast screencast) {
		this.screencast = screencast;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		screencast.tabHost.setCurrentTab(0);
		screencast.showDialog(8);
	}
}
