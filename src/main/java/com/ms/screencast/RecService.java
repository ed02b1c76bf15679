/*
 * Runs a background service that drives a native capture server for screen recording, screenshots
 * and a benchmark. Clients bind through a Messenger, and internal events are posted to a handler
 * as int codes; notification taps and shortcut intents also arrive as codes through
 * onStartCommand. startServer opens a shell, unpacks busybox and calls ensureServerRunning. That
 * method starts the native server when no process is found and connects a ServerConnection.
 * Capture methods then send colon-joined set commands, read the echoed config, issue the start
 * command and confirm the result with isRecording.
 */
package com.ms.screencast;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.zip.GZIPInputStream;

/**
 * Holds all state for the session: the shell process and its input stream, the connection to the
 * native server, copies of the preferences, the sensor registration and the list of bound client
 * Messengers.
 */
public class RecService extends Service {

    /**
     * Its fields a, b and f are filled by initLicensing from values kept in the LicenseStore.
     */
    private com.android.vending.licensing.f licenseState = new com.android.vending.licensing.f();
    private com.android.vending.licensing.e licenseChecker;
    /**
     * Parsed in initLicensing from hex digits of the device ANDROID_ID and passed with serverSeed
     * to the native setup call.
     */
    private int cleanOffset;
    /**
     * Overwritten in initLicensing by the stored "SS" value, which falls back to 12532 when
     * nothing is stored.
     */
    private int serverSeed = 0;
    private ApplicationInfo appInfo;
    /**
     * Set in onCreate from Exec.hasNeon. While it is false, startServer starts nothing and
     * broadcastToClients replaces every outgoing message with HAS_NO_NEON_CPUS.
     */
    boolean neonSupported = true;
    /**
     * Set to true in initLicensing before the native call and cleared only when that call returns
     * a code other than 1, 2 or 3; ensureServerRunning gives up while it is set.
     */
    private boolean licenseError = false;
    /**
     * Created by ensureServerRunning only when no server process is found, and dropped by
     * stopWatchdog after the start attempt has been checked.
     */
    private WatchdogThread watchdog;
    private SharedPreferences prefs;

    FileWatcher fileWatcher;
    private LicenseStore licenseStore;
    Handler handler;
    AudioThread audioThread;
    /**
     * The shell from Exec.startShell; its stdin, wrapped in serverStream, carries busybox commands
     * through writeCommand.
     */
    private Process serverProcess;
    /**
     * Laid out in onCreate as a six-byte header, a 14336-byte payload region and a trailing
     * two-byte newline.
     */
    ByteBuffer audioBuffer;
    private DataOutputStream serverStream;
    /**
     * Wraps handler, so messages from bound clients go to the same handler as internal events.
     */
    private Messenger messenger;

    // globals
    boolean benchmarking = false;
    private String logPrefix = "RecService";
    private String logTag = Screencast.tag;
    // messages posted to the handler and sent to the clients
    final static int RESTART_SERVER = 7;
    static final int START_SHELL = 9;
    final static int STILL_RECORDING = 103;
    final static int BENCHMARK_STARTED = 104;
    final static int SERVER_FAILED = 106;
    public static final int SHELL_FAIL = 109;
    public static final int FILE_FAIL = 110;
    static final int STATUS = 116;
    private static final int MAXFILES = 117;
    static final int NOEXTSTORAGE = 118;
    final static int PING = 120;
    public static final int RECORDING_STARTED = 121;
    public static final int HAS_NO_NEON_CPUS = 131;
    public static final int SCREENSHOT_MODE_ON = 132;
    public static final int SCREENSHOT_MODE_OFF = 133;
    public static final int GET_APPINFO_FAIL = 145;

    // screenshot stuff
    boolean bgraFormat = false;
    /**
     * Raw value from Display.getPixelFormat, used only for logging; bgraFormat is what gets sent
     * to the server.
     */
    private int pixelFormat = 0;
    /**
     * Holds only the file name of the last video, without its directory, and is set only on the
     * preference-driven recording path.
     */
    String lastFileName = "";
    int fps = 21;
    String videoResolution = "Normal";
    private String videoPrefix = "video";
    String screenshotPrefix = "shot";
    String orientationMode = "Auto";
    String screenshotFormat = "PNG";
    private boolean videoAppendDate = false;
    boolean screenshotAppendDate = false;
    boolean notifyOnSave = false;
    boolean audioEnabled = false;
    boolean invertColors = false;
    int timelapseInterval = 1;
    String touchIndicator = "None";
    boolean hideNotifications = false;
    private boolean enableShutter = true;
    private boolean enableHaptic = true;

    //sensors
    SensorManager sensorManager;
    private Sensor orientationSensor;
    private SensorEventListener orientationListener;
    int sensorThreshold = 550;

    // timelapse stuff
    File recordingDir;
    /**
     * A fixed file at the root of external storage, outside the Screencast directory, so benchmark
     * output is not numbered by nextVideoPath.
     */
    File benchmarkFile;

