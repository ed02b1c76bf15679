/*
 * Overrides four managed-dialog methods of Activity under Robolectric, each forwarding to
 * Activity's own implementation through a reflector interface. showDialog(id) therefore goes
 * through showDialog(id, null) as on a device.
 */
package com.ms.screencast;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Host fix: Robolectric's ShadowActivity builds managed dialogs with onCreateDialog(int) only, where
 * Android calls onCreateDialog(int, Bundle), which Screencast implements. This runs Android's own code.
 */
@Implements(Activity.class)
public class ManagedDialogShadow extends ShadowActivity {
    @RealObject private Activity activity;

    @Implementation
    protected void showDialog(int id) {
        // The one-argument form passes null arguments and drops the boolean result, as Android's
        // showDialog(int) does.
        reflector(ManagedDialogs.class, activity).showDialog(id, null);
    }

    @Implementation
    protected boolean showDialog(int id, Bundle args) {
        return reflector(ManagedDialogs.class, activity).showDialog(id, args);
    }

    @Implementation
    protected void dismissDialog(int id) {
        reflector(ManagedDialogs.class, activity).dismissDialog(id);
    }

    @Implementation
    protected void removeDialog(int id) {
        reflector(ManagedDialogs.class, activity).removeDialog(id);
    }

    @ForType(Activity.class)
    interface ManagedDialogs {
        @Direct boolean showDialog(int id, Bundle args);

        @Direct void dismissDialog(int id);

        @Direct void removeDialog(int id);
    }
}
