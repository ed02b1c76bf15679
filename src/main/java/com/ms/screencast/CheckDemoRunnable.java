package com.ms.screencast;

import android.content.pm.PackageManager;

/**
 * Runs on the helper thread after the server start request: reports an
 * installed demo version and ends the start-up wait for thumbnails.
 */
public class CheckDemoRunnable implements Runnable {

	private final Screencast screencast;

	public CheckDemoRunnable(Screencast screencast) {
		this.screencast = screencast;
	}

	@Override
	public void run() {
		try {
			screencast.getPackageManager().getApplicationInfo(
					"com.ms.screencastfree", 0);
			Screencast.postHandlerMessage(screencast, 134);
		} catch (PackageManager.NameNotFoundException e) {
			// no demo version installed
		}

		// start-up done, no thumbnail pending
		screencast.pendingThumbnailPath = "";
	}
}
