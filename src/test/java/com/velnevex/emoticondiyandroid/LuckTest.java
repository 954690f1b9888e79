/*
 * Exercises the luck feature of the custom camera screen under Robolectric. setUp marks luck as
 * the current function, clears the static luck text and the recorded events, registers a back
 * camera at 90 degrees and a front camera at 270, and adds an accelerometer so shake() can deliver
 * a reading to the screen's listeners. The tests then drive the screen with taps, clicks and
 * main-looper time: drawing the luck once a day, taking a front photo after a countdown, and
 * picking an album photo. The last two check the intent that opens the editor. State lives in
 * preferences and static fields, so each test sets what it needs before opening the screen.
 */
package com.velnevex.emoticondiyandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.velnevex.emoticondiyandroid.flurry.FlurryAgentUtil;
import com.velnevex.emoticondiyandroid.util.PhotoSortrView;
import com.velnevex.emoticondiyandroid.util.PreferenceUtils;
import com.velnevex.emoticondiyandroid.util.Utils;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;

/**
 * Luck: the day's luck drawn by a shake, then a camera or album photo previewed and handed
 * to the editor in flow mode 2.
 */
@RunWith(RobolectricTestRunner.class)
public class LuckTest {
	/**
	 * Both tables are indexed by the saved luck level: TEXTS[i] holds the strings the drawn text
	 * must come from, and BANNERS[i] the drawable the banner must be created from. The tests
	 * therefore expect a saved level from 0 to 4.
	 */
	private static final int[] TEXTS = { R.array.luck_level_1, R.array.luck_level_2, R.array.luck_level_3, R.array.luck_level_4, R.array.luck_level_5 };
	private static final int[] BANNERS = { R.drawable.luck_1, R.drawable.luck_2, R.drawable.luck_3, R.drawable.luck_4, R.drawable.luck_5 };
	private Sensor accelerometer;

