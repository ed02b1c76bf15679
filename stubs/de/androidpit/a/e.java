// Stand-in for the AndroidPit licence checker (the real library and its server are not part of this
// project). Every check is refused: not licensed, no response data.
package de.androidpit.a;

import android.content.Context;
import android.os.Handler;

import com.android.vending.licensing.m;

public class e {
    public static final int NOT_LICENSED = 561;

    private final Handler handler;

    public e(Context ctx, String packageName, String key) {
        handler = new Handler(ctx.getMainLooper());
    }

    /** Starts a check; the answer is always "not licensed", posted to the main looper. */
    public void a(final m callback) {
        handler.post(new Runnable() {
            public void run() {
                callback.a(NOT_LICENSED, null);
            }
        });
    }

    /** onDestroy: drops any pending answer. */
    public void a() {
        handler.removeCallbacksAndMessages(null);
    }
}
