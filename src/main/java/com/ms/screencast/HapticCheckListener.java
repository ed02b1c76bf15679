package com.ms.screencast;

import android.widget.CompoundButton;

/**
 * Saves the setting; the service reads it from the preferences on each
 * screenshot.
 */
public class HapticCheckListener implements CompoundButton.OnCheckedChangeListener {

	private final Screencast screencast;

	public HapticCheckListener(Screencast screencast) {
		this.screencast = screencast;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		screencast.saveState();
	}
}
