/*
 * Cancels the rename dialog, drops the gallery selection and notifies the adapter so the list
 * redraws without the selected item.
 */
package com.ms.screencast;

import android.content.DialogInterface;

final class RenameCancelListener implements DialogInterface.OnClickListener {

	private final Screencast screencast;

	RenameCancelListener(Screencast screencast) {
		this.screencast = screencast;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		screencast.galleryAdapter.clearSelection();
		screencast.galleryAdapter.notifyDataSetChanged();
	}
}
