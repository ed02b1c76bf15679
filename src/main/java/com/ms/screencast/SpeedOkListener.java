/*
 * Applies the slider value as the time-lapse factor when the dialog's button is pressed.
 */
package com.ms.screencast;

import android.content.DialogInterface;
import android.widget.SeekBar;

/**
 * Takes the time-lapse factor from the slider.
 */
public class SpeedOkListener implements DialogInterface.OnClickListener {

	private final Screencast screencast;
	private final SeekBar slider;

	public SpeedOkListener(Screencast screencast, SeekBar slider) {
		this.screencast = screencast;
		this.slider = slider;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Progress 0 is raised to 1, so the factor is never below 1: progress 0 gives 1, progress
		// 4 gives 4.
		screencast.timelapseFactor = Math.max(1, slider.getProgress());
		screencast.timelapseText.setText(screencast.timelapseFactor + "");
		screencast.saveState();
	}
}
