/*
 * Tries to open a market details page through ACTION_VIEW and logs the exception message if no
 * activity handles it.
 */
package com.ms.screencast;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public class MoboInstallListener implements DialogInterface.OnClickListener {

	private final Screencast screencast;

	public MoboInstallListener(Screencast screencast) {
		this.screencast = screencast;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			screencast.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + "")));
		} catch (ActivityNotFoundException e) {
			screencast.logMessage(e.getMessage());
		}
		// This runs after the try, so the prompt is marked dismissed whether or not the page
		// opened.
		Screencast.markMoboDismissed(screencast);
	}
}
