/*
 * Tests screenshot mode on page 3 of the app. Its checkbox registers an orientation listener on
 * the service's SensorManager and posts a notification; tilt feeds pitch values, and a whole flip
 * makes the recorder write the next numbered file. saved waits for that file, delivers CLOSE_WRITE
 * to the service's fileWatcher and expects a toast naming it. Vibration and MediaPlayer shadows
 * show the haptic and shutter feedback. The last test drives the home-screen widget through
 * broadcasts.
 */
package com.ms.screencast;

import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.FileObserver;
import android.os.Vibrator;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreenshotTest {
    private final Phone phone = new Phone();
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private Screencast activity;
    private ShadowSensorManager sensors;

    @Before
    public void setUp() {
        // Every MediaPlayer created adds its shadow here, so shutter sounds can be counted and
        // inspected.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // With the date flag off, names are shot_N plus the format's extension.
        phone.app.getSharedPreferences("ScPrefs", 0).edit().putBoolean("SSAPPENDDATE", false).commit();
        activity = phone.openApp();
        // The orientation sensor is added to the service's SensorManager so the mode can register
        // a listener on it.
        sensors = shadowOf((SensorManager) phone.service.getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
    }

    @After
    public void tearDown() {
        phone.close();
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private void click(int id) {
        ((View) activity.pages.get(3)).findViewById(id).performClick();
        Phone.idle();
    }

    private void tilt(float... pitches) {
        for (float pitch : pitches) {
            // Each pitch becomes one orientation event with values {0, pitch, 0}; order matters,
            // as a flip is read from the sequence.
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION))
                    .setValues(new float[] {0, pitch, 0}).build());
        }
    }

    /** The recorder writes the file; the system tells the watcher when it is closed. */
    private void saved(String name) {
        File file = new File(RecService.getScreencastDir(), name);
        // Polls up to 200 times at 25 ms, about five seconds, since the file appears without any
        // main-looper step.
        for (int i = 0; i < 200 && !file.exists(); i++) {
            Phone.sleep(25);
        }
        assertTrue(name, file.exists());
        // Calls the watcher directly, as the system would when the file is closed; the toast must
        // then name the file.
        phone.service.fileWatcher.onEvent(FileObserver.CLOSE_WRITE, name);
        Phone.idle();
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains(name));
    }

    private long vibrated() {
        // Total milliseconds the vibrator has run.
        return shadowOf((Vibrator) phone.app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
    }

    @Test
    public void flipsTakeNumberedScreenshotsUntilTheModeIsLeft() throws Exception {
        CheckBox box = ((View) activity.pages.get(3)).findViewById(R.id.recordCheckBox);
        click(R.id.recordCheckBox);
        // Enabling the mode registers exactly one listener and shows one notification.
        assertEquals(1, sensors.getListeners().size());
        assertEquals(1, notifications().size());

        // Pitch 170 then 10 is a whole flip: shot_0.png is written, the vibrator runs 100 ms, and
        // one player is created and has reached END.
        tilt(170, 10);
        saved("shot_0.png");
        assertEquals(100, vibrated());
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        // A flip through negative pitches also shoots, and the counter moves to 1.
        tilt(-170, -10);
        saved("shot_1.png");

        ((Spinner) ((View) activity.pages.get(3)).findViewById(R.id.shotFormatSpinner)).setSelection(2);
        Phone.idle();
        tilt(170, 10);
        saved("shot_2.jpg");
        assertEquals(3, RecService.getScreencastDir().list().length);

        // The notification's tap leaves the mode: the listener is removed, the notification is
        // gone and the checkbox is cleared.
        notifications().getAllNotifications().get(0).contentIntent.send();
        phone.deliverStartedServices();
        assertTrue(sensors.getListeners().isEmpty());
        assertEquals(0, notifications().size());
        assertFalse(box.isChecked());

        // Entering the mode again continues at shot_3 rather than restarting the count.
        click(R.id.recordCheckBox);
        assertTrue(box.isChecked());
        tilt(170, 10);
        saved("shot_3.jpg");
    }

    @Test
    public void stoppingTheServiceLeavesScreenshotMode() {
        click(R.id.recordCheckBox);
        assertEquals(1, notifications().size());
        // Destroying the service must also unregister the listener and cancel the notification.
        phone.close();
        assertTrue(sensors.getListeners().isEmpty());
        assertEquals(0, notifications().size());
    }

    @Test
    public void onlyAWholeFlipShootsAndFeedbackFollowsTheSettings() {
        // Shutter and haptic feedback are turned off, and format position 0 gives bmp files.
        click(R.id.disableShutterBox);
        click(R.id.disableHapticBox);
        ((Spinner) ((View) activity.pages.get(3)).findViewById(R.id.shotFormatSpinner)).setSelection(0);
        Phone.idle();
        click(R.id.recordCheckBox);

        // Turning through 170 and back only to 40 sends no "ss" setting to the recorder; a further
        // 20 completes the flip and gives shot_0.bmp.
        tilt(10, 100, 170, 100, 40);
        assertNull(Exec.server().setting("ss"));
        tilt(20);
        saved("shot_0.bmp");
        // With feedback disabled, nothing vibrates and no player is created.
        assertEquals(0, vibrated());
        assertTrue(players.isEmpty());

        int toasts = ShadowToast.shownToastCount();
        // A closed file that is not a screenshot shows no toast.
        phone.service.fileWatcher.onEvent(FileObserver.CLOSE_WRITE, "notes.txt");
        Phone.idle();
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void persistentShotBoxShowsThePersistentNotification() throws Exception {
        // The thread checkbox shows and hides a notification on each click; tapping that
        // notification removes it as well.
        click(R.id.threadCheckBox);
        assertEquals(1, notifications().size());
        click(R.id.threadCheckBox);
        assertEquals(0, notifications().size());
        click(R.id.threadCheckBox);
        notifications().getAllNotifications().get(0).contentIntent.send();
        phone.deliverStartedServices();
        assertEquals(0, notifications().size());
    }

    private void broadcast(String action, String extra, boolean value) {
        // Addressed to ScWidgetProvider explicitly, with a boolean extra.
        phone.app.sendBroadcast(new Intent(action).setClass(phone.app, ScWidgetProvider.class).putExtra(extra, value));
        Phone.idle();
    }

    @Test
    public void widgetShowsTheStatesAndItsButtonRecords() {
        int id = shadowOf(AppWidgetManager.getInstance(phone.app)).createWidget(ScWidgetProvider.class, R.layout.widget);
        View widget = shadowOf(AppWidgetManager.getInstance(phone.app)).getViewFor(id);
        TextView status = widget.findViewById(R.id.widgetStatus);
        TextView button = widget.findViewById(R.id.widgetButton);
        // SERVER false and true switch the widget's status text between the not-running and ready
        // texts.
        broadcast("com.ms.screencast.updateserverstate", "SERVER", false);
        assertEquals("Сервер не запущен", status.getText().toString());
        broadcast("com.ms.screencast.updateserverstate", "SERVER", true);
        assertEquals("Готов", status.getText().toString());
        assertEquals("Запись", button.getText().toString());

        // Each click of the widget button queues a service intent; after delivery the status and
        // button texts follow the recording state.
        button.performClick();
        phone.deliverStartedServices();
        assertTrue(Exec.server().isRecording());
        assertEquals("Идёт запись", status.getText().toString());
        assertEquals("Стоп", button.getText().toString());

        button.performClick();
        phone.deliverStartedServices();
        assertFalse(Exec.server().isRecording());
        assertEquals("Готов", status.getText().toString());
    }
}