    //feedback
    private Vibrator vibrator;
    Toast toast;
    Display display;
    /**
     * Sent to the server as the sthr thread count for both recordings and benchmarks.
     */
    int cpuCount = Runtime.getRuntime().availableProcessors();
    /**
     * True only after startServer got a shell. While it is false, broadcastToClients sends
     * SHELL_FAIL in place of the given message.
     */
    boolean shellReady = false;

    // audio
    AudioRecord audioRecord;
    private int sampleRate = 22050;
    int audioBufferSeconds = 7;
    /**
     * Six ASCII characters, so its bytes fill exactly the first six bytes of audioBuffer.
     */
    String audioHeader = "adata ";

    // framebuffers
    byte[][] frameBuffers;

    long lastTime = 0;

    // client/server communication
    ArrayList clients = new ArrayList();
    /**
     * Replaced by a fresh instance on each attempt in ensureServerRunning, and set to null in
     * onDestroy.
     */
    ServerConnection server = new ServerConnection();

    // notification id's
    int recordNotifId = 8782;
    /**
     * Each notification id also selects the title, icon and tap action in showNotification. A new
     * notification posted with the same id replaces the old one.
     */
    private int screenshotNotifId = 8783;
    int persistentNotifId = 8784;
    int timelapseNotifId = 8785;

    @Override
    public void onCreate() {
        logWarning("onCreate called");
        super.onCreate();
        // The handler and messenger must exist before onStartCommand or onBind runs, since both go
        // through them.
        handler = new MessageHandler(this);
        messenger = new Messenger(handler);
        toast = Toast.makeText(getApplication(), "", Toast.LENGTH_SHORT);

        // initialize framebuffers
        frameBuffers = new byte[256][audioBufferSeconds * 2048];
        // The capacity is 7 * 1024 * 2 + 6 + 2 = 14344 bytes. The header takes bytes 0 to 5, the
        // position jumps to 14342, and putChar writes a two-byte newline. This leaves the buffer
        // full, with bytes 6 to 14341 (14336 bytes) for audio.
        audioBuffer = ByteBuffer.allocate(audioBufferSeconds * 1024 * 2 + audioHeader.length() + 2);
        audioBuffer.put(audioHeader.getBytes(), 0, audioHeader.length());
        audioBuffer.position(audioBufferSeconds * 2 * 1024 + audioHeader.length());
        audioBuffer.putChar('\n');

        // load prefs
        loadPreferences();
        // determine bitmap format
        display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        pixelFormat = display.getPixelFormat();
        logInfo("PIX_FMT = " + Integer.toString(pixelFormat));
        if (display.getPixelFormat() == 5)
            // pixel format 5 is BGRA_8888
            bgraFormat = true;

        // cpu check
        neonSupported = Exec.hasNeon() != 0;

        logInfo("RecService created");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        logWarning("onStartCommand called");
        // After a START_STICKY restart the intent can be null, and then nothing is posted.
        if (intent != null) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                // The action must be a decimal code, such as the "5", "18" or "21" set by
                // showNotification; a non-numeric action makes parseInt throw
                // NumberFormatException.
                postEmptyMessage(Integer.parseInt(action));
            } else if (intent.hasExtra("EXTRA_MESSAGE")) {
                // the shortcut activities send the code as an int extra
                postEmptyMessage(intent.getIntExtra("EXTRA_MESSAGE", 0));
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed, which is why a
        // null intent is handled above.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Screenshot mode is left and audio capture stopped first. Then the shell process is
        // destroyed, and only then is the server told to quit before the connection closes.
        unregisterOrientationListener();
        if (audioThread != null) {
            AudioThread.stopThread(audioThread);
        }
        if (serverProcess != null) {
            serverProcess.destroy();
        }
        if (server != null) {
            server.sendCommand("quit");
            server.close();
            server = null;
        }
        // The watchdog and file watcher references are cleared last. prepareOutputDir would create
        // a new watcher if it were called again.
        stopWatchdog();
        if (fileWatcher != null) {
            fileWatcher.stop();
            fileWatcher = null;
        }
        logInfo("RecService destroyed");
        Toast.makeText(this, "RecService Destroyed", Toast.LENGTH_SHORT).show();

    }

    public IBinder onBind(Intent arg0) {
        // Clients reach the service only through this Messenger, and any number of them can bind.
        return messenger.getBinder();
    }

