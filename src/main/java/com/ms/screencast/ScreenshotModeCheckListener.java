/*
 * Turns each checkbox change into a message code for the service through
 * Screencast.postServiceMessage, keeping no state of its own.
 */
package com.ms.screencast;

import android.widget.CompoundButton;

/**
 * Screenshot mode on (17) or off (18) in the service.
 */
public class ScreenshotModeCheckListener implements CompoundButton.OnCheckedChangeListener {

	private final Screencast screencast;

	public ScreenshotModeCheckListener(Screencast screencast) {
		this.screencast = screencast;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		Screencast.postServiceMessage(screencast, isChecked ? 17 : 18);
	}
}
