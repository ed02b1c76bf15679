/*
 * Opens a YouTube search for time-lapse screencasts as samples.
 */
package com.ms.screencast;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public class SlowMoSampleListener implements DialogInterface.OnClickListener {

	private final Screencast screencast;

	public SlowMoSampleListener(Screencast screencast) {
		this.screencast = screencast;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// If no app can open the link, the error message is logged instead of the click throwing.
		try {
			screencast.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://www.youtube.com/results?search_query=screencast+time+lapse")));
		} catch (ActivityNotFoundException e) {
			screencast.logMessage(e.getMessage());
		}
	}
}
