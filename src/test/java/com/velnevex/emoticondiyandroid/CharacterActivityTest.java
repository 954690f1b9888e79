/*
 * Runs the character screen against the local StubServer. It checks that categories are
 * downloaded, stored by type and shown as tabs, and that each category's image list is fetched
 * once and becomes an empty list when the fetch fails. Offline, the screen must show stored
 * categories or a no-network message. It also tests the database's upsert and prune rules
 * directly, and the TakePhotoActivity buttons that lead on to DragPhotoActivity. Downloads run on
 * background tasks that post back to the main thread, so waitFor and drainTasks pump the main
 * looper and the AsyncTask serial executor between steps.
 */
package com.velnevex.emoticondiyandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.velnevex.emoticondiyandroid.dataobject.EmoticonCategory;
import com.velnevex.emoticondiyandroid.dataobject.EmoticonImg;
import com.velnevex.emoticondiyandroid.util.EmoticonDatabaseManager;
import com.velnevex.emoticondiyandroid.util.Utils;

import java.io.File;
import java.lang.reflect.Field;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/**
 * The catalogue through the service stand-in, the database and offline rules it
 * rests on, and the character screen's way on to the editor.
 */
@RunWith(RobolectricTestRunner.class)
public class CharacterActivityTest {
	/**
	 * The Robolectric application context; the database checks use it, and the file checks look
	 * under its getFilesDir.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/** A photo provider as a gallery app holds it: the rows a test puts in, and no file to open. */
	public static class Photos extends ContentProvider {
		/**
		 * Static, so the provider instance Robolectric creates and the test code see the same
		 * rows; setUp empties the list before each test.
		 */
		static final List<Object[]> rows = new ArrayList<Object[]>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// Each query returns all stored rows in the _ID and DATA columns, whatever projection
			// or selection is asked for; a null DATA models a provider that gives no file path.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA });
			for (Object[] row : rows) {
				cursor.addRow(row);
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			// No type is reported, and the insert, delete and update methods below change nothing.
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	@Before
	public void setUp() throws Exception {
		// The server must be running before any activity starts fetching the catalogue.
		StubServer.ensureStarted();
		Photos.rows.clear();
	}

	/** Points the service at a port where nothing answers until the returned value is put back. */
	private static Object serviceDown() throws Exception {
		Field domain = Constants.class.getDeclaredField("DOMAIN");
		domain.setAccessible(true);
		// The current value is returned so that serviceBack can restore it; callers do this in a
		// finally block, so a failed assertion does not leave later tests pointing at a dead
		// service.
		Object served = domain.get(null);
		// Nothing listens at this port, so each request fails at connect.
		domain.set(null, "http://127.0.0.1:1");
		return served;
	}

	private static void serviceBack(Object served) throws Exception {
		Field domain = Constants.class.getDeclaredField("DOMAIN");
		domain.setAccessible(true);
		domain.set(null, served);
	}

	@After
	public void tearDown() {
		// isChinaVersion is static and facebookButtonShowsOnlineOutsideChina sets it to true, so
		// it is reset after every test.
		Utils.isChinaVersion = false;
	}

	@Test
	public void firstVisitDownloadsStoresAndShowsCatalogue() {
		CharacterActivity a = Robolectric.buildActivity(CharacterActivity.class).setup().get();
		// The download runs on background tasks, so the test polls until both emoji categories are
		// listed and the first one has its image list.
		waitFor(() -> a.getEmoticonCatList().size() == 2 && a.getEmoticonCatList().get(0).getEmoImgList() != null);

		EmoticonDatabaseManager db = new EmoticonDatabaseManager(context);
		// Stored categories come back by type: 11 and 12 as EMOJI, 13 as STICKER, 14 as BUBBLE.
		assertEquals(Arrays.asList(11, 12), ids(db.getAllDownloadedEmojiCatList("EMOJI")));
		assertEquals(Arrays.asList(13), ids(db.getAllDownloadedEmojiCatList("STICKER")));
		assertEquals(Arrays.asList(14), ids(db.getAllDownloadedEmojiCatList("BUBBLE")));
		// categories new to the database come first and carry the new flag
		LinearLayout tabs = (LinearLayout) a.findViewById(R.id.mycat_list);
		// Only the two EMOJI categories become tabs; the STICKER and BUBBLE categories are stored
		// but not shown on this screen.
		assertEquals(2, tabs.getChildCount());
		assertEquals(View.VISIBLE, ((ViewGroup) tabs.getChildAt(1)).getChildAt(1).getVisibility());
		// Each category's preview image is saved in the app's files as c followed by its id and
		// .png.
		assertTrue(new File(context.getFilesDir(), "c11.png").exists());

		EmoticonCategory first = a.getEmoticonCatList().get(0);
		// The screen shows category 12 first, although the database lists EMOJI categories in the
		// order 11, 12.
		assertEquals(12, first.getCatId());
		assertEquals(2, db.getEmojiCatImgList(12).size());
		GridView grid = (GridView) a.findViewById(R.id.char_grid);
		assertEquals(2, grid.getAdapter().getCount());
		// The first cell's image downloads in the background; the test waits for that file before
		// it clicks the cell.
		waitFor(() -> new File(context.getFilesDir(), "c12_010001_face.png").exists());
		View cell = grid.getAdapter().getView(0, null, grid);
		cell.findViewById(R.id.gif_bg).performClick();
		// The cell click starts TakePhotoActivity with the category id, image suffix, frame count
		// and gif id; openTakePhoto below builds that screen from the same four keys.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(TakePhotoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(12, next.getIntExtra("emocatid", 0));
		assertEquals("01", next.getStringExtra("emosuffix"));
		assertEquals(2, next.getIntExtra("emototal", 0));
		assertEquals(1201, next.getIntExtra("emogifid", 0));
		// Online and outside the China build, the web advert layout is shown.
		assertEquals(View.VISIBLE, a.findViewById(R.id.adv_web_layout).getVisibility());
	}

	@Test
	public void imageListIsFetchedOncePerCategory() throws Exception {
		CharacterActivity a = Robolectric.buildActivity(CharacterActivity.class).setup().get();
		// isUpdated on the first category means its image list has been fetched; the second
		// category stays unfetched, with a null list, until its page is scrolled to.
		waitFor(() -> a.getEmoticonCatList().size() == 2 && a.getEmoticonCatList().get(0).isUpdated());
		EmoticonCategory second = a.getEmoticonCatList().get(1);
		assertNull(second.getEmoImgList());

		// Scrolling to page 1 starts the fetch for the category at index 1 only.
		a.onPageScrolled(1, 0f, 0);
		waitFor(second::isUpdated);
		List<EmoticonImg> fetched = second.getEmoImgList();
		assertEquals(3, fetched.size());
		a.onPageScrolled(0, 0f, 0);
		a.onPageScrolled(1, 0f, 0);
		drainTasks();
		// Scrolling away and back must not fetch again: after the queued tasks have run, the list
		// is the very same object, not a new equal one.
		assertSame(fetched, second.getEmoImgList());
	}

	@Test
	public void categoryWhoseImageListFailsGetsAnEmptyOne() throws Exception {
		CharacterActivity a = Robolectric.buildActivity(CharacterActivity.class).setup().get();
		waitFor(() -> a.getEmoticonCatList().size() == 2 && a.getEmoticonCatList().get(0).isUpdated());
		// Start-up work finishes first, so no earlier task reaches the service after it has been
		// pointed away.
		drainTasks();
		EmoticonCategory second = a.getEmoticonCatList().get(1);
		Object served = serviceDown();
		try {
			a.onPageScrolled(1, 0f, 0);
			waitFor(second::isUpdated);
			// A failed fetch still marks the category as updated and gives it an empty list rather
			// than null.
			assertTrue(second.getEmoImgList().isEmpty());
		} finally {
			serviceBack(served);
		}
	}

	@Test
	public void recreatedScreenBuildsItsPagesAgain() {
		ActivityController<CharacterActivity> c = Robolectric.buildActivity(CharacterActivity.class).setup();
		waitFor(() -> c.get().getEmoticonCatList().size() == 2 && c.get().getEmoticonCatList().get(0).isUpdated());
		// recreate destroys the activity and builds a new one; the new screen must load again, and
		// its grid must match the first category's list.
		c.recreate();
		waitFor(() -> c.get().getEmoticonCatList().size() == 2 && c.get().getEmoticonCatList().get(0).isUpdated());
		assertEquals(c.get().getEmoticonCatList().get(0).getEmoImgList().size(), ((GridView) c.get().findViewById(R.id.char_grid)).getAdapter().getCount());
	}

	@Test
	public void databaseUpsertsAndPrunesByType() {
		EmoticonDatabaseManager db = new EmoticonDatabaseManager(context);
		db.updateEmojiCatList(Arrays.asList(cat(1, "EMOJI"), cat(2, "EMOJI")));
		// Emoji and non-emoji categories go through separate update methods, and each one prunes
		// only the types it handles.
		db.updateNonEmojiCatList(Arrays.asList(cat(3, "STICKER"), cat(4, "STICKER")));

		EmoticonCategory kept = cat(2, "EMOJI");
		kept.setPriority(9);
		// Updating EMOJI with 2 and 5 drops 1, keeps 2 and adds 5. The returned list puts the new
		// category 5 first and marks only it as new, while the stored list stays in id order 2, 5.
		List<EmoticonCategory> result = db.updateEmojiCatList(Arrays.asList(kept, cat(5, "EMOJI")));
		assertEquals(Arrays.asList(5, 2), ids(result));
		assertTrue(result.get(0).isNew());
		assertFalse(result.get(1).isNew());
		assertEquals(Arrays.asList(2, 5), ids(db.getAllDownloadedEmojiCatList("EMOJI")));
		assertEquals(Arrays.asList(3, 4), ids(db.getAllDownloadedEmojiCatList("STICKER")));
		// Updating with STICKER 4 alone deletes STICKER 3 and leaves the EMOJI rows untouched.
		db.updateNonEmojiCatList(Arrays.asList(cat(4, "STICKER")));
		assertEquals(Arrays.asList(4), ids(db.getAllDownloadedEmojiCatList("STICKER")));
		assertEquals(Arrays.asList(2, 5), ids(db.getAllDownloadedEmojiCatList("EMOJI")));

		db.updateEmojiImageList(Arrays.asList(img(20, 2, 1), img(21, 2, 2), img(30, 5, 1)), "EMOJI");
		EmoticonImg changed = img(21, 2, 7);
		// Images are pruned only within the categories in the list: listing gif 21 alone removes
		// 20 from category 2 and sets 21's priority to 7. Gif 30 of category 5 is absent from the
		// list and stays. changed is not marked new, because gif 21 was already stored.
		db.updateEmojiImageList(new ArrayList<EmoticonImg>(Arrays.asList(changed)), "EMOJI");
		assertFalse(changed.isNew());
		List<EmoticonImg> imgs = db.getEmojiCatImgList(2);
		assertEquals(1, imgs.size());
		assertEquals(7, imgs.get(0).getPriority());
		assertEquals(1, db.getEmojiCatImgList(5).size());

		// an expired category is kept but no longer listed
		EmoticonCategory expired = cat(8, "STICKER");
		expired.setExpiredAt(Timestamp.valueOf("2015-03-04 10:20:30"));
		db.updateNonEmojiCatList(Arrays.asList(cat(4, "STICKER"), expired));
		assertEquals(Arrays.asList(4), ids(db.getAllDownloadedEmojiCatList("STICKER")));
	}

	@Test
	public void offlineShowsStoredCategoriesOrSaysNothingIsDownloaded() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With a null active network the app sees no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		// offline, the service can't be reached either
		Object served = serviceDown();
		try {
			CharacterActivity a = Robolectric.buildActivity(CharacterActivity.class).setup().get();
			// Waiting for the loading dialog to close means start-up has finished; with an empty
			// database, the latest alert holds the no-network message.
			waitFor(() -> !a.getDialog().isShowing());
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(context.getString(R.string.no_network_content), shadowOf(alert).getMessage().toString());
			// Offline, the web advert layout is hidden.
			assertEquals(View.GONE, a.findViewById(R.id.adv_web_layout).getVisibility());

			EmoticonDatabaseManager db = new EmoticonDatabaseManager(context);
			// One seeded EMOJI category with one image lets a second screen show it from the
			// database alone.
			db.updateEmojiCatList(Arrays.asList(cat(7, "EMOJI")));
			db.updateEmojiImageList(Arrays.asList(img(70, 7, 1)), "EMOJI");
			CharacterActivity b = Robolectric.buildActivity(CharacterActivity.class).setup().get();
			waitFor(() -> !b.getDialog().isShowing());
			drainTasks();
			assertEquals(7, b.getEmoticonCatList().get(0).getCatId());
			assertEquals(1, b.getEmoticonCatList().get(0).getEmoImgList().size());
			assertEquals(1, ((LinearLayout) b.findViewById(R.id.mycat_list)).getChildCount());
			// The second screen raises no new alert; the latest dialog is still its own loading
			// dialog.
			assertSame(b.getDialog(), ShadowAlertDialog.getLatestAlertDialog());
		} finally {
			serviceBack(served);
		}
	}

