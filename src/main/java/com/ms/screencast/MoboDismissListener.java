/*
 * Marks the prompt dismissed through Screencast.markMoboDismissed, then calls saveState to write
 * the settings.
 */
package com.ms.screencast;

import android.content.DialogInterface;

public class MoboDismissListener implements DialogInterface.OnClickListener {

	private final Screencast screencast;

	public MoboDismissListener(Screencast screencast) {
		this.screencast = screencast;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Screencast.markMoboDismissed(screencast);
		screencast.saveState();
	}
}
