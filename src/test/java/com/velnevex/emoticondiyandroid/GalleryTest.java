/*
 * Tests the gallery screen over files written directly into Utils.PIC_FOLDER_PATH. The emoticon
 * tab lists the GIFs with 2000 before 1000, and the image tab lists the file under IMG/. A tap
 * opens ShareActivity as a preview without its save button, and in delete mode a tap removes both
 * the file and its entry. The helpers are static, and GifMakingTest uses clear to empty the same
 * folder.
 */
package com.velnevex.emoticondiyandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import com.velnevex.emoticondiyandroid.gif.GifEntity;
import com.velnevex.emoticondiyandroid.util.CharacterGridAdapter;
import com.velnevex.emoticondiyandroid.util.CharacterPagerAdapter;
import com.velnevex.emoticondiyandroid.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** My gallery. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {

	@Before
	public void setUp() {
		// The picture folder and the two static flags outlive each test, so every test starts with
		// an empty folder, delete mode off and isLoadFromWechat off.
		clear(new File(Utils.PIC_FOLDER_PATH));
		CharacterGridAdapter.isDeleteMode = false;
		MyGalleryActivity.isLoadFromWechat = false;
	}

	/**
	 * Deletes depth first, so a directory's children go before the directory itself; a directory
	 * that does not exist gives null from listFiles and is skipped.
	 */
	static void clear(File dir) {
		File[] files = dir.listFiles();
		if (files != null)
			for (File f : files) {
				clear(f);
				f.delete();
			}
	}

	/** Saves a one-frame GIF (or, under IMG/, a PNG) as the result screen names them. */
	static File saved(String name) throws IOException {
		File f = new File(Utils.PIC_FOLDER_PATH, name);
		f.getParentFile().mkdirs();
		GifEntity ge = new GifEntity();
		ge.setFrames(new Bitmap[] { GifMakingTest.solid(32, 32, Color.CYAN) });
		ge.genByteArray();
		try (FileOutputStream out = new FileOutputStream(f)) {
			// Names starting with IMG get the first frame as PNG bytes, even when the name ends in
			// .jpg; all other names get the encoded GIF.
			out.write(name.startsWith("IMG") ? GifMakingTest.png(ge.getFrames()[0]) : ge.getByteArray());
		}
		return f;
	}

	static MyGalleryActivity open() {
		MyGalleryActivity gallery = Robolectric.setupActivity(MyGalleryActivity.class);
		// Idling runs the file-list loading that was posted, before the grid is read.
		shadowOf(Looper.getMainLooper()).idle();
		return gallery;
	}

	static List<String> shown(MyGalleryActivity gallery) {
		// Reads the grid adapter of page 0, whose items are file paths, and keeps only the file
		// names.
		CharacterGridAdapter grid = ((CharacterPagerAdapter) ((ViewPager) gallery.findViewById(R.id.pager)).getAdapter()).getGridAdapterList().get(0);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid.getCount(); i++)
			names.add(new File((String) grid.getItem(i)).getName());
		return names;
	}

	static void tapFirst(MyGalleryActivity gallery) {
		// Idling lets the GridView lay out its child views, so child 0 exists when it is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		((GridView) gallery.findViewById(R.id.char_grid)).getChildAt(0).findViewById(R.id.gif_bg).performClick();
	}

	@Test
	public void listsNewestFirstPerTabAndOpensPreviewWithoutSave() throws IOException {
		saved("emoticondiy_1000.gif");
		File newest = saved("emoticondiy_2000.gif");
		saved("IMG/emoticondiy_img_3000.jpg");
		MyGalleryActivity gallery = open();
		assertEquals(Arrays.asList("emoticondiy_2000.gif", "emoticondiy_1000.gif"), shown(gallery));
		gallery.findViewById(R.id.mygallery_image_btn).performClick();
		// After the image button, the same grid shows only the file under IMG/.
		assertEquals(Arrays.asList("emoticondiy_img_3000.jpg"), shown(gallery));
		gallery.findViewById(R.id.mygallery_emoticon_btn).performClick();

		tapFirst(gallery);
		Intent preview = shadowOf(gallery).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), preview.getComponent().getClassName());
		// The preview receives the file's absolute path as combinepath.
		assertEquals(newest.getAbsolutePath(), preview.getStringExtra("combinepath"));
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, preview).setup().get();
		assertEquals(View.GONE, share.findViewById(R.id.btn_save_album).getVisibility());
		assertEquals(View.VISIBLE, share.findViewById(R.id.btn_share).getVisibility());
	}

	@Test
	public void gifSavedBeforeAnyImageIsListed() throws IOException {
		saved("emoticondiy_1000.gif");
		// A GIF must be listed even when the IMG folder does not exist.
		assertEquals(Arrays.asList("emoticondiy_1000.gif"), shown(open()));
	}

	@Test
	public void deleteModeRemovesFileAndEntry() throws IOException {
		File older = saved("emoticondiy_1000.gif");
		File newest = saved("emoticondiy_2000.gif");
		MyGalleryActivity gallery = open();
		gallery.findViewById(R.id.mygallery_delete_btn).performClick();
		tapFirst(gallery);
		// In delete mode the tap removes only the tapped file, the newest one.
		assertFalse(newest.exists());
		assertTrue(older.exists());
		assertEquals(Arrays.asList("emoticondiy_1000.gif"), shown(gallery));
	}
}