	@Test
	public void takePhotoPlaysPreviewAndEachButtonOpensEditor() {
		// The face button opens the editor in flow mode 0 with no photo path, once the face GIF
		// for character 11/01 exists.
		Intent face = takePhoto(R.id.btn_edit_with_face, null);
		assertTrue(new File(context.getFilesDir(), "c11_01_face.gif").exists());
		assertEquals(0, face.getIntExtra("flowMode", -1));
		assertEquals(11, face.getIntExtra("emocatid", 0));
		assertEquals("01", face.getStringExtra("emosuffix"));
		assertEquals(3, face.getIntExtra("emototal", 0));
		assertEquals(1101, face.getIntExtra("emogifid", 0));
		assertFalse(face.hasExtra("path"));

		Uri picked = Uri.fromFile(new File(context.getCacheDir(), "picked.jpg"));
		// From the gallery, the picked URI is passed through unchanged as path, with flow mode 1
		// and an exif angle of 0.
		Intent gallery = takePhoto(R.id.btn_gallery, new Intent().setData(picked));
		assertEquals(1, gallery.getIntExtra("flowMode", -1));
		assertEquals(picked.toString(), gallery.getStringExtra("path"));
		assertEquals(0, gallery.getIntExtra("photoExifAngle", -1));

		// From the camera, the result intent carries no data, and the path is the app's own
		// tmp.jpg.
		Intent camera = takePhoto(R.id.btn_take_photo, new Intent());
		assertEquals(1, camera.getIntExtra("flowMode", -1));
		assertTrue(camera.getStringExtra("path").endsWith("tmp.jpg"));
		assertEquals(3, camera.getIntExtra("emototal", 0));
	}

