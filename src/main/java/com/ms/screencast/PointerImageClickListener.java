/*
 * A tap on the pointer image is passed on as a click on the pointer spinner, which opens its list
 * of choices.
 */
package com.ms.screencast;

import android.view.View;

public class PointerImageClickListener implements View.OnClickListener {

	private final Screencast screencast;

	public PointerImageClickListener(Screencast screencast) {
		this.screencast = screencast;
	}

	@Override
	public void onClick(View v) {
		screencast.pointerSpinner.performClick();
	}
}
