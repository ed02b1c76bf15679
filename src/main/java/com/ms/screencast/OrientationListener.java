package com.ms.screencast;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Screenshot mode: turning the phone face down and back up takes a screenshot.
 */
public class OrientationListener implements SensorEventListener {

    // Rule: face down is |pitch| over 150 degrees; face up again is |pitch| under 30 degrees.
    private static final float FACE_DOWN_PITCH = 150;
    private static final float FACE_UP_PITCH = 30;

    private final RecService service;
    private boolean faceDown;

    public OrientationListener(RecService service) {
        this.service = service;
    }

    public void onSensorChanged(SensorEvent event) {
        float pitch = Math.abs(event.values[1]);
        if (pitch > FACE_DOWN_PITCH) {
            faceDown = true;
        } else if (faceDown && pitch < FACE_UP_PITCH) {
            faceDown = false;
            service.takeScreenshot();
        }
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // required by the interface; accuracy does not matter for telling face up from face down
    }
}
