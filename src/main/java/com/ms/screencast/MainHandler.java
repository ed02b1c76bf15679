/*
 * Turns message codes from the activity and the service into UI actions: starting the recorder
 * service, switching between idle, ready and test states, showing numbered dialogs, updating
 * benchmark stats and reloading thumbnails. The activity is held only through a WeakReference.
 * Every message is ignored once the activity is gone or finishing, and codes without a case go to
 * Handler's default handling.
 */
package com.ms.screencast;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Handles the messages sent to the activity, by itself and by the service.
 */
public class MainHandler extends Handler {

	private final WeakReference<Screencast> screencastRef;

	public MainHandler(Screencast screencast) {
		screencastRef = new WeakReference<Screencast>(screencast);
	}

	@Override
	public void handleMessage(Message msg) {
		Screencast screencast = screencastRef.get();
		// This check covers every code, so no dialog or view of a closing activity is touched.
		if (screencast == null || screencast.isFinishing()) {
			return;
		}

		switch (msg.what) {
		case 100:
		case 115:
			Screencast.startRecorderService(screencast);
			break;
		case RecService.STILL_RECORDING:
		case RecService.PING:
			screencast.showIdleState();
			break;
		case RecService.BENCHMARK_STARTED:
			Screencast.showTestRunning(screencast);
			break;
		case 105:
			Screencast.updateBenchStats(screencast, msg.getData());
			break;
		case RecService.SERVER_FAILED:
			screencast.showDialog(31);
			break;
		case 107:
			// arg1 carries the benchmark score that MessageHandler sends with 107. It is saved
			// before the ready state is shown and the settings are written.
			screencast.saveScore(msg.arg1);
			Screencast.showReadyState(screencast);
			screencast.saveState();
			break;
		case RecService.SHELL_FAIL:
			Screencast.showRootDenied(screencast);
			break;
		case RecService.FILE_FAIL:
			screencast.showDialog(0);
			break;
		case 112:
			ThumbnailLoader.start(screencast);
			break;
		case 113:
			Screencast.showLicenseProgress(screencast, true);
			break;
		case 114:
			Screencast.showLicenseProgress(screencast, false);
			break;
		case RecService.NOEXTSTORAGE:
			screencast.showDialog(5);
			break;
		case RecService.RECORDING_STARTED:
			Screencast.showIdleStateAndAutoHide(screencast);
			break;
		case 122:
			Screencast.showReadyState(screencast);
			ThumbnailLoader.start(screencast);
			break;
		case 123:
			// the changelog is shown on the first run only
			if (!"done".equals(screencast.runIntro)) {
				// runIntro is set and saved before the dialog is shown, so a later 123 finds
				// "done" and skips the dialog.
				screencast.runIntro = "done";
				screencast.saveState();
				screencast.showDialog(17);
			}
			break;
		case RecService.HAS_NO_NEON_CPUS:
			screencast.showDialog(22);
			break;
		case RecService.SCREENSHOT_MODE_ON:
		case RecService.SCREENSHOT_MODE_OFF:
			// Both codes share this case, and the checkbox is checked only when the code is
			// SCREENSHOT_MODE_ON.
			screencast.screenshotModeBox.setChecked(msg.what == RecService.SCREENSHOT_MODE_ON);
			break;
		case 134:
			Screencast.showDemoConflictState(screencast);
			screencast.showDialog(24);
			break;
		case 144:
			Screencast.showMarketError(screencast);
			break;
		case RecService.GET_APPINFO_FAIL:
			screencast.showDialog(6);
			break;
		default:
			super.handleMessage(msg);
			break;
		}
	}
}
