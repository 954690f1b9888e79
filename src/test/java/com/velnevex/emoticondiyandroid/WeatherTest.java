/*
 * Runs the weather mode of CustomCameraActivity from start to finish. A simulated GPS fix and
 * queued geocoder answers supply the place, and the weather data comes from the server that
 * StubServer starts. Images from the category that matches the weather's condition id then fill
 * the view flow. waitForPages idles the main looper until those results arrive. Taking a photo and
 * confirming the preview then starts DragPhotoActivity with the chosen image's category, suffix
 * and GIF id. Other tests cover an image file that cannot be decoded, a device with no location,
 * the grouping of condition ids, and looking up a missing place from its coordinates.
 */
package com.velnevex.emoticondiyandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ImageView;

import com.velnevex.emoticondiyandroid.dataobject.EmoticonImg;
import com.velnevex.emoticondiyandroid.dataobject.Weather;
import com.velnevex.emoticondiyandroid.util.PhotoSortrView;
import com.velnevex.emoticondiyandroid.util.Utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.taptwo.android.widget.ViewFlow;

import stubserver.StubServer;

/**
 * Weather: place, weather from the stand-in service, the matching category's images in
 * the view flow, and on like luck with the chosen image.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WeatherTest.ShadowPlaceGeocoder.class)
public class WeatherTest {

	/**
	 * The device's geocoder as Robolectric shadows it, except that each lookup by any geocoder
	 * answers with the next of the answers a test sets, the last one repeating (ShadowGeocoder is
	 * final and keeps its places per instance).
	 */
	@Implements(Geocoder.class)
	public static class ShadowPlaceGeocoder {
		/**
		 * A copy-on-write list so that a test adding answers and a lookup removing them do not
		 * interfere with each other. setUp clears it. A test that triggers a lookup must add at
		 * least one answer first, since on an empty list get(0) throws.
		 */
		static final List<List<Address>> answers = new CopyOnWriteArrayList<List<Address>>();

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			// Given the answers [empty, Kowloon], the first lookup removes and returns the empty
			// list. Every later lookup returns [Kowloon], because a single remaining answer is
			// read, not removed. The coordinates and maxResults are ignored.
			return answers.size() > 1 ? answers.remove(0) : answers.get(0);
		}
	}

	@Before
	public void setUp() throws IOException {
		// Started before any activity is built; the Beijing, Anglesey and Hong Kong weather comes
		// from its stubs/data/weather.json.
		StubServer.ensureStarted();
		// currentFunction is static and chooses what CustomCameraActivity does; the weather mode
		// is set here so that every test gets the weather flow.
		Utils.currentFunction = Utils.FUNCTION.FUNCTION_WEATHER;
		// Drops answers left by an earlier test, so that a test's first answer is the one the
		// first lookup gets.
		ShadowPlaceGeocoder.answers.clear();
		// Registers a back-facing camera at index 0 with orientation 90, using LuckTest's helper,
		// so the camera screen has a camera to open.
		LuckTest.addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
	}

	private static void locate(double latitude, double longitude) {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The GPS provider is enabled here and only here; withoutLocationTheSettingsAlertShows
		// never calls locate, so it gets the location settings alert instead.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		shadowOf(manager).simulateLocation(location);
	}

	private static Address place(String city) {
		// Only the locality is set, and it is the value later compared with Utils.weatherLocation.
		Address address = new Address(Locale.getDefault());
		address.setLocality(city);
		return address;
	}

	/** Runs the tasks' results on the main thread until the view flow shows count filled pages. */
	private static ViewFlow waitForPages(CustomCameraActivity activity, int count) throws InterruptedException {
		ViewFlow flow = activity.findViewById(R.id.viewflow);
		// Polls every 50 ms for up to 20 seconds, because images load off the main thread and
		// their results are delivered only when the main looper is idled.
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
			// Filled means exactly count children, each an ImageView with a drawable; a page whose
			// image has not loaded yet keeps the loop going.
			boolean filled = flow.getChildCount() == count;
			for (int i = 0; filled && i < count; i++) {
				filled = ((ImageView) flow.getChildAt(i)).getDrawable() != null;
			}
			if (filled) {
				return flow;
			}
		}
		throw new AssertionError("the view flow never showed " + count + " images");
	}

	@Test
	public void weatherImagesOfThePlaceShowAndTheChosenOneGoesToTheEditor() throws Exception {
		// Beijing in stubs/data/weather.json: clear sky (800), 18.9 degrees; WEATHER_6 is category 26
		// with two images
		locate(39.9, 116.4);
		// A single answer, so every lookup in this test returns Beijing.
		ShadowPlaceGeocoder.answers.add(Arrays.asList(place("Beijing")));
		CustomCameraActivity activity = Robolectric.buildActivity(CustomCameraActivity.class).setup().get();
		ViewFlow flow = waitForPages(activity, 2);
		for (int i = 0; i < 2; i++) {
			assertEquals(26, ((EmoticonImg) flow.getAdapter().getItem(i)).getCatId());
		}
		assertEquals("clear sky", Utils.weatherDesc);
		assertEquals(18.9, Utils.weatherDegree, 0.001);
		assertEquals("Beijing", Utils.weatherLocation);
		// The weather text is drawn into an image, which must exist once the pages are in.
		assertNotNull(((ImageView) activity.findViewById(R.id.weather_text)).getDrawable());

		// Selecting page 1 makes the second image the one passed to the editor, which is checked
		// against adapter item 1 below.
		flow.setSelection(1);
		activity.findViewById(R.id.btn_custom_take_photo).performClick();
		// Idling runs what the photo click posted to the main looper before the preview's OK
		// button is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.btn_luck_preview_ok).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(DragPhotoActivity.class.getName(), intent.getComponent().getClassName());
		// Weather images go to the editor in the no-GIF flow mode and are identified by category,
		// suffix and GIF id.
		assertEquals(Utils.FLOW_MODE_NO_GIF, intent.getIntExtra(Utils.BUNDLE_FLOW_MODE, -1));
		EmoticonImg chosen = (EmoticonImg) flow.getAdapter().getItem(1);
		assertEquals(26, intent.getIntExtra(Utils.BUNDLE_GIF_IMG_CATID, -1));
		assertEquals(chosen.getSuffix(), intent.getStringExtra(Utils.BUNDLE_GIF_IMG_SUFFIX));
		assertEquals(chosen.getGifId(), intent.getIntExtra(Utils.BUNDLE_GIF_IMG_GIF_ID, -1));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void textsTooWideForTheBannerStopShrinkingAtTheSmallestSize() throws Exception {
		// Anglesey in stubs/data/weather.json: heavy rain (502) with a long description; WEATHER_3 is
		// category 23
		locate(53.22, -4.2);
		// This name, together with Anglesey's long rain description, is too wide for the banner;
		// the test passes only if the banner image is still drawn rather than the text shrinking
		// forever.
		String place = "Llanfairpwllgwyngyllgogerychwyrndrobwllllantysiliogogogoch";
		ShadowPlaceGeocoder.answers.add(Arrays.asList(place(place)));
		CustomCameraActivity activity = Robolectric.buildActivity(CustomCameraActivity.class).setup().get();
		waitForPages(activity, 1);
		assertEquals(place, Utils.weatherLocation);
		assertNotNull(((ImageView) activity.findViewById(R.id.weather_text)).getDrawable());

		// the editor draws the same texts on its banner
		activity.findViewById(R.id.btn_custom_take_photo).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.btn_luck_preview_ok).performClick();
		// The editor is built from the intent that the preview's OK button started, as the app
		// would open it.
		DragPhotoActivity editor = Robolectric.buildActivity(DragPhotoActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		assertNotNull(((PhotoSortrView) editor.findViewById(R.id.sticker_view)).getWaterMarkImg());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void imageFileThatDoesNotDecodeIsSkipped() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Writes three bytes into the file that Utils.getStickerImg names for category 26 and
		// "01", before the activity loads. The wait below still needs two filled pages and the
		// weather text, so the bad file must not stop either.
		Files.write(new File(Utils.getResLocalPath(context) + Utils.getStickerImg(26, "01", true)).toPath(), new byte[] { 1, 2, 3 });
		locate(39.9, 116.4);
		ShadowPlaceGeocoder.answers.add(Arrays.asList(place("Beijing")));
		CustomCameraActivity activity = Robolectric.buildActivity(CustomCameraActivity.class).setup().get();
		waitForPages(activity, 2);
		assertNotNull(((ImageView) activity.findViewById(R.id.weather_text)).getDrawable());
	}

	@Test
	public void withoutLocationTheSettingsAlertShows() {
		// No locate call, so no provider is enabled and the activity asks the user to turn
		// location on.
		CustomCameraActivity activity = Robolectric.buildActivity(CustomCameraActivity.class).setup().get();
		AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals(activity.getString(R.string.gps_settings_title), shadowOf(alert).getTitle().toString());
		// The positive button must open the system location settings and close the activity.
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void conditionIdsGroupIntoTheSevenCategories() {
		// Pairs of a condition id and its expected group. 800 is the only id here in group 6,
		// while 801 already falls in group 7, so Beijing's clear sky (800) maps to WEATHER_6.
		int[][] idToGroup = { { 232, 1 }, { 300, 2 }, { 321, 2 }, { 500, 3 }, { 531, 3 }, { 600, 4 }, { 622, 4 }, { 701, 5 }, { 781, 5 }, { 800, 6 }, { 801, 7 },
				{ 804, 7 } };
		for (int[] pair : idToGroup) {
			Weather weather = new Weather();
			weather.setWeatherId(pair[0]);
			assertEquals("id " + pair[0], "WEATHER_" + pair[1], weather.getWeatherCatType());
		}
	}

	@Test
	public void placeMissingFromTheWeatherIsLookedUpFromItsCoordinates() throws Exception {
		// Hong Kong: light rain (500), WEATHER_3 is category 23; the first lookup finds no place, so
		// the weather comes back without one
		locate(22.32, 114.17);
		// The first lookup removes the empty answer, leaving the weather with no place. The lookup
		// by coordinates that follows gets Kowloon, which becomes the location.
		ShadowPlaceGeocoder.answers.add(new ArrayList<Address>());
		ShadowPlaceGeocoder.answers.add(Arrays.asList(place("Kowloon")));
		CustomCameraActivity activity = Robolectric.buildActivity(CustomCameraActivity.class).setup().get();
		ViewFlow flow = waitForPages(activity, 1);
		assertEquals("Kowloon", Utils.weatherLocation);
		// Light rain (500) falls in group 3, so the single page must come from category 23.
		assertEquals(23, ((EmoticonImg) flow.getAdapter().getItem(0)).getCatId());
	}
}
