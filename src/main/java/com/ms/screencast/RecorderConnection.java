/*
 * Follows the binding to the recorder service. On connect it wraps the binder in a Messenger kept
 * on the activity, then registers and asks for the device and settings checks. On disconnect it
 * clears that Messenger and shows the starting state again.
 */
package com.ms.screencast;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

public class RecorderConnection implements ServiceConnection {

	private final Screencast screencast;

	public RecorderConnection(Screencast screencast) {
		this.screencast = screencast;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		screencast.serviceMessenger = new Messenger(binder);
		Screencast.registerWithService(screencast);
		Screencast.requestDeviceChecks(screencast);
		Screencast.requestSettingsCheck(screencast);
		screencast.showServiceStarting();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// A null messenger marks that no service is bound.
		screencast.serviceMessenger = null;
		screencast.showServiceStartingState();
	}
}
