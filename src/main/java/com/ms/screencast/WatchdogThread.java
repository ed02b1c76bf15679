/*
 * Polls the volatile stopped flag every 100 ms from the moment it is built, since the constructor
 * calls start itself. Setting stopped from any thread ends the watch quietly; running out the time
 * logs an error and sends SERVER_FAILED to the service's handler.
 */
package com.ms.screencast;

/**
 * Guards the server start: unless stopped within ten seconds, it reports the start as failed.
 */
public class WatchdogThread extends Thread {

    private static final int TIMEOUT_MS = 10000;
    private static final int STEP_MS = 100;

    volatile boolean stopped;
    private final RecService service;

    public WatchdogThread(RecService service) {
        this.service = service;
        start();
    }

    @Override
    public void run() {
        // At most 100 sleeps of 100 ms, and stopped is checked before each one, so a stop is seen
        // within one step.
        for (int waited = 0; !stopped && waited < TIMEOUT_MS; waited += STEP_MS) {
            try {
                Thread.sleep(STEP_MS);
            } catch (InterruptedException e) {
                // An interrupt ends the watch without reporting a failure.
                return;
            }
        }
        if (!stopped) {
            service.logError("Server start timed out");
            service.handler.sendEmptyMessage(RecService.SERVER_FAILED);
        }
    }
}
