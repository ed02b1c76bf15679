package com.ms.screencast;

import android.view.View;

/**
 * Gallery tab button 2: view the first selected file.
 */
final class GalleryTab2Click implements View.OnClickListener {

	private final Screencast screencast;

	GalleryTab2Click(Screencast screencast) {
		this.screencast = screencast;
	}

	@Override
	public void onClick(View view) {
		Screencast.viewFirstSelected(screencast);
	}
}
