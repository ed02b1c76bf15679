/*
 * Button handler that passes each tap to screencast.sendStopBenchmark.
 */
package com.ms.screencast;

import android.view.View;

public class StopTestClickListener implements View.OnClickListener {

	private final Screencast screencast;

	public StopTestClickListener(Screencast screencast) {
		this.screencast = screencast;
	}

	@Override
	public void onClick(View v) {
		screencast.sendStopBenchmark();
	}
}
