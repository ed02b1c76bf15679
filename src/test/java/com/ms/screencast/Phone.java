package com.ms.screencast;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.provider.Settings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * What a phone gives the app (an ANDROID_ID, mounted storage, a microphone, sound), and the system's
 * part in starting and binding RecService. Recording begins behind the licence: the recorder
 * stand-in is started here and the service connects to it; no licensed status is written.
 */
final class Phone {
    final Application app = RuntimeEnvironment.getApplication();
    ServiceController<RecService> controller;
    RecService service;
    /** What the service sent to its registered client. */
    final List<Integer> received = new ArrayList<>();
    final List<Message> messages = new ArrayList<>();
    final Messenger client = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            received.add(msg.what);
            messages.add(Message.obtain(msg));
        }
    });

    Phone() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // a microphone delivers its samples in real time
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                sleep(size * 1000L / 44100);
                return size;
            }
        });
    }

    /** Starts the recorder stand-in and RecService, and binds it for the app. */
    Phone withService() {
        Exec.startServer();
        controller = Robolectric.buildService(RecService.class).create();
        service = controller.get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RecService.class),
                service.onBind(null));
        return this;
    }

    /** Registers this test as a client of the service and connects the service to the recorder. */
    Phone connected() {
        send(0);
        send(24);
        return this;
    }

    /**
     * Opens the launcher activity; the licence refuses, so the test then takes the step that a
     * licensed answer takes (message 115: start and bind the service).
     */
    Screencast openApp() {
        withService();
        Screencast activity = Robolectric.buildActivity(Screencast.class).setup().get();
        idle();
        Screencast.startRecorderService(activity);
        idle();
        return activity;
    }

    void send(int what) {
        Message msg = Message.obtain(null, what);
        msg.replyTo = client;
        service.handler.sendMessage(msg);
        idle();
    }

    /** The system delivering the service intents the app started. */
    void deliverStartedServices() {
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            controller.withIntent(intent).startCommand(0, 0);
        }
        idle();
    }

    static void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    void close() {
        if (controller != null) {
            controller.destroy();
        }
        if (Exec.server() != null) {
            Exec.server().stop();
        }
    }
}
