/*
 * Dialog button whose only action is to start the problem report through screencast.reportProblem.
 */
package com.ms.screencast;

import android.content.DialogInterface;

public class ProblemReportListener implements DialogInterface.OnClickListener {

	private final Screencast screencast;

	public ProblemReportListener(Screencast screencast) {
		this.screencast = screencast;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		screencast.reportProblem();
	}
}
