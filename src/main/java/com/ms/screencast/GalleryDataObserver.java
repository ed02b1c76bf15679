package com.ms.screencast;

import android.database.DataSetObserver;

/**
 * Shows the tab buttons (child 0) while files are selected, the hint (child
 * 1) otherwise.
 */
final class GalleryDataObserver extends DataSetObserver {

	private final Screencast screencast;

	GalleryDataObserver(Screencast screencast) {
		this.screencast = screencast;
	}

	@Override
	public void onChanged() {
		boolean none = screencast.galleryAdapter.getSelectedFiles().isEmpty();
		screencast.viewFlipper.setDisplayedChild(none ? 1 : 0);
	}
}
