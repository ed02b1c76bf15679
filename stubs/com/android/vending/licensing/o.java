// Stand-in for the licensing library's licence checker (the real library and its server are not part of
// this project). The server can't be had, so every check is refused: not licensed, no response data.
package com.android.vending.licensing;

import android.content.Context;
import android.os.Handler;

public class o {
    public static final int NOT_LICENSED = 561;

    private final Handler handler;
    private boolean checking;

    public o(Context context, String publicKey) {
        handler = new Handler(context.getMainLooper());
    }

    /** True while a check is in progress. */
    public boolean a() {
        return checking;
    }

    /** Starts a check; the answer is always "not licensed", posted to the main looper. */
    public void a(final m callback) {
        checking = true;
        handler.post(new Runnable() {
            public void run() {
                checking = false;
                callback.a(NOT_LICENSED, null);
            }
        });
    }

    /** onDestroy: drops any pending answer. */
    public void b() {
        handler.removeCallbacksAndMessages(null);
        checking = false;
    }
}
