/*
 * Robolectric tests of the gallery page. setUp opens the app through Phone and writes two 8x8
 * PNGs, a 64-byte mp4 and an empty text file into the screencast directory, then switches to tab 1
 * and waits for thumbnails. The helpers tap items, press the page's tab buttons, answer the latest
 * alert dialog and pick context-menu items. Each helper idles the main looper afterwards, so the
 * next assertion sees the result.
 */
package com.ms.screencast;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    private final Phone phone = new Phone();
    private File dir;
    private Screencast activity;

    @Before
    public void setUp() throws IOException {
        activity = phone.openApp();
        // Lets thumbnail work started when the app opened finish before the files are written.
        awaitThumbnails();
        dir = RecService.getScreencastDir();
        for (String name : new String[] {"a.png", "b.png"}) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        try (FileOutputStream out = new FileOutputStream(new File(dir, "c.mp4"))) {
            out.write(new byte[64]);
        }
        // The text file is not listed: the adapter counts 3 (a.png, b.png, c.mp4), yet the
        // directory holds 4 files.
        new File(dir, "notes.txt").createNewFile();
        activity.tabHost.setCurrentTab(1);
        awaitThumbnails();
    }

    @After
    public void tearDown() {
        phone.close();
    }

    /**
     * Polls up to 100 times at 100 ms, about ten seconds, idling the main looper so posted work
     * that clears progressDialog can run; fails if the dialog is still set.
     */
    private void awaitThumbnails() {
        for (int i = 0; i < 100 && activity.progressDialog != null; i++) {
            Phone.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(activity.progressDialog);
    }

    private View item(int position) {
        // Passing no recycled view makes the adapter bind a fresh view for that position each
        // time.
        return activity.galleryAdapter.getView(position, null, activity.gridView);
    }

    private void tap(int position) {
        // The position is also passed as the item id.
        activity.gridView.performItemClick(item(position), position, position);
        Phone.idle();
    }

    private void tab(int id) {
        ((View) activity.pages.get(1)).findViewById(id).performClick();
        Phone.idle();
    }

    private AlertDialog press(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        Phone.idle();
        return dialog;
    }

    private void menu(int id, int position) {
        // onContextItemSelected reads the position from the item's menu info, so RoboMenuItem's
        // getMenuInfo is overridden to return it; the activity must report the item as handled.
        ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(item(position), position, position);
        assertTrue(activity.onContextItemSelected(new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        }));
        Phone.idle();
    }

    @Test
    public void listsSelectsDeletesAndRenames() {
        assertEquals(3, activity.galleryAdapter.getCount());
        for (int i = 0; i < 3; i++) {
            assertNotNull(((FileViewHolder) item(i).getTag()).thumbnailView.getDrawable());
        }
        // Taps toggle selection: 0, then 2 twice (selected and deselected), then 1 leave a.png and
        // b.png selected, and the flipper moves from child 1 to child 0.
        assertEquals(1, activity.viewFlipper.getDisplayedChild());
        tap(0);
        tap(2);
        tap(2);
        tap(1);
        assertEquals(0, activity.viewFlipper.getDisplayedChild());

        // ImageViewTab1 deletes the selection after a confirmation: the negative button keeps all
        // 4 files, while the positive one removes a.png and b.png, leaving one item and flipper
        // child 1.
        tab(R.id.ImageViewTab1);
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(4, dir.list().length);
        tab(R.id.ImageViewTab1);
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(dir, "a.png").exists());
        assertFalse(new File(dir, "b.png").exists());
        assertEquals(1, activity.galleryAdapter.getCount());
        assertEquals(1, activity.viewFlipper.getDisplayedChild());

        // Renames the remaining c.mp4 to "clip"; the extension is kept, giving clip.mp4, and the
        // wait covers the gallery reload that follows.
        menu(R.id.menu_rename, 0);
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.RenameEditTextRename)).setText("clip");
        press(DialogInterface.BUTTON_POSITIVE);
        awaitThumbnails();
        assertTrue(new File(dir, "clip.mp4").exists());
        assertEquals("clip.mp4", activity.galleryAdapter.getItem(0));

        // Deleting the last item through the context menu empties the adapter.
        menu(R.id.menu_delete, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, activity.galleryAdapter.getCount());
    }

    @Test
    public void newFileIsListedWhenSaved() throws IOException {
        // d.mp4 appears after the listing was built; the test expects status 112 to reread the
        // directory, giving 4 items.
        new File(dir, "d.mp4").createNewFile();
        phone.service.sendStatusMessage(112);
        Phone.idle();
        awaitThumbnails();
        assertEquals(4, activity.galleryAdapter.getCount());
    }

    @Test
    public void viewAndShareStartTheirIntents() {
        // the device's MediaStore takes a legacy app's _data; Robolectric's fake refuses it
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
        // Sharing the selected c.mp4 starts a chooser around ACTION_SEND of type video/mp4 with a
        // stream extra; the flipper back at child 1 shows the selection was cleared.
        tap(2);
        tab(R.id.ImageViewTab3);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("video/mp4", share.getType());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(1, activity.viewFlipper.getDisplayedChild());

        // Viewing passes the file's absolute path as the data URI path.
        tap(2);
        tab(R.id.ImageViewTab2);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(new File(dir, "c.mp4").getAbsolutePath(), view.getData().getPath());

        // With checkActivities(true), starting an intent no activity handles throws, so the app
        // must show its player-problem dialog instead.
        shadowOf(phone.app).checkActivities(true);
        tap(2);
        tab(R.id.ImageViewTab2);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Проблема с видеоплеером", shadowOf(dialog).getTitle().toString());
    }
}
