package com.ms.screencast;

import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Shows the slider's value (at least 1) in its text.
 */
public class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

	private final TextView text;

	public SeekBarListener(SeekBar seekBar, TextView text) {
		this.text = text;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		text.setText(Math.max(1, progress) + "");
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// the value is shown as it changes
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// the value is shown as it changes
	}
}
