package com.velnevex.emoticondiyandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.velnevex.emoticondiyandroid.gif.GifEntity;
import com.velnevex.emoticondiyandroid.gif.GifUtility;
import com.velnevex.emoticondiyandroid.gif.decode.GifAction;
import com.velnevex.emoticondiyandroid.gif.decode.GifDecoder;
import com.velnevex.emoticondiyandroid.util.CharacterGridAdapter;
import com.velnevex.emoticondiyandroid.util.EmoticonDatabaseManager;
import com.velnevex.emoticondiyandroid.util.PhotoSortrView;
import com.velnevex.emoticondiyandroid.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 8 and 9: the editor, the GIF or photo it makes, and the result screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifMakingTest {

	static final int[] FRAME_COLORS = { Color.RED, Color.GREEN, Color.BLUE };
	static final int PHOTO = Color.YELLOW, STICKER = Color.MAGENTA;
	final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws IOException {
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		GalleryTest.clear(new File(Utils.PIC_FOLDER_PATH));
		Utils.photoColorMatrix = null;
		CharacterGridAdapter.isDeleteMode = false;
		MyGalleryActivity.isLoadFromWechat = false;
		// character 77_01 as the download leaves it: three 200 px frames with a clear window
		for (int i = 1; i <= 3; i++) {
			Bitmap frame = solid(200, 200, FRAME_COLORS[i - 1]);
			for (int y = 50; y < 150; y++)
				for (int x = 50; x < 150; x++)
					frame.setPixel(x, y, Color.TRANSPARENT);
			for (boolean face : new boolean[] { false, true })
				save(frame, new File(Utils.getResLocalPath(context) + Utils.getCatListImg(77, "01", i, true, face)));
		}
	}

	static Bitmap solid(int w, int h, int color) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		return b;
	}

	static byte[] png(Bitmap b) {
		return Utils.Bitmap2Bytes(b, Bitmap.CompressFormat.PNG);
	}

	static void save(Bitmap b, File f) throws IOException {
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(png(b));
		}
	}

	/** Runs the main looper until the task's progress dialog is gone. */
	static void awaitTask() throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Dialog d = ShadowDialog.getLatestDialog();
			if (d != null && !d.isShowing())
				return;
			Thread.sleep(50);
		}
		throw new AssertionError("task did not finish");
	}

	static GifDecoder decode(byte[] gif) {
		GifDecoder decoder = new GifDecoder(new ByteArrayInputStream(gif), new GifAction() {
			public void parseOk(boolean parseStatus, int frameIndex) {
			}
		});
		decoder.start();
		assertTrue(decoder.parseOk());
		return decoder;
	}

	static void assertColor(int expected, int actual) {
		assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 40
				&& Math.abs(Color.green(expected) - Color.green(actual)) < 40 && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40);
	}

	static File onlyFile(String dir) {
		File[] files = new File(dir).listFiles(File::isFile);
		assertEquals(1, files.length);
		return files[0];
	}

	private DragPhotoActivity openEditor(int flowMode) {
		Uri photo = Uri.parse("content://media/external/images/media/7");
		byte[] photoPng = png(solid(100, 100, PHOTO));
		shadowOf(context.getContentResolver()).registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(photoPng));
		// one sticker category in the database, its image downloaded
		EmoticonDatabaseManager db = new EmoticonDatabaseManager(context);
		db.getWritableDatabase().execSQL("insert or replace into emoticondiy_category (cat_id, cat_type, priority) values (13, 'STICKER', 1)");
		db.getWritableDatabase().execSQL("insert or replace into emoticondiy_img (gif_id, cat_id, suffix, num_of_image, priority, created_at) values (1301, 13, '01', 1, 1, '2015-03-04 10:20:30')");
		db.close();
		try {
			save(solid(64, 64, STICKER), new File(Utils.getResLocalPath(context) + Utils.getStickerImg(13, "01", true)));
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		Intent i = new Intent(context, DragPhotoActivity.class).putExtra("flowMode", flowMode).putExtra("emocatid", 77).putExtra("emosuffix", "01")
				.putExtra("emototal", 3).putExtra("emogifid", 7701).putExtra("path", photo.toString()).putExtra("photoExifAngle", 0);
		return Robolectric.buildActivity(DragPhotoActivity.class, i).setup().get();
	}

	private static Intent preview(Activity editor) {
		editor.findViewById(R.id.btn_preview).performClick();
		Intent next = shadowOf(editor).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
		return next;
	}

	@Test
	public void editorPreviewBuildsGifOfCharacterFrames() throws Exception {
		DragPhotoActivity editor = openEditor(1);
		PhotoSortrView view = editor.findViewById(R.id.sticker_view);
		editor.findViewById(R.id.btn_edit_sticker).performClick();
		((ViewGroup) editor.findViewById(R.id.layout_sticker1)).getChildAt(0).performClick();
		editor.findViewById(R.id.btn_text_edit).performClick();
		ViewGroup frame = editor.findViewById(R.id.drag_photo_frame);
		EditText text = (EditText) frame.getChildAt(frame.getChildCount() - 1);
		text.setText("Hi");
		text.onEditorAction(EditorInfo.IME_ACTION_DONE);
		editor.findViewById(R.id.btn_text_ok).performClick();
		assertEquals(3, view.getmImages().size());

		long t0 = System.nanoTime();
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, preview(editor)).setup().get();
		awaitTask();
		System.out.println("TIMING gen " + (System.nanoTime() - t0) / 1000000);
		share.findViewById(R.id.btn_save_album).performClick();
		GifDecoder gif = decode(Utils.getGifByte(onlyFile(Utils.PIC_FOLDER_PATH).getPath()));
		assertEquals(3, gif.getFrameCount());
		// photo under the frame's window, frame around it, the sticker (placed at its own size,
		// 64 px, at 320/480 scale) on top; all scaled to GIF_SIZE
		float s = (float) Constants.GIF_SIZE / view.getWidth();
		for (int i = 0; i < 3; i++) {
			Bitmap b = gif.getFrameImage(i);
			assertEquals(Constants.GIF_SIZE, b.getWidth());
			assertEquals(Constants.GIF_SIZE, b.getHeight());
			assertColor(PHOTO, b.getPixel(128, 128));
			assertColor(FRAME_COLORS[i], b.getPixel(250, 5));
			assertColor(STICKER, b.getPixel((int) (75 * s), (int) (75 * s)));
		}
	}

	@Test
	public void characterFaceFlowKeepsFirstSticker() {
		DragPhotoActivity editor = openEditor(0);
		PhotoSortrView view = editor.findViewById(R.id.sticker_view);
		((ViewGroup) editor.findViewById(R.id.layout_sticker1)).getChildAt(0).performClick();
		PhotoSortrView.Img sticker = view.getmImages().get(view.getmImages().size() - 1);
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 64, 64, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 94, 84, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 94, 84, 0));
		assertEquals(94, sticker.getCenterX(), 0.01);
		byte[] layer = preview(editor).getByteArrayExtra("sticker");
		assertColor(STICKER, android.graphics.BitmapFactory.decodeByteArray(layer, 0, layer.length).getPixel(94, 84));
	}
}