	@Test
	public void cameraPhotoIsItsOwnFileAndAPickedPhotoWithoutPathStillOpensEditor() {
		// Registered under the media authority, Photos answers MediaStore queries with the test's
		// rows.
		Robolectric.buildContentProvider(Photos.class).create("media");
		// the gallery holds a newer photo than the one the camera writes
		Photos.rows.add(new Object[] { 9, "/sdcard/DCIM/other.jpg" });
		// Although the provider lists a newer photo, the camera flow still passes its own tmp.jpg.
		assertTrue(takePhoto(R.id.btn_take_photo, new Intent()).getStringExtra("path").endsWith("tmp.jpg"));

		// a provider that gives no file path for the picked photo
		Photos.rows.set(0, new Object[] { 5, null });
		Uri picked = Uri.parse("content://media/external/images/media/5");
		// The row has a null DATA, so no file path is found and the content URI itself is passed
		// on.
		assertEquals(picked.toString(), takePhoto(R.id.btn_gallery, new Intent().setData(picked)).getStringExtra("path"));
	}

	@Test
	public void facebookButtonShowsOnlineOutsideChina() {
		assertEquals(View.VISIBLE, openTakePhoto().findViewById(R.id.adv_web_layout).getVisibility());
		Utils.isChinaVersion = true;
		// Each call builds a new screen, so the visibility follows isChinaVersion at creation
		// time; tearDown resets the flag.
		assertEquals(View.GONE, openTakePhoto().findViewById(R.id.adv_web_layout).getVisibility());
	}

