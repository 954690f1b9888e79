/*
 * Runs the photo editing screen, where a photo or a blank face frame is combined with a theme
 * frame, stickers, speech bubbles, typed text and a banner or watermark on a PhotoSortrView
 * canvas. onCreate reads the flow mode from the intent, sizes the frame from the display width,
 * decodes the photo with decodeFile into canvas image 0 and then builds the banner and the sticker
 * panels. Sticker images that are not yet on the device are fetched in the background, and
 * update() swaps them into the panel views by list index. The button handler and changePanel
 * switch between the photo, sticker and text panels. The preview button writes PNG bytes and the
 * transform of image 0 into an intent for ShareActivity. The frame size in lpDragPhoto is shared
 * state: decodeFile, banner placement and text fitting all read it, so it must be set before
 * initPhoto runs.
 */
package com.velnevex.emoticondiyandroid;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velnevex.emoticondiyandroid.async.DownloadEmoCategoryAllImgTask;
import com.velnevex.emoticondiyandroid.async.DownloadImgFromWeb;
import com.velnevex.emoticondiyandroid.dataobject.EmoticonImg;
import com.velnevex.emoticondiyandroid.flurry.FlurryAgentUtil;
import com.velnevex.emoticondiyandroid.util.ColorGridAdapter;
import com.velnevex.emoticondiyandroid.util.DownloadImgFromWebResult;
import com.velnevex.emoticondiyandroid.util.EmoticonDatabaseManager;
import com.velnevex.emoticondiyandroid.util.FontListAdapter;
import com.velnevex.emoticondiyandroid.util.IColorGridAdapter;
import com.velnevex.emoticondiyandroid.util.IFontListAdapter;
import com.velnevex.emoticondiyandroid.util.PhotoSortrView;
import com.velnevex.emoticondiyandroid.util.PreferenceUtils;
import com.velnevex.emoticondiyandroid.util.StatusUpdate;
import com.velnevex.emoticondiyandroid.util.Utils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Acts as the callback target for the font list and colour grid adapters (setSelectedFont,
 * setSelectedColor) and as an Observer, so background download tasks can report finished sticker
 * images through update().
 */
public class DragPhotoActivity extends BaseActivity implements IFontListAdapter, IColorGridAdapter, Observer {
	private FONT_PANEL_MODE currentFontPanelMode;
	/**
	 * The last panel set by changePanel; the edit/sticker toggle button and onTouchEvent branch on
	 * it.
	 */
	private PANEL_MODE currentPanelMode;
	private STICKER_PANEL_MODE currentStickerPanelMode;
	/**
	 * Orientation-aware screen size in pixels. displayWidth / 480 is used as a scale factor
	 * throughout, and a displayHeight above 1000 switches the sticker panels to two rows.
	 */
	private int displayWidth, displayHeight;
	/**
	 * The editing canvas. Image 0 in its list is always the photo or placeholder added by
	 * initPhoto; stickers and text come after it.
	 */
	private PhotoSortrView stickerDragView;
	/**
	 * Created lazily by initTextView on the first addText call, so it is null until the user first
	 * adds text.
	 */
	private EditText newText;
	private FontListAdapter fontListAdapter;
	private List<EmoticonImg> stickerList;
	private List<EmoticonImg> bubbleList;

	/**
	 * The frame's layout params. onCreate resizes them once, and from then on their width and
	 * height serve as the frame size for photo scaling, banner placement and the text width limit
	 * of width minus 40.
	 */
	private ViewGroup.LayoutParams lpDragPhoto;
	private GridView fontColorGridView;
	private LinearLayout stickerLinearLayout1, stickerLinearLayout2;
	private LinearLayout textStickerLinearLayout1, textStickerLinearLayout2;
	private ListView fontTextListView;
	/**
	 * Asset paths for Typeface.createFromAsset; index 0 is the default font used by every reset of
	 * the text editor.
	 */
	private String[] FONT_FAMILY_LIST = { "fonts/BKAI00MP.TTF", "fonts/GBSN00LP.TTF", "fonts/GKAI00MP.TTF", "fonts/Magna-BlackCondensed.ttf", "fonts/MountainsofChristmas.ttf", "fonts/Qarmic_sans_Abridged.ttf",
			"fonts/Redressed.ttf" };
	/**
	 * Palette handed to ColorGridAdapter; COLOR_LIST[0] is the colour selected when the font panel
	 * is built.
	 */
	private int[] COLOR_LIST = { Color.RED, 0xFFFFA800, 0xFF006CFF, 0xFF00B422, Color.WHITE, Color.BLACK, 0xFFFF6464, 0xFFFF5A00, 0xFFFFEA00, 0xFFC0FF00, 0xFF00FF30, 0xFF0C690D, 0xFF9C0000, 0xFF662900, 0xFFCC6600,
			0xFFA1B900, 0xFF00CCA3, 0xFF99F9FF, 0xFFFF0099, 0xFF9D83FF, 0xFFC748C7, 0xFF7C3FEA, 0xFF002395, 0xFF0090FF, 0xFFFFBDE7, 0xFFFFCBAB, Color.LTGRAY, 0xFF999999, 0xFF666666, 0xFF333333 };
	private int selectedColor = Color.BLACK;
	private String selectedFont = FONT_FAMILY_LIST[0];

	/**
	 * flowMode comes from the intent and selects the camera, album or GIF behaviour;
	 * photoExifRotateAngle is the rotation in degrees that setPhotoMatrix applies.
	 */
	private int flowMode, photoExifRotateAngle;
	private String picPath;
	/**
	 * Passed on unchanged to the category download task and to ShareActivity.
	 */
	private int selectedEmoTotalImg;
	private int selectedCatId, selectedResId;
	private String selectedCatImgSuffix;
	private BitmapDrawable selectedThemeBitmapDrawable;
	/**
	 * Target longest side in pixels for the sampled decode in decodeFile.
	 */
	private int SCALED_IMG_SIZE = 400;
	/**
	 * Scale from theme pixels to frame pixels in x and y, computed in onCreate and forwarded to
	 * ShareActivity as "gifScale".
	 */
	private float[] gifThemeScaleXY = new float[2];
	private float[] gifStartXY = new float[2];
	private ImageView closeBtn;
	private ImageView imTab;
	private int gifId;
	/**
	 * isNeedingKeyboard is set by addText and cleared on the editor's done action; only while it
	 * is true does the layout listener track the keyboard and hide the editor when it closes.
	 */
	private boolean isKeyboardOn = false, isNeedingKeyboard = false;

	// store photo bitmap
	private Bitmap photoBitmap;
	private BitmapDrawable photoDrawable;

	/**
	 * Font sizes go through TextView.setTextSize, so they are in scaled pixels. The fitting code
	 * changes currentFontSize in steps of 5 and never grows it past this default.
	 */
	private final float DEFAULT_FONT_SIZE = 30;

	private float currentFontSize = DEFAULT_FONT_SIZE;

	/**
	 * Height of the last sticker or bubble drawable loaded. changeStickerPanel uses it to size the
	 * panel container for one or two rows.
	 */
	private int stickerHeight;
	private int bubbleHeight;
	/**
	 * Full-resolution copy of the photo, rotated when needed. The camera flow sends it to
	 * ShareActivity in place of the frame-sized photoBitmap.
	 */
	private Bitmap oriPhotoBitmap;
	private boolean isPhotoMirror, isLoadAlbum;

