package com.ms.screencast;

import android.view.View;

/**
 * Gallery tab button 1: delete the selected files.
 */
final class GalleryTab1Click implements View.OnClickListener {

	private final Screencast screencast;

	GalleryTab1Click(Screencast screencast) {
		this.screencast = screencast;
	}

	@Override
	public void onClick(View view) {
		Screencast.deleteSelectedFiles(screencast);
	}
}
