/*
 * Tests recording through RecService's messages and through the app's entry points: the main
 * button, shortcut activities and the notification. Exec.server() exposes what the recorder
 * received, and the notification count and saved files show the outcome. Each test builds its own
 * Phone, and tearDown destroys the service and stops the server.
 */
package com.ms.screencast;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest {
    private final Phone phone = new Phone();

    @After
    public void tearDown() {
        phone.close();
    }

    private NotificationManager notifications() {
        return (NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void recordsWithTheSavedSettingsAndNumbersTheFiles() {
        // Written before the service exists, so the recording below uses these values.
        phone.app.getSharedPreferences("ScPrefs", 0).edit().putInt("FPS", 30).putString("VIDEO_RES", "Full")
                .putString("VID_FILENAME_PREFIX", "clip").putBoolean("INVERT", true).commit();
        phone.withService().connected();
        // The connected() step must be answered with 122.
        assertTrue(phone.received.contains(122));

        // Message 4 begins a recording: the 121 reply, a settings line and one notification
        // follow.
        phone.send(4);
        assertTrue(phone.received.contains(121));
        String settings = Exec.server().lastSettings();
        // Each saved setting shows up in the line: FPS 30 as "sfps 30", prefix clip with counter 0
        // as clip_0.mp4, VIDEO_RES Full as "sres 1.0", INVERT true as "sinv 1".
        assertTrue(settings, settings.startsWith("sfps 30:sfile "));
        assertTrue(settings, settings.contains("/Screencast/clip_0.mp4:sres 1.0:sland 0:"));
        assertTrue(settings, settings.endsWith(":saudio 0:sinv 1:stl 1:spimg None"));
        assertEquals(1, shadowOf(notifications()).size());

        phone.send(4);
        // received keeps every reply so far, so only the 120 is new here.
        assertTrue("a start while recording only answers", phone.received.contains(120));

        // Message 5 ends the recording: the notification is removed and clip_0.mp4 exists.
        phone.send(5);
        assertEquals(0, shadowOf(notifications()).size());
        File dir = RecService.getScreencastDir();
        assertTrue(new File(dir, "clip_0.mp4").exists());

        // The second recording is numbered 1.
        phone.send(4);
        phone.send(5);
        assertTrue(new File(dir, "clip_1.mp4").exists());
    }

    @Test
    public void mainButtonStartsAndStopsARecording() {
        Screencast activity = phone.openApp();
        // openApp leaves the app ready; each click of the main button toggles recording, and the
        // status title follows.
        assertEquals(activity.getString(R.string.recordReady), activity.statusTitleView.getText().toString());
        activity.mainButton.performClick();
        Phone.idle();
        assertTrue(Exec.server().isRecording());
        assertEquals(activity.getString(R.string.recordNotRecording), activity.statusTitleView.getText().toString());
        assertEquals(1, shadowOf(notifications()).size());
        activity.mainButton.performClick();
        Phone.idle();
        assertFalse(Exec.server().isRecording());
        assertEquals(activity.getString(R.string.recordReady), activity.statusTitleView.getText().toString());
    }

    @Test
    public void dateIsAppendedWhenSet() {
        // Only the date flag is set, so the default prefix "video" stays.
        phone.app.getSharedPreferences("ScPrefs", 0).edit().putBoolean("VIDAPPENDDATE", true).commit();
        phone.withService().connected();
        phone.send(4);
        phone.send(5);
        String[] names = RecService.getScreencastDir().list(new VideoFileFilter());
        assertEquals(1, names.length);
        // A capitalised word, two digits and four digits sit between the prefix and counter 0.
        assertTrue(names[0], names[0].matches("video_[A-Z][a-z]+_\\d\\d_\\d{4}_0\\.mp4"));
    }

    @Test
    public void shortcutActivitiesStartAndStopIt() {
        phone.withService().connected();
        // The shortcut activities only queue service intents; deliverStartedServices hands them to
        // the service as the system would.
        Robolectric.buildActivity(StartRecordingActivity.class).setup();
        phone.deliverStartedServices();
        assertTrue(Exec.server().isRecording());
        Robolectric.buildActivity(StopRecordingActivity.class).setup();
        phone.deliverStartedServices();
        assertFalse(Exec.server().isRecording());
    }

    @Test
    public void notificationTapStopsIt() throws Exception {
        phone.withService().connected();
        phone.send(4);
        // Sending the recording notification's content intent queues the same kind of stop intent.
        shadowOf(notifications()).getAllNotifications().get(0).contentIntent.send();
        phone.deliverStartedServices();
        assertFalse(Exec.server().isRecording());
    }

    @Test
    public void audioBlocksReachTheRecorder() {
        phone.app.getSharedPreferences("ScPrefs", 0).edit().putBoolean("AUDIO_EN", true).commit();
        phone.withService().connected();
        phone.send(4);
        // Phone's microphone sleeps size*1000/44100 ms per read, so samples arrive in real time
        // during these 1.5 s.
        Phone.sleep(1500);
        phone.send(5);
        long bytes = Exec.server().audioBytes();
        assertTrue(bytes > 0);
        // The total must be a whole multiple of 7*2*1024 = 14336 bytes.
        assertEquals(0, bytes % (7 * 2 * 1024));
    }

    @Test
    public void withoutTheLicenceTheServerDoesNotStart() {
        // Created without Phone.withService, so Exec.startServer never ran; putting it in phone
        // lets connected() and send reach it.
        RecService service = Robolectric.buildService(RecService.class).create().get();
        phone.service = service;
        phone.connected();
        phone.send(4);
        // No server is found, and the start is answered with FILE_FAIL instead of 121.
        assertEquals(0, Exec.findNative());
        assertTrue(phone.received.contains(RecService.FILE_FAIL));
        assertFalse(phone.received.contains(121));
    }
}
