/*
 * Over a live camera preview, this screen shows either today's luck banner, drawn once a day by a
 * shake, or weather images run by WeatherHandler, depending on Utils.currentFunction when it is
 * created. That choice fixes middleLayout and photoView for the screen's whole life, and
 * weatherHandler is non-null only in weather mode. The camera is opened in onResume and released
 * in onPause, and its preview starts in surfaceChanged or after a camera switch. A shot, after the
 * optional countdown, and an album pick each set photoUri, photoExifAngle and isLoadAlbum, then
 * switch to the preview buttons, and OK passes these to DragPhotoActivity.
 */
package com.velnevex.emoticondiyandroid;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velnevex.emoticondiyandroid.flurry.FlurryAgentUtil;
import com.velnevex.emoticondiyandroid.util.PreferenceUtils;
import com.velnevex.emoticondiyandroid.util.Utils;
import com.velnevex.emoticondiyandroid.util.WeatherHandler;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;
import java.util.Random;

/**
 * Camera screen of the luck and weather functions: over the camera preview it shows the day's luck
 * banner, or the weather images of the place in a view flow; a photo taken with the back or front
 * camera, or loaded from the album, is previewed and then handed to DragPhotoActivity in flow mode
 * 2 with the banner.
 */
public class CustomCameraActivity extends BaseActivity implements Observer, SurfaceHolder.Callback, Camera.PictureCallback, Camera.AutoFocusCallback,
		SensorEventListener, SeekBar.OnSeekBarChangeListener {
	/**
	 * Request code of the album pick; onActivityResult acts only on results carrying it.
	 */
	final int REQUEST_PICK_IMAGE = 1;
	/** Indexed by the saved luck, PreferenceUtils.LUCK_1 to LUCK_5. */
	private static final int[] LUCK_BANNERS = { R.drawable.luck_1, R.drawable.luck_2, R.drawable.luck_3, R.drawable.luck_4, R.drawable.luck_5 };
	/**
	 * In the same order as LUCK_BANNERS, so one saved luck value indexes both; showLuck takes one
	 * random string from the matching array.
	 */
	private static final int[] LUCK_TEXTS = { R.array.luck_level_1, R.array.luck_level_2, R.array.luck_level_3, R.array.luck_level_4, R.array.luck_level_5 };
	/**
	 * Wait before a shot, stepped through by the countdown button in step with COUNTDOWN_ICONS, so
	 * both arrays need the same length and order; index 3 waits 10 seconds, and the next tap wraps
	 * to index 0, with no wait.
	 */
	private static final int[] COUNTDOWN_SECONDS = { 0, 2, 5, 10 };
	private static final int[] COUNTDOWN_ICONS = { R.drawable.camera_btn_count_down_off, R.drawable.camera_btn_count_down_2, R.drawable.camera_btn_count_down_5,
			R.drawable.camera_btn_count_down_10 };

	/**
	 * The click, touch and configuration handlers test this field to tell weather mode from luck
	 * mode.
	 */
	private WeatherHandler weatherHandler; // null in luck mode
	private Camera camera;
	/**
	 * cameraId indexes the device cameras from 0; cameraAngle is the display turn set in
	 * openCamera and copied to photoExifAngle for a shot; countdownIndex indexes
	 * COUNTDOWN_SECONDS.
	 */
	private int cameraId, cameraAngle, countdownIndex, photoExifAngle;
	/**
	 * isPhotoPreview turns off tap-to-focus while a photo is shown; isFrontCamera and isLoadAlbum
	 * go out with the photo so the next screen knows whether to mirror it.
	 */
	private boolean isFrontCamera, isFlashOn, isGridOn, isLoadAlbum, isPhotoPreview;
	/**
	 * The saved shot or the picked album item, read by the OK handler.
	 */
	private Uri photoUri;
	private SurfaceHolder surfaceHolder;
	private FrameLayout middleLayout;
	private ImageView photoView, focusRect;
	private SeekBar zoomSeekBar;
	private TextView reciprocalCount;
	private View shakeLayout;
	private SensorManager sensorManager;
	private final Random random = new Random();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custom_camera);
		// surfaceChanged on this holder starts the preview once the surface has its size.
		surfaceHolder = ((SurfaceView) findViewById(R.id.surface_camera)).getHolder();
		surfaceHolder.addCallback(this);
		focusRect = (ImageView) findViewById(R.id.camera_focus_rect);
		zoomSeekBar = (SeekBar) findViewById(R.id.zoom_seekbar);
		zoomSeekBar.setOnSeekBarChangeListener(this);
		reciprocalCount = (TextView) findViewById(R.id.reciprocal_count);
		shakeLayout = findViewById(R.id.luck_shake_layout);
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

		// Mode is read only once, here; the matching middle layout and photoView are kept for the
		// rest of the screen's life.
		if (Utils.currentFunction == Utils.FUNCTION.FUNCTION_WEATHER) {
			middleLayout = (FrameLayout) findViewById(R.id.weather_middle_layout);
			photoView = (ImageView) findViewById(R.id.weather_middle_fill_1);
			weatherHandler = new WeatherHandler(this);
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			// WeatherHandler is given the screen size in pixels before any weather report reaches
			// it through update.
			weatherHandler.setDisplayWidth(metrics.widthPixels);
			weatherHandler.setDisplayHeight(metrics.heightPixels);
		} else {
			middleLayout = (FrameLayout) findViewById(R.id.luck_middle_layout);
			photoView = (ImageView) findViewById(R.id.luck_middle_fill_1);
			// The luck is drawn once a day, by shaking the phone while the popup shows.
			if (isLuckOfToday()) {
				showLuck();
			} else {
				// No luck drawn yet today: the popup stays up until onSensorChanged sees a shake
				// and showLuck hides it.
				shakeLayout.setVisibility(View.VISIBLE);
			}
		}
		middleLayout.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The camera is held only from onResume to onPause; the preview itself starts later, in
		// surfaceChanged.
		openCamera();
		// The accelerometer serves only the shake that draws the luck.
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
	}

	@Override
	protected void onPause() {
		super.onPause();
		sensorManager.unregisterListener(this);
		// Nulled after release so no later call uses a freed camera.
		camera.release();
		camera = null;
	}

	@Override
	public void buttonOnClickHandler(View v) {
		// The top bar buttons are handled first, by BaseActivity; the ids below are the camera
		// screen's own.
		super.buttonOnClickHandler(v);
		switch (v.getId()) {
		case R.id.flash_btn:
			isFlashOn = !isFlashOn;
			v.setBackgroundResource(isFlashOn ? R.drawable.camera_btn_flash : R.drawable.camera_btn_flash_off);
			setFlash();
			break;
		case R.id.grid_btn:
			isGridOn = !isGridOn;
			v.setBackgroundResource(isGridOn ? R.drawable.camera_btn_grid : R.drawable.camera_btn_grid_off);
			// The grid is the layout's foreground, so it is drawn over the preview and the photo;
			// null removes it.
			middleLayout.setForeground(isGridOn ? new ShapeDrawable(new GridShape()) : null);
			break;
		case R.id.countdown_btn:
			// Cycles 0, 1, 2, 3, 0; the icon follows the same index.
			countdownIndex = (countdownIndex + 1) % COUNTDOWN_SECONDS.length;
			v.setBackgroundResource(COUNTDOWN_ICONS[countdownIndex]);
			break;
		case R.id.btn_custom_take_front_photo:
			// switches between the back and the front camera
			camera.release();
			// With two cameras the id goes 0, 1, 0; with one it stays 0, and the same camera is
			// reopened.
			cameraId = (cameraId + 1) % Camera.getNumberOfCameras();
			openCamera();
			// The surface already has its size, so the new camera's preview is started here
			// directly.
			startPreview();
			break;
		case R.id.btn_custom_take_photo:
			// Camera buttons are hidden during the countdown; showPreview replaces them with
			// cancel and OK after the shot.
			findViewById(R.id.luck_bottom_layout).setVisibility(View.INVISIBLE);
			// For example, countdownIndex 2 waits 5 seconds before the shot.
			countDown(COUNTDOWN_SECONDS[countdownIndex]);
			break;
		case R.id.btn_custom_load_album:
			startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PICK_IMAGE);
			break;
		case R.id.btn_luck_preview_cancel:
			photoView.setImageDrawable(null);
			showPreview(false);
			// Taking a picture stops the preview, so cancel restarts it.
			camera.startPreview();
			break;
		case R.id.btn_luck_preview_ok: {
			Intent intent = new Intent(this, DragPhotoActivity.class);
			intent.putExtra(Utils.BUNDLE_FLOW_MODE, Utils.FLOW_MODE_NO_GIF);
			intent.putExtra(Utils.BUNDLE_NAME_IMG_PATH, photoUri.toString());
			intent.putExtra(Utils.BUNDLE_PHOTO_EXIF_ANGLE, photoExifAngle);
			intent.putExtra(Utils.BUNDLE_PHOTO_MIRROR, isFrontCamera);
			intent.putExtra(Utils.BUNDLE_LOAD_ALBUM, isLoadAlbum);
			// In weather mode, the selected category and GIF travel with the photo.
			if (weatherHandler != null) {
				intent.putExtra(Utils.BUNDLE_GIF_IMG_CATID, weatherHandler.getSelectedCatId());
				intent.putExtra(Utils.BUNDLE_GIF_IMG_SUFFIX, weatherHandler.getSelectedCatSuffix());
				intent.putExtra(Utils.BUNDLE_GIF_IMG_GIF_ID, weatherHandler.getSelectedGifId());
				FlurryAgentUtil.logWeatherSelect();
			} else {
				FlurryAgentUtil.logLuckSelect();
			}
			startActivity(intent);
			finish();
			break;
		}
		}
	}

	/**
	 * The screen stays upright, so the preview and the photo turn by the camera's mounting angle;
	 * the front camera's the other way round, as its photo is mirrored before it is turned.
	 */
	private void openCamera() {
		camera = Camera.open(cameraId);
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		isFrontCamera = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
		// Back camera mounted at 90 gives 90; front camera at 270 gives (360 - 270) % 360 = 90;
		// front at 0 gives 0, thanks to the % 360.
		cameraAngle = isFrontCamera ? (360 - info.orientation) % 360 : info.orientation;
		camera.setDisplayOrientation(cameraAngle);
		Camera.Parameters params = camera.getParameters();
		zoomSeekBar.setVisibility(params.isZoomSupported() ? View.VISIBLE : View.INVISIBLE);
		// Each camera has its own zoom range, so the bar is reset to 0 with this camera's maximum.
		zoomSeekBar.setMax(params.getMaxZoom());
		zoomSeekBar.setProgress(0);
		// The flash choice carries over to the camera just opened.
		setFlash();
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
		} catch (IOException e) {
			// A failed preview is only logged; the screen stays without a picture.
			e.printStackTrace();
		}
	}

	/** A camera without flash, such as most front ones, keeps its own mode. */
	private void setFlash() {
		Camera.Parameters params = camera.getParameters();
		String mode = isFlashOn ? Camera.Parameters.FLASH_MODE_ON : Camera.Parameters.FLASH_MODE_OFF;
		// A null list means the camera has no flash modes at all.
		if (params.getSupportedFlashModes() != null && params.getSupportedFlashModes().contains(mode)) {
			params.setFlashMode(mode);
			camera.setParameters(params);
		}
	}

	/** Shows the seconds left, one a second, then takes the photo. */
	private void countDown(final int seconds) {
		reciprocalCount.setText(Integer.toString(seconds));
		// With 2: shows "2", a second later "1", a second later hides the text and shoots; 0 hides
		// it and shoots at once.
		reciprocalCount.setVisibility(seconds > 0 ? View.VISIBLE : View.GONE);
		if (seconds > 0) {
			// Posted on a view, so each step runs on the UI thread, where the camera calls are
			// made.
			reciprocalCount.postDelayed(new Runnable() {
				@Override
				public void run() {
					countDown(seconds - 1);
				}
			}, 1000);
		} else {
			camera.takePicture(null, null, this);
		}
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		// The JPEG bytes go to a temporary file; the shot is turned later by the same angle as the
		// preview.
		photoUri = Uri.fromFile(Utils.saveTmpFile(this, data));
		photoExifAngle = cameraAngle;
		isLoadAlbum = false;
		FlurryAgentUtil.logTakePhoto(Utils.FLOW_MODE_NO_GIF);
		showPreview(true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, or one without data, leaves the previous state as it was.
		if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null) {
			photoUri = data.getData();
			photoExifAngle = getExifAngle(photoUri);
			isLoadAlbum = true;
			photoView.setImageURI(photoUri);
			FlurryAgentUtil.logLoadFromAlbum(Utils.FLOW_MODE_NO_GIF);
			showPreview(true);
		}
	}

	/** The turn, in degrees, that the photo's EXIF orientation asks for. */
	private int getExifAngle(Uri uri) {
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			// A photo without the orientation tag counts as normal.
			int orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			in.close();
			// ROTATE_90 gives 90, ROTATE_180 gives 180 and ROTATE_270 gives 270; normal, flipped
			// or transposed values fall through to 0.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Also reached when the stream cannot be opened or read.
		return 0;
	}

	/** The photo shows with cancel and OK in place of the camera buttons. */
	private void showPreview(boolean isPreview) {
		isPhotoPreview = isPreview;
		findViewById(R.id.luck_bottom_layout).setVisibility(isPreview ? View.GONE : View.VISIBLE);
		findViewById(R.id.luck_preview_bottom_layout).setVisibility(isPreview ? View.VISIBLE : View.GONE);
	}

	private boolean isLuckOfToday() {
		// Compares calendar days in the default time zone: a luck drawn at 23:59 is stale at 00:01
		// the next day.
		SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
		return day.format(new Date(PreferenceUtils.getSavedLuckTime(this))).equals(day.format(new Date()));
	}

	/** Draws one of the five levels as today's luck. */
	private void drawLuck() {
		// showLuck uses the saved value as an array index, so LUCK_1 to LUCK_5 must run from 0 to
		// 4.
		PreferenceUtils.setSavedLuck(this, PreferenceUtils.LUCK_1 + random.nextInt(LUCK_BANNERS.length));
		PreferenceUtils.setSavedLuckTime(this, System.currentTimeMillis());
		// Cleared so that showLuck picks a new text for the new level.
		PreferenceUtils.luckText = "";
		showLuck();
	}

	/** Shows today's banner and text; the text is picked from the level's texts once. */
	private void showLuck() {
		int luck = PreferenceUtils.getSavedLuck(this);
		// luckText is static, so the same text shows again on later visits the same day while the
		// process lives.
		if (PreferenceUtils.luckText.isEmpty()) {
			String[] texts = getResources().getStringArray(LUCK_TEXTS[luck]);
			PreferenceUtils.luckText = texts[random.nextInt(texts.length)];
		}
		((ImageView) findViewById(R.id.luck_output)).setImageResource(LUCK_BANNERS[luck]);
		((TextView) findViewById(R.id.luck_text)).setText(PreferenceUtils.luckText);
		// Hiding the popup also stops any further shake from drawing again.
		shakeLayout.setVisibility(View.GONE);
	}

	/** A shake, an acceleration of more than twice gravity, draws the luck while the popup shows. */
	@Override
	public void onSensorChanged(SensorEvent event) {
		float[] a = event.values;
		// At rest the magnitude is about 9.81, so only a jolt above about 19.6 m/s² counts.
		if (shakeLayout.getVisibility() == View.VISIBLE && Math.sqrt(a[0] * a[0] + a[1] * a[1] + a[2] * a[2]) > SensorManager.GRAVITY_EARTH * 2) {
			drawLuck();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/** A tap on the picture, away from the weather images, focuses the camera there. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only a touch-down counts, never during a photo preview, and in weather mode taps in the
		// view flow area are left to the weather images.
		if (event.getAction() == MotionEvent.ACTION_DOWN && !isPhotoPreview && (weatherHandler == null || !weatherHandler.isViewFlowArea(event.getX(), event.getY()))) {
			// Centres the focus square on the tap.
			focusRect.setX(event.getX() - focusRect.getWidth() / 2);
			focusRect.setY(event.getY() - focusRect.getHeight() / 2);
			focusRect.setVisibility(View.VISIBLE);
			camera.autoFocus(this);
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		// The square hides whether or not focusing succeeded.
		focusRect.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only drags by the user change the zoom; the reset to 0 in openCamera sends nothing to
		// the camera.
		if (fromUser) {
			Camera.Parameters params = camera.getParameters();
			params.setZoom(progress);
			camera.setParameters(params);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		startPreview();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	/** Every weather task reports here, and WeatherHandler takes it on. */
	@Override
	public void update(Observable observable, Object data) {
		weatherHandler.update(observable, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (weatherHandler != null) {
			// Only weather mode has anything that reacts to rotation.
			weatherHandler.onConfigurationChanged(newConfig);
		}
	}

	/** Lines dividing the picture into thirds, drawn over it while the grid is on. */
	private static class GridShape extends Shape {
		@Override
		public void draw(Canvas canvas, Paint paint) {
			paint.setColor(Color.WHITE);
			// Draws lines at 1/3 and 2/3 of each side; a width of 900 gives x = 300 and 600, by
			// integer division.
			for (int i = 1; i < 3; i++) {
				canvas.drawLine(getWidth() * i / 3, 0, getWidth() * i / 3, getHeight(), paint);
				canvas.drawLine(0, getHeight() * i / 3, getWidth(), getHeight() * i / 3, paint);
			}
		}
	}
}
