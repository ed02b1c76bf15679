package com.ms.screencast;

import android.content.DialogInterface;
import java.io.File;
import java.util.ArrayList;

/**
 * Deletes the listed files of the output folder, clears the selection and
 * re-reads the folder.
 */
final class DeleteConfirmListener implements DialogInterface.OnClickListener {

	private final Screencast screencast;
	private final ArrayList<String> files;

	DeleteConfirmListener(Screencast screencast, ArrayList<String> files) {
		this.screencast = screencast;
		this.files = files;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		File dir = Screencast.recordingDir;
		if (dir != null) {
			for (String name : files) {
				new File(dir, name).delete();
			}
		}
		screencast.galleryAdapter.clearSelection();
		screencast.galleryAdapter.refresh();
	}
}
