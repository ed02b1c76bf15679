/*
 * Runs the main screen of a screen-recording app as one activity. It builds four pager pages
 * (record, gallery, benchmark, settings), restores settings from SharedPreferences in onCreate and
 * writes them back in saveState. It exchanges Message codes with RecService through Messengers.
 * Requests leave through sendToService, which needs serviceMessenger to be set. UI updates come
 * back as message codes to the handler held in handlerRef. A license check started from onCreate
 * moves through verifyLicense and the callbacks b, c and a, which retry across two sources and
 * report each outcome to the handler as a code.
 */
package com.ms.screencast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Typeface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.text.InputFilter;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Keeps nearly all UI state in package-visible fields, and the many listener and task classes
 * receive this activity in their constructors so they can read and change that state. The static
 * helpers that take a Screencast argument give those classes access to private members and
 * methods.
 */
public class Screencast extends Activity implements com.android.vending.licensing.m {

	/**
	 * Static, so it is built only by the first onCreate in the process and shared by later
	 * instances of the activity. It is the store that the license results are read from and
	 * written to.
	 */
	private static LicenseStore licensePrefs = null;

	/**
	 * Recreated on every onCreate, unlike licensePrefs; onDestroy calls googleLicense.b() and
	 * androidPitLicense.a() on the current instances when they are non-null.
	 */
	private static com.android.vending.licensing.o googleLicense;
	private static de.androidpit.a.e androidPitLicense;
	/**
	 * Set by resolveRecordDir and null when RecService.getScreencastDir() returns null; viewFile,
	 * shareImage, shareVideo and the rename dialog all build paths from it, so they rely on it
	 * being non-null.
	 */
	static File recordingDir;

	/**
	 * Log tag for the three logging methods, and also one of the filter arguments passed to logcat
	 * in readLogcat.
	 */
	public static String tag = "Screencast";

	private com.android.vending.licensing.e licenseValidator;

	/**
	 * One dialog shared by the thumbnail and license progress helpers; dismissProgress sets it
	 * back to null, so the next show builds a fresh one.
	 */
	ProgressDialog progressDialog;
	/**
	 * MainHandler receiving the status codes; callers go through handlerRef via sendHandlerMessage
	 * rather than using this field directly.
	 */
	Handler handler;

	/***********************************************************************/
	// Main screen
	/***********************************************************************/
	ImageView mainButton;
	Button testButton;
	ProgressBar benchProgress;
	TextView benchTextOne;
	TextView benchTextTwo;
	TextView benchFramesView;
	TextView benchFpsView;
	private ImageView mainIcon;
	TextView statusTitleView;
	TextView statusMessageView;

	CheckBox screenshotModeBox;

	/**
	 * Click listeners built once in onCreate and swapped onto mainButton and testButton by the
	 * show*State methods, so the button's behaviour follows the current recording or benchmark
	 * state.
	 */
	View.OnClickListener idleClickListener;
	private View.OnClickListener recordClickListener;
	private View.OnClickListener testClickListener;
	View.OnClickListener stopTestClickListener;

	/***********************************************************************/
	// Bound Service
	/***********************************************************************/

	/**
	 * Current connection to the {@code RecService}
	 */
	ServiceConnection serviceConnection;
	/**
	 * Null until a connection assigns it and again after unbindRecorder; sendToService checks it
	 * before every send.
	 */
	Messenger serviceMessenger;
	/**
	 * Holds this activity's own Messenger, which is handed to the service as replyTo in
	 * registerWithService and unbindRecorder.
	 */
	WeakReference messengerRef;
	/**
	 * Weak so that queued work does not keep MainHandler alive; it is set to null in onDestroy,
	 * after which sendHandlerMessage only logs.
	 */
	private WeakReference handlerRef;
	private Messenger messenger;

	// End bound service

	/**************************************************************************************/
	// Settings Tab
	/**************************************************************************************/
	private CheckBox autoHideCheckBox;
	CheckBox persistentShotBox;
	private CheckBox appendDateVideoBox;
	private CheckBox appendDateShotBox;
	private CheckBox invertCheckBox;
	private CheckBox audioCheckBox;
	TextView timelapseText;
	ImageView pointerImage;
	Spinner pointerSpinner;
	private CheckBox hideNotificationsBox;
	private CheckBox shutterBox;
	private CheckBox hapticBox;

	// End Settings Tab

	/**************************************************************************************/
	// Gallery Tab
	/**************************************************************************************/
	TabHost tabHost;
	ViewFlipper viewFlipper;
	GridView gridView;
	GalleryAdapter galleryAdapter;

	/**
	 * Editor of the "ScPrefs" file; saveState and saveScore both write through it and commit.
	 */
	SharedPreferences.Editor prefsEditor;
	/**
	 * Stored value read from licensePrefs key "SS" with default 12532; onCreate compares it
	 * against that default to decide whether a short-interval license check is due.
	 */
	private int checkCode;
	int activeTab;
	/**
	 * The four benchmark texts joined with the markers "_1_", "_2_" and "_3_"; saveState builds it
	 * and initializeBenchTab splits it.
	 */
	private String benchStats;
	String runIntro;
	String appName;
	/**
	 * Once true, onThumbnailsLoaded stops checking for the player package and no longer shows
	 * dialog 26; it is persisted as "MOBODISMISS".
	 */
	boolean moboDismissed;
	/**
	 * Handler and thread used to run work such as CheckDemoRunnable off the main thread; both are
	 * created in onCreate and quit or cleared in onDestroy.
	 */
	private Handler helperHandler;
	private HandlerThread helperThread;
	/**
	 * Current license source: "NONE", "GOOGLE" or "ANDROIDPIT". It is written to licensePrefs as
	 * "SOURCE" after a successful response.
	 */
	private String licenseSource;
	/**
	 * Per-check failure flags; checkLicense clears both, and a sends code 110 only when both are
	 * true.
	 */
	private boolean googleFailed;
	private boolean androidPitFailed;

	/**
	 * Slow-motion factor shown in timelapseText; dialog 28 edits it with a seek bar whose maximum
	 * is 15.
	 */
	int timelapseFactor;
	/**
	 * Guard that lets checkLicense start a new check only when none is running; a clears it on
	 * neither path, so it stays true until resetLicenseChecking runs.
	 */
	boolean licenseChecking;

	/**
	 * Page views in fixed order: 0 main, 1 gallery, 2 benchmark, 3 settings. Many lookups use
	 * these indexes directly, so changing the order breaks them.
	 */
	ArrayList pages;
	private PageAdapter pagerAdapter;

	/**
	 * Backing arrays for the spinners. The chosen value is stored as the element itself, not its
	 * index, and is mapped back with ArrayAdapter.getPosition in onCreate.
	 */
	final String[] videoResolutions;
	final Integer[] fpsValues;
	final String[] rotationNames;
	final String[] formats;

	String videoPrefix;
	String shotPrefix;
	/**
	 * Defaults to fpsValues[2], which is 21, until onCreate reads "FPS".
	 */
	int fps;
	String videoRes;
	String orientation;
	String screenshotFormat;
	String touchIndicator;

	/**
	 * Index into the pointer ValueAdapter; onCreate resets it to 0 when the stored index is past
	 * the end of the list.
	 */
	int pointerPos;
	private boolean autoHide;
	private boolean audioEnabled;
	private boolean invert;
	private boolean appendDateVideo;
	private boolean appendDateShot;
	private boolean hideNotifications;
	private boolean shutterEnabled;
	private boolean hapticEnabled;
	private long installDate;

	boolean voted;

	/**
	 * Derived from ANDROID_ID in onCreate and XORed into the status stored under "SS"; it is set
	 * only inside the licensePrefs == null branch, so a later instance in the same process keeps
	 * 0.
	 */
	private int deviceSeed;

	/**
	 * Sets defaults only; onCreate overwrites most of them from SharedPreferences, and some
	 * preference reads use their own defaults instead (for example the date-append flags fall back
	 * to true).
	 */
	public Screencast() {
		checkCode = 0;
		activeTab = 0;
		benchStats = "";
		runIntro = "";
		appName = "";
		moboDismissed = false;
		licenseSource = "NONE";
		googleFailed = false;
		androidPitFailed = false;

		timelapseFactor = 1;
		licenseChecking = false;

		pages = new ArrayList();
		// Two entries, with videoRes defaulting to index 1.
		videoResolutions = new String[] { "", "" };
		fpsValues = new Integer[] { 10, 15, 21, 25, 30, 40 };
		rotationNames = new String[] { "", "Не поворачивать",
				"Повернуть влево", "Повернуть вправо" };
		formats = new String[] { "BMP", "PNG", "JPEG" };
		videoPrefix = "video";
		shotPrefix = "shot";
		fps = fpsValues[2];
		videoRes = videoResolutions[1];
		orientation = rotationNames[0];
		screenshotFormat = formats[1];
		touchIndicator = "";
		pointerPos = 0;
		autoHide = false;
		audioEnabled = false;
		invert = false;
		appendDateVideo = false;
		appendDateShot = false;
		hideNotifications = false;
		shutterEnabled = true;
		hapticEnabled = true;

		// The adapter gets this activity before pages is filled; onCreate adds the four views
		// before calling pager.setAdapter.
		pagerAdapter = new PageAdapter(this);

		installDate = 0L;
		// Empty rather than null at first, so generateThumbnail does not wait until
		// showServiceStarting sets it to null.
		pendingThumbnailPath = "";

		voted = false;

		// Placeholder result; onCreate fills its fields from licensePrefs before the recheck
		// decision reads them.
		lastLicenseResult = new com.android.vending.licensing.f();
	}

	public static final byte[] salt = { };

	/**
	 * Static bridges used by listener classes to change fields from outside.
	 */
	static void markMoboDismissed(Screencast screencast) {
		screencast.moboDismissed = true;
	}

	static void resetLicenseChecking(Screencast screencast) {
		screencast.licenseChecking = false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);

		// The Messenger wraps the same handler, so replies from the service arrive on the main
		// thread through MainHandler.
		handler = new MainHandler(this);

		handlerRef = new WeakReference(handler);

		messenger = new Messenger((Handler) handlerRef.get());
		messengerRef = new WeakReference(messenger);

		// Creates the helper thread only once per instance; onDestroy quits it and clears the
		// field.
		if (helperThread == null) {
			helperThread = new HandlerThread("helper thread");
			helperThread.start();
			helperHandler = new Handler(helperThread.getLooper());
		}

		LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		// Inflated without a parent; the index of each add fixes the page order used everywhere
		// else in the class.
		pages.add(li.inflate(R.layout.tab_main, null));
		pages.add(li.inflate(R.layout.gallery, null));
		pages.add(li.inflate(R.layout.testlayout, null));
		pages.add(li.inflate(R.layout.settings, null));

		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(pagerAdapter);
		pager.setCurrentItem(0);
		pager.setOnPageChangeListener(new PageChangeListener(this));

		// Read after the pages are added, so it reflects the four pages when passed to
		// PagerSetupTask.
		int numPages = pagerAdapter.getCount();

		initializeGallery((View) pages.get(1));

		tabHost = (TabHost) findViewById(R.id.mainpagerTabHost);
		tabHost.setBackgroundResource(R.drawable.main_tab_face_selected);

		tabHost.setup();
		PagerSetupTask setup = new PagerSetupTask(this, numPages, pager);
		// PagerSetupTask runs on the main thread 100 ms later, after tabHost.setup(), with the
		// page count and the pager.
		handler.postDelayed(setup, 100L);

		prefs = getSharedPreferences("ScPrefs", MODE_PRIVATE);
		prefsEditor = prefs.edit();

		// restore values
		fps = prefs.getInt("FPS", fps);
		videoRes = prefs.getString("VIDEO_RES", videoRes);
		videoPrefix = prefs.getString("VID_FILENAME_PREFIX", videoPrefix);
		orientation = prefs.getString("ORIENTATION", orientation);
		invert = prefs.getBoolean("INVERT", false);
		appendDateVideo = prefs.getBoolean("VIDAPPENDDATE", true);
		autoHide = prefs.getBoolean("AUTOHIDE", false);
		audioEnabled = prefs.getBoolean("AUDIO_EN", false);
		shotPrefix = prefs.getString("SS_FILENAME_PREFIX", shotPrefix);
		screenshotFormat = prefs.getString("SSFORMAT", screenshotFormat);
		appendDateShot = prefs.getBoolean("SSAPPENDDATE", true);
		touchIndicator = prefs.getString("TOUCHINDICATOR", touchIndicator);
		pointerPos = prefs.getInt("POINTERSPINNERPOS", pointerPos);

		appName = getResources().getString(R.string.app_name);
		installDate = prefs.getLong("INSTALLDATE", 0L);
		runIntro = prefs.getString("RUNINTRO", "");
		benchStats = prefs.getString("BENCH_STATS", "");

		activeTab = prefs.getInt("ACTIVE_TAB", activeTab);
		moboDismissed = prefs.getBoolean("MOBODISMISS", false);

		timelapseFactor = prefs.getInt("TIMELAPSE", timelapseFactor);
		hideNotifications = prefs.getBoolean("HIDENOTIFICATIONS",
				hideNotifications);
		shutterEnabled = prefs.getBoolean("ENABLESHUTTER", shutterEnabled);
		hapticEnabled = prefs.getBoolean("ENABLEHAPTIC", hapticEnabled);

		voted = prefs.getBoolean("VOTED", voted);

		// Run early so a missing storage directory is reported through the handler; recordingDir
		// stays null in that case.
		resolveRecordDir();

		// Views are found inside the page views rather than in the activity layout, because the
		// pages are inflated separately.
		mainButton = (ImageView) ((View) pages.get(0))
				.findViewById(R.id.recordButton);
		testButton = (Button) ((View) pages.get(2))
				.findViewById(R.id.benchTestButton);
		benchProgress = (ProgressBar) ((View) pages.get(2))
				.findViewById(R.id.gbpoints_progressbar);
		benchTextOne = (TextView) ((View) pages.get(2))
				.findViewById(R.id.gbtext1);
		benchTextTwo = (TextView) ((View) pages.get(2))
				.findViewById(R.id.gbtext2);
		benchFramesView = (TextView) ((View) pages.get(2))
				.findViewById(R.id.gbbounus1);
		benchFpsView = (TextView) ((View) pages.get(2))
				.findViewById(R.id.gbbounus2);
		mainIcon = (ImageView) ((View) pages.get(0))
				.findViewById(R.id.mainIcon);
		statusTitleView = (TextView) ((View) pages.get(0))
				.findViewById(R.id.statusTitle);
		statusMessageView = (TextView) ((View) pages.get(0))
				.findViewById(R.id.statusMessage);
		screenshotModeBox = (CheckBox) ((View) pages.get(3))
				.findViewById(R.id.recordCheckBox);
		persistentShotBox = (CheckBox) ((View) pages.get(3))
				.findViewById(R.id.threadCheckBox);

		autoHideCheckBox = (CheckBox) ((View) pages.get(3))
				.findViewById(R.id.autoHideCheckBox);
		appendDateVideoBox = (CheckBox) ((View) pages.get(3))
				.findViewById(R.id.appendDateCheckBox);
		appendDateShotBox = (CheckBox) ((View) pages.get(3))
				.findViewById(R.id.appendDateCheckBoxSS);
		invertCheckBox = (CheckBox) ((View) pages.get(3))
				.findViewById(R.id.invertCheckBox);

		audioCheckBox = (CheckBox) ((View) pages.get(3))
				.findViewById(R.id.audioEnableCheckBox);
		timelapseText = (TextView) ((View) pages.get(3))
				.findViewById(R.id.timeLapseText);
		pointerImage = (ImageView) ((View) pages.get(3))
				.findViewById(R.id.pointerImage);
		pointerSpinner = (Spinner) ((View) pages.get(3))
				.findViewById(R.id.pointerSpinner);
		hideNotificationsBox = (CheckBox) ((View) pages.get(3))
				.findViewById(R.id.hideNotificationsBox);
		shutterBox = (CheckBox) ((View) pages.get(3))
				.findViewById(R.id.disableShutterBox);
		hapticBox = (CheckBox) ((View) pages.get(3))
				.findViewById(R.id.disableHapticBox);

		// When the activity is already finishing, the UI wiring is skipped, but the license code
		// below still runs.
		if (!isFinishing()) {
			// Code 123 goes to MainHandler before the listeners below are attached.
			sendHandlerMessage(123);

			idleClickListener = new IdleClickListener(this);
			recordClickListener = new RecordClickListener(this);
			testClickListener = new TestClickListener(this);
			stopTestClickListener = new StopTestClickListener(this);

			mainIcon.setOnClickListener(new MainIconClickListener(this));

			/**
			 * Setting up CheckBoxes
			 */
			screenshotModeBox
					.setOnCheckedChangeListener(new ScreenshotModeCheckListener(this));
			persistentShotBox
					.setOnCheckedChangeListener(new PersistentShotCheckListener(this));
			((ImageView) ((View) pages.get(3))
					.findViewById(R.id.shareImageBox))
					.setOnClickListener(new ImageClickListener(this));
			// These two listeners are attached before setChecked runs below, so restoring a value
			// that differs from the widget's current state fires them; the other settings boxes
			// get no listener here.
			shutterBox.setOnCheckedChangeListener(new ShutterCheckListener(this));
			hapticBox.setOnCheckedChangeListener(new HapticCheckListener(this));
			/**
			 * Setting up Settings checkboxes
			 */

			autoHideCheckBox.setChecked(autoHide);
			invertCheckBox.setChecked(invert);
			audioCheckBox.setChecked(audioEnabled);
			appendDateVideoBox.setChecked(appendDateVideo);
			appendDateShotBox.setChecked(appendDateShot);
			hideNotificationsBox.setChecked(hideNotifications);
			shutterBox.setChecked(shutterEnabled);
			hapticBox.setChecked(hapticEnabled);

			/**
			 * Video Res chooser
			 */
			View view = (View) pages.get(3);

			Spinner spinnerRes = (Spinner) view
					.findViewById(R.id.videoResSpinner);
			Spinner spinnerFps = (Spinner) view
					.findViewById(R.id.framesPerSecondSpinner);
			Spinner photoType = (Spinner) view
					.findViewById(R.id.shotFormatSpinner);
			Spinner orientationSpinner = (Spinner) view
					.findViewById(R.id.orientationSpinner);
			ArrayAdapter vidResAdapter = new ArrayAdapter(this,
					android.R.layout.simple_spinner_item, videoResolutions);
			ArrayAdapter vidFrameAdapter = new ArrayAdapter(this,
					android.R.layout.simple_spinner_item, fpsValues);
			ArrayAdapter rotAdapter = new ArrayAdapter(this,
					android.R.layout.simple_spinner_item, rotationNames);
			ArrayAdapter bitmapAdapter = new ArrayAdapter(this,
					android.R.layout.simple_spinner_item, formats);

			vidResAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			vidFrameAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			rotAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			bitmapAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			// Each entry pairs a label with a raw resource id, and entry 0 has id 0;
			// PointerSelectListener receives the adapter to map a selection back to its resource.
			ValueAdapter pointerAdapter = new ValueAdapter(getBaseContext());
			pointerAdapter.add("", 0);
			pointerAdapter.add("", R.raw.pointer01);
			pointerAdapter.add("", R.raw.pointer02);
			pointerAdapter.add("", R.raw.pointer03);
			pointerAdapter.add("Gingerbread", R.raw.pointer04);
			pointerAdapter.add("", R.raw.pointer05);
			pointerAdapter.add("", R.raw.pointer06);
			pointerAdapter.add("Honeycomb", R.raw.pointer07);
			pointerAdapter.add("", R.raw.pointer08);
			pointerAdapter.add("Курсор 1", R.raw.pointer09);
			pointerAdapter.add("Курсор 2", R.raw.pointer10);
			pointerAdapter.add("Курсор 3", R.raw.pointer11);
			pointerAdapter.add("Курсор 4", R.raw.pointer12);
			pointerAdapter.add("Курсор 5", R.raw.pointer13);
			pointerAdapter.add("Курсор 6", R.raw.pointer14);

			spinnerRes.setAdapter(vidResAdapter);
			spinnerFps.setAdapter(vidFrameAdapter);
			orientationSpinner.setAdapter(rotAdapter);
			photoType.setAdapter(bitmapAdapter);
			pointerSpinner.setAdapter(pointerAdapter);

			spinnerRes.setOnItemSelectedListener(new VideoResSelectListener(
					this));
			spinnerFps.setOnItemSelectedListener(new FpsSelectListener(this));
			orientationSpinner
					.setOnItemSelectedListener(new RotationSelectListener(this));
			photoType
					.setOnItemSelectedListener(new FormatSelectListener(this));
			pointerSpinner
					.setOnItemSelectedListener(new PointerSelectListener(this,
							pointerAdapter));
			// Selects the restored string values. A value that is no longer in the array gives a
			// position of -1 from getPosition.
			spinnerRes.setSelection(vidResAdapter.getPosition(videoRes));
			spinnerFps.setSelection(vidFrameAdapter.getPosition(Integer
					.valueOf(fps)));
			orientationSpinner.setSelection(rotAdapter.getPosition(orientation));
			photoType.setSelection(bitmapAdapter.getPosition(screenshotFormat));

			// Guards against a stored index from a longer list; for example, a stored 20 with 15
			// entries becomes 0.
			if (pointerPos >= pointerAdapter.items.size()) {
				pointerPos = 0;
			}

			pointerSpinner.setSelection(pointerPos);

			timelapseText.setOnClickListener(new TimelapseClickListener(this));
			timelapseText.setText(timelapseFactor + "");

			pointerImage.setOnClickListener(new PointerImageClickListener(this));

			// These need the restored prefixes, benchStats and prefs, so they run after the
			// preference reads.
			initializeFilenameEditbox((View) pages.get(3));
			initializeBenchTab((View) pages.get(2));
			initializeRatingBar((View) pages.get(3));
		}

