/*
 * The record button starts nothing itself; every tap goes to screencast.requestSdCheck.
 */
package com.ms.screencast;

import android.view.View;

public class RecordClickListener implements View.OnClickListener {

	private final Screencast screencast;

	public RecordClickListener(Screencast screencast) {
		this.screencast = screencast;
	}

	@Override
	public void onClick(View v) {
		screencast.requestSdCheck();
	}
}
