/*
 * Calls Screencast.resetLicenseChecking and then checkLicense, so each retry runs a new check
 * after the reset.
 */
package com.ms.screencast;

import android.content.DialogInterface;

public class MarketRetryListener implements DialogInterface.OnClickListener {

	private final Screencast screencast;

	public MarketRetryListener(Screencast screencast) {
		this.screencast = screencast;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Screencast.resetLicenseChecking(screencast);
		screencast.checkLicense();
	}
}
