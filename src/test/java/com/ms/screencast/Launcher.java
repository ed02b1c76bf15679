/*
 * Creates a RecService and registers its binder with the shadow application. It resolves the
 * launcher activity from the package manager's launch intent and gives it two seconds of
 * main-looper time. It then draws its window, and any dialog still showing, to PNG files and
 * prints the main page's status texts and every tab tag.
 */
package com.ms.screencast;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way a phone would (see Phone): the manifest's launcher activity, with its
 * service bound. Saves the window to target/screencast.png and prints
 * what the main page shows. Run with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void launch() throws Exception {
        Application app = new Phone().app;
        RecService service = Robolectric.buildService(RecService.class).create().get();
        // Registered before the activity starts, so the activity's bindService connects to this
        // service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RecService.class),
                service.onBind(null));

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class is taken from the manifest's launch intent rather than named, so the run
        // starts whatever the manifest marks as launcher.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Twenty idles of 100 ms give posted work two seconds of looper time before anything is
        // read.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }

        TabHost tabs = activity.findViewById(R.id.mainpagerTabHost);
        System.out.println("Activity: " + activity.getClass().getName());
        System.out.println("Status: " + text(activity, R.id.statusTitle) + " / " + text(activity, R.id.statusMessage));
        // FileOutputStream throws if the target directory does not exist.
        save(activity.getWindow().getDecorView(), new File("target/screencast.png"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + shadowOf(dialog).getTitle());
            save(dialog.getWindow().getDecorView(), new File("target/screencast-dialog.png"));
        }
        StringBuilder tags = new StringBuilder();
        // Selecting each tab in turn is how its tag is read; tab 0 is selected again afterwards so
        // the activity is left on its main page.
        for (int i = 0; i < ((Screencast) activity).pages.size(); i++) {
            tabs.setCurrentTab(i);
            tags.append(tabs.getCurrentTabTag()).append(' ');
        }
        tabs.setCurrentTab(0);
        System.out.println("Pages: " + ((Screencast) activity).pages.size() + ", tabs: " + tags);
    }

    private static String text(Activity activity, int id) {
        // Reads from page 0; the cast requires the launcher activity to be Screencast.
        return String.valueOf(((TextView) ((View) ((Screencast) activity).pages.get(0)).findViewById(id)).getText());
    }

    private static void save(View view, File file) throws Exception {
        // A view not yet laid out reports a size of 0, which createBitmap rejects, so 480x800 is
        // used instead.
        int width = view.getWidth() > 0 ? view.getWidth() : 480;
        int height = view.getHeight() > 0 ? view.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file);
    }
}