    // audio
    public final void createAudioRecord() {
        // The buffer size is 7 * 2 * 1024 * 50 = 716800 bytes. At 22050 Hz mono 16-bit, which is
        // 44100 bytes per second, it holds about 16 seconds of audio.
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                audioBufferSeconds * 2 * 1024 * 50);
    }

    public final void registerOrientationListener() {
        if (sensorManager == null) {
            // With notifyOnSave false, showFileSaved shows its toast for each saved file while
            // screenshot mode is on.
            notifyOnSave = false;
            sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
            orientationListener = new OrientationListener(this);
            // The notification and the SCREENSHOT_MODE_ON message are posted only if registration
            // succeeds. sensorManager stays non-null either way, so further calls do nothing until
            // unregisterOrientationListener runs.
            if (sensorManager.registerListener(orientationListener, orientationSensor,
                    SensorManager.SENSOR_DELAY_NORMAL)) {
                showNotification(screenshotNotifId, "Активирован режим снятия скриншотов",
                        "Нажмите, чтобы выйти из режима скриншотов");
                postEmptyMessage(RecService.SCREENSHOT_MODE_ON);
            }
        }
    }

    public final void unregisterOrientationListener() {
        // Does nothing when screenshot mode is off, so SCREENSHOT_MODE_OFF is posted once per
        // activation even though onDestroy also calls this method.
        if (sensorManager != null) {
            sensorManager.unregisterListener(orientationListener);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
                    .cancel(screenshotNotifId);
            sensorManager = null;
            postEmptyMessage(SCREENSHOT_MODE_OFF);
        }
    }

    final void loadPreferences() {
        // Each field is read with its current value as the default, so a missing key keeps the
        // built-in value; only the two date flags default to false. takeScreenshot and
        // startRecording call this method, so settings saved between captures apply to the next
        // capture.
        prefs = this.getSharedPreferences("ScPrefs", MODE_PRIVATE);
        // load prefs
        fps = prefs.getInt("FPS", fps);
        videoResolution = prefs.getString("VIDEO_RES", videoResolution);
        videoPrefix = prefs.getString("VID_FILENAME_PREFIX", videoPrefix);
        screenshotPrefix = prefs.getString("SS_FILENAME_PREFIX", screenshotPrefix);
        orientationMode = prefs.getString("ORIENTATION", orientationMode);
        screenshotFormat = prefs.getString("SSFORMAT", screenshotFormat);
        audioEnabled = prefs.getBoolean("AUDIO_EN", audioEnabled);
        invertColors = prefs.getBoolean("INVERT", invertColors);
        videoAppendDate = prefs.getBoolean("VIDAPPENDDATE", false);
        screenshotAppendDate = prefs.getBoolean("SSAPPENDDATE", false);
        timelapseInterval = prefs.getInt("TIMELAPSE", timelapseInterval);
        hideNotifications = prefs.getBoolean("HIDENOTIFICATIONS", hideNotifications);
        enableShutter = prefs.getBoolean("ENABLESHUTTER", enableShutter);
        enableHaptic = prefs.getBoolean("ENABLEHAPTIC", enableHaptic);
        touchIndicator = prefs.getString("TOUCHINDICATOR", touchIndicator);
    }

    public final void sendStatusMessage(int what) {
        // Goes to the local handler, not to clients, with the status code carried in arg1.
        Message message = Message.obtain(null, STATUS);
        message.arg1 = what;
        handler.sendMessage(message);
    }

    void broadcastWhat(int what) {
        Message message = Message.obtain(null, what);
        broadcastToClients(message);
    }

    void broadcastToClients(Message message) {
        // A missing NEON unit is checked first, so it takes precedence over a missing shell. In
        // either case the caller's message is dropped and the failure code is sent in its place.
        if (!neonSupported) {
            message = Message.obtain(null, HAS_NO_NEON_CPUS);
        } else if (!shellReady) {
            message = Message.obtain(null, SHELL_FAIL);
        }
        for (int i = clients.size() - 1; i >= 0; i--) {
            try {
                ((Messenger) clients.get(i)).send(message);
            } catch (RemoteException e) {
                // The client is dead. Remove it from the list; we are going
                // through the list from back to front so this is safe to do
                // inside the loop.
                clients.remove(i);
            }
        }
    }

    final boolean isRecording() {
        boolean res = false;
        // Returns false without contacting the server when there is no connection. Only a
        // non-empty reply equal to "yes", in any letter case, counts as recording.
        if (server.isConnected()) {
            server.flush();
            server.sendCommand("isrec");

            String response = server.readLine();
            if (!TextUtils.isEmpty(response)) {
                if (response.equalsIgnoreCase("yes")) {
                    res = true;
                }
            }
        }
        return res;
    }

    private void initLicensing() {
        try {
            int m2length = 16;
            final int SOASK = 1;
            final int SOEUMO = 2;
            final int SOOFNF = 3;
            Context context = getApplication();
            if (licenseChecker == null) {
                String m2 = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                // Hyphens are removed, then the characters from index 1 up to at most index 16 are
                // read as hex. For example, a 16-digit id gives 15 hex digits, up to 60 bits.
                m2 = m2.replaceAll("-", "");
                int l = (m2.length() < 16) ? m2.length() : m2length;
                String m2offset = m2.substring(1, l);
                // The int cast keeps only the low 32 bits of the parsed long.
                cleanOffset = (int) Long.parseLong(m2offset, 16);
                // Built once per service instance and reused by later calls.
                licenseChecker = new com.android.vending.licensing.e(Screencast.salt,
                        getPackageName(), m2);
            }
            // Stored values fall back to "0", "-1", "-1" and "12532" when absent.
            SharedPreferences prefs = getSharedPreferences("prefs1", 0);
            licenseStore = new LicenseStore(prefs, licenseChecker);
            licenseState.f = Long.parseLong(licenseStore.getValue("ST", "0"));
            licenseState.b = Integer.parseInt(licenseStore.getValue("ON", "-1"));
            licenseState.a = Integer.parseInt(licenseStore.getValue("PS", "-1"));
            serverSeed = Integer.parseInt(licenseStore.getValue("SS", "12532"));
            // Treated as failed until the native call below reports success.
            licenseError = true;
            // Copies the raw resource into a file named "sc" in the app files directory. On any
            // exception the labeled break leaves the block, and the method still goes on to the
            // native call.
            offsetext: {
                try {
                    InputStream isOff = context.getResources()
                                .openRawResource(
                                        R.raw.sc);
                        FileOutputStream foOff = context.openFileOutput("sc",
                                Context.MODE_WORLD_READABLE);
                        byte[] b = new byte[4096];
                        int cb;

                        while ((cb = isOff.read(b)) >= 0) {
                            foOff.write(b, 0, cb);
                        }
                        isOff.close();
                        // Forcing the channel writes the data to storage before the stream closes.
                        foOff.getChannel().force(true); // flush data to disk
                         // immediately
                        foOff.flush();
                        foOff.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    logError("Exception caught.");
                    logError(e.getMessage());
                    break offsetext;
                }
            }
            // These checks only log. A null value still leads to an exception at the native call,
            // which the outer catch logs.
            if (getApplication() == null)
                logError("ApplicationContext is null");
            if (getApplication().getFilesDir() == null)
                logError("getFilesDir is null");
            if (appInfo == null)
                logError("Appinfo is null");
            // Return codes 1, 2 and 3 are mapped to FILE_FAIL, START_SHELL and 111. Any other
            // value clears licenseError, which is the only success path.
            switch (Exec.getCleanOffsetJNI(this, serverSeed, cleanOffset, getApplication().getFilesDir()
                    .getAbsolutePath(), appInfo.sourceDir)) {
                case SOASK:
                    postEmptyMessage(FILE_FAIL);
                    break;
                case SOEUMO:
                    postEmptyMessage(START_SHELL);
                    break;
                case SOOFNF:
                    postEmptyMessage(111);
                    break;
                default:
                    licenseError = false;
                    break;
            }

        } catch (Exception e) {
            // Exceptions are only logged, so licenseError keeps whatever value it last had.
            logError(e.getMessage());
        }
    }

    private void writeCommand(DataOutputStream output, String command, int sleep) {
        if (output == null)
            startServer();
        try {
            // The command goes to the shell's stdin with a trailing newline. No output is read, so
            // the sleep is the only wait for the shell to act: 100 ms after chmod, 200 ms after
            // killall.
            output.write((command + "\n").getBytes());
            output.flush();
            sleepQuietly(sleep);
        } catch (Exception ex) {
            logError(ex.getMessage());
        }
    }

    /**
     * Decompresses the gzip-packed raw busybox resource into the app files directory under the
     * given name, 4096 bytes at a time.
     */
    private static void extractGzipRaw(String filename, Context context) throws IOException {
        InputStream is = context.getResources().openRawResource(
                R.raw.busybox);
        FileOutputStream fos = context.openFileOutput(filename, Context.MODE_WORLD_READABLE);
        GZIPInputStream gis = new GZIPInputStream(is);
        byte[] b = new byte[4096];
        int cb;

        while ((cb = gis.read(b)) >= 0) {
            fos.write(b, 0, cb);
        }
        gis.close();
        fos.getChannel().force(true); // flush data to disk immediately
        fos.flush();
        fos.close();
    }

    final void startServer() {
        // check for neon
        if (neonSupported) {
            // appInfo is read later by initLicensing for its sourceDir.
            appInfo = getApplication().getApplicationInfo();
            if (appInfo == null) {
                logError("Could not get app info!!");
                postEmptyMessage(RecService.GET_APPINFO_FAIL);
                return;
            }
            // Any earlier shell is destroyed first, so only one shell process is held at a time.
            if (serverProcess != null) {
                logInfo("Fat Lady sings");
                serverProcess.destroy();
                serverProcess = null;
            }
            serverProcess = Exec.startShell();

            if (serverProcess != null) {
                serverStream = new DataOutputStream(serverProcess.getOutputStream());
                shellReady = true;
            } else {
                shellReady = false;
                postEmptyMessage(SHELL_FAIL);
            }

            if (shellReady) {
                // try to extract all the binaries
                try {
                    // Extraction happens only when the file is missing, but chmod 550 is sent
                    // every time a shell starts.
                    File f = new File(busyboxPath());
                    if (!f.exists()) {
                        logInfo("Распаковка busybox");
                        try {
                            extractGzipRaw("busybox", getApplication());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        logInfo("Busybox already extracted.");
                    }
                    String cmd = "chmod 550 " + busyboxPath();
                    writeCommand(serverStream, cmd, 100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // kick off the server
                boolean serverReady = ensureServerRunning();
                // shellReady is already true here, so ensureServerRunning does not call back into
                // startServer.
                if (serverReady) {
                    // Widgets receive the real recording state only after a successful connect.
                    broadcastRecordingState(isRecording());
                }
            }
        } else {
            // Without NEON no shell or server is started; only the failure code is posted.
            postEmptyMessage(HAS_NO_NEON_CPUS);
        }
    }

    private void killServer() {
        // A return of 0 from Exec.findNative is treated throughout as "no server process".
        if (Exec.findNative() == 0) {
            logError("Unable to find server to kill");
        } else {
            logInfo("Killing server...");
            // busybox killall -9 sends SIGKILL to every process named sc. The 200 ms sleep in
            // writeCommand gives it time to take effect before the second check.
            String cmd = busyboxPath() + " killall -9 sc";
            writeCommand(serverStream, cmd, 200);
            if (Exec.findNative() == 0)
                logWarning("Server Killed Successfully");
            else
                logError("Server was not killed");
        }
    }

    private boolean forceRestart() {
        // Unlike softRestart, no quit command is sent first.
        killServer();
        if (!ensureServerRunning()) {
            logError("Force restart failed");
            return false;
        }
        return true;
    }

    final boolean softRestart() {
        boolean restartResult = false;
        int serverPid;
        if (server.isConnected()) {
            // A connected server is first asked to quit and given 800 ms to exit.
            server.sendCommand("quit");
            sleepQuietly(800);
        }
        serverPid = Exec.findNative();
        // If the process is gone, a normal start follows; if it is still there, it is killed
        // through forceRestart.
        if (serverPid == 0)
            restartResult = ensureServerRunning();
        else {
            logWarning("SoftRestart failed, calling forceRestart");
            restartResult = forceRestart();
        }
        return restartResult;
    }

    final boolean ensureServerRunning() {
        boolean connectSuccess = false;
        int serverPid;
        // A missing shell is opened through startServer, which calls this method again once the
        // shell is up. If the shell still fails, SHELL_FAIL can be posted both there and here.
        if (!shellReady) {
            // we need a shell
            startServer();
        }
        if (!shellReady) {
            postEmptyMessage(SHELL_FAIL);
            broadcastServerState(false);
            return false;
        }
        int retry = 0;
        // retry++ < 3 admits retry values 0, 1 and 2, so there are at most three attempts.
        while (!connectSuccess && (retry++ < 3)) {
            if (server != null) {
                server.close();
            }
            // Each attempt closes the previous connection and starts over with a fresh
            // ServerConnection.
            server = new ServerConnection();
            serverPid = Exec.findNative();
            logInfo("Server is " + ((serverPid == 0) ? "not " : "") + "running");
            if (serverPid == 0) {
                // server is not running
                broadcastServerState(false);
                // start a watchdog thread for the server startup
                if (watchdog == null)
                    watchdog = new WatchdogThread(this);
                // The native setup in initLicensing runs only when no server process exists.
                initLicensing();
                // give the server time to start
                sleepQuietly(500);
                // On a failed setup the method returns at once; any failure code was already
                // posted by initLicensing.
                if (licenseError) {
                    return false;
                }
                // now check for pid
                serverPid = Exec.findNative();
                stopWatchdog();
                if (serverPid == 0) {
                    // no pid, we're out
                    logError("Не удается запустить сервер Screencast!!!");
                    postEmptyMessage(RecService.SERVER_FAILED);
                    // The copied sc file is deleted after a failed start. initLicensing writes it
                    // again from the raw resource on the next attempt.
                    File rf = new File(getApplication().getFilesDir().getAbsoluteFile() + "/sc");
                    rf.delete();
                    return false; // fail out
                }
                connectSuccess = server.connect();
            } else {
                // the server might be hung
                connectSuccess = server.connect();
            }
            // A process that exists but does not answer is killed, so the next iteration starts it
            // fresh.
            if (!connectSuccess) {
                // there's an extant process that is unresponsive, so we kill
                // it and try again
                killServer();
            }
        }
        if (!connectSuccess) {
            logError("Failed to connect to server");
            postEmptyMessage(RecService.SERVER_FAILED);
            broadcastServerState(false);
        } else {
            // check to make sure the server is the correct version
            broadcastServerState(true);
            // RESTART_SERVER is posted when versionChecked is set or the reported version differs
            // from Exec.getServerVer, but the connection still counts as a success.
            if ((server.versionChecked) || (!server.serverVersion.equals(Exec.getServerVer())))
                postEmptyMessage(RESTART_SERVER);
        }
        return connectSuccess;
    }

    private void stopWatchdog() {
        if (watchdog != null) {
            // The watchdog thread is told to stop through its stopped flag. Clearing the reference
            // lets ensureServerRunning create a new one.
            watchdog.stopped = true;
            watchdog = null;
        }
    }

    void postEmptyMessage(int message) {
        // Only the what code is sent, with no arguments.
        handler.sendEmptyMessage(message);
    }

    private void logInfo(String message) {
        Log.i(logTag, logPrefix + ":" + message);
    }

    private void logWarning(String message) {
        Log.w(logTag, logPrefix + ":" + message);
    }

    final void logError(String message) {
        Log.e(logTag, logPrefix + ":" + message);
    }

    /**
     * Returns a path without an extension, or null when external storage is not writable. The
     * optional date uses SimpleDateFormat with the default locale, and prepareOutputDir creates
     * the file watcher on first use.
     */
    final String nextVideoPath() {
        recordingDir = prepareOutputDir();
        if (recordingDir == null) {
            // no external storage available
            postEmptyMessage(RecService.NOEXTSTORAGE);
            return null;
        }

        // get name base for movies
        String prefix = videoPrefix
                + (videoAppendDate ? "_" + new SimpleDateFormat("MMM_dd_yyyy").format(new Date()) + "_"
                : "_");
        // list all files in the directory
        String[] names = recordingDir.list(new VideoFileFilter());
        // An empty or unreadable listing gives number 0 at once. For example, with the default
        // prefix this is "video_0".
        if (names == null || names.length == 0) {
            // this directory is empty
            return recordingDir + "/" + prefix + "0";
        }

        // new ArrayList has the same order as the array it takes in
        ArrayList fileList = new ArrayList(Arrays.asList(names));

        int i = 0;
        // Picks the lowest free number and fills gaps: with video_0.mp4 and video_2.mp4 present,
        // the result is video_1. Only names with the exact current prefix count, so files under
        // another date do not block a number.
        while ((i < 10000) && fileList.contains(prefix + String.valueOf(i) + ".mp4")) {
            i++;
        }
        // When all 10000 numbers are taken, MAXFILES is posted, but a path ending in 10000 is
        // still returned.
        if (i == 10000) {
            // do something if limit reached
            postEmptyMessage(RecService.MAXFILES);
        }

        // return the name of the video
        return recordingDir + "/" + prefix + String.valueOf(i);
    }

    private String nextScreenshotPath() {
        recordingDir = prepareOutputDir();
        if (recordingDir == null) {
            // no external storage available
            postEmptyMessage(RecService.NOEXTSTORAGE);
            return null;
        }

        // get name base for screenshots
        String prefix = screenshotPrefix
                + (screenshotAppendDate ? "_" + new SimpleDateFormat("MMM_dd_yyyy").format(new Date()) + "_"
                : "_");
        // list all files in the directory
        String[] names = recordingDir.list(new ScreenshotFileFilter());
        if (names == null || names.length == 0) {
            // this directory is empty
            return recordingDir + "/" + prefix + "0";
        }

        ArrayList fileList = new ArrayList(Arrays.asList(names));

        // skip numbers already taken by any of the screenshot formats
        int i = 0;
        // A number counts as taken if any of the three extensions uses it, so shot_4.png also
        // blocks shot_4.jpg.
        while ((i < 10000) && (fileList.contains(prefix + String.valueOf(i) + ".bmp")
                || fileList.contains(prefix + String.valueOf(i) + ".png")
                || fileList.contains(prefix + String.valueOf(i) + ".jpg"))) {
            i++;
        }
        if (i == 10000) {
            // do something if limit reached
            postEmptyMessage(RecService.MAXFILES);
        }

        return recordingDir + "/" + prefix + String.valueOf(i);
    }

    private void sleepQuietly(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            logError(e.getMessage());
            e.printStackTrace();
        }
    }

    boolean takeScreenshot() {
        // ensureServerRunning is tried only when there is no connection.
        if (!server.isConnected() && !ensureServerRunning()) {
            return false;
        }
        loadPreferences();
        broadcastServerState(true);
        toast.cancel();
        String base = nextScreenshotPath();
        if (TextUtils.isEmpty(base)) {
            return false;
        }
        // PNG maps to .png, JPEG to .jpg, and any other setting to .bmp.
        String fileArg = "sss " + (screenshotFormat.equals("PNG") ? base + ".png"
                : screenshotFormat.equals("JPEG") ? base + ".jpg"
                : base + ".bmp");
        String bgraArg = "sbgra " + (bgraFormat ? "1" : "0");
        // The settings go out as one colon-joined line. The get commands that follow make the
        // server echo its config, which is read until an empty or null line.
        server.sendCommand(fileArg + ":" + bgraArg);
        server.flush();
        server.sendCommand("gss:gbgra");
        for (String line = server.readLine(); !TextUtils.isEmpty(line); line = server.readLine()) {
            logInfo("Server Config: " + line);
        }
        // Returns true as soon as takess is sent; whether the file was saved is not checked here.
        server.sendCommand("takess");
        return true;
    }

    public final void showFileSaved(String name) {
        // The toast is shown only when notifyOnSave is false.
        if (!notifyOnSave) {
            // For example, "/sdcard/Screencast/shot_3.png" becomes "shot_3.png".
            name = name.substring(name.lastIndexOf('/') + 1);
            if (name.lastIndexOf('/') != -1) {
                name = name.substring(name.lastIndexOf('/') + 1);
            }
            toast.setText("Файл сохранен: '" + name + "'");
            toast.show();
        }
    }

    public final void playShutterFeedback() {
        if (enableShutter) {
            // A new MediaPlayer is created for each shot, and its completion listener is set after
            // start.
            MediaPlayer mp = MediaPlayer.create(getBaseContext(), R.raw.tick);
            mp.start();
            mp.setOnCompletionListener(new PlaybackCompletionListener());
        }
        if (enableHaptic) {
            if (vibrator == null) {
                vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            }
            // A 100 ms pulse. The vibrator service is fetched once and then cached.
            vibrator.vibrate(100);
        }
    }

    void showNotification(int type, String tickerText, String contentText) {
        String title = "Screencast";
        int icon = R.drawable.st_notify_album;
        // The default action 5 and the title "Screencast" apply to recordNotifId and to any other
        // id; timelapseNotifId changes only the icon.
        int action = 5;
        if (type == screenshotNotifId) {
            title = "Снятие скриншотов";
            icon = R.drawable.st_notify_screenshot;
            action = 18;
        } else if (type == persistentNotifId) {
            title = "Постоянная съёмка скриншотов";
            icon = R.drawable.st_notify_persistent;
            action = 21;
        } else if (type == timelapseNotifId) {
            icon = R.drawable.st_notify_camera;
        }
        Intent push = new Intent(getApplication(), RecService.class);
        // The action string carries the code to onStartCommand, which parses it back to an int and
        // posts it to the handler.
        push.setAction(String.valueOf(action));
        // All types use request code 0, but their intents differ by action, so each type keeps its
        // own PendingIntent.
        PendingIntent tap = PendingIntent.getService(getApplication(), 0, push, 0);

        Notification notification = new Notification.Builder(getApplication()).setSmallIcon(icon)
                .setTicker(tickerText).setWhen(System.currentTimeMillis()).setContentTitle(title)
                .setContentText(contentText).setContentIntent(tap).build();

        // The ongoing flag stops the user from clearing the notification. Only explicit cancels by
        // id remove it: in unregisterOrientationListener, stopRecording and
        // cancelPersistentNotification.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(type, notification);
    }

    void cancelPersistentNotification() {
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(persistentNotifId);
    }

    public static File getScreencastDir() {
        File directory = null;
        int exstorage = getStorageState();
        // Only writable storage (state 3) gives a directory; read-only or missing storage returns
        // null. The result of mkdir is not checked.
        if (exstorage == 3) {
            // we can write to the external storage
            directory = new File(Environment.getExternalStorageDirectory(), "Screencast");
            if (!directory.exists())
                directory.mkdir();
        }
        return directory;
    }

    private String busyboxPath() {
        return getApplication().getFilesDir().getAbsoluteFile() + "/busybox";
    }

    public final File prepareOutputDir() {
        File directory = getScreencastDir();
        // Keeps fileWatcher in step with storage: one is created when the directory becomes
        // available, and it is stopped and cleared when the directory disappears.
        if ((directory != null) && (fileWatcher == null)) {
            // create the file watcher
            fileWatcher = new FileWatcher(this,
                    directory.getAbsolutePath());
        } else if ((directory == null) && (fileWatcher != null)) {
            // close file watcher
            fileWatcher.stop();
            fileWatcher = null;
        }
        return directory;
    }

    public static int getStorageState() {
        // find out if external storage is mounted: 3 writable, 2 read only, 1 unavailable
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state))
            return 3;
        else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
            return 2;
        else
            return 1;
    }

    private void broadcastRecordingState(boolean isRecording) {
        // An explicit broadcast to ScWidgetProvider with a custom action and a boolean extra; the
        // server-state broadcast below follows the same pattern.
        Intent widgetUpdateIntent = new Intent("com.ms.screencast.updaterecstate", null, getApplication(),
                ScWidgetProvider.class);
        widgetUpdateIntent.putExtra("RECORDING", isRecording);
        sendBroadcast(widgetUpdateIntent);
    }

    private void broadcastServerState(boolean isRunning) {
        Intent widgetUpdateIntent = new Intent("com.ms.screencast.updateserverstate", null,
                getApplication(), ScWidgetProvider.class);
        widgetUpdateIntent.putExtra("SERVER", isRunning);
        sendBroadcast(widgetUpdateIntent);
    }

    void startRecording(Bundle bundle) {
        // If a recording is already running, PING is posted and the widgets are refreshed, but no
        // new recording starts.
        if (isRecording()) {
            postEmptyMessage(PING);
            broadcastRecordingState(true);
            return;
        }
        // Without a connection only the server is started; the caller must request recording
        // again.
        if (!server.isConnected()) {
            ensureServerRunning();
            return;
        }
        int rotation = display.getRotation();
        logWarning("Ориентация: " + Integer.toString(rotation));
        String args;
        // An empty bundle means the preference-driven path. Otherwise the BENCH_ARGS string is
        // sent verbatim, and lastFileName is left unchanged.
        if (bundle.isEmpty()) {
            loadPreferences();
            String base = nextVideoPath();
            if (TextUtils.isEmpty(base)) {
                return;
            }
            String file = base + ".mp4";
            String fileArg = "sfile " + file;
            String fpsArg = "sfps " + Integer.toString(fps);
            // "Normal" gives scale 0.5, and any other value gives 1.0.
            String resArg = "sres " + Double.toString(videoResolution.equals("Normal") ? 0.5 : 1.0);
            String angle;
            if (orientationMode.equalsIgnoreCase("Auto")) {
                // Auto maps display rotation 3 to 90 and rotation 1 to 270; rotations 0 and 2 give
                // 0. The three fixed labels pick 0, 270 or 90, and unknown values give 0.
                angle = rotation == 3 ? "90" : rotation == 1 ? "270" : "0";
            } else if (orientationMode.equalsIgnoreCase("Не поворачивать")) {
                angle = "0";
            } else if (orientationMode.equalsIgnoreCase("Повернуть влево")) {
                angle = "270";
            } else if (orientationMode.equalsIgnoreCase("Повернуть вправо")) {
                angle = "90";
            } else {
                angle = "0";
            }
            String landArg = "sland " + angle;
            String thrArg = "sthr " + Integer.toString(cpuCount);
            String kbpsArg = "skbps " + Integer.toString(1800);
            String bgraArg = "sbgra " + (bgraFormat ? "1" : "0");
            String audioArg = "saudio " + (audioEnabled ? "1" : "0");
            String invArg = "sinv " + (invertColors ? "1" : "0");
            String tlArg = "stl " + String.valueOf(timelapseInterval);
            String pimgArg = "spimg " + touchIndicator;
            // For example, with the defaults on a four-core device: "sfps 21:sfile
            // .../video_0.mp4:sres 0.5:sland 0:skbps 1800:sthr 4:smaxbuffs 10:sbgra 0:saudio
            // 0:sinv 0:stl 1:spimg None".
            args = fpsArg + ":" + fileArg + ":" + resArg + ":" + landArg + ":" + kbpsArg + ":" + thrArg + ":"
                    + "smaxbuffs 10" + ":" + bgraArg + ":" + audioArg + ":" + invArg + ":" + tlArg + ":" + pimgArg;
            if (!TextUtils.isEmpty(file)) {
                lastFileName = new File(file).getName();
            }
        } else {
            args = bundle.getString("BENCH_ARGS");
        }
        logInfo("Start Rec Args: " + args);
        server.sendCommand(args);
        server.flush();
        // The getter list mirrors the setters above, so each echoed line can be checked in the
        // log.
        server.sendCommand("gfps:gfile:gres:gland:gkbps:gthr:gmaxbuffs:gbgra:gaudio:ginv:gtl:gpimg");
        for (String line = server.readLine(); !TextUtils.isEmpty(line); line = server.readLine()) {
            logInfo("Server Config: " + line);
        }
        server.sendCommand("startrec");
        // Success is judged by asking the server again after startrec; otherwise SERVER_FAILED
        // goes to the clients.
        if (isRecording()) {
            if (audioEnabled) {
                // Audio capture runs only when the audio preference is on.
                audioThread = new AudioThread(this);
            }
            broadcastWhat(RECORDING_STARTED);
            if (!hideNotifications) {
                // A timelapse interval of 1 counts as a normal recording; any other value shows
                // the timelapse notification.
                if (timelapseInterval == 1) {
                    showNotification(recordNotifId, "Началось записывание видео",
                            "Нажмите, чтобы завершить запись");
                } else {
                    showNotification(timelapseNotifId, "Замедленная съёмка",
                            "Нажмите, чтобы завершить запись");
                }
            }
            broadcastRecordingState(true);
            return;
        }
        broadcastWhat(SERVER_FAILED);
    }

    void stopRecording() {
        server.sendCommand("stoprec");
        // Checked after stoprec. If the server still reports recording, STILL_RECORDING is posted
        // and the notifications stay.
        if (isRecording()) {
            postEmptyMessage(STILL_RECORDING);
        } else {
            postEmptyMessage(122);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(recordNotifId);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(timelapseNotifId);
            broadcastRecordingState(false);
        }
        // The audio thread is stopped in both cases.
        if (audioThread != null) {
            AudioThread.stopThread(audioThread);
            audioThread = null;
        }
    }

    boolean startBenchmark() {
        if (isRecording()) {
            postEmptyMessage(PING);
            return false;
        }
        // Writable storage is required because the file is written directly at the root of
        // external storage.
        if (getStorageState() != 3) {
            postEmptyMessage(NOEXTSTORAGE);
            return false;
        }
        benchmarkFile = new File(Environment.getExternalStorageDirectory(), "benchmark_test.mp4");
        String path = benchmarkFile.getAbsolutePath();
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        String fileArg = "sfile " + path;
        String thrArg = "sthr " + Integer.toString(cpuCount);
        // Fixed settings: 60 fps, full scale, 270-degree rotation, audio on and BGRA off. No
        // invert, timelapse or touch-indicator settings are sent.
        String args = "sfps 60" + ":" + fileArg + ":" + "sres 1" + ":" + "sland 270" + ":" + "skbps 1800" + ":"
                + thrArg + ":" + "smaxbuffs 10" + ":" + "sbgra 0" + ":" + "saudio 1";
        logInfo("Start Rec Args: " + args);
        server.sendCommand(args);
        server.flush();
        server.sendCommand("gfps:gfile:gres:gland:gkbps:gthr:gmaxbuffs:gbgra:gaudio");
        for (String line = server.readLine(); !TextUtils.isEmpty(line); line = server.readLine()) {
            logInfo("Server Config: " + line);
        }
        server.sendCommand("startrec");
        if (isRecording()) {
            // The audio thread is always started here, since saudio is 1 whatever audioEnabled
            // says.
            audioThread = new AudioThread(this);
            broadcastWhat(BENCHMARK_STARTED);
            return true;
        }
        broadcastWhat(SERVER_FAILED);
        return false;
    }

}
