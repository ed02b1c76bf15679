/*
 * Each tap asks the activity for managed dialog 28; showDialog creates it on first use and reuses
 * it afterwards.
 */
package com.ms.screencast;

import android.view.View;

public class TimelapseClickListener implements View.OnClickListener {

	private final Screencast screencast;

	public TimelapseClickListener(Screencast screencast) {
		this.screencast = screencast;
	}

	@Override
	public void onClick(View v) {
		screencast.showDialog(28);
	}
}
