package com.ms.screencast;

import java.io.File;
import java.util.ArrayList;

/**
 * Reloads the gallery: {@link #start} re-reads the folder and shows the
 * progress on the UI thread, then a daemon thread makes the missing
 * thumbnails and the same runnable, posted back to the UI thread, ends the
 * progress and redraws the list.
 */
final class ThumbnailLoader implements Runnable {

	private final Screencast screencast;
	private final ArrayList<File> files;
	private volatile boolean loaded;

	private ThumbnailLoader(Screencast screencast, ArrayList<File> files) {
		this.screencast = screencast;
		this.files = files;
	}

	/**
	 * Call on the UI thread.
	 */
	static void start(Screencast screencast) {
		GalleryAdapter adapter = screencast.galleryAdapter;
		File dir = Screencast.recordingDir;
		if (dir == null || adapter == null) {
			return;
		}

		adapter.refresh();
		Screencast.showThumbnailProgress(screencast);

		ArrayList<File> files = new ArrayList<File>();
		for (int i = 0; i < adapter.getCount(); i++) {
			files.add(new File(dir, (String) adapter.getItem(i)));
		}

		Thread thread = new Thread(new ThumbnailLoader(screencast, files),
				"thumbnail loader");
		thread.setDaemon(true);
		thread.start();
	}

	@Override
	public void run() {
		if (!loaded) {
			// background thread
			for (File f : files) {
				screencast.generateThumbnail(f);
			}
			loaded = true;
			screencast.runOnUiThread(this);
		} else {
			// UI thread
			screencast.dismissProgress();
			if (!screencast.isFinishing()) {
				Screencast.onThumbnailsLoaded(screencast);
			}
		}
	}
}