		// license
		if (licensePrefs == null) {
			// try to construct a "unique" device key
			String android_id = Settings.Secure.getString(
					getContentResolver(), Settings.Secure.ANDROID_ID).replaceAll("-", "");
			deviceSeed = (int)Long.parseLong(
			        android_id.substring(1, android_id.length() < 16 ? android_id.length(): 16), 16);
			// The validator is built from salt, the package name and the device id, and is given
			// to LicenseStore along with the "prefs1" preferences.
			licenseValidator = new com.android.vending.licensing.e(salt, getPackageName(),
					android_id);
			SharedPreferences sp1 = getSharedPreferences("prefs1", 0);

			licensePrefs = new LicenseStore(sp1, licenseValidator);
		}

		// google licensing
		googleLicense = new com.android.vending.licensing.o(getBaseContext(),
				"");
		// androidpit licensing
		androidPitLicense = new de.androidpit.a.e(getBaseContext(),
				getPackageName(), "");

		// Restores the stored fields of the last license result; the defaults "0" and "-1" apply
		// when nothing has been stored yet.
		lastLicenseResult.f = Long.parseLong(licensePrefs.getString(
				"", "0"));
		lastLicenseResult.b = Integer.parseInt(licensePrefs.getString("",
				"-1"));
		lastLicenseResult.a = Integer.parseInt(licensePrefs.getString("",
				"-1"));
		licenseSource = licensePrefs.getString("SOURCE", "NONE");
		checkCode = Integer.parseInt(licensePrefs.getString("SS", "12532"));
		boolean doFinal = Boolean.parseBoolean(licensePrefs.getString(
				"FINALCHECK", "false"));

