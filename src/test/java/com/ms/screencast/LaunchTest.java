/*
 * Checks the launch without a licence and the per-device licence store. The first test builds
 * Screencast directly, reads the licence warnings from the log, and expects the licence error
 * dialog and no started service. The second writes through one LicenseStore and reads through
 * another built for a different device string.
 */
package com.ms.screencast;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.util.Log;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private final Phone phone = new Phone();

    @After
    public void tearDown() {
        phone.close();
    }

    @Test
    public void opensItsPagesAndShowsTheLicenceErrorWhenBothSourcesRefuse() {
        // Built without Phone.openApp, so no service is bound and only the licence path runs.
        Screencast activity = Robolectric.buildActivity(Screencast.class).setup().get();
        Phone.idle();

        assertEquals(4, activity.pages.size());
        activity.tabHost.setCurrentTab(3);
        assertEquals("settings", activity.tabHost.getCurrentTabTag());
        List<String> sources = new ArrayList<>();
        // Keeps the last word of each warning naming a licence source: a warning ending in "
        // GOOGLE" adds GOOGLE. The list fixes both the sources and their order.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Screencast.tag)) {
            if (item.type == Log.WARN && item.msg.contains("Проверка лицензии из ")) {
                sources.add(item.msg.substring(item.msg.lastIndexOf(' ') + 1));
            }
        }
        assertEquals("[GOOGLE, ANDROIDPIT]", sources.toString());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Ошибка проверки лицензии!", shadowOf(dialog).getTitle().toString());
        assertTrue(dialog.isShowing());
        // A refused licence must start no service.
        assertTrue("the service is not started", shadowOf(phone.app).getNextStartedService() == null);
    }

    @Test
    public void licenceStoreKeepsValuesOnlyForItsDevice() {
        // Both stores share this one preferences file and differ only in the device string passed
        // to their constructor.
        SharedPreferences prefs = phone.app.getSharedPreferences("prefs1", 0);
        LicenseStore store = new LicenseStore(prefs,
                new com.android.vending.licensing.e(Screencast.salt, "com.ms.screencast", "device-a"));
        store.putString("SS", "7");
        store.commit();
        assertEquals("7", store.getValue("SS", "12532"));
        // A key never written returns the default.
        assertEquals("12532", store.getString("ST", "12532"));
        LicenseStore other = new LicenseStore(prefs,
                new com.android.vending.licensing.e(Screencast.salt, "com.ms.screencast", "device-b"));
        // The value written for device-a cannot be read for device-b, so the default comes back.
        assertEquals("12532", other.getValue("SS", "12532"));
    }
}
