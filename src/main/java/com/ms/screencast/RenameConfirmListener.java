package com.ms.screencast;

import android.content.DialogInterface;
import android.widget.EditText;
import java.io.File;

/**
 * Renames the file to the typed name plus its old extension, in the same
 * folder. Empty names, names with a '/' and names of existing files are
 * ignored. The gallery is reloaded afterwards.
 */
final class RenameConfirmListener implements DialogInterface.OnClickListener {

	private final Screencast screencast;
	private final EditText editText;
	private final String ext;
	private final File file;

	RenameConfirmListener(Screencast screencast, EditText editText,
			String ext, File file) {
		this.screencast = screencast;
		this.editText = editText;
		this.ext = ext;
		this.file = file;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String name = editText.getText().toString().trim();
		if (name.length() > 0 && name.indexOf('/') < 0) {
			File target = new File(file.getParentFile(), name + ext);
			if (!target.exists()) {
				file.renameTo(target);
			}
		}
		ThumbnailLoader.start(screencast);
	}
}
