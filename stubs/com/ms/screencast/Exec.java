// Stand-in for the app's JNI bridge (its native library can't be had). The recorder server it starts
// is RecorderServer, a loopback stand-in; nothing here passes the licence without a licensed status.
package com.ms.screencast;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;
import java.io.IOException;

public final class Exec {
    static final String SERVER_VERSION = "3.2";
    // The status Screencast stores when no licensed response was ever seen.
    private static final int UNSET_SEED = 12532;

    private static RecorderServer server;

    private Exec() {
    }

    /** 1: this machine "has NEON". */
    public static int hasNeon() {
        return 1;
    }

    /** Starts a shell; null on failure. */
    public static Process startShell() {
        try {
            return new ProcessBuilder("sh").redirectErrorStream(true).start();
        } catch (IOException ex) {
            return null;
        }
    }

    /** "Pid" of the running recorder server (its port), 0 if none runs. */
    public static synchronized int findNative() {
        return server != null && server.isRunning() ? server.port() : 0;
    }

    public static String getServerVer() {
        return SERVER_VERSION;
    }

    /**
     * The licence gate and server start. 1 (FILE_FAIL) unless the stored status proves a licensed
     * response (serverSeed ^ cleanOffset is 0 or 2); 3 if filesDir/sc is missing; else starts the
     * recorder server (if not running) and returns 0.
     */
    public static int getCleanOffsetJNI(Context ctx, int serverSeed, int cleanOffset, String filesDir,
            String sourceDir) {
        int status = serverSeed ^ cleanOffset;
        if (serverSeed == UNSET_SEED || (status != 0 && status != 2)) {
            return 1;
        }
        if (!new File(filesDir + "/sc").exists()) {
            return 3;
        }
        startServer();
        return 0;
    }

    /** Hands the file to the media scanner. */
    public static void scanFile(Context ctx, String path) {
        MediaScannerConnection.scanFile(ctx, new String[] { path }, null, null);
    }

    /** Port the recorder server listens on (127.0.0.1); 0 if none was started. */
    public static synchronized int port() {
        return server == null ? 0 : server.port();
    }

    /**
     * Starts the recorder server WITHOUT the licence, if it is not running. For tests and tries of
     * recording only; the app reaches it through getCleanOffsetJNI. Throws IllegalStateException if
     * the loopback socket can't be opened.
     */
    static synchronized void startServer() {
        if (server != null && server.isRunning()) {
            return;
        }
        try {
            server = new RecorderServer();
        } catch (IOException ex) {
            throw new IllegalStateException("recorder server did not start", ex);
        }
    }

    /** The current (or last) recorder server, null if none was started. For tests. */
    static synchronized RecorderServer server() {
        return server;
    }
}
