package com.ms.screencast;

import android.view.View;

/**
 * Gallery tab button 2: view the first selected file.
 */
final class GalleryViewClick implements View.OnClickListener {

	private final Screencast screencast;

	GalleryViewClick(Screencast screencast) {
		this.screencast = screencast;
	}

	@Override
	public void onClick(View view) {
		Screencast.viewFirstSelected(screencast);
	}
}
