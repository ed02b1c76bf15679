/*
 * Shows dialog 17 on click, the same dialog that MainHandler opens once under code 123.
 */
package com.ms.screencast;

import android.view.View;

public class MainIconClickListener implements View.OnClickListener {

	private final Screencast screencast;

	public MainIconClickListener(Screencast screencast) {
		this.screencast = screencast;
	}

	@Override
	public void onClick(View v) {
		screencast.showDialog(17);
	}
}
