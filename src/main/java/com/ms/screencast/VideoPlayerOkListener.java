/*
 * Dialog button that only closes its dialog.
 */
package com.ms.screencast;

import android.content.DialogInterface;

public class VideoPlayerOkListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
