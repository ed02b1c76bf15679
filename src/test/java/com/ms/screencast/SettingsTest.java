/*
 * Robolectric tests that drive the Screencast activity through its views and dialogs and check the
 * results: settings that survive a restart and reach the recorder server as a command line, the
 * encoding benchmark and its stored scores, the problem-report mail and the first-run tutorial.
 * Each test shares one Phone with the helpers. open() prepares its service, builds the activity
 * and starts the recorder service, and restart() tears the activity down and calls open() again.
 * Most steps call Phone.idle() before asserting, and the dialog helpers find views by page and
 * dialogs by title.
 */
package com.ms.screencast;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * JUnit builds a new test instance for each test method, so each test gets its own Phone,
     * which tearDown closes.
     */
    private final Phone phone = new Phone();

    @After
    public void tearDown() {
        phone.close();
    }

    /** Phone.openApp, keeping the controller for a restart. */
    private ActivityController<Screencast> open() {
        // withService is called only while phone.service is null, so the second open() made by
        // restart() keeps the same service.
        if (phone.service == null) {
            phone.withService();
        }
        // Robolectric's setup() takes the new activity through create, start and resume before the
        // recorder service is started on it.
        ActivityController<Screencast> controller = Robolectric.buildActivity(Screencast.class).setup();
        Phone.idle();
        Screencast.startRecorderService(controller.get());
        Phone.idle();
        return controller;
    }

    private Screencast restart(ActivityController<Screencast> controller) {
        // The old activity is destroyed and a new object is built, so the assertions after a
        // restart only see what was persisted, not live view state.
        controller.pause().stop().destroy();
        return open().get();
    }

    private static <T extends View> T on(Screencast activity, int page, int id) {
        // The tests use page 3 for the settings controls and page 2 for the benchmark score
        // fields.
        return ((View) activity.pages.get(page)).findViewById(id);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static void press(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        // Idling after the click lets the button's effects settle before the caller inspects
        // dialogs or views.
        Phone.idle();
    }

    private static void setTimelapse(Screencast activity, int progress) {
        activity.timelapseText.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.seekBar)).setProgress(progress);
        // The label never drops below 1: progress 0 shows "1", and progress 4 shows "4". The
        // neutral button then confirms the value.
        assertEquals(Math.max(1, progress) + "", text(dialog.findViewById(R.id.textSpeed)));
        press(dialog, BUTTON_NEUTRAL);
    }

    private static String startRecording(Screencast activity) {
        activity.mainButton.performClick();
        Phone.idle();
        // This is the last command line holding setters that the server got, so it shows what
        // pressing mainButton sent.
        return Exec.server().lastSettings();
    }

    /**
     * Sets every setting on page 3 and checks them after a restart. It then checks the single
     * ':'-joined setter line that recording sends.
     */
    @Test
    public void changedSettingsSurviveARestartAndReachTheRecorder() {
        ActivityController<Screencast> controller = open();
        Screencast activity = controller.get();
        EditText videoName = on(activity, 3, R.id.editTextFilename);
        videoName.performClick();
        assertTrue("a tap makes the box editable", videoName.isFocusable());
        // '/' and ':' are stripped from the name, so "my/clip:1" becomes "myclip1".
        videoName.setText("my/clip:1");
        assertEquals("myclip1", text(videoName));
        ((EditText) on(activity, 3, R.id.shotEditTextFilename)).setText("sh*ot?");
        ((Spinner) on(activity, 3, R.id.framesPerSecondSpinner)).setSelection(5);
        ((Spinner) on(activity, 3, R.id.orientationSpinner)).setSelection(2);
        ((Spinner) on(activity, 3, R.id.shotFormatSpinner)).setSelection(2);
        activity.pointerSpinner.setSelection(4);
        ((CheckBox) on(activity, 3, R.id.appendDateCheckBox)).setChecked(false);
        ((CheckBox) on(activity, 3, R.id.invertCheckBox)).setChecked(true);
        setTimelapse(activity, 4);
        View rating = on(activity, 3, R.id.ratingBarView);
        // The bar needs a size before touches can land on it. A tap at x=350 of 500 then opens the
        // store page for the app's package.
        rating.layout(0, 0, 500, 50);
        rating.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 350, 25, 0));
        rating.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 350, 25, 0));
        assertEquals("market://details?id=com.ms.screencast",
                shadowOf(activity).getNextStartedActivity().getDataString());

        activity = restart(controller);
        assertEquals("myclip1", text(on(activity, 3, R.id.editTextFilename)));
        // "sh*ot?" loses '*' and '?' and is stored as "shot".
        assertEquals("shot", text(on(activity, 3, R.id.shotEditTextFilename)));
        assertEquals("JPEG", ((Spinner) on(activity, 3, R.id.shotFormatSpinner)).getSelectedItem());
        assertEquals("4", text(activity.timelapseText));
        assertEquals(View.GONE, on(activity, 3, R.id.relativeLayout4).getVisibility());
        // With pointer choice 4, touchIndicator names a file that must exist and be non-empty, and
        // that path ends the command line.
        String pointer = activity.touchIndicator;
        assertTrue(pointer, new File(pointer).length() > 0);

        String line = startRecording(activity);
        // Selection 5 of the fps spinner is expected as "sfps 40" and orientation 2 as "sland
        // 270". With the date unchecked the file is "myclip1_0.mp4", the invert box gives "sinv 1"
        // and the timelapse gives "stl 4".
        assertTrue(line, line.startsWith("sfps 40:sfile "));
        assertTrue(line, line.contains("/Screencast/myclip1_0.mp4:sres 1.0:sland 270:"));
        assertTrue(line, line.endsWith(":sinv 1:stl 4:spimg " + pointer));
    }

    /**
     * A name that filters to empty still records under the last usable text, and pointer choice 0
     * sends an empty spimg value.
     */
    @Test
    public void unusableNameKeepsThePrefixAndNoPointerIsSentAsNone() {
        Screencast activity = open().get();
        EditText videoName = on(activity, 3, R.id.editTextFilename);
        videoName.setText("a");
        videoName.setText("/:*");
        assertEquals("", text(videoName));
        ((CheckBox) on(activity, 3, R.id.appendDateCheckBox)).setChecked(false);
        // Choosing 3 and then 0 with an idle between each choice checks that moving back to 0
        // clears the pointer image.
        activity.pointerSpinner.setSelection(3);
        Phone.idle();
        activity.pointerSpinner.setSelection(0);
        Phone.idle();
        // Progress 0 is raised to 1, so the line ends with "stl 1".
        setTimelapse(activity, 0);
        String line = startRecording(activity);
        assertTrue(line, line.contains("/Screencast/a_0.mp4:"));
        assertTrue(line, line.endsWith(":stl 1:spimg "));
    }

    @Test
    public void benchmarkShowsItsStatsAndKeepsLatestAndBestScore() {
        ActivityController<Screencast> controller = open();
        Screencast activity = controller.get();
        // The first click starts the benchmark, and the button then reads "Остановить тест" (stop
        // test).
        activity.testButton.performClick();
        Phone.idle();
        assertEquals("Остановить тест", text(activity.testButton));
        // Three sleep-and-idle rounds give the benchmark time to fill in its time, fps,
        // resolution, frame count and progress.
        for (int i = 0; i < 3; i++) {
            Phone.sleep(100);
            Phone.idle();
        }
        assertTrue(text(activity.benchTextOne).matches("\\d+ s"));
        assertTrue(text(activity.benchFpsView).matches("\\d+\\.\\d"));
        assertEquals("sres 1", text(activity.benchTextTwo));
        assertTrue(Integer.parseInt(text(activity.benchFramesView)) > 0);
        assertTrue(activity.benchProgress.getProgress() > 0);

        // The second click stops the run. After a single run, BEST_SCORE in "ScPrefs" equals
        // LATEST_SCORE, and the benchmark file is removed.
        activity.testButton.performClick();
        Phone.idle();
        SharedPreferences prefs = phone.app.getSharedPreferences("ScPrefs", 0);
        int first = prefs.getInt("LATEST_SCORE", -1);
        assertTrue(first > 0);
        assertEquals(first, prefs.getInt("BEST_SCORE", -1));
        assertEquals("Оценка кодирования: " + first, text(on(activity, 2, R.id.benchScore)));
        assertFalse(phone.service.benchmarkFile.exists());

        activity.testButton.performClick();
        // The third run is left to end by itself, and the 42 idles give it time to finish and
        // reset the button to "Запустить тест" (start test).
        for (int i = 0; i < 42; i++) {
            Phone.idle();
        }
        assertEquals("Запустить тест", text(activity.testButton));
        // BEST_SCORE must be the larger of the two runs' scores.
        int best = Math.max(first, prefs.getInt("LATEST_SCORE", -1));
        assertEquals(best, prefs.getInt("BEST_SCORE", -1));
        String frames = text(activity.benchFramesView);

        activity = restart(controller);
        // After the restart, the stats views show stored values rather than zeros.
        assertEquals("20 s", text(activity.benchTextOne));
        assertEquals(frames, text(activity.benchFramesView));
        assertEquals("Лучшее: " + best + " ", text(on(activity, 2, R.id.gbbestscore)));
    }

    @Test
    public void problemReportCarriesTheAddressAndTheThreeTexts() {
        Screencast activity = open().get();
        shadowOf(activity).clickMenuItem(R.id.menu_report_problem);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("me@example.com");
        press(dialog, BUTTON_POSITIVE);
        // The started intent is a chooser that wraps the ACTION_SEND mail in its EXTRA_INTENT
        // extra.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertArrayEquals(new String[] {"me@example.com"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Board:\t"));
        assertTrue(text, text.contains("----Begin ScLog-----"));
        assertTrue(text, text.endsWith("---------END LOGCAT--------\n"));
    }

    // by title: the MoboPlayer notice may come between
    private static List<Dialog> shown(String titleEnd) {
        // Matching by title suffix keeps the lookups from depending on the dialogs' order.
        // getShownDialogs also includes dialogs shown earlier in the test, including those from
        // before a restart.
        List<Dialog> found = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (String.valueOf(shadowOf((AlertDialog) dialog).getTitle()).endsWith(titleEnd)) {
                found.add(dialog);
            }
        }
        return found;
    }

    @Test
    public void firstRunWalksTheTutorialOnce() {
        ActivityController<Screencast> controller = open();
        List<Dialog> changelog = shown("Список изменений:");
        assertEquals(1, changelog.size());
        // Dismissing the changelog leads into the tutorial, whose 8 dialogs are titled "(n/8)".
        // The neutral button closes each step before the next one appears.
        press(changelog.get(0), BUTTON_NEGATIVE);
        for (int step = 1; step <= 8; step++) {
            Dialog dialog = shown("(" + step + "/8)").get(0);
            assertTrue(dialog.isShowing());
            press(dialog, BUTTON_NEUTRAL);
            assertFalse(dialog.isShowing());
        }
        // The tutorial ends on tab 3.
        assertEquals(3, controller.get().tabHost.getCurrentTab());

        restart(controller);
        // The count includes the first launch's dialog, so 1 means the relaunched activity showed
        // no changelog.
        assertEquals("the changelog shows on the first run only", 1, shown("Список изменений:").size());
    }
}