	/**
	 * Setup order matters: the frame is sized before initPhoto decodes the photo, the banner needs
	 * that size, and the sticker lists are loaded before the panels that show them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_drag_photo);
		final View activityRootView = findViewById(R.id.drag_photo_root_layout);
		// Detects the soft keyboard by comparing the root view height with the visible window
		// frame on every layout pass.
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				activityRootView.getWindowVisibleDisplayFrame(r);
				// Example: a root height of 1920 with a visible frame of 1200 gives a difference
				// of 720, which is above the 100-pixel threshold, so the keyboard counts as shown.
				int heightDiff = activityRootView.getRootView().getHeight() - (r.bottom - r.top);
				if (heightDiff > 100 && isNeedingKeyboard) { // if more than 100 pixels, its probably a keyboard...
					isKeyboardOn = true;
				}
				// Only a keyboard first seen as open and then closed hides the editor, so a layout
				// pass before the keyboard appears does not hide it.
				if (isKeyboardOn && heightDiff < 100 && isNeedingKeyboard) { // keyboard was hidden
					Log.d("Keyboard off", "off");
					isKeyboardOn = false;
					newText.clearFocus();
					newText.setVisibility(View.GONE);
				}
			}
		});

		// Must run before anything below reads displayWidth or displayHeight.
		setDiplayWidth();

		ImageButton ibHome = (ImageButton) findViewById(R.id.home_btn);
		ImageButton ibBack = (ImageButton) findViewById(R.id.back_btn);
		ImageView ivRightHome = (ImageView) findViewById(R.id.right_home_btn);

		ibBack.setVisibility(View.VISIBLE);
		ibHome.setVisibility(View.GONE);
		ivRightHome.setVisibility(View.GONE);

		// Without extras, flowMode stays 0 and the theme size stays 0.
		Bundle bundle = getIntent().getExtras();

		FrameLayout flDragPhoto = (FrameLayout) findViewById(R.id.drag_photo_frame);
		lpDragPhoto = flDragPhoto.getLayoutParams();
		imTab = (ImageView) findViewById(R.id.edit_tab);
		int selectedThemeW = 0;
		int selectedThemeH = 0;
		if (bundle != null) {
			boolean withFace = false;
			flowMode = bundle.getInt("flowMode");
			if (flowMode == Utils.FLOW_MODE_GIF_WITH_FACE) {
				withFace = true;
			}
			// The face GIF flow has no photo, so it reads no path or EXIF angle.
			if (flowMode != Utils.FLOW_MODE_GIF_WITH_FACE) {
				photoExifRotateAngle = bundle.getInt("photoExifAngle");
				picPath = bundle.getString("path");
			}

			// The no-GIF flow uses a square frame of Constants.IMG_SIZE; the weather function also
			// needs the category ids to find its banner image.
			if (flowMode == Utils.FLOW_MODE_NO_GIF) {
				isPhotoMirror = bundle.getBoolean("photoMirror");
				isLoadAlbum = bundle.getBoolean("loadAlbum");
				selectedThemeW = Constants.IMG_SIZE;
				selectedThemeH = Constants.IMG_SIZE;
				if (Utils.currentFunction == Utils.FUNCTION.FUNCTION_WEATHER) {
					selectedCatId = bundle.getInt("emocatid");
					selectedCatImgSuffix = bundle.getString("emosuffix");
					gifId = bundle.getInt("emogifid");
				}
			} else {
				// GIF flows: the theme preview comes from a bundled drawable when one exists
				// (resId is not 0), otherwise from a file downloaded earlier.
				selectedCatId = bundle.getInt("emocatid");
				selectedCatImgSuffix = bundle.getString("emosuffix");
				selectedEmoTotalImg = bundle.getInt("emototal");
				gifId = bundle.getInt("emogifid");
				int resId = Utils.getResDrawableId(Utils.getCatListPreviewImg(selectedCatId, selectedCatImgSuffix, false, withFace), this);
				if (resId != 0) {
					ImageView selectedThemeImg = new ImageView(this);
					selectedThemeImg.setBackgroundResource(resId);
					// A background set from a bitmap resource is a BitmapDrawable, and its pixel
					// size becomes the theme size used for scaling.
					selectedThemeBitmapDrawable = (BitmapDrawable) selectedThemeImg.getBackground();
					selectedThemeW = selectedThemeBitmapDrawable.getBitmap().getWidth();
					selectedThemeH = selectedThemeBitmapDrawable.getBitmap().getHeight();
				} else {
					FileInputStream fis = null;
					File file = new File(Utils.getResLocalPath(this) + Utils.getCatListPreviewImg(selectedCatId, selectedCatImgSuffix, true, withFace));
					// If the local preview file is missing, the error dialog is shown and OK closes
					// this screen, since there is no frame to edit.
					if (!file.exists()) {
						Utils.showDialog(this, Utils.DialogType.DIALOG_NETWORK_ERROR, true);
						return;
					} else if (Utils.isOnline(this)) {
						DownloadEmoCategoryAllImgTask task = new DownloadEmoCategoryAllImgTask(this, this, selectedCatId, gifId, selectedCatImgSuffix, selectedEmoTotalImg);
						task.execute();
					}
					try {
						fis = new FileInputStream(file);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					Bitmap bitmap = BitmapFactory.decodeStream(new BufferedInputStream(fis));

					BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
					selectedThemeBitmapDrawable = drawable;
					selectedThemeW = drawable.getBitmap().getWidth();
					selectedThemeH = drawable.getBitmap().getHeight();
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		stickerDragView = (PhotoSortrView) findViewById(R.id.sticker_view);
		// The face flow has no photo, so the canvas gets the no-photo mode; every other flow has
		// one photo at index 0.
		if (flowMode == Utils.FLOW_MODE_GIF_WITH_FACE) {
			stickerDragView.setPhotoMode(PhotoSortrView.MODE_WITH_NO_PPHOTO);
		} else {
			stickerDragView.setPhotoMode(PhotoSortrView.MODE_WITH_1_PHOTO);
		}
		// displayWidth * 5 / 6 is computed in integer arithmetic before the cast. Example: a width
		// of 1080 gives 900, and a 300-pixel theme gives a scale of 3.0.
		gifThemeScaleXY[0] = (float) (displayWidth * 5 / 6) / selectedThemeW;
		gifThemeScaleXY[1] = (float) (displayWidth * 5 / 6) / selectedThemeH;
		gifStartXY = new float[] { 0, 0 };
		setSeekBar();
		// Only GIF flows draw the theme frame over the canvas, anchored at gifStartXY.
		if (flowMode != Utils.FLOW_MODE_NO_GIF)
			stickerDragView.setGifThemeView(selectedThemeBitmapDrawable, gifThemeScaleXY, gifStartXY);
		closeBtn = (ImageView) findViewById(R.id.btn_close_sticker);
		// The canvas shows this button while a sticker is selected and hides it otherwise.
		stickerDragView.setCloseBtn(closeBtn);

		// The frame takes the scaled theme size. Example: 300 × 3.0 gives 900 pixels, about 5/6 of
		// the screen width.
		lpDragPhoto.height = (int) (selectedThemeH * gifThemeScaleXY[1]);
		lpDragPhoto.width = (int) (selectedThemeW * gifThemeScaleXY[0]);
		flDragPhoto.setLayoutParams(lpDragPhoto);

		// Photo loading needs the frame size set above, because decodeFile scales to lpDragPhoto.
		// Flow mode 0 gets the placeholder, so index 0 is never a sticker.
		initPhoto(selectedThemeW, selectedThemeH);
		setSeekBar();

		// The no-GIF flow adds a banner at the bottom of the frame: one of the luck images with
		// the luck text, or the category image with weather details.
		if (flowMode == Utils.FLOW_MODE_NO_GIF) {
			Bitmap luckText = null;
			if (Utils.currentFunction == Utils.FUNCTION.FUNCTION_LUCK) {
				// A saved luck value of 0 to 4 picks one of five banner drawables.
				int luck = PreferenceUtils.getSavedLuck(this);
				switch (luck) {
				case 0:
					luckText = BitmapFactory.decodeResource(getResources(), R.drawable.luck_1);
					break;
				case 1:
					luckText = BitmapFactory.decodeResource(getResources(), R.drawable.luck_2);
					break;
				case 2:
					luckText = BitmapFactory.decodeResource(getResources(), R.drawable.luck_3);
					break;
				case 3:
					luckText = BitmapFactory.decodeResource(getResources(), R.drawable.luck_4);
					break;
				case 4:
					luckText = BitmapFactory.decodeResource(getResources(), R.drawable.luck_5);
					break;
				}
			} else {
				// The category's banner image comes from the downloaded file when it exists,
				// otherwise from the bundled drawable with the same name.
				String filename = Utils.getStickerImg(selectedCatId, selectedCatImgSuffix, true);
				if (Utils.isLocalFileExists(this, filename)) {
					String path = Utils.getResLocalPath(this) + filename;
					File file = new File(path);
					try {
						FileInputStream fis = new FileInputStream(file);
						luckText = BitmapFactory.decodeStream(new BufferedInputStream(fis));
						fis.close();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					int resId = Utils.getResDrawableId(Utils.getStickerImg(selectedCatId, selectedCatImgSuffix, false), this);
					luckText = BitmapFactory.decodeResource(getResources(), resId);

				}
			}
			// the banner is scaled to the frame width and placed at its bottom
			float scaleX =(float) lpDragPhoto.width / luckText.getWidth();
			
			// Decoded resources can be immutable, so the banner is copied into a new ARGB bitmap
			// that a Canvas can draw on. The drawable added below wraps this same bitmap, so text
			// drawn into it afterwards appears in the watermark.
			Bitmap luckBitmap = Bitmap.createBitmap(luckText.getWidth(),
					luckText.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas comboImage = new Canvas(luckBitmap);
			comboImage.drawBitmap(luckText, 0, 0, null);
			BitmapDrawable luckDrawable = new BitmapDrawable(getResources(),
					luckBitmap);

			// The banner's top edge is the frame height minus its scaled height. Example: a
			// 900-pixel frame and a 600×200 banner give scaleX 1.5 and y = 900 − 300 = 600.
			stickerDragView.addWaterMarkImage(DragPhotoActivity.this,
					luckDrawable,
					new int[] { 0, (int) (lpDragPhoto.height - luckText.getHeight() * scaleX) }, new float[] {scaleX,scaleX});
			if (Utils.currentFunction == Utils.FUNCTION.FUNCTION_LUCK) {
				Paint luckTextPaint = new Paint();
				// 40 pixels at a 480-pixel-wide screen, scaled in proportion: a width of 1080
				// gives 90.
				float luckFontSize = 40 * (displayWidth / 480f);
				luckTextPaint.setTextSize(luckFontSize);
				luckTextPaint.setColor(Color.WHITE);
				// The text area starts at 40% of the banner width, so the text may take the
				// remaining 60%, measured in dp.
				int luckStartX = (int) (Utils.dpFromPx(this, luckText.getWidth()) * 0.4f);
				int textMaxWidth = (int) (Utils.dpFromPx(this, luckText.getWidth()) - luckStartX);
				Rect result = new Rect();
				luckTextPaint.getTextBounds(PreferenceUtils.luckText, 0, PreferenceUtils.luckText.length(), result);

				if (Utils.dpFromPx(this, result.width()) >= textMaxWidth) {
					// The size shrinks by 2 until the text fits or the size is 15 or below.
					do {
						if (luckFontSize > 15) {
							luckFontSize -= 2;
						}
						luckTextPaint.setTextSize(luckFontSize);
						luckTextPaint.getTextBounds(PreferenceUtils.luckText, 0, PreferenceUtils.luckText.length(), result);
					} while (luckFontSize > 15 && Utils.dpFromPx(this, result.width()) >= textMaxWidth);

				}

				// Centres the text in the right 60% of the banner. Example: width 600 leaves 360
				// from x = 240; with a 200-pixel text width and left 0 the offset is 80, so
				// drawing starts at 320.
				int offset = (int) (luckText.getWidth() - luckText.getWidth() * 0.4f - result.width() + result.left) / 2;

				// The baseline leaves 30 pixels at the top and centres the text in the rest.
				// Example: banner height 200 and text height 40 give 40 + 30 + 130 / 2 = 135.
				comboImage.drawText(PreferenceUtils.luckText, luckText.getWidth() * 0.4f + offset, result.height() + 30 + (luckText.getHeight() - 30 - result.height()) / 2, luckTextPaint);
			} else {
				showWeatherInfo(luckBitmap, comboImage);
			}
		} else {
			// GIF flows get the bundled watermark at 1:1 scale, placed at the frame width minus
			// the watermark's width.
			Bitmap watermarkBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.watermark);
			BitmapDrawable watermarkDrawable = new BitmapDrawable(getResources(), watermarkBitmap);

			stickerDragView.addWaterMarkImage(DragPhotoActivity.this, watermarkDrawable, new int[] { (int) (selectedThemeW * gifThemeScaleXY[0]) - watermarkBitmap.getWidth(),
					(int) (selectedThemeW * gifThemeScaleXY[0]) - watermarkBitmap.getHeight() }, new float[] {1,1});
		}

		// Lists load first (starting downloads for missing images); the panel builders then give
		// each list entry its ImageView, which update() later looks up by index.
		loadStickersFromDb();
		initStickerLayout();
		initTextStickerLayout();
		initFontTextLayout();
		initFontColorLayout();

		currentStickerPanelMode = STICKER_PANEL_MODE.STICKER;
		// The face flow has no photo to adjust, so it opens on the sticker panel; other flows open
		// on photo brightness and contrast.
		if (this.flowMode == Utils.FLOW_MODE_GIF_WITH_FACE)
			changePanel(PANEL_MODE.STICKER);
		else
			changePanel(PANEL_MODE.EDIT_PHOTO);
	}

	/**
	 * Writes the weather onto the banner: a large degree value, the description, a separator line,
	 * the location when known, and the current date in the bottom-left corner.
	 */
	private void showWeatherInfo(Bitmap text, Canvas comboImage) {
		String degree = Utils.weatherDegree + "\u00b0C";
		Paint degreePaint = new Paint();
		// Base sizes of 100, 50 and 60 pixels are given for a 480-pixel-wide screen and scaled by
		// displayWidth / 480.
		float degreeFontSize = 100 * (displayWidth / 480f);
		degreePaint.setTextSize(degreeFontSize);
		degreePaint.setColor(Color.WHITE);
		Rect degreeTextResult = new Rect();
		degreePaint.getTextBounds(degree, 0, degree.length(), degreeTextResult);

		Paint descPaint = new Paint();
		float descFontSize = 50 * (displayWidth / 480f);
		descPaint.setTextSize(descFontSize);
		descPaint.setColor(Color.WHITE);
		Rect descTextResult = new Rect();
		// Uses the same 40% left margin as the luck banner; the description and location may each
		// take the remaining width.
		int luckStartX = (int) (Utils.dpFromPx(this, text.getWidth()) * 0.4f);
		int descTextMaxWidth = (int) (Utils.dpFromPx(this, text.getWidth()) - luckStartX);
		descPaint.getTextBounds(Utils.weatherDesc, 0, Utils.weatherDesc.length(), descTextResult);
		// Shrinks the description size by 2 until it fits or reaches 15, the same rule the luck
		// text uses.
		if (Utils.dpFromPx(this, descTextResult.width()) >= descTextMaxWidth) {
			do {
				if (descFontSize > 15) {
					descFontSize -= 2;
				}
				descPaint.setTextSize(descFontSize);
				descPaint.getTextBounds(Utils.weatherDesc, 0, Utils.weatherDesc.length(), descTextResult);
			} while (descFontSize > 15 && Utils.dpFromPx(this, descTextResult.width()) >= descTextMaxWidth);

		}

		Paint locationPaint = new Paint();
		float locationFontSize = 60 * (displayWidth / 480f);
		locationPaint.setTextSize(locationFontSize);
		locationPaint.setColor(Color.WHITE);
		Rect locationTextResult = new Rect();
		int locTextMaxWidth = (int) (Utils.dpFromPx(this, text.getWidth()) - luckStartX);
		// The location may be null. Its bounds then stay empty, the size fit is skipped, and
		// nothing is drawn for it.
		if (Utils.weatherLocation != null) {
			locationPaint.getTextBounds(Utils.weatherLocation, 0, Utils.weatherLocation.length(), locationTextResult);

			if (Utils.dpFromPx(this, locationTextResult.width()) >= locTextMaxWidth) {
				do {
					if (locationFontSize > 15) {
						locationFontSize -= 2;
					}
					locationPaint.setTextSize(locationFontSize);
					locationPaint.getTextBounds(Utils.weatherLocation, 0, Utils.weatherLocation.length(), locationTextResult);
				} while (locationFontSize > 15 && Utils.dpFromPx(this, locationTextResult.width()) >= locTextMaxWidth);
			}
		}
		// The first baseline sits at 180/326 of the banner height; a 326-pixel banner starts at
		// 180.
		int luckStartY = (text.getHeight() * 180) / 326;

		float x = text.getWidth() * 0.4f;

		comboImage.drawBitmap(text, 0, 0, null);
		int textY = luckStartY;
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		comboImage.drawText(degree, x, textY, degreePaint);
		// Each following baseline moves down by the next line's height plus a 10-pixel gap.
		textY += descTextResult.height() + 10;
		comboImage.drawText(Utils.weatherDesc, x, textY, descPaint);
		textY += 10;
		// A 2-pixel white rule from the text column to the right edge separates the description
		// from the location.
		comboImage.drawRect(x, textY, text.getWidth(), textY + 2, paint);
		textY += locationTextResult.height() + 10;
		if (Utils.weatherLocation != null) {
			comboImage.drawText(Utils.weatherLocation, x, textY, locationPaint);
		}
		// The date is drawn in black and then again as a 2-pixel white stroke, which gives it an
		// outline.
		Paint datePaint = new Paint();
		datePaint.setColor(Color.BLACK);
		datePaint.setTextSize(40.0f);

		datePaint.setTypeface(Typeface.DEFAULT_BOLD);
		Paint strokePaint = new Paint(datePaint);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(2);
		strokePaint.setARGB(255, 255, 255, 255);

		// Day-month-year, rendered for the current day.
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
		String date = dateFormat.format(Calendar.getInstance().getTime());
		comboImage.drawText(date, 0, text.getHeight(), datePaint);
		comboImage.drawText(date, 0, text.getHeight(), strokePaint);
	}

