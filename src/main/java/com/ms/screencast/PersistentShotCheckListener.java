/*
 * Forwards each checkbox change to the service as a message with code 21, leaving the actual work
 * to the service.
 */
package com.ms.screencast;

import android.os.Message;
import android.widget.CompoundButton;

/**
 * Shows (arg1 1) or removes (arg1 0) the persistent screenshot notification.
 */
public class PersistentShotCheckListener implements CompoundButton.OnCheckedChangeListener {

	private final Screencast screencast;

	public PersistentShotCheckListener(Screencast screencast) {
		this.screencast = screencast;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		// The message comes from the shared pool with no target handler; screencast.sendToService
		// carries it on.
		Message msg = Message.obtain(null, 21);
		msg.arg1 = isChecked ? 1 : 0;
		screencast.sendToService(msg);
	}
}
