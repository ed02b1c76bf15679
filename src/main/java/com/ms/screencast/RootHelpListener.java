/*
 * Opens a web page about rooting Android in whatever app handles the link.
 */
package com.ms.screencast;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public class RootHelpListener implements DialogInterface.OnClickListener {

	private final Screencast screencast;

	public RootHelpListener(Screencast screencast) {
		this.screencast = screencast;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// If no app can open the link, the error message is logged and the dialog action ends
		// quietly.
		try {
			screencast.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://en.wikipedia.org/wiki/Rooting_(Android_OS)")));
		} catch (ActivityNotFoundException e) {
			screencast.logMessage(e.getMessage());
		}
	}
}