	/** Opens the character screen for character 11/01, presses the button and answers its request. */
	private Intent takePhoto(int button, Intent result) {
		TakePhotoActivity t = openTakePhoto();
		// The preview GIF is built in the background; buttons are pressed only after the file
		// exists and the looper has run what was posted after it.
		waitFor(() -> new File(context.getFilesDir(), "c11_01_face.gif").exists());
		shadowOf(Looper.getMainLooper()).idle();
		t.findViewById(button).performClick();
		// A null result means the button opens the editor directly; otherwise the button first
		// asks for a photo through startActivityForResult, and the given result is fed back.
		if (result != null) {
			Intent request = shadowOf(t).getNextStartedActivityForResult().intent;
			String action = button == R.id.btn_gallery ? Intent.ACTION_PICK : MediaStore.ACTION_IMAGE_CAPTURE;
			assertEquals(action, request.getAction());
			shadowOf(t).receiveResult(request, Activity.RESULT_OK, result);
		}
		Intent next = shadowOf(t).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(DragPhotoActivity.class.getName(), next.getComponent().getClassName());
		// TakePhotoActivity finishes itself after it starts the editor.
		assertTrue(t.isFinishing());
		return next;
	}

	private TakePhotoActivity openTakePhoto() {
		Intent i = new Intent(context, TakePhotoActivity.class).putExtra("emocatid", 11).putExtra("emosuffix", "01")
				.putExtra("emototal", 3).putExtra("emogifid", 1101);
		return Robolectric.buildActivity(TakePhotoActivity.class, i).setup().get();
	}

