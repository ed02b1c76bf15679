/*
 * Dispatches numbered commands to the RecService on the main looper: client registration,
 * recording start and stop, server start and restart, environment checks that post failure codes,
 * notification and orientation-listener switches, and a timed benchmark. Code 14 starts the
 * benchmark, BENCH_TICK messages every 500 ms ask the server for a frame count and broadcast
 * progress, and after 20 s or on code 16 stopBenchmark ends the recording and broadcasts the
 * score. Uncased codes of 100 or more are forwarded to the clients as copies.
 */
package com.ms.screencast;

import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.Locale;

/**
 * The service's handler: commands from the clients, from onStartCommand and from the service
 * itself. Codes of 100 and over are statuses for the clients.
 */
public class MessageHandler extends Handler {

    /**
     * This tick code is sent by the handler to itself and shares the switch with the commands, so
     * no command may use 15.
     */
    private static final int BENCH_TICK = 15;
    private static final long BENCH_TICK_MS = 500;
    /**
     * At one tick per 500 ms, the 20000 ms length gives about 40 progress reports.
     */
    private static final long BENCH_LENGTH_MS = 20000;

    private final RecService service;
    // average fps * 10 of the running benchmark
    private int score;

    public MessageHandler(RecService service) {
        // The handler is bound to the main looper whatever thread creates it, so every command
        // runs on the main thread in order.
        super(Looper.getMainLooper());
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // msg.replyTo is the client's Messenger; code 0 adds it and code 1 removes it.
                service.clients.add(msg.replyTo);
                break;
            case 1:
                service.clients.remove(msg.replyTo);
                break;
            case 4:
                service.startRecording(msg.getData());
                break;
            case 5:
                service.stopRecording();
                break;
            case 6:
                // GET_APPINFO_FAIL is posted only when the app is installed on external storage.
                if ((service.getApplicationInfo().flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) {
                    service.postEmptyMessage(RecService.GET_APPINFO_FAIL);
                }
                break;
            case RecService.RESTART_SERVER:
                service.softRestart();
                break;
            case 8:
                if (!service.neonSupported) {
                    service.postEmptyMessage(RecService.HAS_NO_NEON_CPUS);
                }
                break;
            case RecService.START_SHELL:
                service.startServer();
                break;
            case 14:
                if (service.startBenchmark()) {
                    service.benchmarking = true;
                    // lastTime marks the start, and each tick measures its elapsed time from here.
                    service.lastTime = SystemClock.uptimeMillis();
                    score = 0;
                    // The tick loop starts only when startBenchmark succeeds, and score is reset
                    // to 0 first.
                    sendEmptyMessageDelayed(BENCH_TICK, BENCH_TICK_MS);
                }
                break;
            case BENCH_TICK:
                // A tick that arrives after the benchmark has stopped is ignored, and this also
                // ends the loop.
                if (service.benchmarking) {
                    reportBenchmark();
                }
                break;
            case 16:
                stopBenchmark();
                break;
            case 17:
                service.registerOrientationListener();
                break;
            case 18:
                service.unregisterOrientationListener();
                break;
            case 19:
                // Any storage state other than 3 posts NOEXTSTORAGE.
                if (RecService.getStorageState() != 3) {
                    service.postEmptyMessage(RecService.NOEXTSTORAGE);
                }
                break;
            case 21:
                if (msg.arg1 == 1) {
                    service.showNotification(service.persistentNotifId, "", "");
                } else {
                    service.cancelPersistentNotification();
                }
                break;
            case 22:
                // This case only tests whether a shell can start, and a started process is
                // destroyed at once.
                Process shell = Exec.startShell();
                if (shell == null) {
                    service.postEmptyMessage(RecService.SHELL_FAIL);
                } else {
                    shell.destroy();
                }
                break;
            case 24:
                if (service.ensureServerRunning()) {
                    // 122 is the ready state
                    service.broadcastWhat(service.isRecording() ? RecService.RECORDING_STARTED : 122);
                }
                break;
            case RecService.STATUS:
                // arg1 is the code that gets broadcast.
                service.broadcastWhat(msg.arg1);
                break;
            default:
                if (msg.what >= 100) {
                    // msg belongs to this looper until it returns, so the clients get a copy
                    service.broadcastToClients(Message.obtain(msg));
                }
                break;
        }
    }

    /**
     * Sends the clients the benchmark's progress (105), and ends it after its full length.
     */
    private void reportBenchmark() {
        long elapsed = SystemClock.uptimeMillis() - service.lastTime;
        int frames = 0;
        service.server.flush();
        service.server.sendCommand("gframes");
        // Reads lines until an empty or null one; if several "frames " lines arrive, the last one
        // wins.
        for (String line = service.server.readLine(); !TextUtils.isEmpty(line); line = service.server.readLine()) {
            if (line.startsWith("frames ")) {
                frames = parseInt(line.substring("frames ".length()));
            }
        }
        // For example, 300 frames after 10000 ms gives 30.0 fps and score 300; an elapsed time of
        // 0 gives 0 instead of dividing by zero.
        double fps = elapsed > 0 ? frames * 1000.0 / elapsed : 0;
        score = (int) (fps * 10);
        Bundle data = new Bundle();
        data.putString("RECLEN", (elapsed / 1000) + " s");
        // the size startBenchmark configures
        data.putString("", "sres 1");
        data.putString("FRAMES", Integer.toString(frames));
        data.putString("FPS", String.format(Locale.US, "%.1f", fps));
        // Progress is a percentage of the 20 s length capped at 100, so 10000 ms gives 50.
        data.putInt("PROGRESS", (int) Math.min(100, elapsed * 100 / BENCH_LENGTH_MS));
        Message report = Message.obtain(null, 105);
        report.setData(data);
        service.broadcastToClients(report);
        // The run either ends after its full length or schedules the next tick.
        if (elapsed >= BENCH_LENGTH_MS) {
            stopBenchmark();
        } else {
            sendEmptyMessageDelayed(BENCH_TICK, BENCH_TICK_MS);
        }
    }

    /**
     * Stops the benchmark recording, removes its file and sends the clients the score (107).
     */
    private void stopBenchmark() {
        service.benchmarking = false;
        // Removing pending ticks stops a queued BENCH_TICK from reporting after the stop; the
        // cleared flag covers a tick already being handled.
        removeMessages(BENCH_TICK);
        service.stopRecording();
        if (service.benchmarkFile != null) {
            service.benchmarkFile.delete();
        }
        Message done = Message.obtain(null, 107);
        // arg1 carries the last score computed by reportBenchmark, or 0 if no tick ran.
        done.arg1 = score;
        service.broadcastToClients(done);
    }

    private static int parseInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            // A malformed count becomes 0, so the tick still reports.
            return 0;
        }
    }
}
