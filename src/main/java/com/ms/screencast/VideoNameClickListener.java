package com.ms.screencast;

import android.view.View;

/**
 * Makes the file name box editable once it is tapped.
 */
public class VideoNameClickListener implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		v.setFocusableInTouchMode(true);
		v.setFocusable(true);
		v.requestFocus();
	}
}
