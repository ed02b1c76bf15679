/*
 * Dialog button that starts the problem report through screencast.reportProblem and does nothing
 * more.
 */
package com.ms.screencast;

import android.content.DialogInterface;

public class ReportProblemListener implements DialogInterface.OnClickListener {

	private final Screencast screencast;

	public ReportProblemListener(Screencast screencast) {
		this.screencast = screencast;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		screencast.reportProblem();
	}
}
