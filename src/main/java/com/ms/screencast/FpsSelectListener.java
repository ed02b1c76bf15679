/*
 * Stores the chosen spinner item as the frame rate and saves the settings on every selection.
 */
package com.ms.screencast;

import android.view.View;
import android.widget.AdapterView;

public class FpsSelectListener implements AdapterView.OnItemSelectedListener {

	private final Screencast screencast;

	public FpsSelectListener(Screencast screencast) {
		this.screencast = screencast;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// The cast requires the spinner's items to be Integers; any other item type fails here
		// before saveState runs.
		screencast.fps = (Integer) parent.getItemAtPosition(position);
		screencast.saveState();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// the setting stays as it was
	}
}
