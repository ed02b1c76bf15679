/*
 * Invisible activity: when created, it starts RecService with an intent carrying integer
 * EXTRA_MESSAGE, then closes at once.
 */
package com.ms.screencast;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class StopRecordingActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
        Intent btIntent = new Intent(this, RecService.class);
        // This value, 5 rather than 4, is the only difference from StartRecordingActivity's
        // intent.
        btIntent.putExtra("EXTRA_MESSAGE", 5);
        startService(btIntent);
        finish();
    }
}