	/**
	 * Tries the path as a content URI first, then the file path resolved from it, and falls back
	 * to the start-cover drawable when both fail or the flow has no photo.
	 */
	private void initPhoto(int selectedThemeW, int selectedThemeH) {
		if (flowMode != Utils.FLOW_MODE_GIF_WITH_FACE) {
			try {
				photoBitmap = decodeFile(picPath);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (photoBitmap == null) {
				String realPath = Utils.getRealPathFromURI(this,Uri.parse(picPath));
				try {
					photoBitmap = decodeFile(realPath);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Ensures image 0 always exists, because genGif and the canvas read index 0 as the photo.
		if (photoBitmap == null) {
			photoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cover_btn_start);
		}

		photoDrawable = new BitmapDrawable(getResources(), photoBitmap);
		// Centred in the frame. The final flag is false only for a camera photo in the no-GIF
		// flow, the same case in which changePanel makes the canvas non-editable.
		stickerDragView.addImage(DragPhotoActivity.this, photoDrawable, false, new int[] { (int) (selectedThemeW * gifThemeScaleXY[0] / 2), (int) (selectedThemeH * gifThemeScaleXY[1] / 2) },
				new float[] { 1, 1 }, flowMode != Utils.FLOW_MODE_NO_GIF || isLoadAlbum);
		stickerDragView.setBgPhotoBitmap(photoBitmap);
		

	}

	/**
	 * Rotates by the EXIF angle about the bitmap centre. When called with the decode options,
	 * outWidth and outHeight already hold the sampled size after decoding, so the whole bitmap is
	 * used.
	 */
	private Bitmap setPhotoMatrix(String filePath, Bitmap bm, BitmapFactory.Options bounds) {
		Matrix matrix = new Matrix();
		matrix.setRotate(this.photoExifRotateAngle, (float) bm.getWidth() / 2, (float) bm.getHeight() / 2);

		return Bitmap.createBitmap(bm, 0, 0, bounds.outWidth, bounds.outHeight, matrix, true);
	}

	/**
	 * Same rotation with an explicit source size; used for the frame-sized copy and the full-size
	 * copy.
	 */
	private Bitmap setPhotoMatrix(String filePath, Bitmap bm, int width, int height) {
		Matrix matrix = new Matrix();
		matrix.setRotate(this.photoExifRotateAngle, (float) bm.getWidth() / 2, (float) bm.getHeight() / 2);

		return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
	}

	/**
	 * The first pass sets inJustDecodeBounds and only reads the image size, which the album and
	 * GIF branch needs to choose a sample rate.
	 */
	private Bitmap decodeFile(String filePath) throws IOException {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		ContentResolver cr = this.getContentResolver();
		InputStream in = cr.openInputStream(Uri.parse(filePath));
		BitmapFactory.decodeStream(in, null, o);
		in.close();
		Bitmap b;
		// Camera flow: loads the full bitmap, mirrors it if asked, stretches a copy to exactly the
		// frame size without keeping the aspect ratio, and keeps the full one as oriPhotoBitmap.
		if (flowMode == Utils.FLOW_MODE_NO_GIF && !isLoadAlbum) {
			Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(filePath));
			if (isPhotoMirror) {
				Matrix matrix = new Matrix();
				// A negative x scale flips the image left to right.
				matrix.preScale(-1.0f, 1.0f);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			}
			b = Bitmap.createScaledBitmap(bitmap, lpDragPhoto.width, lpDragPhoto.height, false);
			// Rotation is applied only for positive EXIF angles, to both the frame copy and the
			// full copy.
			if (this.photoExifRotateAngle > 0) {
				b = setPhotoMatrix(filePath, b, lpDragPhoto.width, lpDragPhoto.height);
				oriPhotoBitmap = setPhotoMatrix(filePath, bitmap, bitmap.getWidth(), bitmap.getHeight());
			} else {
				oriPhotoBitmap = bitmap;
			}

		} else {
			// Album and GIF flows decode a power-of-two subsample whose longest side lands near
			// SCALED_IMG_SIZE.
			int scale = 1;
			if (o.outHeight > SCALED_IMG_SIZE || o.outWidth > SCALED_IMG_SIZE) {
				// The exponent is log base 0.5 of 400 / longest side, rounded. Example: 1600 gives
				// 0.25, exponent 2 and scale 4, so 400 pixels; 1000 gives about 1.32, rounded to
				// 1, so scale 2 and 500 pixels.
				scale = (int) Math.pow(2, (int) Math.round(Math.log(SCALED_IMG_SIZE / (double) Math.max(o.outHeight, o.outWidth)) / Math.log(0.5)));
			}

			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			in = cr.openInputStream(Uri.parse(filePath));

			b = BitmapFactory.decodeStream(in, null, o2);
			in.close();
			// The full-resolution image is also loaded for oriPhotoBitmap.
			Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(filePath));
			if (this.photoExifRotateAngle > 0) {
				b = setPhotoMatrix(filePath, b, o2);
				oriPhotoBitmap = setPhotoMatrix(filePath, bitmap, bitmap.getWidth(), bitmap.getHeight());
			} else {
				oriPhotoBitmap = bitmap;
			}

		}

		return b;
	}

	/**
	 * In landscape the larger metric is the width; in portrait it is the smaller one, so the
	 * values do not depend on how the metrics report the axes.
	 */
	private void setDiplayWidth() {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		displayWidth = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? Math.max(metrics.widthPixels, metrics.heightPixels) : Math.min(metrics.widthPixels,
				metrics.heightPixels);
		displayHeight = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? Math.min(metrics.widthPixels, metrics.heightPixels) : Math.max(metrics.widthPixels,
				metrics.heightPixels);
	}

	private void initStickerLayout() {
		stickerLinearLayout1 = (LinearLayout) findViewById(R.id.layout_sticker1);
		stickerLinearLayout2 = (LinearLayout) findViewById(R.id.layout_sticker2);
		addStickerFrame();
	}

	private void initTextStickerLayout() {
		textStickerLinearLayout1 = (LinearLayout) findViewById(R.id.layout_text_sticker1);
		textStickerLinearLayout2 = (LinearLayout) findViewById(R.id.layout_text_sticker2);
		addTextStickerFrame();
	}

	/**
	 * Sets the default colour and font before the list exists. newText is still null on this first
	 * call, so only the swatch and the tab button change.
	 */
	private void initFontTextLayout() {
		fontTextListView = (ListView) findViewById(R.id.layout_font_listview);
		changeSelectedColor(COLOR_LIST[0]);
		changeSelectedFont(FONT_FAMILY_LIST[0]);
		fontListAdapter = new FontListAdapter(DragPhotoActivity.this, FONT_FAMILY_LIST);
		fontTextListView.setAdapter(fontListAdapter);
		fontTextListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				fontListAdapter.selectFont(view, position);
			}
		});
	}

	private void initFontColorLayout() {
		fontColorGridView = (GridView) findViewById(R.id.layout_color_gridview);
		ColorGridAdapter colorAdapter = new ColorGridAdapter(this, COLOR_LIST);
		fontColorGridView.setAdapter(colorAdapter);
	}

	/**
	 * For each sticker: a bundled drawable if its resource id exists, else the downloaded file,
	 * else the loading placeholder. A placeholder gets no click listener; update() installs one
	 * after the download finishes.
	 */
	private void addStickerFrame() {
		if (stickerList == null)
			return;
		for (int i = 0; i < stickerList.size(); i++) {
			FileInputStream fis = null;
			try {
				final EmoticonImg emoImg = stickerList.get(i);
				ImageView img = new ImageView(this);
				Drawable drawable;
				boolean isLoadingImg = false;
				int resID = Utils.getResDrawableId(Utils.getStickerImg(emoImg.getCatId(), emoImg.getSuffix(), false), this);
				if (resID != 0) {
					drawable = getResources().getDrawable(resID);
				} else {
					String path = Utils.getResLocalPath(this) + Utils.getStickerImg(emoImg.getCatId(), emoImg.getSuffix(), true);
					File file = new File(path);
					if (file.exists()) {
						fis = new FileInputStream(file);
						BufferedInputStream bis = new BufferedInputStream(fis);
						Bitmap bitmap = BitmapFactory.decodeStream(bis);
						drawable = new BitmapDrawable(getResources(), bitmap);
					} else {
						Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sticker_loading);
						drawable = new BitmapDrawable(getResources(), bitmap);
						isLoadingImg = true;
					}
				}
				// Overwritten on each pass, so the panel height follows the last sticker loaded.
				stickerHeight = drawable.getIntrinsicHeight();
				img.setImageDrawable(drawable);
				emoImg.setImgView(img);
				img.setScaleType(ImageView.ScaleType.FIT_CENTER);
				// On screens taller than 1000 pixels, even indices go to row one and odd indices
				// to row two; otherwise everything goes in a single row.
				if (displayHeight > 1000) {
					if (i % 2 != 1)
						stickerLinearLayout1.addView(img);
					else
						stickerLinearLayout2.addView(img);
				} else
					stickerLinearLayout1.addView(img);
				img.setPadding(6, 1, 6, 1);

				// The index is stored as the tag and read back into the listener's position field
				// when the listener is created.
				img.setTag(i);
				if (!isLoadingImg) {
					img.setOnClickListener(new View.OnClickListener() {
						int position = Integer.parseInt(img.getTag().toString());

						@Override
						public void onClick(View v) {
							// Adds a new drawable from the constant state, so each placed copy is
							// separate from the panel icon. The intrinsic size is passed as the
							// position and displayWidth / 480 as the scale.
							stickerDragView.addImage(DragPhotoActivity.this, (BitmapDrawable) img.getDrawable().getConstantState().newDrawable(), true, new int[] {
									img.getDrawable().getIntrinsicWidth(), img.getDrawable().getIntrinsicHeight() }, new float[] { displayWidth / 480f, displayWidth / 480f }, true);
							FlurryAgentUtil.logStickerClick(Utils.getStickerImg(stickerList.get(position).getCatId(), stickerList.get(position).getSuffix(), false), flowMode);
						}
					});
				}
				if (fis != null)
					fis.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Builds the bubble panel the same way as addStickerFrame, except that on short screens each
	 * bubble also resets the container height to its own height, or 128 when there is no drawable.
	 */
	private void addTextStickerFrame() {
		if (bubbleList == null)
			return;
		for (int i = 0; i < bubbleList.size(); i++) {
			try {
				final EmoticonImg emoImg = bubbleList.get(i);
				ImageView img = new ImageView(this);
				Drawable drawable = null;
				FileInputStream fis = null;
				boolean isImgLoading = false;
				int resID = Utils.getResDrawableId(Utils.getStickerImg(emoImg.getCatId(), emoImg.getSuffix(), false), this);
				if (resID != 0) {
					drawable = getResources().getDrawable(resID);
				} else {
					String path = Utils.getResLocalPath(this) + Utils.getStickerImg(emoImg.getCatId(), emoImg.getSuffix(), true);
					File file = new File(path);
					if (file.exists()) {
						fis = new FileInputStream(file);
						BufferedInputStream bis = new BufferedInputStream(fis);
						Bitmap bitmap = BitmapFactory.decodeStream(bis);
						drawable = new BitmapDrawable(getResources(), bitmap);
					} else {
						Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sticker_loading);
						drawable = new BitmapDrawable(getResources(), bitmap);
						isImgLoading = true;
					}
				}
				if (drawable != null) {
					bubbleHeight = drawable.getIntrinsicHeight();
					img.setImageDrawable(drawable);
				}
				emoImg.setImgView(img);
				img.setScaleType(ImageView.ScaleType.FIT_CENTER);
				if (displayHeight > 1000) {
					if (i % 2 != 1)
						textStickerLinearLayout1.addView(img);
					else
						textStickerLinearLayout2.addView(img);
				} else {
					textStickerLinearLayout1.addView(img);
					LinearLayout sticker_container = (LinearLayout) findViewById(R.id.layout_sticker_container);
					LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) sticker_container.getLayoutParams();
					param.height = (drawable == null) ? 128 : drawable.getIntrinsicHeight();
					sticker_container.setLayoutParams(param);
				}

				img.setPadding(6, 1, 6, 1);

				img.setTag(i);
				if (!isImgLoading) {
					img.setOnClickListener(new View.OnClickListener() {
						int position = Integer.parseInt(img.getTag().toString());

						@Override
						public void onClick(View v) {
							if (img.getDrawable() != null) {
								stickerDragView.addImage(DragPhotoActivity.this, (BitmapDrawable) img.getDrawable().getConstantState().newDrawable(), true, new int[] {
										img.getDrawable().getIntrinsicWidth(), img.getDrawable().getIntrinsicHeight() }, new float[] { displayWidth / 480f, displayWidth / 480f }, true);
								FlurryAgentUtil.logBubbleClick(Utils.getStickerImg(bubbleList.get(position).getCatId(), bubbleList.get(position).getSuffix(), false), flowMode);
							}

						}
					});
				}
				if (fis != null)
					fis.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public void buttonOnClickHandler(View view) {
		super.buttonOnClickHandler(view);
		Log.d("Button On Click Handler", view.toString());
		switch (view.getId()) {
		// Toggles between the sticker panel and the photo panel. Entering stickers re-enables
		// editing, resets the canvas alpha and restores the last sticker tab.
		case R.id.btn_edit_sticker:
			if (currentPanelMode == PANEL_MODE.STICKER) {
				stickerDragView.unselectObject();
				changePanel(PANEL_MODE.EDIT_PHOTO);
			} else {
				stickerDragView.unselectObject();
				changePanel(PANEL_MODE.STICKER);
				stickerDragView.setEditable(true);
				stickerDragView.resetAlpha();
				changeStickerPanel(currentStickerPanelMode);
			}
			break;
		case R.id.btn_preview:
			// Deselects first so no object is left selected when the sticker layer is rendered.
			stickerDragView.unselectObject();
			genGif();
			break;
		case R.id.btn_sticker:
			// The tab strip background colour shows which sticker tab is active.
			imTab.setBackgroundResource(R.drawable.edit_tab_yellow);
			stickerDragView.setEditable(true);
			changeStickerPanel(STICKER_PANEL_MODE.STICKER);
			break;
		case R.id.btn_text_sticker:
			imTab.setBackgroundResource(R.drawable.edit_tab_green);
			stickerDragView.setEditable(true);
			changeStickerPanel(STICKER_PANEL_MODE.TEXT);
			break;
		case R.id.btn_text_edit:
			stickerDragView.unselectObject();
			addText();
			break;
		case R.id.btn_font_type:
			changeFontPanel(FONT_PANEL_MODE.TYPE);
			break;
		case R.id.btn_font_color:
			changeFontPanel(FONT_PANEL_MODE.COLOR);
			break;
		case R.id.btn_text_ok:
			textGenOk();
			break;
		case R.id.btn_flip:
			stickerDragView.flipBackgroundImg();
			break;
		}
	}

	/**
	 * Forces a measure and a layout at the current bounds so the drawing cache matches the view,
	 * then returns the view's cache bitmap.
	 */
	public Bitmap getCurrentBitmap() {
		stickerDragView.setDrawingCacheEnabled(true);
		stickerDragView.setDrawingCacheBackgroundColor(Color.TRANSPARENT);

		stickerDragView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		stickerDragView.layout(stickerDragView.getLeft(), stickerDragView.getTop(), stickerDragView.getLeft() + stickerDragView.getWidth(), stickerDragView.getTop() + stickerDragView.getHeight());

		stickerDragView.buildDrawingCache();
		return stickerDragView.getDrawingCache();
	}

	/**
	 * Renders only the overlay: stickers, text and the watermark on a transparent bitmap the size
	 * of the canvas, leaving the photo to be composed separately.
	 */
	private Bitmap genStickerView() {
		int width = stickerDragView.getWidth();
		int height = stickerDragView.getHeight();
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);

		// index 0 is the background photo, only the stickers are drawn
		for (int i = 1; i < stickerDragView.getmImages().size(); i++) {
			stickerDragView.getmImages().get(i).draw(c);
		}

		if (stickerDragView.getWaterMarkImg() != null) {
			// The watermark is drawn with the matrix the canvas keeps for it, so its scale and
			// position match what is shown on screen.
			c.drawBitmap(((BitmapDrawable) stickerDragView.getWaterMarkImg().getDrawable()).getBitmap(), stickerDragView.getWatermarkMatrix(), null);
		}
		return b;
	}

	/**
	 * Sends everything ShareActivity needs. The photo goes through a temporary file, the overlay
	 * as PNG bytes, and the theme and photo transforms as extras.
	 */
	private void genGif() {
		// current sticker view
		Bitmap stickersBitmap = genStickerView();

		Intent intent = new Intent(this, ShareActivity.class);

		if (flowMode != Utils.FLOW_MODE_GIF_WITH_FACE) {
			// put the image data
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// The camera flow sends the full-resolution photo; the album and GIF flows send the
			// sampled photoBitmap.
			if (flowMode == Utils.FLOW_MODE_NO_GIF && !isLoadAlbum) {
				oriPhotoBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			} else {
				photoBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			}

			byte[] photoByteArray = stream.toByteArray();
			Utils.saveTmpFile(this, photoByteArray);
		}
		ByteArrayOutputStream stickerStream = new ByteArrayOutputStream();
		stickersBitmap.compress(Bitmap.CompressFormat.PNG, 100, stickerStream);
		byte[] stickerByteArray = stickerStream.toByteArray();
		// Turns off the drawing cache that getCurrentBitmap turns on.
		stickerDragView.setDrawingCacheEnabled(false);

		intent.putExtra("sticker", stickerByteArray);
		intent.putExtra("gifScale", gifThemeScaleXY);
		intent.putExtra("gifStartXY", gifStartXY);

		if (flowMode != Utils.FLOW_MODE_GIF_WITH_FACE) {
			// get photo scale/x/y
			intent.putExtra(
					"photoScale",
					new float[] { ((PhotoSortrView.Img) stickerDragView.getmImages().get(0)).getScaleX(),
							((PhotoSortrView.Img) stickerDragView.getmImages().get(0)).getScaleY() });
			intent.putExtra(
					"photoMinXY",
					new float[] { ((PhotoSortrView.Img) stickerDragView.getmImages().get(0)).getMinX(), ((PhotoSortrView.Img) stickerDragView.getmImages().get(0)).getMinY() });
			intent.putExtra(
					"photoMaxXY",
					new float[] { ((PhotoSortrView.Img) stickerDragView.getmImages().get(0)).getMaxX(), ((PhotoSortrView.Img) stickerDragView.getmImages().get(0)).getMaxY() });
			intent.putExtra("photoAngle", ((PhotoSortrView.Img) stickerDragView.getmImages().get(0)).getAngle());
			Utils.photoColorMatrix = ((PhotoSortrView.Img) stickerDragView.getmImages().get(0)).getColorMatrixFilter();
		}

		intent.putExtra("emocatid", selectedCatId);
		intent.putExtra("emosuffix", selectedCatImgSuffix);
		intent.putExtra("emototal", selectedEmoTotalImg);
		intent.putExtra("flowMode", flowMode);
		startActivity(intent);
	}

	/**
	 * Resets the editor for new text: empty, first font on the tab button, the default size and a
	 * 50-pixel height, and makes it visible.
	 */
	private void initTextSetting() {

		Button fontTabBtn = (Button) findViewById(R.id.btn_font_type);
		Typeface tf = Typeface.createFromAsset(getAssets(), FONT_FAMILY_LIST[0]);
		fontTabBtn.setTypeface(tf);
		selectedFont = FONT_FAMILY_LIST[0];
		newText.setTypeface(tf);
		newText.setTypeface(Typeface.DEFAULT_BOLD);
		newText.setText("");
		newText.getPaint().setStrokeWidth(5);
		newText.getPaint().setColor(COLOR_LIST[0]);
		newText.setTextColor(Color.RED);
		currentFontSize = DEFAULT_FONT_SIZE;
		newText.setTextSize(currentFontSize);
		newText.setHeight(50);
		newText.setVisibility(View.VISIBLE);
	}

	/**
	 * Builds the single-line editor inside the photo frame at a 100-pixel offset, hidden until
	 * addText shows it.
	 */
	private void initTextView() {
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		param.setMargins(100, 100, 0, 0);
		newText = new EditText(DragPhotoActivity.this);
		newText.setLayoutParams(param);
		initTextSetting();

		newText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		newText.setSingleLine(true);
		newText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Shrinks by one step of 5 per text change once the text is wider than the frame
				// width minus 40, stopping at 15. Example: a 900-pixel frame gives a limit of 860.
				String text = newText.getEditableText().toString();
				Rect result = new Rect();
				newText.getPaint().getTextBounds(text, 0, text.length(), result);
				if (result.width() > lpDragPhoto.width - 40 && currentFontSize > 15) {
					currentFontSize -= 5;
				}
				 newText.setTextSize(currentFontSize);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				// Keeps the done action and stops the keyboard from taking over the screen in
				// landscape.
				newText.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
			}

		});
		newText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// On delete, grows back one step if below the default and steps down again if the
				// text no longer fits. Returning false lets the EditText still delete the
				// character.
				if (keyCode == KeyEvent.KEYCODE_DEL) {
					// delete, resize;
					if (currentFontSize < DEFAULT_FONT_SIZE) {
						currentFontSize += 5;
						newText.setTextSize(currentFontSize);
					}
					String text = newText.getEditableText().toString();
					Rect result = new Rect();
					newText.getPaint().getTextBounds(text, 0, text.length(), result);
					if (result.width() > lpDragPhoto.width - 40) {
						currentFontSize -= 5;
						newText.setTextSize(currentFontSize);
					}
				}
				return false;
			}
		});
		newText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Enter or done with text opens the style panel; with no text it returns to the
				// sticker panel.
				if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE) {
					if (newText.getText().toString().length() > 0) {
						isKeyboardOn = false;
						isNeedingKeyboard = false;
						Log.d("keyboard Action", "action");
						changePanel(PANEL_MODE.TEXT_STYLE);
					} else {
						changePanel(PANEL_MODE.STICKER);

					}
				}
				return false;
			}
		});

		FrameLayout flDragPhoto = (FrameLayout) findViewById(R.id.drag_photo_frame);

		flDragPhoto.addView(newText, param);
		newText.setVisibility(View.GONE);
	}

	/**
	 * Creates the editor on first use. isNeedingKeyboard lets the layout listener hide it when the
	 * keyboard closes, and TYPE_TEXT stops the canvas from taking touches while typing.
	 */
	private void addText() {
		if (newText == null) {
			initTextView();
		}
		isNeedingKeyboard = true;
		newText.setText("");
		LinearLayout textLayout = (LinearLayout) findViewById(R.id.layout_text);
		textLayout.setVisibility(View.VISIBLE);
		initTextSetting();
		newText.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.showSoftInput(newText, InputMethodManager.SHOW_FORCED);
		changePanel(PANEL_MODE.TYPE_TEXT);
	}

	/**
	 * Sets canvas editability and panel visibility for the mode and records it in
	 * currentPanelMode. TYPE_TEXT changes only editability and leaves the panels as they were.
	 */
	private void changePanel(PANEL_MODE mode) {
		LinearLayout fontPanelView, stickerPanelView, editPhotoPanelView;
		fontPanelView = (LinearLayout) findViewById(R.id.layout_font_panel);
		stickerPanelView = (LinearLayout) findViewById(R.id.layout_sticker_panel);
		editPhotoPanelView = (LinearLayout) findViewById(R.id.layout_edit_photo_panel);
		ImageView btnEditSticker = (ImageView) findViewById(R.id.btn_edit_sticker);
		switch (mode) {
		case STICKER:
			stickerDragView.setEditable(true);
			stickerDragView.setEditingPhoto(false);
			fontPanelView.setVisibility(View.GONE);
			stickerPanelView.setVisibility(View.VISIBLE);
			editPhotoPanelView.setVisibility(View.GONE);
			changeStickerPanel(STICKER_PANEL_MODE.STICKER);

			break;
		case TEXT_STYLE:
			stickerDragView.setEditingPhoto(false);
			// Refreshes the font list before it is shown.
			fontListAdapter.notifyDataSetChanged();
			fontPanelView.setVisibility(View.VISIBLE);
			stickerPanelView.setVisibility(View.GONE);
			break;
		case TYPE_TEXT:
			stickerDragView.setEditable(false);
			break;

		case EDIT_PHOTO:
			stickerDragView.setEditingPhoto(true);
			// A camera photo in the no-GIF flow stays fixed in the frame; album and GIF photos can
			// be moved.
			if (this.flowMode == Utils.FLOW_MODE_NO_GIF && !isLoadAlbum) {
				stickerDragView.setEditable(false);
			} else {
				stickerDragView.setEditable(true);
			}
			fontPanelView.setVisibility(View.GONE);
			stickerPanelView.setVisibility(View.GONE);
			editPhotoPanelView.setVisibility(View.VISIBLE);
			break;
		}
		// The face flow has no photo panel to toggle to, so it hides the toggle, shows the other
		// action row and anchors both panels above it.
		if (flowMode == Utils.FLOW_MODE_GIF_WITH_FACE) {
			btnEditSticker.setVisibility(View.GONE);
			findViewById(R.id.layout_nogif_action_btn).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_gif_action_btn).setVisibility(View.GONE);
			((RelativeLayout.LayoutParams) editPhotoPanelView.getLayoutParams()).addRule(RelativeLayout.ABOVE, R.id.layout_nogif_action_btn);
			((RelativeLayout.LayoutParams) stickerPanelView.getLayoutParams()).addRule(RelativeLayout.ABOVE, R.id.layout_nogif_action_btn);
		}
		currentPanelMode = mode;
	}

	/**
	 * Shows one scroll row and sizes the container to one sticker height, or two on screens 1000
	 * pixels or taller. Example: a 120-pixel sticker on a tall screen gives 240.
	 */
	private void changeStickerPanel(STICKER_PANEL_MODE mode) {
		HorizontalScrollView stickerScrollView = (HorizontalScrollView) findViewById(R.id.layout_sticker_scroll);
		HorizontalScrollView textScrollView = (HorizontalScrollView) findViewById(R.id.layout_text_sticker_scroll);
		LinearLayout sticker_container = (LinearLayout) findViewById(R.id.layout_sticker_container);

		LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) sticker_container.getLayoutParams();
		switch (mode) {

		case STICKER:
			stickerScrollView.setVisibility(View.VISIBLE);
			textScrollView.setVisibility(View.GONE);
			currentStickerPanelMode = mode;
			if (displayHeight < 1000) {
				param.height = stickerHeight;
			} else {
				param.height = stickerHeight * 2;
			}
			sticker_container.setLayoutParams(param);
			break;
		case TEXT:
			stickerScrollView.setVisibility(View.GONE);
			textScrollView.setVisibility(View.VISIBLE);
			currentStickerPanelMode = mode;
			if (displayHeight < 1000) {
				param.height = bubbleHeight;
			} else {
				param.height = bubbleHeight * 2;
			}
			sticker_container.setLayoutParams(param);
			break;
		}
	}

	/**
	 * Highlights the chosen tab and shows either the font list or the colour grid.
	 */
	private void changeFontPanel(FONT_PANEL_MODE mode) {
		ListView typePanelView;
		GridView colorPanelView;
		typePanelView = (ListView) findViewById(R.id.layout_font_listview);
		colorPanelView = (GridView) findViewById(R.id.layout_color_gridview);
		Button btn = (Button) findViewById(R.id.btn_font_type);
		LinearLayout ll = (LinearLayout) findViewById(R.id.btn_font_color);
		switch (mode) {
		case TYPE:
			btn.setBackgroundResource(R.drawable.text_btn_font_selected);
			ll.setBackgroundResource(R.drawable.text_btn_font);
			typePanelView.setVisibility(View.VISIBLE);
			colorPanelView.setVisibility(View.GONE);
			currentFontPanelMode = mode;
			break;
		case COLOR:
			btn.setBackgroundResource(R.drawable.text_btn_font);
			ll.setBackgroundResource(R.drawable.text_btn_font_selected);
			typePanelView.setVisibility(View.GONE);
			colorPanelView.setVisibility(View.VISIBLE);
			currentFontPanelMode = mode;
			break;
		}
	}

	/**
	 * Tints the swatch drawable and, if the editor exists, the text colour.
	 */
	private void changeSelectedColor(int color) {
		ImageView selectedColorView = (ImageView) findViewById(R.id.btn_selected_color);
		// change palette
		GradientDrawable rectShape = (GradientDrawable) getResources().getDrawable(R.drawable.color_picker_rect);
		rectShape.setColor(color);
		selectedColorView.setImageDrawable(rectShape);
		selectedColor = color;
		if (newText != null)
			newText.setTextColor(selectedColor);
	}

	/**
	 * After a font change, fits the text again. If it is too wide, the size drops by 5 until it
	 * fits or reaches 15. Otherwise it grows by 5 toward the default while it still fits, then
	 * steps back if the last step overflowed. Example: at size 20 with an 860 limit, growing to 25
	 * gives 900 pixels, so the size returns to 20.
	 */
	private void changeSelectedFont(String _font) {
		Button fontTabBtn = (Button) findViewById(R.id.btn_font_type);

		Typeface tf = Typeface.createFromAsset(getAssets(), _font);
		fontTabBtn.setTypeface(tf);
		selectedFont = _font;
		if (newText != null) {
			newText.setTypeface(tf);
			Rect result = new Rect();
			String text = newText.getEditableText().toString();
			newText.getPaint().getTextBounds(text, 0, text.length(), result);
			if (result.width() > lpDragPhoto.width - 40) {
				do {
					if (currentFontSize > 15) {
						currentFontSize -= 5;
					}
					newText.setTextSize(currentFontSize);
					newText.getPaint().getTextBounds(text, 0, text.length(), result);
				} while (result.width() > lpDragPhoto.width - 40 && currentFontSize > 15);
			} else {
				do {
					if (currentFontSize < DEFAULT_FONT_SIZE) {
						currentFontSize += 5;
						newText.setTextSize(currentFontSize);
					}
					newText.getPaint().getTextBounds(text, 0, text.length(), result);
				} while (currentFontSize < DEFAULT_FONT_SIZE && result.width() < lpDragPhoto.width - 40);
				if (result.width() > lpDragPhoto.width - 40) {
					currentFontSize -= 5;
					newText.setTextSize(currentFontSize);
				}
			}
			
		}
	}

	/**
	 * Called by the font list adapter; applies the font, then logs the choice with the analytics
	 * helper.
	 */
	@Override
	public void setSelectedFont(String font) {
		changeSelectedFont(font);
		FlurryAgentUtil.logFontClick(font, flowMode);
	}

	/**
	 * Called by the colour grid adapter when a swatch is chosen.
	 */
	@Override
	public void setSelectedColor(int color) {
		changeSelectedColor(color);
		// Logs only the RGB part as six hex digits. Example: Color.RED becomes #FF0000.
		FlurryAgentUtil.logColorClick(String.format("#%06X", (0xFFFFFF & color)), flowMode);
	}

	private enum PANEL_MODE {
		STICKER, TEXT_STYLE, TYPE_TEXT, EDIT_PHOTO,
	}

	private enum FONT_PANEL_MODE {
		TYPE, COLOR, 
	}

	private enum STICKER_PANEL_MODE {
		STICKER, TEXT;
	}
	
	/**
	 * Receives only touches that no view handled. While non-empty text is being typed they are
	 * consumed; otherwise the text is committed or cancelled through textGenOk. newText is read
	 * only in the TYPE_TEXT and TEXT_STYLE states, which exist only after addText created it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (currentPanelMode == PANEL_MODE.TYPE_TEXT && newText.getText().toString().length() > 0) {
			return true;
		}
		textGenOk();
		return super.onTouchEvent(event);
	}


	/**
	 * From the style panel, or from typing with nothing entered, returns to stickers. Non-empty
	 * text becomes a bitmap sticker placed at half its width across and 50 down.
	 */
	private void textGenOk() {
		if (currentPanelMode == PANEL_MODE.TEXT_STYLE || (currentPanelMode == PANEL_MODE.TYPE_TEXT && newText.getText().toString().length() == 0)) {
			changePanel(PANEL_MODE.STICKER);
			if (newText.getText().toString().length() > 0) {
				Bitmap textBitmap = genTextDrawable();
				BitmapDrawable textDrawable = new BitmapDrawable(getResources(), textBitmap);
				stickerDragView.addImage(DragPhotoActivity.this, textDrawable, true, new int[] { textBitmap.getWidth() / 2, 50 });
				newText.clearFocus();
				newText.setVisibility(View.GONE);
			} else {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(newText.getWindowToken(), 0);
				newText.clearFocus();
				newText.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Sizes the bitmap to the text bounds plus 80 by 20. Example: bounds of 300×40 give 380×60,
	 * with text drawn from x = 50. A white stroke pass under the fill pass outlines the glyphs.
	 */
	public Bitmap genTextDrawable() {
		String text = newText.getEditableText().toString();
		Rect result = new Rect();
		newText.getPaint().getTextBounds(text, 0, text.length(), result);

		Bitmap b = Bitmap.createBitmap(result.width() + 80, result.height() + 20, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		Paint strokePaint = new Paint(newText.getPaint());
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(2);
		strokePaint.setARGB(255, 255, 255, 255);

		c.drawText(text, 50, result.height(), strokePaint);
		c.drawText(text, 50, result.height(), newText.getPaint());
		return b;
	}

	/**
	 * Updates the analytics helper's online flag each time the screen returns to the front.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (Utils.flurryOnline(this)) {
			FlurryAgentUtil.setOnline(true);
		} else {
			FlurryAgentUtil.setOnline(false);
		}
	}

	/**
	 * Applies brightness and contrast only when the thumb is released, passing the progress plus
	 * 10. Example: progress 0 sends 10.
	 */
	private void setSeekBar() {
		SeekBar brightSeekBar = (SeekBar) findViewById(R.id.brightness_seekbar);
		brightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				stickerDragView.tuneBrightness((seekBar.getProgress() + 10));

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}
		});

		SeekBar contrastSeekBar = (SeekBar) findViewById(R.id.contrast_seekbar);
		contrastSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				stickerDragView.tuneContrast((seekBar.getProgress() + 10));

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}
		});
	}

	/**
	 * Loads sticker and bubble lists from the database and starts a download for each entry with
	 * neither a bundled drawable nor a local file, tagged with its list index so update() can find
	 * its ImageView.
	 */
	private void loadStickersFromDb() {
		EmoticonDatabaseManager dbManager = new EmoticonDatabaseManager(this);
		dbManager.getAllDownloadedEmojiCatList(Constants.EmoticonCatType.STICKER.getName());
		stickerList = dbManager.loadStickers(Constants.EmoticonCatType.STICKER.getName());
		bubbleList = dbManager.loadStickers(Constants.EmoticonCatType.BUBBLE.getName());

		if (stickerList != null) {
			for (int i = 0; i < stickerList.size(); i++) {
				EmoticonImg sticker = stickerList.get(i);
				String filename = Utils.getStickerImg(sticker.getCatId(), sticker.getSuffix(), true);
				if (!Utils.isResDrawableFileExists(Utils.getStickerImg(sticker.getCatId(), sticker.getSuffix(), false), this) && !Utils.isLocalFileExists(this, filename)) {
					DownloadImgFromWeb imgTask = new DownloadImgFromWeb(DragPhotoActivity.this, this, filename, DownloadImgFromWebResult.IMG_TYPE_STICKER, sticker.getCatId(), sticker.getGifId(), i);
					imgTask.execute();
				}

			}
		}

		if (bubbleList != null) {
			for (int i = 0; i < bubbleList.size(); i++) {
				EmoticonImg sticker = bubbleList.get(i);
				String filename = Utils.getStickerImg(sticker.getCatId(), sticker.getSuffix(), true);
				if (!Utils.isResDrawableFileExists(Utils.getStickerImg(sticker.getCatId(), sticker.getSuffix(), false), this) && !Utils.isLocalFileExists(this, filename)) {
					DownloadImgFromWeb imgTask = new DownloadImgFromWeb(DragPhotoActivity.this, this, filename, DownloadImgFromWebResult.IMG_TYPE_BUBBLE, sticker.getCatId(), sticker.getGifId(), i);
					imgTask.execute();
				}

			}
		}

	}

	/**
	 * Handles a finished image download. The result's tab index selects the list entry, whose
	 * ImageView then gets the new image and a click listener.
	 */
	@Override
	public void update(Observable observable, Object data) {
		if (data instanceof StatusUpdate) {
			StatusUpdate status = (StatusUpdate) data;
			StatusUpdate.Updates updatetype = status.getUpdateType();
			Object payload = status.getPayload();
			DownloadImgFromWebResult result = (DownloadImgFromWebResult) payload;
			if (updatetype.equals(StatusUpdate.Updates.DOWNLOAD_IMG_FROM_WEB_FINISH)) {
				if (result.getImgType() == DownloadImgFromWebResult.IMG_TYPE_BUBBLE) {
					EmoticonImg emoImg = bubbleList.get(result.getTabIndex());
					// The category id must match, so a result is not applied to a different bubble
					// at the same index.
					if (emoImg.getCatId() == result.getCatId()) {
						ImageView img = emoImg.getImgView();
						FileInputStream fis = null;
						boolean isLoadingImg = false;
						int resID = Utils.getResDrawableId(Utils.getStickerImg(emoImg.getCatId(), emoImg.getSuffix(), false), this);
						if (resID != 0) {
							getResources().getDrawable(resID);
						} else {
							String path = Utils.getResLocalPath(this) + Utils.getStickerImg(emoImg.getCatId(), emoImg.getSuffix(), true);
							File file = new File(path);
							Drawable drawable;
							// If the file is still missing, the placeholder stays and no click
							// listener is added.
							if (file.exists()) {
								try {
									fis = new FileInputStream(file);
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								}
								BufferedInputStream bis = new BufferedInputStream(fis);
								Bitmap bitmap = BitmapFactory.decodeStream(bis);
								drawable = new BitmapDrawable(getResources(), bitmap);
								try {
									fis.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							} else {
								Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sticker_loading);
								drawable = new BitmapDrawable(getResources(), bitmap);
								isLoadingImg = true;
							}
							if (drawable != null) {
								img.setImageDrawable(drawable);
							}
							emoImg.setImgView(img);
							if (!isLoadingImg) {
								img.setOnClickListener(new View.OnClickListener() {
									int position = Integer.parseInt(img.getTag().toString());

									@Override
									public void onClick(View v) {
										if (img.getDrawable() != null) {
											stickerDragView.addImage(DragPhotoActivity.this, (BitmapDrawable) img.getDrawable().getConstantState().newDrawable(), true, new int[] {
													img.getDrawable().getIntrinsicWidth(), img.getDrawable().getIntrinsicHeight() }, new float[] { displayWidth / 480f, displayWidth / 480f },
													true);
											FlurryAgentUtil.logBubbleClick(Utils.getStickerImg(bubbleList.get(position).getCatId(), bubbleList.get(position).getSuffix(), false), flowMode);
										}

									}
								});
							}
						}
					}
				} else if (result.getImgType() == DownloadImgFromWebResult.IMG_TYPE_STICKER) {
					// Same refresh for a sticker. It also updates stickerHeight, which sizes the
					// container the next time the sticker tab is shown.
					FileInputStream fis = null;
					try {
						final EmoticonImg emoImg = stickerList.get(result.getTabIndex());
						ImageView img = emoImg.getImgView();
						Drawable drawable;
						boolean isLoadingImg = false;
						int resID = Utils.getResDrawableId(Utils.getStickerImg(emoImg.getCatId(), emoImg.getSuffix(), false), this);
						if (resID != 0) {
							drawable = getResources().getDrawable(resID);
						} else {
							String path = Utils.getResLocalPath(this) + Utils.getStickerImg(emoImg.getCatId(), emoImg.getSuffix(), true);
							File file = new File(path);
							if (file.exists()) {
								fis = new FileInputStream(file);
								BufferedInputStream bis = new BufferedInputStream(fis);
								Bitmap bitmap = BitmapFactory.decodeStream(bis);
								drawable = new BitmapDrawable(getResources(), bitmap);
								fis.close();
							} else {
								Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sticker_loading);
								drawable = new BitmapDrawable(getResources(), bitmap);
								isLoadingImg = true;
							}
						}
						stickerHeight = drawable.getIntrinsicHeight();
						img.setImageDrawable(drawable);
						emoImg.setImgView(img);
						img.setScaleType(ImageView.ScaleType.FIT_CENTER);

						if (!isLoadingImg) {
							img.setOnClickListener(new View.OnClickListener() {
								int position = Integer.parseInt(img.getTag().toString());

								@Override
								public void onClick(View v) {
									stickerDragView.addImage(DragPhotoActivity.this, (BitmapDrawable) img.getDrawable().getConstantState().newDrawable(), true, new int[] {
											img.getDrawable().getIntrinsicWidth(), img.getDrawable().getIntrinsicHeight() }, new float[] { displayWidth / 480f, displayWidth / 480f }, true);
									FlurryAgentUtil.logStickerClick(Utils.getStickerImg(stickerList.get(position).getCatId(), stickerList.get(position).getSuffix(), false), flowMode);
								}
							});
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

	}
}
