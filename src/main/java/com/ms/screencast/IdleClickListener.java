/*
 * Passes each click to screencast.toggleRecording, with no checks of its own.
 */
package com.ms.screencast;

import android.view.View;

public class IdleClickListener implements View.OnClickListener {

	private final Screencast screencast;

	public IdleClickListener(Screencast screencast) {
		this.screencast = screencast;
	}

	@Override
	public void onClick(View v) {
		screencast.toggleRecording();
	}
}
