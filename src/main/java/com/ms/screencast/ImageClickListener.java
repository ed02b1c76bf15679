/*
 * On each click, asks the activity to show its managed dialog with id 23.
 */
package com.ms.screencast;

import android.view.View;

public class ImageClickListener implements View.OnClickListener {

	private final Screencast screencast;

	public ImageClickListener(Screencast screencast) {
		this.screencast = screencast;
	}

	@Override
	public void onClick(View v) {
		screencast.showDialog(23);
	}
}
