package com.ms.screencast;

import android.content.DialogInterface;

/**
 * Closes the delete dialog; nothing is deleted and the selection is kept.
 */
final class DeleteCancelListener implements DialogInterface.OnClickListener {

	DeleteCancelListener(Screencast screencast) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
