/*
 * Stores the chosen spinner item as the screenshot format and saves the settings on every
 * selection.
 */
package com.ms.screencast;

import android.view.View;
import android.widget.AdapterView;

public class FormatSelectListener implements AdapterView.OnItemSelectedListener {

	private final Screencast screencast;

	public FormatSelectListener(Screencast screencast) {
		this.screencast = screencast;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// The cast requires the spinner's items to be Strings; saveState runs right after, so the
		// choice is written at once.
		screencast.screenshotFormat = (String) parent.getItemAtPosition(position);
		screencast.saveState();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// the setting stays as it was
	}
}
