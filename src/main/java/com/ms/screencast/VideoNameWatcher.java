/*
 * Copies the video name box into screencast.videoPrefix after each edit.
 */
package com.ms.screencast;

import android.text.Editable;
import android.text.TextWatcher;

public class VideoNameWatcher implements TextWatcher {

	private final Screencast screencast;

	public VideoNameWatcher(Screencast screencast) {
		this.screencast = screencast;
	}

	@Override
	public void afterTextChanged(Editable s) {
		String name = s.toString();
		// An emptied box keeps the last non-empty prefix, so clearing the field never sets an
		// empty name prefix.
		if (name.length() > 0) {
			screencast.videoPrefix = name;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// only the final text counts
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// only the final text counts
	}
}
