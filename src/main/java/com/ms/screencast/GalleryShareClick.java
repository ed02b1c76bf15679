/*
 * Passes a click on the share button to Screencast.shareSelectedFiles, giving it the activity this
 * listener was built with.
 */
package com.ms.screencast;

import android.view.View;

/**
 * Gallery tab button 3: share the selected files.
 */
final class GalleryShareClick implements View.OnClickListener {

	private final Screencast screencast;

	GalleryShareClick(Screencast screencast) {
		this.screencast = screencast;
	}

	@Override
	public void onClick(View view) {
		Screencast.shareSelectedFiles(screencast);
	}
}
