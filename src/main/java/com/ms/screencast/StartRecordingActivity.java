/*
 * Invisible activity: when created, it sends RecService an intent whose integer extra
 * EXTRA_MESSAGE is 4, then closes itself.
 */
package com.ms.screencast;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class StartRecordingActivity  extends Activity
{
    @Override
    public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
        Intent btIntent = new Intent(this, RecService.class);
        btIntent.putExtra("EXTRA_MESSAGE", 4);
        startService(btIntent);
        // Calling finish inside onCreate means no window is ever shown.
        finish();
    }
}
