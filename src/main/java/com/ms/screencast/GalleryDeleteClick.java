/*
 * Passes a click on the delete button to Screencast.deleteSelectedFiles, giving it the activity
 * this listener was built with.
 */
package com.ms.screencast;

import android.view.View;

/**
 * Gallery tab button 1: delete the selected files.
 */
final class GalleryDeleteClick implements View.OnClickListener {

	private final Screencast screencast;

	GalleryDeleteClick(Screencast screencast) {
		this.screencast = screencast;
	}

	@Override
	public void onClick(View view) {
		Screencast.deleteSelectedFiles(screencast);
	}
}
