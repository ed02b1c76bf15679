/*
 * Button handler that passes each tap to screencast.sendStartBenchmark.
 */
package com.ms.screencast;

import android.view.View;

public class TestClickListener implements View.OnClickListener {

	private final Screencast screencast;

	public TestClickListener(Screencast screencast) {
		this.screencast = screencast;
	}

	@Override
	public void onClick(View v) {
		screencast.sendStartBenchmark();
	}
}
