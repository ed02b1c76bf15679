package com.ms.screencast;

import android.os.FileObserver;

/**
 * Watches the output folder for finished files and tells the user and the clients about them.
 */
public class FileWatcher extends FileObserver {

    private final RecService service;
    private final String dirPath;

    public FileWatcher(RecService service, String dirPath) {
        super(dirPath, CLOSE_WRITE | MOVED_TO);
        this.service = service;
        this.dirPath = dirPath;
        startWatching();
    }

    public void stop() {
        stopWatching();
    }

    @Override
    public void onEvent(int event, final String name) {
        if (name == null) {
            return;
        }
        final String path = dirPath + "/" + name;
        // events come on the observer's thread; the service works on the main looper
        service.handler.post(new Runnable() {
            public void run() {
                fileSaved(name, path);
            }
        });
    }

    private void fileSaved(String name, String path) {
        boolean screenshot = new ScreenshotFileFilter().accept(null, name);
        if (!screenshot && !new VideoFileFilter().accept(null, name)) {
            return;
        }
        service.showFileSaved(path);
        if (screenshot) {
            service.playShutterFeedback();
        }
        Exec.scanFile(service, path);
        // the clients refresh their gallery
        service.sendStatusMessage(112);
    }
}
