/*
 * Drives the editor, DragPhotoActivity, with a photo served through the content resolver and with
 * character 77/01's three frames written in setUp. It then checks what ShareActivity makes from
 * the editor's output, a GIF or a PNG, by frame count, size and colours at chosen points. Other
 * tests cover dragging, pinching and turning a sticker, text colour and font, missing photos and
 * frames, the frame animation view, and a GIF encode and decode round trip. Background tasks are
 * awaited by idling the main looper until the progress dialog closes. Before each test the network
 * is off and static state in Utils and the adapters is reset.
 */
package com.velnevex.emoticondiyandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.velnevex.emoticondiyandroid.gif.GifEntity;
import com.velnevex.emoticondiyandroid.gif.GifUtility;
import com.velnevex.emoticondiyandroid.gif.decode.GifDecoder;
import com.velnevex.emoticondiyandroid.util.AnimateFrameImageView;
import com.velnevex.emoticondiyandroid.util.CharacterGridAdapter;
import com.velnevex.emoticondiyandroid.util.EmoticonDatabaseManager;
import com.velnevex.emoticondiyandroid.util.PhotoSortrView;
import com.velnevex.emoticondiyandroid.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The editor, the GIF or photo it makes, and the result screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifMakingTest {

	/**
	 * Each frame of character 77/01 gets its own colour, so each GIF frame can be told apart by a
	 * pixel outside the clear window.
	 */
	static final int[] FRAME_COLORS = { Color.RED, Color.GREEN, Color.BLUE };
	/**
	 * The colour of the photo that shows through the window, and of the sticker image.
	 */
	static final int PHOTO = Color.YELLOW, STICKER = Color.MAGENTA;
	final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws IOException {
		// With the network off, every frame and sticker comes from local files.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		GalleryTest.clear(new File(Utils.PIC_FOLDER_PATH));
		Utils.photoColorMatrix = null;
		Utils.currentFunction = Utils.FUNCTION.FUNCTION_EMOJI;
		CharacterGridAdapter.isDeleteMode = false;
		MyGalleryActivity.isLoadFromWechat = false;
		// character 77_01 as the download leaves it: three 200 px frames with a clear window
		for (int i = 1; i <= 3; i++) {
			Bitmap frame = solid(200, 200, FRAME_COLORS[i - 1]);
			// Each frame stays opaque except a transparent 100 px square from 50 to 149 on both
			// axes, through which the photo shows.
			for (int y = 50; y < 150; y++)
				for (int x = 50; x < 150; x++)
					frame.setPixel(x, y, Color.TRANSPARENT);
			// Both the plain and the face version of each frame are written to the paths Utils
			// derives, as a finished download would leave them.
			for (boolean face : new boolean[] { false, true })
				save(frame, new File(Utils.getResLocalPath(context) + Utils.getCatListImg(77, "01", i, true, face)));
		}
	}

	static Bitmap solid(int w, int h, int color) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// eraseColor sets every pixel, giving a bitmap of a single colour.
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
		// Up to 200 rounds of 50 ms, about ten seconds; waiting goes on while no dialog exists
		// yet, and the task counts as done once the latest dialog is hidden.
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
		GifDecoder decoder = new GifDecoder(new ByteArrayInputStream(gif), new GifEntity());
		decoder.start();
		// Fails the test when the bytes do not parse as a GIF.
		assertTrue(decoder.parseOk());
		return decoder;
	}

	static void assertColor(int expected, int actual) {
		// Each of red, green and blue may differ by less than 40, which leaves room for GIF
		// palette quantisation and scaling; alpha is not compared.
		assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 40
				&& Math.abs(Color.green(expected) - Color.green(actual)) < 40 && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40);
	}

	static File onlyFile(String dir) {
		// The isFile filter ignores subfolders such as IMG, so exactly one plain file must be
		// present.
		File[] files = new File(dir).listFiles(File::isFile);
		assertEquals(1, files.length);
		return files[0];
	}

	private DragPhotoActivity openEditor(int flowMode) throws IOException {
		Uri photo = Uri.parse("content://media/external/images/media/7");
		byte[] photoPng = png(solid(100, 100, PHOTO));
		// The photo URI is answered from memory with a 100 px yellow PNG, so no provider is
		// needed.
		shadowOf(context.getContentResolver()).registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(photoPng));
		// one sticker category in the database, its image downloaded
		EmoticonDatabaseManager db = new EmoticonDatabaseManager(context);
		// Raw SQL inserts one STICKER category, 13, with one image, 1301, so the sticker panel has
		// an entry; the image file itself is saved below.
		db.getWritableDatabase().execSQL("insert or replace into emoticondiy_category (cat_id, cat_type, priority) values (13, 'STICKER', 1)");
		db.getWritableDatabase().execSQL("insert or replace into emoticondiy_img (gif_id, cat_id, suffix, num_of_image, priority, created_at) values (1301, 13, '01', 1, 1, '2015-03-04 10:20:30')");
		db.close();
		save(solid(64, 64, STICKER), new File(Utils.getResLocalPath(context) + Utils.getStickerImg(13, "01", true)));
		// flowMode 1 and 2 use the photo, while flow 0 is the character-face flow, which has no
		// photo.
		Intent i = new Intent(context, DragPhotoActivity.class).putExtra("flowMode", flowMode).putExtra("emocatid", 77).putExtra("emosuffix", "01")
				.putExtra("emototal", 3).putExtra("emogifid", 7701).putExtra("path", photo.toString()).putExtra("photoExifAngle", 0).putExtra("loadAlbum", true);
		return Robolectric.buildActivity(DragPhotoActivity.class, i).setup().get();
	}

	private static Intent preview(Activity editor) {
		// The preview button starts ShareActivity, and its intent is returned so that screen can
		// be built.
		editor.findViewById(R.id.btn_preview).performClick();
		Intent next = shadowOf(editor).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
		return next;
	}

	@Test
	public void editorPreviewBuildsGifOfCharacterFrames() throws Exception {
		DragPhotoActivity editor = openEditor(1);
		PhotoSortrView view = editor.findViewById(R.id.sticker_view);
		// Opens the sticker panel; the next line picks its first sticker, the image of category
		// 13.
		editor.findViewById(R.id.btn_edit_sticker).performClick();
		((ViewGroup) editor.findViewById(R.id.layout_sticker1)).getChildAt(0).performClick();
		editor.findViewById(R.id.btn_text_edit).performClick();
		ViewGroup frame = editor.findViewById(R.id.drag_photo_frame);
		// The text button adds an EditText as the last child of the frame layout.
		EditText text = (EditText) frame.getChildAt(frame.getChildCount() - 1);
		text.setText("Hi");
		// IME_ACTION_DONE ends typing in the box.
		text.onEditorAction(EditorInfo.IME_ACTION_DONE);
		editor.findViewById(R.id.btn_font_color).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		GridView colors = editor.findViewById(R.id.layout_color_gridview);
		// each swatch keeps its own colour
		assertNotEquals(swatch(colors, 0), swatch(colors, 1));
		// Child 2 is the third swatch, whose colour is counted in the text image below.
		colors.getChildAt(2).performClick();
		editor.findViewById(R.id.btn_font_type).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView fonts = editor.findViewById(R.id.layout_font_listview);
		// Position 2 selects the third font.
		fonts.performItemClick(fonts.getChildAt(2), 2, 2);
		pixel(text); // a frame draws the edit box in its new colour
		editor.findViewById(R.id.btn_text_ok).performClick();
		// The photo, the sticker and the text image make three images in the view.
		assertEquals(3, view.getmImages().size());
		Bitmap textImg = ((BitmapDrawable) view.getmImages().get(2).getDrawable()).getBitmap();
		// Counts the pixels of the text image that equal the chosen colour; at least one must
		// match.
		int chosen = 0;
		for (int x = 0; x < textImg.getWidth(); x++)
			for (int y = 0; y < textImg.getHeight(); y++)
				chosen += textImg.getPixel(x, y) == -16749313 ? 1 : 0; // the third colour
		assertTrue(chosen > 0);

		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, preview(editor)).setup().get();
		awaitTask();
		// Saving writes the GIF into the picture folder as its only file.
		share.findViewById(R.id.btn_save_album).performClick();
		GifDecoder gif = decode(Utils.getGifByte(onlyFile(Utils.PIC_FOLDER_PATH).getPath()));
		assertEquals(3, gif.getFrameCount());
		// photo under the frame's window, frame around it, the sticker (placed at its own size,
		// 64 px, at 320/480 scale) on top; all scaled to GIF_SIZE
		float s = (float) Constants.GIF_SIZE / view.getWidth();
		// A view point keeps its fraction of the width in the GIF, so view point 75,75 lands at 75
		// * s.
		for (int i = 0; i < 3; i++) {
			Bitmap b = gif.getFrameImage(i);
			assertEquals(Constants.GIF_SIZE, b.getWidth());
			assertEquals(Constants.GIF_SIZE, b.getHeight());
			// Pixel 128,128 must show the photo through the window, and pixel 250,5 near the top
			// edge must show that frame's own colour.
			assertColor(PHOTO, b.getPixel(128, 128));
			assertColor(FRAME_COLORS[i], b.getPixel(250, 5));
			assertColor(STICKER, b.getPixel((int) (75 * s), (int) (75 * s)));
		}
	}

	/** Flow 0 has no photo: its first sticker must still be movable and reach the GIF layer. */
	@Test
	public void characterFaceFlowKeepsFirstSticker() throws IOException {
		DragPhotoActivity editor = openEditor(0);
		PhotoSortrView view = editor.findViewById(R.id.sticker_view);
		((ViewGroup) editor.findViewById(R.id.layout_sticker1)).getChildAt(0).performClick();
		PhotoSortrView.Img sticker = view.getmImages().get(view.getmImages().size() - 1);
		// A one-finger drag from 64,64 to 94,84 moves the sticker's centre by 30 and 20, so x goes
		// from 64 to 94.
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 64, 64));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 94, 84));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 94, 84));
		assertEquals(94, sticker.getCenterX(), 0.01);
		// The preview intent carries the sticker layer as image bytes under sticker, and the moved
		// sticker must cover 94,84 there.
		byte[] layer = preview(editor).getByteArrayExtra("sticker");
		assertColor(STICKER, BitmapFactory.decodeByteArray(layer, 0, layer.length).getPixel(94, 84));
	}

	static int swatch(GridView colors, int position) {
		// Each swatch is an ImageView whose GradientDrawable holds its colour.
		return ((GradientDrawable) ((ImageView) colors.getChildAt(position)).getDrawable()).getColor().getDefaultColor();
	}

	static int pixel(View v) {
		// Draws the view into a bitmap of its own size and returns the pixel at 2,2; callers use
		// it to run the draw path and to read a colour.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b.getPixel(2, 2);
	}

	@Test
	public void resultPlaysSavesAndSharesGif() throws Exception {
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, preview(openEditor(0))).setup().get();
		awaitTask();
		View gifView = share.findViewById(R.id.preview_gifview);
		// The first frame shows at once, and 100 ms of looper time is enough to reach the second.
		assertColor(FRAME_COLORS[0], pixel(gifView));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertColor(FRAME_COLORS[1], pixel(gifView));

		share.findViewById(R.id.btn_save_album).performClick();
		File saved = onlyFile(Utils.PIC_FOLDER_PATH);
		assertTrue(saved.getName().endsWith(".gif"));
		// Share sends the saved file as image/gif through a chooser; the last onlyFile check shows
		// sharing wrote no second copy.
		share.findViewById(R.id.btn_share).performClick();
		Intent chooser = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/gif", send.getType());
		assertEquals(Uri.fromFile(saved), send.getParcelableExtra(Intent.EXTRA_STREAM));
		onlyFile(Utils.PIC_FOLDER_PATH);
	}

	@Test
	public void photoFlowSharesSavedImageOfImgSize() throws Exception {
		// FUNCTION_LUCK with flow 2 makes a still photo rather than a GIF.
		Utils.currentFunction = Utils.FUNCTION.FUNCTION_LUCK;
		Intent result = preview(openEditor(2));
		List<Runnable> held = new ArrayList<Runnable>();
		// Holding the task's runnables delays making the photo, so Share is pressed while no file
		// exists yet.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, result).setup().get();
		// Share before the photo is made shares nothing
		share.findViewById(R.id.btn_share).performClick();
		assertNull(shadowOf(share).getNextStartedActivity());
		// Running the held tasks makes the photo, and awaitTask waits until its dialog closes.
		held.forEach(Runnable::run);
		awaitTask();
		share.findViewById(R.id.btn_share).performClick();
		Intent send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/png", send.getType());
		// The PNG is saved under the IMG folder path, as an IMG_SIZE square.
		File saved = onlyFile(Utils.PIC_IMG_FOLDER_PATH);
		assertEquals(Uri.fromFile(saved), send.getParcelableExtra(Intent.EXTRA_STREAM));
		byte[] bytes = Utils.getGifByte(saved.getPath());
		Bitmap photo = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		assertEquals(Constants.IMG_SIZE, photo.getWidth());
		assertEquals(Constants.IMG_SIZE, photo.getHeight());
		assertColor(PHOTO, photo.getPixel(Constants.IMG_SIZE / 2, Constants.IMG_SIZE / 2));
	}

	static MotionEvent touch(int action, float... xy) {
		// xy holds one x,y pair per pointer, so four values give two pointers with ids 0 and 1.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 1;
		}
		// Down time and event time are 0 and precision is 1; only the action and the coordinates
		// matter to the view.
		return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void editorDragsPinchesAndTurnsTheStickerOnly() throws IOException {
		DragPhotoActivity editor = openEditor(1);
		editor.findViewById(R.id.btn_edit_sticker).performClick();
		((ViewGroup) editor.findViewById(R.id.layout_sticker1)).getChildAt(0).performClick();
		PhotoSortrView view = editor.findViewById(R.id.sticker_view);
		PhotoSortrView.Img photo = view.getmImages().get(0), sticker = view.getmImages().get(1);
		// The sticker's starting scale and the photo's position are kept to compare after the
		// gestures.
		float scale = sticker.getScaleX(), photoX = photo.getCenterX();
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 64, 64));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 84, 74));
		assertEquals(84, sticker.getCenterX(), 0.01);
		assertEquals(74, sticker.getCenterY(), 0.01);
		// The second pointer, at index 1, goes down 20 px to the right of the first.
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 84, 74, 104, 74));
		// Moving the second pointer to 40 px below the first doubles their distance from 20 to 40.
		// It also turns the line between them from 0 to pi/2, so the sticker scales by 2 and turns
		// a quarter turn.
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 84, 74, 84, 114));
		assertEquals(2 * scale, sticker.getScaleX(), 0.001);
		assertEquals(Math.PI / 2, sticker.getAngle(), 0.001);
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 84, 74));
		// outside photo editing the background photo is not picked
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, photoX + 30, photo.getCenterY() + 30));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, photoX + 60, photo.getCenterY() + 60));
		// The drag leaves the photo's centre where it was.
		assertEquals(photoX, photo.getCenterX(), 0.01);

		// photo and sticker came from bitmaps, so unloading keeps them for the next load and draw
		view.unloadImages();
		view.loadImages(editor);
		pixel(view);
	}

	@Test
	public void photoThatCannotBeOpenedGivesThePlaceholder() {
		// the provider lists no row for the photo and has no file to open
		Robolectric.buildContentProvider(CharacterActivityTest.Photos.class).create("photos.example");
		// Robolectric hands an unreadable stream for a path with no scheme, where a phone throws;
		// an empty one decodes to nothing just the same
		shadowOf(context.getContentResolver()).registerInputStreamSupplier(Uri.parse("/7"), () -> new ByteArrayInputStream(new byte[0]));
		// Photos lists no row, so no file path is found for this content URI.
		Intent i = new Intent(context, DragPhotoActivity.class).putExtra("flowMode", 1).putExtra("emocatid", 77).putExtra("emosuffix", "01")
				.putExtra("emototal", 3).putExtra("emogifid", 7701).putExtra("path", "content://photos.example/7").putExtra("photoExifAngle", 0);
		DragPhotoActivity editor = Robolectric.buildActivity(DragPhotoActivity.class, i).setup().get();
		PhotoSortrView view = editor.findViewById(R.id.sticker_view);
		// The view holds a single image, the placeholder, because the photo decodes to nothing.
		assertEquals(1, view.getmImages().size());
	}

	@Test
	public void characterWithoutPreviewSaysSoAndCloses() {
		// No frame files exist for character 78, unlike 77, which setUp writes.
		Intent i = new Intent(context, DragPhotoActivity.class).putExtra("flowMode", 0).putExtra("emocatid", 78).putExtra("emosuffix", "01")
				.putExtra("emototal", 3).putExtra("emogifid", 7801);
		DragPhotoActivity editor = Robolectric.buildActivity(DragPhotoActivity.class, i).setup().get();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context.getString(R.string.no_network_content), shadowOf(alert).getMessage().toString());
		// The neutral button closes the editor.
		alert.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(editor.isFinishing());
	}

	@Test
	public void missingFrameMakesNoGifAndSaysSo() throws Exception {
		// Deleting the face version of frame 2 makes the GIF task fail partway.
		new File(Utils.getResLocalPath(context) + Utils.getCatListImg(77, "01", 2, true, true)).delete();
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, preview(openEditor(0))).setup().get();
		AlertDialog alert = null;
		// Polls until an alert other than the progress dialog appears; ProgressDialog is itself an
		// AlertDialog, so it has to be skipped.
		for (int i = 0; i < 200 && (alert == null || alert instanceof ProgressDialog); i++, Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
			alert = ShadowAlertDialog.getLatestAlertDialog();
		}
		assertEquals(context.getString(R.string.no_network_content), shadowOf(alert).getMessage().toString());
		alert.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(share.isFinishing());
	}

	@Test
	public void framesPlayOneChainAfterPauseAndPlay() {
		// Three frames from drawable resources, 100 ms each.
		AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.frameCount, "3").addAttribute(R.attr.frame1, "@drawable/luck_1")
				.addAttribute(R.attr.frameTime1, "100").addAttribute(R.attr.frame2, "@drawable/luck_2").addAttribute(R.attr.frameTime2, "100")
				.addAttribute(R.attr.frame3, "@drawable/luck_3").addAttribute(R.attr.frameTime3, "100").build();
		AnimateFrameImageView frames = new AnimateFrameImageView(context, attrs);
		Robolectric.buildActivity(Activity.class).setup().get().setContentView(frames);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		// Pause and then play, 50 ms in. Another 50 ms still shows frame 1 and 50 more show frame
		// 2, so frames advance once per 100 ms and not faster, as they would if a second chain
		// ran.
		frames.pause();
		frames.play();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		assertEquals(R.drawable.luck_1, shadowOf(frames.getDrawable()).getCreatedFromResId());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		assertEquals(R.drawable.luck_2, shadowOf(frames.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void gifEncodesAndDecodesBackScaled() {
		GifEntity ge = new GifEntity();
		ge.setFrames(new Bitmap[] { solid(40, 20, Color.WHITE), solid(40, 20, Color.BLUE) });
		ge.setDelay(300);
		// A scale width of 20 halves the 40 by 20 frames to 20 by 10, keeping their aspect ratio.
		ge.setScaleWidth(20);
		ge.genByteArray();
		GifDecoder gif = decode(ge.getByteArray());
		assertEquals(2, gif.getFrameCount());
		// The 300 ms delay is kept for each frame.
		assertEquals(300, gif.getDelay(1));
		assertEquals(20, gif.getFrameImage(0).getWidth());
		assertEquals(10, gif.getFrameImage(0).getHeight());
		// the entity's transparent colour -1 means none, so white stays opaque
		assertEquals(255, Color.alpha(gif.getFrameImage(0).getPixel(5, 5)));
		assertColor(Color.WHITE, gif.getFrameImage(0).getPixel(5, 5));
		assertColor(Color.BLUE, gif.getFrameImage(1).getPixel(5, 5));
		Bitmap thumb = BitmapFactory.decodeByteArray(ge.getThumbData(), 0, ge.getThumbData().length);
		assertEquals(Constants.THUMBNAIL_SIZE, thumb.getWidth());
		// An entity with no frames gives null bytes.
		assertNull(GifUtility.getByteArray(new GifEntity()));
		// Three bytes that are no GIF header make parseOk false.
		GifDecoder broken = new GifDecoder(new ByteArrayInputStream(new byte[] { 1, 2, 3 }), new GifEntity());
		broken.start();
		assertFalse(broken.parseOk());
	}
}
