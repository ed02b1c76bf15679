/*
 * Stores the spinner's chosen item, cast to a String, in Screencast's videoRes and saves it at
 * once with saveState; clearing the selection leaves the old value.
 */
package com.ms.screencast;

import android.view.View;
import android.widget.AdapterView;

public class VideoResSelectListener implements AdapterView.OnItemSelectedListener {

	private final Screencast screencast;

	public VideoResSelectListener(Screencast screencast) {
		this.screencast = screencast;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		screencast.videoRes = (String) parent.getItemAtPosition(position);
		screencast.saveState();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// the setting stays as it was
	}
}