	@Before
	public void setUp() {
		// The camera screen reads this static field, so it must be set before each open for the
		// screen to run in luck mode.
		Utils.currentFunction = Utils.FUNCTION.FUNCTION_LUCK;
		// The luck text is static, so clearing it keeps an earlier test's draw from showing up
		// here.
		PreferenceUtils.luckText = "";
		FlurryAgentUtil.setOnline(true);
		// The events list is shared, so clearing it means the contains checks below see only this
		// test's events.
		FlurryAgent.events.clear();
		// Camera 0 faces back at 90 degrees and camera 1 faces front at 270; the front-photo test
		// checks the 90 it finds in the editor intent.
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
		addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
		// A fresh accelerometer is added in each test, so shake() has a registered sensor to
		// address.
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensorManager()).addSensor(accelerometer);
	}

	static void addCamera(int id, int facing, int orientation) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		info.orientation = orientation;
		ShadowCamera.addCameraInfo(id, info);
	}

	private static SensorManager sensorManager() {
		return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
	}

	private CustomCameraActivity open() {
		return Robolectric.buildActivity(CustomCameraActivity.class).setup().get();
	}

	private void shake() {
		// Sends one reading (25, 3 and 9.8 on x, y and z) to every listener registered for the
		// accelerometer.
		shadowOf(sensorManager()).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { 25f, 3f, 9.8f }).setTimestamp(1).build());
	}

	private static int visibility(Activity activity, int id) {
		return activity.findViewById(id).getVisibility();
	}

	/** A finger's tap on the middle of the view, through the window, so whatever lies on top takes it. */
	private static void tap(Activity activity, int id) {
		View view = activity.findViewById(id);
		int[] at = new int[2];
		// Window coordinates are needed because the events go to the decor view, which routes them
		// to whatever view is topmost at that point; performClick would reach the view even when
		// something covers it.
		view.getLocationInWindow(at);
		long now = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			// Down and up share one timestamp and land on the view's centre, for example left 100
			// and width 200 give x = 200.
			activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0));
		}
		// Idling runs any work the click posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String luckText(Activity activity) {
		return ((TextView) activity.findViewById(R.id.luck_text)).getText().toString();
	}

	@Test
	public void luckIsDrawnOnceADay() {
		CustomCameraActivity activity = open();
		assertEquals(View.VISIBLE, visibility(activity, R.id.luck_shake_layout));
		// the popup covers Shoot until the luck is drawn
		tap(activity, R.id.btn_custom_take_photo);
		// The preview stays hidden because the tap landed on the popup, not on Shoot.
		assertEquals(View.GONE, visibility(activity, R.id.luck_preview_bottom_layout));
		shake();
		// The shake draws the luck and hides the popup, so the next tap reaches Shoot.
		assertEquals(View.GONE, visibility(activity, R.id.luck_shake_layout));
		tap(activity, R.id.btn_custom_take_photo);
		assertEquals(View.VISIBLE, visibility(activity, R.id.luck_preview_bottom_layout));
		// The saved level picks the expected text array and banner drawable; the shown text must
		// also match the static luck text.
		int luck = PreferenceUtils.getSavedLuck(activity);
		String text = PreferenceUtils.luckText;
		assertTrue(Arrays.asList(activity.getResources().getStringArray(TEXTS[luck])).contains(text));
		assertEquals(text, luckText(activity));
		assertEquals(BANNERS[luck], shadowOf(((ImageView) activity.findViewById(R.id.luck_output)).getDrawable()).getCreatedFromResId());

		// a second visit the same day shows the same luck, and a shake draws nothing new
		CustomCameraActivity again = open();
		assertEquals(View.GONE, visibility(again, R.id.luck_shake_layout));
		shake();
		// The level and text are unchanged after a second shake, so the day's draw is not
		// repeated.
		assertEquals(luck, PreferenceUtils.getSavedLuck(again));
		assertEquals(text, luckText(again));

		// the next day asks for a new draw
		PreferenceUtils.setSavedLuckTime(again, System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS);
		// With the saved time backdated one day, this open treats the luck as not drawn yet.
		CustomCameraActivity nextDay = open();
		assertEquals(View.VISIBLE, visibility(nextDay, R.id.luck_shake_layout));
		shake();
		SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
		// Only the calendar day is compared, because the stored time is the moment of the new
		// draw. A redraw may land on any level, so the text is checked against the new level's
		// array.
		assertEquals(day.format(new Date()), day.format(new Date(PreferenceUtils.getSavedLuckTime(nextDay))));
		int newLuck = PreferenceUtils.getSavedLuck(nextDay);
		assertTrue(Arrays.asList(nextDay.getResources().getStringArray(TEXTS[newLuck])).contains(luckText(nextDay)));
	}

	/**
	 * A level and a time of now make open() skip the shake popup, so the camera buttons can be
	 * reached at once.
	 */
	private static void drawnToday(Context context) {
		PreferenceUtils.setSavedLuck(context, PreferenceUtils.LUCK_3);
		PreferenceUtils.setSavedLuckTime(context, System.currentTimeMillis());
	}

	@Test
	public void frontCameraPhotoAfterCountdownGoesToEditorMirrored() {
		drawnToday(RuntimeEnvironment.getApplication());
		CustomCameraActivity activity = open();
		activity.findViewById(R.id.btn_custom_take_front_photo).performClick();
		activity.findViewById(R.id.countdown_btn).performClick();
		activity.findViewById(R.id.btn_custom_take_photo).performClick();
		// With one countdown press the count shows 2 right after Shoot, and the preview stays
		// hidden until it runs out.
		assertEquals("2", ((TextView) activity.findViewById(R.id.reciprocal_count)).getText().toString());
		assertEquals(View.GONE, visibility(activity, R.id.luck_preview_bottom_layout));
		// Each second of main-looper time lowers the count by one; after two seconds the preview
		// appears and the camera event is recorded.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("1", ((TextView) activity.findViewById(R.id.reciprocal_count)).getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, visibility(activity, R.id.luck_preview_bottom_layout));
		assertTrue(FlurryAgent.events.contains("event-luck-camera"));

		// cancel goes back to the camera
		activity.findViewById(R.id.btn_luck_preview_cancel).performClick();
		assertEquals(View.VISIBLE, visibility(activity, R.id.luck_bottom_layout));
		// OK is clicked right after Shoot with no looper time between them, so after these three
		// presses the shot must bring up the preview at once.
		activity.findViewById(R.id.countdown_btn).performClick();
		activity.findViewById(R.id.countdown_btn).performClick();
		activity.findViewById(R.id.countdown_btn).performClick();
		activity.findViewById(R.id.btn_custom_take_photo).performClick();
		activity.findViewById(R.id.btn_luck_preview_ok).performClick();

		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(DragPhotoActivity.class.getName(), intent.getComponent().getClassName());
		// The editor gets flow mode 2 with mirroring on for the front camera and the album flag
		// off. The expected angle is 90, although the front camera was registered at 270.
		assertEquals(Utils.FLOW_MODE_NO_GIF, intent.getIntExtra(Utils.BUNDLE_FLOW_MODE, -1));
		assertTrue(intent.getBooleanExtra(Utils.BUNDLE_PHOTO_MIRROR, false));
		assertFalse(intent.getBooleanExtra(Utils.BUNDLE_LOAD_ALBUM, true));
		assertEquals(90, intent.getIntExtra(Utils.BUNDLE_PHOTO_EXIF_ANGLE, -1));
		// The image path extra is a URI string; taking its path and checking the file exists shows
		// the shot was written to disk.
		assertTrue(new File(Uri.parse(intent.getStringExtra(Utils.BUNDLE_NAME_IMG_PATH)).getPath()).exists());
		assertTrue(FlurryAgent.events.contains("event-luck-select"));
		assertTrue(activity.isFinishing());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void albumPhotoGoesToEditor() throws Exception {
		drawnToday(RuntimeEnvironment.getApplication());
		CustomCameraActivity activity = open();
		activity.findViewById(R.id.btn_custom_load_album).performClick();
		// The album button must start an ACTION_PICK activity for result; the chosen image comes
		// back through the faked result below.
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		File photo = new File(activity.getCacheDir(), "album.png");
		// A PNG from the project's drawables is copied into the cache directory so the returned
		// URI points to a real image; the relative path assumes tests run from the module
		// directory.
		Files.copy(new File("src/main/res/drawable/luck_1.png").toPath(), photo.toPath());
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		assertEquals(View.VISIBLE, visibility(activity, R.id.luck_preview_bottom_layout));
		assertTrue(FlurryAgent.events.contains("event-luck-album"));
		activity.findViewById(R.id.btn_luck_preview_ok).performClick();

		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(DragPhotoActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(Utils.FLOW_MODE_NO_GIF, intent.getIntExtra(Utils.BUNDLE_FLOW_MODE, -1));
		assertTrue(intent.getBooleanExtra(Utils.BUNDLE_LOAD_ALBUM, false));
		// For an album photo the editor receives the picked URI string unchanged.
		assertEquals(Uri.fromFile(photo).toString(), intent.getStringExtra(Utils.BUNDLE_NAME_IMG_PATH));

		// a luck text too wide for the banner even at the smallest size is drawn at that size
		PreferenceUtils.luckText = "Luck is on your side today: every door you knock on opens and every friend you call answers";
		// The editor is built from the intent the camera screen sent, so it reads the same extras;
		// it must still produce a watermark for the over-long luck text.
		DragPhotoActivity editor = Robolectric.buildActivity(DragPhotoActivity.class, intent).setup().get();
		assertTrue(((PhotoSortrView) editor.findViewById(R.id.sticker_view)).getWaterMarkImg() != null);
	}
}
