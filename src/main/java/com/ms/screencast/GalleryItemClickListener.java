/*
 * Toggles the tapped item's selection in the gallery adapter, then calls notifyDataSetChanged.
 */
package com.ms.screencast;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap selects or unselects a gallery item.
 */
final class GalleryItemClickListener implements AdapterView.OnItemClickListener {

	private final Screencast screencast;

	GalleryItemClickListener(Screencast screencast) {
		this.screencast = screencast;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// toggleSelection only changes the selection list, and the notify call is what makes the
		// rows redraw their selection background.
		screencast.galleryAdapter.toggleSelection(position);
		screencast.galleryAdapter.notifyDataSetChanged();
	}
}