		// A check runs when more than 2,400,000 ms (40 minutes) have passed and checkCode is still
		// the default, or when FINALCHECK is unset and more than 864,000,000 ms (10 days) have
		// passed. Otherwise code 115 goes straight to the handler. For example, a stored time one
		// hour old with checkCode 12532 takes the first branch.
		if ((System.currentTimeMillis() > lastLicenseResult.f + 2400000L)
				&& checkCode == 12532) {
			logInfo("");
			checkLicense();
		} else if (!doFinal
				&& System.currentTimeMillis() > lastLicenseResult.f + 864000000L) {
			logInfo("");
			checkLicense();
		} else {
			sendHandlerMessage(115);
		}
	}

	/**
	 * Reads the checkbox states through the is*Checked helpers, which return false when a view
	 * cannot be reached, and commits synchronously so the values are on disk before the method
	 * returns.
	 */
	final void saveState() {
		prefsEditor.putInt("ACTIVE_TAB", tabHost.getCurrentTab());
		prefsEditor.putInt("FPS", fps);
		prefsEditor.putString("VID_FILENAME_PREFIX", videoPrefix);
		prefsEditor.putString("SS_FILENAME_PREFIX", shotPrefix);
		prefsEditor.putString("VIDEO_RES", videoRes);
		prefsEditor.putString("ORIENTATION", orientation);
		prefsEditor.putString("SSFORMAT", screenshotFormat);
		prefsEditor.putString("RUNINTRO", runIntro);
		prefsEditor.putLong("INSTALLDATE", installDate);
		prefsEditor.putBoolean("INVERT", isInvertChecked());
		prefsEditor.putBoolean("AUTOHIDE", isAutoHideChecked());
		prefsEditor.putBoolean("AUDIO_EN", isAudioChecked());
		prefsEditor.putBoolean("VIDAPPENDDATE", isAppendDateVideoChecked());
		prefsEditor.putBoolean("SSAPPENDDATE", isAppendDateShotChecked());
		// Stored as text1_1_text2_2_frames_3_fps. For example, "12s", "34", "500" and "20" give
		// "12s_1_34_2_500_3_20", which initializeBenchTab splits back into the four views.
		prefsEditor.putString(
				"BENCH_STATS",
				((TextView) ((View) pages.get(2)).findViewById(R.id.gbtext1))
						.getText().toString()
						+ "_1_"
						+ ((TextView) ((View) pages.get(2))
								.findViewById(R.id.gbtext2)).getText()
								.toString()
						+ "_2_"
						+ ((TextView) ((View) pages.get(2))
								.findViewById(R.id.gbbounus1)).getText()
								.toString()
						+ "_3_"
						+ ((TextView) ((View) pages.get(2))
								.findViewById(R.id.gbbounus2)).getText()
								.toString());

		prefsEditor.putBoolean("MOBODISMISS", moboDismissed);
		prefsEditor.putInt("TIMELAPSE", timelapseFactor);
		prefsEditor.putString("TOUCHINDICATOR", touchIndicator);
		prefsEditor.putInt("POINTERSPINNERPOS", pointerPos);
		prefsEditor.putBoolean("HIDENOTIFICATIONS", isHideNotificationsChecked());
		prefsEditor.putBoolean("ENABLESHUTTER", isShutterChecked());
		prefsEditor.putBoolean("ENABLEHAPTIC", isHapticChecked());

		prefsEditor.putBoolean("VOTED", voted);

		prefsEditor.commit();
	}

	@Override
	public void onPause() {
		super.onPause();
		logInfo("onPause called");
		// Saved on every pause so settings survive the process being killed while in the
		// background.
		saveState();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		logWarning("OnDestroy called");

		if (googleLicense != null) {
			googleLicense.b();
		}

		if (androidPitLicense != null) {
			androidPitLicense.a();
		}

		((Handler) handlerRef.get()).removeCallbacksAndMessages(null);
		helperHandler.removeCallbacksAndMessages(null);
		helperThread.quit();
		handlerRef = null;
		helperHandler = null;
		helperThread = null;
		// Dismissed before the views are released; a dialog still showing would otherwise outlive
		// the window it belongs to.
		dismissProgress();

		unbindRecorder();
		View mainView = findViewById(R.id.mainpagerTabHost);
		// Walks the whole tab host tree so that background drawables stop pointing back at views.
		releaseViews(mainView);

		// Only a request to the VM; nothing in this method depends on the collection actually
		// happening.
		System.gc();
	}

	/**
	 * Recursive: it clears each view's background callback, then removes children depth-first.
	 * AdapterView subclasses throw on removeAllViews, and the catch skips them after their
	 * children have been visited.
	 */
	private void releaseViews(View v) {
		if (v != null) {
			if (v.getBackground() != null) {
				v.getBackground().setCallback(null);
			}
			if (v instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
					releaseViews(((ViewGroup) v).getChildAt(i));
				}
				try {
					((ViewGroup) v).removeAllViews();
				} catch (UnsupportedOperationException e) {
					// AdapterViews, ListViews and potentially other ViewGroups
					// don't support the removeAllViews operation
				}
			}
		}
	}

	/**
	 * Starts and binds the recording service, unless the demo package is
	 * installed.
	 */
	static void startRecorderService(Screencast screencast) {
		// Finding the package is the path that aborts: it sends code 134 and starts no service.
		// The NameNotFoundException branch is the normal path, which starts RecService and then
		// binds, so the service keeps running after unbinding.
		try {
			screencast.getPackageManager().getApplicationInfo(
					"com.ms.screencastfree", 0);
			screencast.sendHandlerMessage(134);
		} catch (PackageManager.NameNotFoundException e) {
			screencast.serviceConnection = new RecorderConnection(screencast);
			Intent intent = new Intent(screencast, RecService.class);
			screencast.startService(intent);
			screencast.bindService(intent, screencast.serviceConnection, BIND_AUTO_CREATE);
		}
	}

	/**
	 * Sends code 1 with replyTo before unbinding, so the service hears of the departure while the
	 * binding is still alive. The fields are cleared whether or not a binding existed, which sends
	 * later calls to sendToService down its disconnected path.
	 */
	final void unbindRecorder() {
		if (serviceMessenger != null) {
			Message msg = Message.obtain(null, 1);
			msg.replyTo = (Messenger) messengerRef.get();
			sendToService(msg);
			unbindService(serviceConnection);
		}
		serviceMessenger = null;
		serviceConnection = null;
		messengerRef = null;
		messenger = null;
	}

	/**
	 * Get reference to the screencast directory for this Droid
	 */
	final File resolveRecordDir() {
		// Stored in the static field as well as returned, so other methods use the same directory.
		recordingDir = RecService.getScreencastDir();

		if (recordingDir == null) {
			sendHandlerMessage(RecService.NOEXTSTORAGE);
		}

		return recordingDir;
	}

	private com.android.vending.licensing.f lastLicenseResult;
	private SharedPreferences prefs;
	private String logPrefix = "";

	/**
	 * Always restarts at the "GOOGLE" source with both failure flags cleared; a call while a check
	 * is running does nothing.
	 */
	public final void checkLicense() {
		if (!licenseChecking) {
			licenseChecking = true;
			googleFailed = false;
			androidPitFailed = false;
			licenseSource = "GOOGLE";
			verifyLicense(licenseSource);
		}
	}

	private void verifyLicense(String verificationSource) {
		// Code 113 is sent to the handler on every call, including the recursive one from the
		// "NONE" branch.
		logWarning("Проверка лицензии из " + verificationSource);

		sendHandlerMessage(113);
		if (verificationSource.equalsIgnoreCase("ANDROIDPIT")) {
			androidPitLicense.a(this);
		} else if (verificationSource.equalsIgnoreCase("GOOGLE")) {
			// When googleLicense.a() returns true, no request is made and no callback from this
			// path reaches a.
			if (googleLicense.a()) {
				return;
			}
			googleLicense.a(this);
		} else if (verificationSource.equalsIgnoreCase("NONE")) {
			licenseSource = "GOOGLE";
			verifyLicense(licenseSource);
		}
	}

	/**
	 * Notifies the main handler that the license check has failed.
	 */
	@Override
	public final void b() {
		// licenseChecking is not cleared here; the handler's reaction to code 144 decides what
		// follows.
		sendHandlerMessage(144);
	}

	/**
	 * Logs the error and handles it as a failed license response.
	 */
	@Override
	public final void c() {
		logWarning("RECEIVED APP ERROR");

		// Passes a null result, so a always takes its failure branch and then overwrites
		// lastLicenseResult with that null.
		lastLicenseResult = new com.android.vending.licensing.f();
		a(-1, (com.android.vending.licensing.f) null);
	}

	/**
	 * Handles a license response. Responses 0 and 2 are stored as valid;
	 * anything else retries with the other license source until both have
	 * failed.
	 */
	@Override
	public final void a(int responseCode, com.android.vending.licensing.f response) {
		// Code 114 is sent before any branch, so the handler sees it on both success and failure.
		sendHandlerMessage(114);
		logWarning("Receiving resp  = " + Integer.toString(responseCode));
		// Replaced even on failure, so after a failed response the field may be null.
		lastLicenseResult = response;

		// Only codes 0 and 2 with a non-null result count as valid; every other combination falls
		// to the retry branch.
		if (response != null
				&& (responseCode == 0 || responseCode == 2)) {
			licensePrefs.putString("", Long.toString(lastLicenseResult.f));
			licensePrefs.putString("", Integer.toString(lastLicenseResult.b));
			licensePrefs.putString("", Integer.toString(lastLicenseResult.a));
			licensePrefs.putString("SOURCE", licenseSource);

			boolean doFinal = Boolean.parseBoolean(licensePrefs.getString("","true"));
			licensePrefs.putString("", Boolean.toString(false));

			// On a first stored success SS still holds 12532, so only SS is replaced. On a later
			// success SS already differs, so FINALCHECK becomes true, which turns off the 10-day
			// recheck in onCreate.
			if (!doFinal) {
				int orig = Integer.parseInt(licensePrefs.getString("SS", "12532"));

				if (orig != 12532) {
					licensePrefs.putString("FINALCHECK", Boolean.toString(true));
				}

				// the stored status is bound to this device
				int finalStatus = response.b ^ deviceSeed;
				licensePrefs.putString("SS", Integer.toString(finalStatus));
			}

			// The puts above are only applied by this commit, before code 115 is sent.
			licensePrefs.commit();

			sendHandlerMessage(115);
		} else {
			// Marks the source that just failed, then switches to the one not yet failed. For
			// example, "GOOGLE" fails, googleFailed becomes true and the check moves on; if that
			// source also fails, code 110 is sent.
			if (licenseSource.equalsIgnoreCase("GOOGLE")) {
				googleFailed = true;
			} else if (licenseSource.equalsIgnoreCase("ANDROIDPIT")) {
				androidPitFailed = true;
			}

			if (googleFailed && androidPitFailed) {
				sendHandlerMessage(110);
			} else {
				if (!googleFailed) {
					licenseSource = "GOOGLE";
				} else if (!androidPitFailed) {
					licenseSource = "ANDROIDPIT";
				}

				verifyLicense(licenseSource);
			}
		}
	}

	/**
	 * Builds a page with a text, an image and two decoration images.
	 */
	static View inflatePageView(Screencast screencast, CharSequence text,
			int imageRes, Point size, boolean portrait) {
		// Inflated with the application context; the size and portrait flag choose the arrow
		// drawable and which axis of the image is capped.
		View view = View.inflate(screencast.getApplicationContext(),
				R.layout.page, null);
		TextView textView = (TextView) view.findViewById(R.id.pageText);
		ImageView imageView = (ImageView) view.findViewById(R.id.pageImage);
		ImageView arrowView = (ImageView) view.findViewById(R.id.pageArrow);
		ImageView overlayView = (ImageView) view.findViewById(R.id.pageOverlay);
		view.setLayoutParams(new ViewGroup.LayoutParams(size.x, size.y));
		imageView.setImageResource(imageRes);
		imageView.setAdjustViewBounds(true);
		// The image is limited to three quarters of the page along the long axis. For example, a
		// 480x800 portrait page caps the height at 600.
		if (portrait) {
			arrowView.setImageResource(R.drawable.page_arrow_port);
			imageView.setMaxHeight(size.y * 3 / 4);
		} else {
			arrowView.setImageResource(R.drawable.page_arrow_land);
			imageView.setMaxWidth(size.x * 3 / 4);
		}
		textView.setText(text);
		overlayView.setImageResource(R.drawable.page_overlay);
		return view;
	}

	/**
	 * This method handles initializing the Gallery view. It sets the tab
	 * behavior, long click and single click listeners. This is mostly UI
	 * related code.
	 * 
	 * @param view
	 *            The root view of the gallery
	 */
	public void initializeGallery(View view) {
		Context context = getApplicationContext();

		galleryAdapter = new GalleryAdapter(context);

		viewFlipper = (ViewFlipper) view.findViewById(R.id.viewFlipper);
		// Child 1 is shown first; the gallery tab listeners and the data observer can switch
		// children later.
		viewFlipper.setDisplayedChild(1);
		gridView = (GridView) view.findViewById(R.id.gridView);
		gridView.setAdapter(galleryAdapter);
		gridView.setOnItemClickListener(new GalleryItemClickListener(this));
		// The observer is registered on the adapter, so every notifyDataSetChanged call in this
		// class also reaches GalleryDataObserver.
		galleryAdapter.registerDataSetObserver(new GalleryDataObserver(this));

		/**
		 * Assign {@code registerForContextMenu} to the gridView
		 */
		registerForContextMenu(gridView);

		ImageView deleteTab = (ImageView) viewFlipper
				.findViewById(R.id.ImageViewTab1);
		ImageView viewTab = (ImageView) viewFlipper
				.findViewById(R.id.ImageViewTab2);
		ImageView shareTab = (ImageView) viewFlipper
				.findViewById(R.id.ImageViewTab3);

		deleteTab.setOnClickListener(new GalleryDeleteClick(this));
		viewTab.setOnClickListener(new GalleryViewClick(this));
		shareTab.setOnClickListener(new GalleryShareClick(this));

		// Scales each grid item vertically from 0 to full height around its center over 150 ms; it
		// runs when scheduleLayoutAnimation is called in onThumbnailsLoaded.
		Animation scale = new ScaleAnimation(1.0F, 1.0F, 0.0F, 1.0F, 0.5F,
				0.5F);
		scale.setDuration(150L);

		LayoutAnimationController layoutAnimationController = new LayoutAnimationController(
				scale);

		gridView.setLayoutAnimation(layoutAnimationController);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		// Relies on every grid item view carrying a FileViewHolder tag; the title uses its visible
		// name, while actions use fileName.
		menu.setHeaderTitle("Действия для '"
				+ ((FileViewHolder) ((AdapterView.AdapterContextMenuInfo) menuInfo).targetView
						.getTag()).nameView.getText().toString() + "':");
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.gallery_context_menu, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();

		// The file name comes from the tag on the long-pressed view, not from the adapter's
		// selection.
		String filename = ((FileViewHolder) menuInfo.targetView.getTag()).fileName;

		switch (item.getItemId()) {
		case R.id.menu_play:
			viewFile(filename);
			return true;
		case R.id.menu_share:
			if (isImage(filename)) {
				shareImage(filename);
			} else {
				shareVideo(filename);
			}

			galleryAdapter.clearSelection();
			galleryAdapter.notifyDataSetChanged();
			return true;
		case R.id.menu_rename:
			Bundle bundle = new Bundle();
			bundle.putString("FILE", filename);
			// showDialog caches dialogs by id, and onCreateDialog reads the bundle only when the
			// dialog is built. Removing dialog 1 first forces a rebuild with the new file name;
			// dialog 2 below is handled the same way.
			removeDialog(1);
			showDialog(1, bundle);
			galleryAdapter.clearSelection();
			galleryAdapter.notifyDataSetChanged();
			return true;
		case R.id.menu_delete:
			Bundle deleteBundle = new Bundle();
			// A single-item list, so the delete dialog treats a context-menu delete the same as a
			// multi-select delete.
			ArrayList files = new ArrayList();
			files.add(filename);
			deleteBundle.putStringArrayList("FILES_LIST", files);
			removeDialog(2);
			showDialog(2, deleteBundle);
			return true;
		default:
			break;
		}

		return super.onContextItemSelected(item);
	}

	final void viewFile(String filename) {
		Intent intent = new Intent("android.intent.action.VIEW");

		if (isImage(filename)) {
			// Opens the file through an ACTION_VIEW intent with a file URI built from
			// recordingDir.
			intent.setDataAndType(
					Uri.fromFile(new File(recordingDir.getAbsolutePath() + "/"
							+ filename)), "image/*");
			startActivity(intent);
		} else {
			intent.setDataAndType(
					Uri.fromFile(new File(recordingDir.getAbsolutePath() + "/"
							+ filename)), "video/*");

			// Only the video path catches a missing player, logging it and showing dialog 27; the
			// image path calls startActivity without a catch.
			try {
				startActivity(intent);
			} catch (Exception e) {
				logMessage(e.getMessage());
				showDialog(27);
			}
		}

		// Runs after either path so the grid drops its selection highlight.
		galleryAdapter.clearSelection();
		galleryAdapter.notifyDataSetChanged();
	}

	/**
	 * Uses the adapter's current selection; the dialog itself reports how many files it will
	 * delete.
	 */
	static void deleteSelectedFiles(Screencast screencast) {
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("FILES_LIST",
				screencast.galleryAdapter.getSelectedFiles());
		screencast.removeDialog(2);
		screencast.showDialog(2, bundle);
	}

	static void viewFirstSelected(Screencast screencast) {
		ArrayList selected = screencast.galleryAdapter.getSelectedFiles();
		// Opens only the first selected file; an empty selection does nothing.
		if (selected.size() > 0) {
			screencast.viewFile((String) selected.get(0));
		}
	}

	static void shareSelectedFiles(Screencast screencast) {
		ArrayList selected = screencast.galleryAdapter.getSelectedFiles();
		// Starts one chooser per file, and images and videos take different share paths. The
		// selection is cleared only when something was selected.
		if (selected.size() > 0) {
			for (String filename : (ArrayList<String>) selected) {
				if (isImage(filename)) {
					screencast.shareImage(filename);
					continue;
				}
				screencast.shareVideo(filename);
			}
			screencast.galleryAdapter.clearSelection();
			screencast.galleryAdapter.notifyDataSetChanged();
		}
	}

	final void shareImage(String filename) {
		Intent share = new Intent();
		// Shares a file URI with a generic image type; the chooser title uses the display name
		// from GalleryAdapter.
		share.setAction("android.intent.action.SEND");
		share.setType("image/*");

		share.putExtra(
				"android.intent.extra.STREAM",
				Uri.fromFile(new File(recordingDir.getAbsolutePath() + "/"
						+ filename)));

		startActivity(Intent.createChooser(share,
				"Отправить '" + GalleryAdapter.displayName(filename) + ""));
	}

	final void shareVideo(String filename) {
		// Inserts a MediaStore video row first so a content URI, not a file path, is shared. The
		// dates are in seconds (milliseconds divided by 1000), and _size is read from the file as
		// it is now.
		ContentValues content = new ContentValues(10);
		content.put("title", filename);
		content.put("date_added",
				Long.valueOf(System.currentTimeMillis() / 1000L));
		content.put("date_modified",
				Long.valueOf(System.currentTimeMillis() / 1000L));
		content.put("datetaken",
				Long.valueOf(System.currentTimeMillis() / 1000L));
		content.put("_display_name", "Screencast Android");
		content.put("description", "Screencast Android");
		content.put("category", "Наука и технологии");
		content.put("mime_type", "video/mp4");
		content.put("_data", recordingDir.getAbsolutePath() + "/" + filename);
		content.put("_size", Long.valueOf(new File(recordingDir.getAbsolutePath()
				+ "/" + filename).length()));

		// The insert adds a row on each share, so sharing the same file twice inserts it twice.
		Uri newUri = getBaseContext().getContentResolver().insert(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, content);
		Intent share = new Intent();

		share.setAction("android.intent.action.SEND");
		share.setType("video/mp4");

		share.putExtra("android.intent.extra.STREAM", newUri);

		startActivity(Intent.createChooser(share,
				"Отправить '" + GalleryAdapter.displayName(filename) + ""));

	}

	public final void showServiceStarting() {
		// Setting the path to null makes any generateThumbnail call that finds no thumbnail wait,
		// in its polling loop, until the path is set again.
		pendingThumbnailPath = null;
		sendMessageWhat(24);
		CheckDemoRunnable runnable = new CheckDemoRunnable(this);
		// Posted to the helper thread, so the check runs 200 ms after code 24 is handed to the
		// service.
		helperHandler.postDelayed(runnable, 200L);
	}

	/**
	 * Polled by generateThumbnail without synchronization; it is null while the service is
	 * starting and non-null otherwise.
	 */
	String pendingThumbnailPath;

	/**
	 * This method generates a Thumbnail bitmap for an image/video file.
	 * 
	 * For best performance this method should be called from a background
	 * thread, as it may wait for {@code pendingThumbnailPath} to be set.
	 * 
	 * If the {@code File} is a video, then a {@code Bitmap} will be generated
	 * from the video file.
	 * 
	 * If the {@code File} is an image, a {@code Bitmap} will be generated from
	 * the filepaths.
	 * 
	 * The {@code Bitmap} will be reduced to 240px x 120px using
	 * {@code ThumbnailUtils} method
	 * 
	 * @param filename
	 *            the image or video file
	 * @return {@code true} if a thumbnail was generated and not previously
	 *         cached.
	 */
	public final boolean generateThumbnail(File filename) {
		boolean mediaChanged = false;
		// Files that already have a cached thumbnail return false at once.
		if (!galleryAdapter.hasThumbnail(filename.getName())) {

			Bitmap bitmap;
			if (isImage(filename.getName())) {
				bitmap = BitmapFactory.decodeFile(filename.getAbsolutePath());
			} else {
				bitmap = ThumbnailUtils.createVideoThumbnail(
						filename.getAbsolutePath(), MediaStore.Images.Thumbnails.MINI_KIND);
			}

			// The decoded bitmap is recycled by extractThumbnail. A null source, such as an
			// undecodable file, leads to a null thumbnail and the fallback below.
			Bitmap thumbnail = ThumbnailUtils.extractThumbnail(bitmap, 240,
					120, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

			if (thumbnail == null) {
				int count = 0;

				// Waits at most 100 rounds of 300 ms, about 30 seconds. An interrupt is logged and
				// that round is not counted.
				while (pendingThumbnailPath == null && count < 100) {
					try {
						Thread.sleep(300L);
						count++;
					} catch (InterruptedException e) {
						logMessage(e.getMessage());
						e.printStackTrace();
					}
				}

				// The placeholder drawable is used only when the path is set and the file is not
				// the one it names. For that file no thumbnail is stored and false is returned, so
				// it can be tried again later.
				if (pendingThumbnailPath != null
						&& !filename.getAbsolutePath().contains(
								pendingThumbnailPath)) {
					thumbnail = BitmapFactory.decodeResource(getResources(),
							R.drawable.thumbnail);
				}
			}

			if (thumbnail != null) {
				galleryAdapter.putThumbnail(filename.getName(), thumbnail);
				// Caching the thumbnail and asking the media scanner to scan happen together, so
				// each successful file is scanned once.
				Exec.scanFile(getApplicationContext(),
						filename.getAbsolutePath());
				mediaChanged = true;
			}
		}

		return mediaChanged;
	}

	static boolean isImage(String filename) {
		return !filename.endsWith("");
	}

	/**
	 * Static bridge for listener classes.
	 */
	static boolean saveRawResource(Screencast screencast, int id,
			String fileName) {
		return screencast.saveBitmapAsRaw(id, fileName);
	}

	private boolean saveBitmapAsRaw(int id, String fileName) {
		boolean success = true;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Turns off density scaling so the pixel dimensions match the resource itself.
		options.inScaled = false;

		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), id, options);

		int width = bitmap.getWidth();
		// Pads each dimension up to the next multiple of 16; an exact multiple gets 0. For
		// example, a 100x50 bitmap becomes a 112x64 buffer.
		int paddingWidth = bitmap.getWidth() % 16 != 0 ? 16 - bitmap.getWidth()
				% 16 : 0;
		int height = bitmap.getHeight();
		int paddingHeight = bitmap.getHeight() % 16 != 0 ? 16 - bitmap.getHeight()
				% 16 : 0;

		// the pixel buffer is padded to multiples of 16 in both dimensions
		int[] pixels = new int[(width + paddingWidth)
				* (height + paddingHeight)];
		// The stride is the padded width, so each row starts at a multiple of width+padding. The
		// padding cells stay 0 because getPixels fills only the bitmap's own area.
		bitmap.getPixels(pixels, 0, width + paddingWidth, 0, 0,
				bitmap.getWidth(), bitmap.getHeight());

		// stream_size_block and stream_size_audio are written first, then four bytes per pixel.
		// Any exception returns false after logging, and try-with-resources closes the stream on
		// both paths.
		try (FileOutputStream fos = new FileOutputStream(fileName)) {
			byte[] stream_size_block = { };
			byte[] stream_size_audio = { };
			fos.write(stream_size_block);
			fos.write(stream_size_audio);
			fos.write(toRgbBytes(pixels));

			fos.flush();
		} catch (Exception e) {
			success = false;
			logMessage(e.getMessage());
			e.printStackTrace();
		}

		return success;
	}

	private static byte[] toRgbBytes(int[] pixelData) {
		// Four output bytes per int pixel; the shift by 2 multiplies the length by 4.
		byte[] newData = new byte[pixelData.length << 2];
		int j = 0;

		for (int i = 0; i < pixelData.length; ++i) {
			int pixel = pixelData[i];
			// Reorders each ARGB int as R, G, B, A. For example, 0x80FF2010 becomes FF 20 10 80.
			newData[j++] = (byte)(pixel >>> 16 & 255);
			newData[j++] = (byte)(pixel >>> 8 & 255);
			newData[j++] = (byte)(pixel & 255);
			newData[j++] = (byte)(pixel >>> 24 & 255);
		}

		return newData;
	}

	public void initializeRatingBar(View root) {
		// The vote area is hidden once "RATED" is true; the rating listener is attached in either
		// case.
		if (prefs.getBoolean("RATED", false)) {
			RelativeLayout voteLayout = (RelativeLayout) root
					.findViewById(R.id.relativeLayout4);
			voteLayout.setVisibility(View.GONE);
		}

		((RatingBar) root.findViewById(R.id.ratingBarView))
				.setOnRatingBarChangeListener(new RatingChangeListener(this,
						root));
	}

	
	/**
	 * Splits benchStats at its markers. "12s_1_34_2_500_3_20" gives gbtext1 "12s", gbtext2 "34",
	 * gbbounus1 "500" and gbbounus2 "20". An empty string gives blank views because each slice
	 * needs its markers in order.
	 */
	public void initializeBenchTab(View view) {
		ProgressBar bar = (ProgressBar) view
				.findViewById(R.id.gbpoints_progressbar);
		bar.setMax(100);
		bar.setProgress(0);

		TextView t1 = (TextView) view.findViewById(R.id.gbtext1);
		int endIndex = benchStats.indexOf("_1_");

		t1.setText(endIndex > 0 ? benchStats.substring(0, endIndex) : "");

		TextView v = (TextView) view.findViewById(R.id.gbbounus1);
		// indexOf returns -1 for a missing marker, so startIndex is 2; endIndex must still be past
		// it, which an empty or partial string fails.
		int startIndex = benchStats.indexOf("_2_") + 3;
		endIndex = benchStats.indexOf("_3_");

		v.setText(startIndex > 0 && endIndex > startIndex ? benchStats.substring(
				startIndex, endIndex) : "");
		t1 = (TextView) view.findViewById(R.id.gbtext2);

		startIndex = benchStats.indexOf("_1_") + 3;
		endIndex = benchStats.indexOf("_2_");
		t1.setText(startIndex > 0 && endIndex > startIndex ? benchStats.substring(
				startIndex, endIndex) : "");

		v = (TextView) view.findViewById(R.id.gbbounus2);
		startIndex = benchStats.indexOf("_3_") + 3;

		v.setText(startIndex > 0 && startIndex < benchStats.length() ? benchStats
				.substring(startIndex) : "");
		// Shows the stored latest score again; saveScore also refreshes the best score.
		saveScore(prefs.getInt("LATEST_SCORE", 0));
	}

	public void initializeFilenameEditbox(View view) {

		EditText videoFileNameBox = (EditText) view.findViewById(R.id.editTextFilename);
		videoFileNameBox.setText(videoPrefix);
		videoFileNameBox.addTextChangedListener(new VideoNameWatcher(this));
		NameFilter filter = new NameFilter(this);
		videoFileNameBox.setFilters(new InputFilter[] { filter });
		// Not focusable, so typing is only possible through the click listeners; both boxes share
		// one NameFilter instance, and the watchers update the prefixes.
		videoFileNameBox.setFocusable(false);
		videoFileNameBox.setOnClickListener(new VideoNameClickListener());

		EditText shotFileNameBox = (EditText) view.findViewById(R.id.shotEditTextFilename);
		shotFileNameBox.setText(shotPrefix);
		shotFileNameBox.addTextChangedListener(new ShotNameWatcher(this));
		shotFileNameBox.setFilters(new InputFilter[] { filter });
		shotFileNameBox.setFocusable(false);
		shotFileNameBox.setOnClickListener(new ShotNameClickListener());
	}

	/**
	 * Looks up the settings view each time and returns false when the page or view is missing; the
	 * NullPointerException catch is that fallback.
	 */
	private boolean isInvertChecked() {
		boolean checked = false;
		try {
			checked = ((CheckBox) ((View) pages.get(3))
					.findViewById(R.id.invertCheckBox)).isChecked();
		} catch (NullPointerException e) {
		}
		return checked;
	}

	final boolean isAutoHideChecked() {
		boolean checked = false;
		try {
			checked = ((CheckBox) ((View) pages.get(3))
					.findViewById(R.id.autoHideCheckBox)).isChecked();
		} catch (NullPointerException e) {
		}
		return checked;
	}

	private boolean isAudioChecked() {
		boolean checked = false;
		try {
			checked = ((CheckBox) ((View) pages.get(3))
					.findViewById(R.id.audioEnableCheckBox)).isChecked();
		} catch (NullPointerException e) {
		}
		return checked;
	}

	private boolean isAppendDateVideoChecked() {
		boolean checked = false;
		try {
			checked = ((CheckBox) ((View) pages.get(3))
					.findViewById(R.id.appendDateCheckBox)).isChecked();
		} catch (NullPointerException e) {
		}
		return checked;
	}

	private boolean isAppendDateShotChecked() {
		boolean checked = false;
		try {
			checked = ((CheckBox) ((View) pages.get(3))
					.findViewById(R.id.appendDateCheckBoxSS)).isChecked();
		} catch (NullPointerException e) {
		}
		return checked;
	}
	
	/**
	 * Uses the field rather than a lookup; a null field gives false.
	 */
	private boolean isHideNotificationsChecked(){
		boolean checked = false;
		try {
			checked = hideNotificationsBox.isChecked();
		} catch (NullPointerException e) {
		}
		return checked;
	}
	
	private boolean isShutterChecked(){
		boolean checked = false;
		try {
			checked = shutterBox.isChecked();
		} catch (NullPointerException e) {
		}
		return checked;
	}
	
	private boolean isHapticChecked(){
		boolean checked = false;
		try {
			checked = hapticBox.isChecked();
		} catch (NullPointerException e) {
		}
		return checked;		
	}

	public final void reportProblem() {
		// The app log and logcat are read synchronously before the dialog appears, and
		// ReportSendListener receives them along with the email box.
		String appLog = readAppLog();
		String logcat = readLogcat();
		String deviceInfo = "";

		deviceInfo += "Board" + ":\t" + Build.BOARD;
		deviceInfo += "\nBootloader" + ":\t" + Build.BOOTLOADER;
		deviceInfo += "\nBrand" + ":\t" + Build.BRAND;
		deviceInfo += "\nDevice" + ":\t" + Build.DEVICE;
		deviceInfo += "\nDisplay" + ":\t" + Build.DISPLAY;
		deviceInfo += "\nFingerprint" + ":\t" + Build.FINGERPRINT;
		deviceInfo += "\nHardware" + ":\t" + Build.HARDWARE;
		deviceInfo += "\nHost" + ":\t"
				+ Build.HOST;
		// This line appends the ID without a label or newline, unlike the other fields.
		deviceInfo += "" + Build.ID;
		deviceInfo += "\nManufacturer" + ":\t" + Build.MANUFACTURER;
		deviceInfo += "\nModel" + ":\t" + Build.MODEL;
		deviceInfo += "\nProduct" + ":\t" + Build.PRODUCT;
		deviceInfo += "\nRadio" + ":\t"
				+ Build.RADIO;
		deviceInfo += "\nTags" + ":\t" + Build.TAGS;
		deviceInfo += "\nType" + ":\t" + Build.TYPE;
		deviceInfo += "\nUnkown" + ":\t" + "unknown";
		deviceInfo += "\nUser" + ":\t" + Build.USER;
		deviceInfo += "\n";

		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.enterYourEmail);
		alert.setIcon(R.drawable.respanalysis);

		final EditText input = new EditText(this);
		alert.setView(input);

		alert.setPositiveButton(R.string.send,
				new ReportSendListener(this, input, appLog, logcat, deviceInfo));

		AlertDialog dialog = alert.create();
		dialog.show();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_report_problem:
			reportProblem();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	private String readAppLog() {
		String sc = "\n" + "----Begin ScLog-----" + "\n";

		// Reads in chunks of 8096 chars until read returns -1. A missing or unreadable file is
		// logged, and the markers are still added around whatever was read.
		try (FileReader reader = new FileReader("/sdcard/Screencast.log")) {
			char[] buffer = new char[8096];
			int n = reader.read(buffer);

			while (n > 0) {
				sc = sc + new String(buffer, 0, n);
				n = reader.read(buffer);
			}
		} catch (Exception e) {
			logMessage(e.getMessage());
		}

		sc = sc + "\n" + "------End ScLog------" + "\n";

		return sc;
	}

	private String readLogcat() {
		BufferedReader bufferedReader = null;
		Process process = null;
		String logcat = "";

		try {
			// Starts a logcat process with tag filters, one of which is this class's tag, and
			// reads its output to the end.
			process = Runtime.getRuntime().exec(
					new String[] { "logcat", "", "", "time",
							"AndroidRuntime:E", "DEBUG:V", "Screencast:V",
							tag + "", "" });

			bufferedReader = new BufferedReader(new InputStreamReader(
					process.getInputStream()));

			StringBuilder streamBuilder = new StringBuilder();
			String newLine = System.getProperty("line.separator");

			String line;

			while ((line = bufferedReader.readLine()) != null) {
				streamBuilder.append(line);
				streamBuilder.append(newLine);
			}

			// keep only the tail of very long logs
			if (streamBuilder.length() > 500 * 1024) {
				logcat = streamBuilder.substring(streamBuilder.length()
						- 8192);
				logcat = logcat + "\n" + "--------Trimmed--------" + "\n";
			} else {
				logcat = streamBuilder.toString();
			}
		} catch (IOException e) {
			e.printStackTrace();
			logMessage(e.getMessage());
			if (e.getCause() != null) {
				logMessage(e.getCause().getMessage());
			}
		} finally {
			// The reader is closed and the process destroyed on every path, including after an
			// IOException.
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException e) {
					e.printStackTrace();
					logMessage(e.getMessage());
				}
			}
			if (process != null) {
				process.destroy();
			}
		}

		logcat = logcat + "\n" + "---------END LOGCAT--------" + "\n";

		return logcat;
	}

	public final void closeActivity() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity; onPause then saves the settings.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public final void sendStartBenchmark() {
		// Code 14 starts and code 16 stops the benchmark in the service; both go to the
		// disconnected path when no service is bound.
		Message msg = Message.obtain(null, 14);
		sendToService(msg);
	}

	public final void sendStopBenchmark() {
		Message msg = Message.obtain(null, 16);
		sendToService(msg);
	}

	public final void saveScore(int score) {
		// The best score only increases. With a best of 80, a score of 95 stores 95 for both; a
		// score of 60 keeps the best at 80. LATEST_SCORE is always replaced.
		int best = prefs.getInt("BEST_SCORE", 0);

		if (best < score) {
			best = score;
			prefsEditor.putInt("BEST_SCORE", best);
		}

		prefsEditor.putInt("LATEST_SCORE", score);
		prefsEditor.commit();

		((TextView) ((View) pages.get(2)).findViewById(R.id.benchScore))
				.setText("Оценка кодирования: " + Integer.toString(score));
		((TextView) ((View) pages.get(2)).findViewById(R.id.gbbestscore))
				.setText("Лучшее: " + Integer.toString(best) + " ");
	}

	public final void toggleRecording() {
		// Recording is requested only when the storage state equals 3; any other value reports no
		// external storage.
		if (RecService.getStorageState() != 3) {
			sendHandlerMessage(RecService.NOEXTSTORAGE);
		} else {
			// Settings are committed before code 4 is sent, and auto-hide finishes the activity
			// right after the request.
			saveState();
			sendMessageWhat(4);

			if (isAutoHideChecked()) {
				finish();
			}
		}
	}

	/**
	 * Code 5 asks the service about the SD card.
	 */
	public final void requestSdCheck() {
		sendMessageWhat(5);
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		if (id == 0) {
			builder.setTitle("Ошибка проверки лицензии!");
			builder.setMessage("Screencast was unable to contact the licensing servers.\nPlease ensure a good 3G/4G connection and try again.\nIf this keeps happening, hit 'menu' then 'Report a problem' to let the developers know about it.");
			builder.setCancelable(false);
			builder.setNeutralButton("", new LicenseErrorDismissListener());
		} else if (id == 2) {

			// Needs a bundle with "FILES_LIST"; both callers in this class supply one.
			ArrayList<String> files = args.getStringArrayList("FILES_LIST");

			builder.setTitle("Удалить " + Integer.toString(files.size())
					+ "");

			String toDisplay = "";
			for (String file : files) {
				toDisplay += "\n" + file;
			}

			builder.setMessage(toDisplay);
			builder.setCancelable(true);
			builder.setPositiveButton("", new DeleteConfirmListener(this, files));
			builder.setNegativeButton("", new DeleteCancelListener(this));
		} else if (id == 1) {

			File f = new File(
					recordingDir.getAbsolutePath() + "/"
							+ args.getString("FILE"));
			// ext includes the dot, for example "clip.mp4" gives ".mp4", and RenameConfirmListener
			// receives it with the current File.
			String ext = f.getName().substring(f.getName().lastIndexOf('.'));

			View layout = View.inflate(getBaseContext(),
					R.layout.rename, null);
			EditText editText = (EditText) layout
					.findViewById(R.id.RenameEditTextRename);

			String filenm = GalleryAdapter.displayName(args
					.getString("FILE"));

			builder.setTitle("Переименовать '" + filenm + "':");
			builder.setView(layout);
			builder.setCancelable(true);
			builder.setPositiveButton("", new RenameConfirmListener(this, editText, ext, f));
			builder.setNegativeButton("", new RenameCancelListener(this));
		} else if (id == 3) {
			builder.setTitle("Root права не доступны");
			builder.setMessage("Для работы данного приложения необходимо предоставить root права.");
			builder.setPositiveButton("Что такое 'Root'", new RootHelpListener(this));
			builder.setNegativeButton("", new RootCancelListener());
		} else if (id == 5) {
			builder.setTitle("Ошибка определения SD-карты:");
			builder.setMessage("Убедитесь, что SD-карта вставлена и готова к использованию.");
			builder.setNeutralButton("", new SdCardOkListener());
		} else if (id == 4) {
			builder.setTitle("Фатальная ошибка!");
			builder.setMessage("Something is prevernting Screencast from running. Please hit the \"Report Issue\" button below to let the developers know about this.");
			builder.setCancelable(true);
			builder.setPositiveButton("Сообщить о проблеме", new ReportProblemListener(this));
			builder.setNegativeButton("", new CancelListener());
		} else if (id == 6) {
			builder.setTitle("Ошибка настроек!");
			builder.setMessage("Приложение должно быть установлено во внутренней памяти.");
			builder.setCancelable(true);
			builder.setPositiveButton("Сообщить о проблеме", new SettingsReportListener(this));
			builder.setNegativeButton("", new SettingsCancelListener());
		} else if (id == 17) {
			builder.setTitle("Список изменений:");
			builder.setMessage("v3.2a:\n---------\n\n+ Security Patch (Thanks Rob Tanner)\n\n+ Option To Disable Shutter Sound\n\n+ Option To Vibrate On Screenshots\n\n+ Fixed Touch Pointer On HTC Phones\n\n+ Fixed Touch Pointer on Bionic\n\n + Fixed Elusive License Bug\n\nv3.0:\n---------\n\n+ Touch Capture: \nScreencast now can capture your touch input and overlay a customizable pointer/icon.\nGo to Settings to add a touch pointer to your videos\n\n+ Option To Hide Recording Notification\n\n+ Nook Tablet Compatibility\n\n+ A Bundle Of Bug Fixes And Tweaks\n\nv2.9a:\n---------\n\n+ Time lapse recording\n\n+ More than twice faster video processing\n\n+ Video playback crash fix on ICS\n\n+ License bug fix\n\nv2.8e:\n---------\n\n+ Pictures and Vidoes are properly populated in the device's native gallery.\n\n+ License bug fix\n\n+ Root permission bug fix\n\nv2.8d:\n---------\n\n+ ICS compatibility updates\n\n+ Misc stability fixes\n\n+ Start/Stop Recording from search button\n\nv2.8:\n---------\n\n+ Added Install To SD support\n\n+ Fixed Audio Crashes And Lag\n\n+ Fixed Crash When Unmounting SD\n\n+ Fixed Missing Videos From Gallery Bug\n\n+ Added Ice Cream Sandwich Compatibility\n\n");
			builder.setCancelable(true);
			builder.setPositiveButton("", new UpdateOkListener());
			builder.setNegativeButton("Начать обучение >>>", new StartTutorialListener(this));
		} else if (id == 8) {
			builder.setIcon(R.drawable.benchmark1);
			builder.setTitle("Вкладка \"Запись видео\":\n(1/8)");
			builder.setMessage("Это основная вкладка. Чтобы начать запись, нажмите на большую серую кнопку. После начала записи она станет красной.\n\nЕсли есть какие-то проблемы, нажмите 'Меню' и выберите 'Отправить отчет о проблеме', чтобы быстро получить помощь.");
			builder.setCancelable(true);
			builder.setNeutralButton("", new TutorialStep1Listener(this));
		} else if (id == 18) {
			builder.setIcon(R.drawable.ic_menu_archive);
			builder.setTitle("Вкладка \"Запись видео\":\n(2/8)");
			builder.setMessage("Во время записи, в панели уведомлений появится иконка, которая показывает это. Если нажать на неё, то запись видео остановится.\n\nВ полной версии доступен виджет для рабочего стола, который может включать и выключать запись.");
			builder.setCancelable(true);
			builder.setNeutralButton("К вкладке \"Скриншоты\" >>>", new TutorialStep2Listener(this));
		} else if (id == 19) {
			builder.setIcon(R.drawable.ic_menu_camera);
			builder.setTitle("Вкладка \"Скриншоты\":\n(3/8)");
			builder.setMessage("Чтобы сделать скриншот, удерживайте кнопку 'Поиск'.\n\nКак и снятое видео, он появится в галереи приложения.");
			builder.setCancelable(true);
			builder.setNeutralButton("К вкладке \"Галерея\" >>>", new TutorialStep3Listener(this));
		} else if (id == 10) {
			builder.setIcon(R.drawable.ic_menu_gallery);
			builder.setTitle("Вкладка \"Галерея\":\n(4/8)");
			builder.setMessage("Здесь вы можете взаимодействовать с вашими записями. \n\nДолгий тап показывает меню действий.\n\nПростой тап позволяет выбрать несколько записей, которые затем можно отправить на YouTube, в Facebook, Dropbox и т.д.");
			builder.setCancelable(true);
			builder.setNeutralButton("К вкладке \"Тестирование\" >>>", new TutorialStep4Listener(this));
		} else if (id == 11) {
			builder.setIcon(R.drawable.ic_menu_lock_secure);
			builder.setTitle("Вкладка \"Тестирование\":\n(5/8)");
			builder.setMessage("Во время тестирования, кодирование видео-потока в максимально возможном количестве кадров в секунду будет нагружать шину памяти устройства. \nОно определяет время доступа к памяти и степень кодирования для создания оценки.\nЭто не имитация процесса: записывающие/кодирующие процессы будут задействованы в полной мере.");
			builder.setCancelable(true);
			builder.setNeutralButton("К вкладке \"Настройки\" >>>", new TutorialStep5Listener(this));
		} else if (id == 12) {
			builder.setIcon(R.drawable.ic_menu_preferences);
			builder.setTitle("Вкладка \"Настройки\":\n(6/8)");
			builder.setMessage("");
			builder.setCancelable(true);
			builder.setNeutralButton("", new TutorialStep6Listener(this));
		} else if (id == 13) {
			builder.setIcon(R.drawable.ic_menu_preferences);
			builder.setTitle("Вкладка \"Настройки\":\n(7/8)");
			builder.setMessage("");
			builder.setCancelable(true);
			builder.setNeutralButton("", new TutorialStep7Listener(this));
		} else if (id == 14) {
			builder.setIcon(R.drawable.ic_menu_preferences);
			builder.setTitle("Вкладка \"Настройки\":\n(8/8)");
			builder.setMessage("ЗВУК: Screencast позволяет записывать звук (с микрофона или самого телефона) во время записи видео.\nДанная функция отключена по умолчанию. Если вы включите её, то работа вашего устройства может замедлиться, потому что будут работать два потока записи (видео и звука).");
			builder.setCancelable(true);
			builder.setNeutralButton("Успехов в записи!", new TutorialStep8Listener());
		} else if (id == 21) {
			builder.setTitle("ВНИМАНИЕ:");
			builder.setMessage("Рекомендуется запустить тестирование, чтобы определить совместимость данной настройки с устройством.");
			builder.setCancelable(true);
			builder.setNeutralButton("", new NoticeListener());
		} else if (id == 22) {
			builder.setTitle("Обнаружен процессор Tegra 2:");
			builder.setMessage("Screencat не поддерживает устройства с процессором Tegra 2, т.к. у них нет поддержки NEON.\n\nУдалите программу.");
			builder.setCancelable(true);
			builder.setNeutralButton("", new TegraDismissListener());
		} else if (id == 20) {
			builder.setTitle("Limited Demo Version:");
			builder.setMessage("This feature is only available in the full version.");
			builder.setCancelable(true);
			builder.setPositiveButton("", new DemoListener());
		} else if (id == 23) {
			builder.setTitle("Как делать скриншоты:");
			builder.setIcon(R.drawable.ic_dialog_info);
			builder.setMessage("Screencast поддерживает два способа создания скриншотов.\n\n+ Если устройство имеет кнопку 'Поиск', то удерживайте её и выберите из меню опцию создания скриншота.\n\n+ Для работы второго способа надо включить в настройках 'Переворот для скриншота'.\nЧтобы сделать скриншот, быстро переверните устройство экраном вниз и обратно в исходное состояние.\n\nЕсли у вас стоит Android 4.0 или выше, то одновременно зажмите и держите клавиши уменьшения громкости и включения.");
			builder.setCancelable(true);
			builder.setNeutralButton("", new ShutterHelpListener());
		} else if (id == 29) {
			builder.setTitle("Замедленная съемка:");
			builder.setIcon(R.drawable.ic_dialog_info);
			builder.setMessage("");
			builder.setCancelable(true);
			builder.setPositiveButton("", new SlowMoOkListener());
			builder.setNegativeButton("Посмотреть пример", new SlowMoSampleListener(this));
		} else if (id == 24) {
			builder.setTitle("Demo Version Found:");
			builder.setIcon(R.drawable.ic_dialog_info);
			builder.setMessage("It seems that the Demo version of Screencast is still isntalled. Please uninstall the demo first before running the full version of Screencast as they will conflict with each other.");
			builder.setCancelable(true);
			builder.setNeutralButton("", new DemoFoundListener());
		} else if (id == 26) {
			builder.setTitle("MoboPlayer не обнаружен!");
			builder.setMessage("Нажмите 'Скрыть навсегда'.");
			builder.setCancelable(true);
			builder.setPositiveButton("Скачать MoboPlayer", new MoboInstallListener(this));
			builder.setNegativeButton("Скрыть навсегда", new MoboDismissListener(this));
		} else if (id == 30) {
			builder.setTitle("Market Did Not Respond!!");
			builder.setMessage("Screencast could not communicate with your Android Market app. Please try again and report this to the developer.\nThis could be an issue with the Market app version you have installed.");
			builder.setCancelable(true);
			builder.setPositiveButton("", new MarketRetryListener(this));
			builder.setNegativeButton("", new MarketCancelListener());
		} else if (id == 31) {
			builder.setTitle("Опаньки...");
			builder.setMessage("Случилось что-то совсем плохое. Пожалуйста, нажмите 'Сообщить о проблеме'.");
			builder.setCancelable(true);
			builder.setPositiveButton("Сообщить о проблеме", new ProblemReportListener(this));
			builder.setNegativeButton("", new ProblemCancelListener());
		} else if (id == 27) {
			builder.setTitle("Проблема с видеоплеером");
			builder.setMessage("Обнаружена ошибка воспроизведения видео на устройстве. Нажмите 'Меню' и выберите 'Отправить отчет о проблеме'.");
			builder.setCancelable(true);
			builder.setNeutralButton("", new VideoPlayerOkListener());
		} else if (id == 28) {
			builder.setTitle("Коэффициент замедления:");
			RelativeLayout seekLayout = (RelativeLayout) View.inflate(getApplicationContext(), R.layout.seekbar, null);
			TextView levelSeekText = (TextView) seekLayout.findViewById(R.id.textSpeed);
			SeekBar slider = (SeekBar) seekLayout.findViewById(R.id.seekBar);
			levelSeekText.setText(timelapseFactor + "");
			slider.setMax(15);
			// The slider stops at 15, so a stored factor of 20 shows progress 15 while the label
			// still reads 20; SpeedOkListener reads the slider when the dialog is confirmed.
			int progress = timelapseFactor <= 15 ? timelapseFactor : 15;
			slider.setProgress(progress);
			slider.setOnSeekBarChangeListener(new SeekBarListener(slider, levelSeekText));
			builder.setView(seekLayout);
			builder.setCancelable(true);
			builder.setNeutralButton("", new SpeedOkListener(this, slider));
		}

		return builder.create();
	}

	public final void logWarning(String message) {
		// Every line is tagged with tag and starts with logPrefix and a colon; logInfo and
		// logMessage both log at info level.
		Log.w(tag, logPrefix + ":" + message);
	}

	private void logInfo(String message) {
		Log.i(tag, logPrefix + ":" + message);
	}

	public final void logMessage(String message) {
		Log.i(tag, logPrefix + ":" + message);
	}

	void sendToService(Message msg) {
		// When nothing is bound, the message is dropped and code 100 goes to the handler instead.
		// A RemoteException is logged and not retried.
		if (serviceMessenger == null) {
			logWarning("Abort sending, service disconnected");

			sendHandlerMessage(100);
		} else {
			try {
				serviceMessenger.send(msg);
			} catch (RemoteException e) {
				logMessage(e.getMessage());
				e.printStackTrace();
			}
		}
	}

	/**
	 * Static bridge so listener classes can send a bare code to the service.
	 */
	static void postServiceMessage(Screencast screencast, int what) {
		screencast.sendMessageWhat(what);
	}

	private void sendMessageWhat(int what) {
		Message msg = Message.obtain(null, what);
		sendToService(msg);
	}

	static void postHandlerMessage(Screencast screencast, int what) {
		screencast.sendHandlerMessage(what);
	}

	private void sendHandlerMessage(int what) {
		// A NullPointerException means handlerRef was cleared in onDestroy or its handler was
		// collected; it is logged instead of thrown.
		try {
			((Handler) handlerRef.get()).sendEmptyMessage(what);
		} catch (NullPointerException e) {
			logMessage("Weak Reference to handler already removed");
		}
	}

	/**
	 * Copies the service's progress bundle into the benchmark views; missing string keys come back
	 * as null from Bundle.getString.
	 */
	static void updateBenchStats(Screencast screencast, Bundle bundle) {
		String recordLength = bundle.getString("RECLEN");
		String secondStat = bundle.getString("");
		String frames = bundle.getString("FRAMES");
		String fps = bundle.getString("FPS");
		int progress = bundle.getInt("PROGRESS");
		screencast.benchTextOne.setText(recordLength);
		screencast.benchTextTwo.setText(secondStat);
		screencast.benchFramesView.setText(frames);
		screencast.benchFpsView.setText(fps);
		screencast.benchProgress.setProgress(progress);
	}

	final void dismissProgress() {
		// Dismisses only a showing dialog, then always clears the field.
		if ((progressDialog != null) && (progressDialog.isShowing())) {
			progressDialog.dismiss();
		}

		progressDialog = null;
	}

	static void showThumbnailProgress(Screencast screencast) {
		// Reuses an existing dialog, so a license progress dialog can be turned into the thumbnail
		// message.
		if (screencast.progressDialog == null) {
			screencast.progressDialog = new ProgressDialog(screencast);
		}
		screencast.progressDialog.setIndeterminate(true);
		screencast.progressDialog.setMessage("Обновление эскизов...");
		screencast.progressDialog.show();
	}

	static void onThumbnailsLoaded(Screencast screencast) {
		// Refreshes the grid and plays the layout animation, then checks for a player package
		// unless moboDismissed; a missing package shows dialog 26.
		screencast.galleryAdapter.notifyDataSetChanged();
		screencast.gridView.scheduleLayoutAnimation();
		if (!screencast.moboDismissed) {
			try {
				screencast.getPackageManager().getApplicationInfo("", 0);
			} catch (PackageManager.NameNotFoundException e) {
				screencast.logMessage(e.getMessage());
				screencast.showDialog(26);
			}
		}
	}

	static void showLicenseProgress(Screencast screencast, boolean show) {
		// false dismisses the shared dialog; true reuses or creates it with the license message.
		if (!show) {
			screencast.dismissProgress();
		} else {
			if (screencast.progressDialog == null) {
				screencast.progressDialog = new ProgressDialog(screencast);
			}
			screencast.progressDialog.setMessage("Проверка лицензии...");
			screencast.progressDialog.show();
		}
	}

	static void registerWithService(Screencast screencast) {
		// Code 0 with replyTo registers this activity's Messenger; unbindRecorder's code 1 is its
		// counterpart.
		Message msg = Message.obtain(null, 0);
		msg.replyTo = (Messenger) screencast.messengerRef.get();
		screencast.sendToService(msg);
	}

	static void requestDeviceChecks(Screencast screencast) {
		// Three separate requests, each sent on its own through sendToService.
		screencast.sendMessageWhat(8);
		screencast.sendMessageWhat(19);
		screencast.sendMessageWhat(22);
	}

	static void requestSettingsCheck(Screencast screencast) {
		screencast.sendMessageWhat(6);
	}

	static void showRootDenied(Screencast screencast) {
		// Each of these error views starts from the service-starting layout (button off, test
		// disabled), then overrides the message and shows its dialog.
		screencast.showServiceStartingState();
		screencast.statusMessageView.setText("Права Root не получены!");
		screencast.showDialog(3);
	}

	static void showMarketError(Screencast screencast) {
		screencast.showServiceStartingState();
		screencast.statusMessageView
				.setText("Не удалось подключиться к Play Маркету!");
		screencast.showDialog(30);
	}

	static void showReadyState(Screencast screencast) {
		// Restores the record button and status, re-enables the test button with its start label,
		// and turns the two screenshot boxes back on.
		screencast.mainButton.setImageResource(R.drawable.ic_ready);
		screencast.mainButton.setOnClickListener(screencast.idleClickListener);
		screencast.statusMessageView.setText("Нажмите, чтобы начать запись");
		screencast.statusTitleView.setText(R.string.recordReady);
		screencast.statusTitleView.setTextColor(screencast.getResources()
				.getColor(R.color.ready));
		screencast.statusTitleView.setTypeface(Typeface.DEFAULT_BOLD);
		screencast.enableTestButton();
		screencast.showTestReady();
		screencast.screenshotModeBox.setEnabled(true);
		screencast.persistentShotBox.setEnabled(true);
	}

	final void showIdleState() {
		// Sets the active icon and recordClickListener on the main button, and disables the test
		// button while this state holds.
		mainButton.setImageResource(R.drawable.ic_active);
		mainButton.setOnClickListener(recordClickListener);
		statusMessageView.setText("");
		statusTitleView.setText(R.string.recordNotRecording);
		statusTitleView.setTextColor(getResources().getColor(R.color.disable));
		statusTitleView.setTypeface(Typeface.DEFAULT_BOLD);
		disableTestButton();
	}

	static void showIdleStateAndAutoHide(Screencast screencast) {
		screencast.showIdleState();
		// Auto-hide closes the activity as soon as this state is shown.
		if (screencast.isAutoHideChecked()) {
			screencast.finish();
		}
	}

	final void enableTestButton() {
		// enableTestButton and disableTestButton set the listener and the enabled flag together so
		// they stay in step.
		testButton.setOnClickListener(testClickListener);
		testButton.setEnabled(true);
	}

	final void disableTestButton() {
		testButton.setOnClickListener(null);
		testButton.setEnabled(false);
	}

	final void showTestReady() {
		testButton.setText("Запустить тест");
		testButton.setOnClickListener(testClickListener);
		benchProgress.setProgress(0);
	}

	static void showTestRunning(Screencast screencast) {
		// While the test runs, the main button has no listener, and the test button stops the
		// test.
		screencast.testButton.setText("Остановить тест");
		screencast.testButton.setOnClickListener(screencast.stopTestClickListener);
		screencast.testButton.setEnabled(true);
		screencast.mainButton.setImageResource(R.drawable.ic_idle);
		screencast.mainButton.setOnClickListener(null);
		screencast.statusMessageView.setText("");
	}

	final void showServiceStartingState() {
		// Disables every action the user could start, and both screenshot boxes, until a later
		// state turns them back on.
		mainButton.setImageResource(R.drawable.ic_idle);
		mainButton.setOnClickListener(null);
		statusMessageView.setText("Запуск сервиса...");
		testButton.setEnabled(false);
		testButton.setOnClickListener(null);
		statusTitleView.setText("");
		statusTitleView.setTextColor(getResources().getColor(
				R.color.recStatColor));
		statusTitleView.setTypeface(Typeface.DEFAULT);
		screenshotModeBox.setEnabled(false);
		persistentShotBox.setEnabled(false);
	}

	static void showProcessingState(Screencast screencast) {
		// Same disabled layout as service start, with a processing message.
		screencast.showServiceStartingState();
		screencast.statusMessageView.setText("Идёт обработка данных...");
	}

	static void showDemoConflictState(Screencast screencast) {
		// Same disabled layout, asking the user to uninstall the demo version.
		screencast.showServiceStartingState();
		screencast.statusMessageView.setText("Удалите демо-версию");
	}
}