	private static void waitFor(BooleanSupplier condition) {
		// Polls for up to ten seconds, idling the main looper each round so posted results are
		// delivered, and fails with "timed out" after that.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits until every task queued so far on the AsyncTask executor has run, then idles the main looper. */
	private static void drainTasks() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		// The serial executor runs tasks in order, so the latch opens only after earlier tasks
		// have run; after ten seconds the test fails rather than hangs.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue(done.await(10, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<Integer> ids(List<EmoticonCategory> cats) {
		List<Integer> ids = new ArrayList<Integer>();
		for (EmoticonCategory c : cats) {
			ids.add(c.getCatId());
		}
		return ids;
	}

	/**
	 * Creation and update share one fixed time, and expiry lies well after it, so the category
	 * counts as live; the preview name is c followed by the id.
	 */
	private static EmoticonCategory cat(int id, String type) {
		EmoticonCategory c = new EmoticonCategory();
		c.setCatId(id);
		c.setCatType(type);
		c.setPreviewImgName("c" + id);
		Timestamp t = Timestamp.valueOf("2015-03-04 10:20:30");
		c.setCreatedAt(t);
		c.setExpiredAt(Timestamp.valueOf("2030-12-31 23:59:59"));
		c.setLastUpdatedAt(t);
		return c;
	}

	private static EmoticonImg img(int gifId, int catId, int priority) {
		EmoticonImg i = new EmoticonImg();
		i.setGifId(gifId);
		i.setCatId(catId);
		// The suffix is the last two digits of the gif id, zero-padded: gif 21 gives "21" and gif
		// 1201 gives "01".
		i.setSuffix(String.format("%02d", gifId % 100));
		i.setNumOfImage(2);
		i.setPriority(priority);
		i.setCreatedAt(Timestamp.valueOf("2015-03-04 10:20:30"));
		return i;
	}
}
