/*
 * A custom Android view that stacks bitmap and text items on a canvas and lets the user drag,
 * scale and rotate them, acting as the callback canvas for a MultiTouchController. Items live in
 * mImages in draw order, and index 0 is handled as the background photo: it takes flipping, the
 * contrast and brightness filter, and the dimmed overlay while selected. The controller asks
 * getDraggableObjectAtPoint for a hit, then calls selectObject, getPositionAndScale and
 * setPositionAndScale, and each step updates the shared currTouchPoint and the items' selected
 * flags. An external close button, attached with setCloseBtn, removes the selected item, and
 * onTouchEvent and drawMultitouchDebugMarks use it without a null check.
 */
package com.velnevex.emoticondiyandroid.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import java.util.ArrayList;

import org.metalev.multitouch.controller.MultiTouchController;
import org.metalev.multitouch.controller.MultiTouchController.PointInfo;
import org.metalev.multitouch.controller.MultiTouchController.PositionAndScale;

public class PhotoSortrView extends View implements
		MultiTouchController.MultiTouchObjectCanvas<PhotoSortrView.Img> {
	public int screenX;
	public int screenY;
	/**
	 * Updated only by onSizeChanged, so both stay zero until the view's first layout pass.
	 */
	public int layoutWidth;
	public int layoutHeight;

	/**
	 * Overlay bitmap and its matrix, both set by setGifThemeView; onDraw checks only the drawable
	 * for null, so the two must be set together.
	 */
	private BitmapDrawable gifThemeDrawable;
	private Matrix gifThemeViewMatrix;

	public boolean isEditable;

	/**
	 * These mode values are only stored and returned through setPhotoMode and getPhotoMode here.
	 */
	public static int MODE_WITH_1_PHOTO = 0;
	public static int MODE_WITH_2_PHOTO = 1;
	public static int MODE_WITH_NO_PPHOTO = 2;
	public static int MODE_WITH_NO_GIF = 3;

	/**
	 * Order is paint order: index 0 is drawn first (bottom) and hit testing scans from the end, so
	 * later items win overlapping touches.
	 */
	private ArrayList<Img> mImages = new ArrayList<Img>();
	/**
	 * Kept outside mImages, so it is never hit-tested or selected; onDraw draws it last with
	 * watermarkMatrix rather than its own position.
	 */
	private Img watermarkImg;
	private Matrix watermarkMatrix;

	private Bitmap bgPhotoBitmap;

	private MultiTouchController<Img> multiTouchController = new MultiTouchController<Img>(
			this);

	private PointInfo currTouchPoint = new PointInfo();

	/**
	 * Starts true and is not changed here, so onDraw draws the selection frame and places the
	 * close button every time.
	 */
	private boolean mShowDebugInfo = true;

	/**
	 * UI modes are bit flags tested with &: mode 0 gives uniform scale without rotation, 1 adds
	 * rotation, 2 gives separate x and y scale without rotation (2 & 1 == 0).
	 */
	private static final int UI_MODE_ROTATE = 1;

	private static final int UI_MODE_ANISOTROPIC_SCALE = 2;

	private int mUIMode = UI_MODE_ROTATE;

	private Paint mLinePaintTouchPointCircle = new Paint();
	
	private int touchingImgArrIndex;

	/**
	 * Reused by each debug-mark draw to avoid allocating a rectangle per frame.
	 */
	private RectF rect = new RectF();

	private boolean isOneTouchScale = false;

	private ImageView closeBtn;

	/**
	 * Reused each draw; only the close button's image matrix is set from it.
	 */
	private Matrix closeBtnMatrix = new Matrix();

	public PhotoSortrView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public PhotoSortrView(Context context) {
		this(context, null);
	}

	public PhotoSortrView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		this.layoutHeight = h;
		this.layoutWidth = w;
	}

	/**
	 * The click listener removes the first selected item and stops at once, so the index shift
	 * from remove cannot skip anything; if that item was at index 0, the next item becomes the
	 * background.
	 */
	public void setCloseBtn(ImageView btn) {
		this.closeBtn = btn;
		this.closeBtn.setClickable(true);
		this.closeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				for (int i = 0; i < mImages.size(); i++) {
					if (mImages.get(i).isSelected()) {
						mImages.remove(i);
						currTouchPoint.unselect();
						closeBtn.setVisibility(View.GONE);
						invalidate();
						break;
					}
				}
			}
		});
	}

	public int getLayoutHeight() {
		return layoutHeight;
	}

	public int getLayoutWidth() {
		return layoutWidth;
	}

	public int getScreenX() {
		return screenX;
	}

	public void setScreenX(int screenX) {
		this.screenX = screenX;
	}

	public int getScreenY() {
		return screenY;
	}

	public void setScreenY(int screenY) {
		this.screenY = screenY;
	}

	/**
	 * Scale then translate: a bitmap pixel (x, y) lands at (x*sx + tx, y*sy + ty), so with scale 2
	 * and start (10, 20) pixel (5, 5) is drawn at (20, 30).
	 */
	public void setGifThemeView(BitmapDrawable gifThemeDrawable, float[] scaleXY,
			float[] startXY) {
		this.gifThemeDrawable = gifThemeDrawable;
		this.gifThemeViewMatrix = new Matrix();
		gifThemeViewMatrix.postScale(scaleXY[0], scaleXY[1]);
		gifThemeViewMatrix.postTranslate(startXY[0], startXY[1]);
	}

	private void init(Context context) {
		mLinePaintTouchPointCircle.setColor(Color.BLACK);
		mLinePaintTouchPointCircle.setStrokeWidth(5);
		mLinePaintTouchPointCircle.setStyle(Style.STROKE);
		mLinePaintTouchPointCircle.setAntiAlias(true);
	}

	/**
	 * The bitmap's own width and height are passed as the centre, and the two-argument load uses
	 * scale 1, so a 200x100 resource is centred at (200, 100).
	 */
	public void addImage(Context context, int resId) {
		Resources res = context.getResources();
		Img img = new Img(resId, res);
		img.setNeedClose(true);
		mImages.add(img);
		Bitmap bt = ((BitmapDrawable) res.getDrawable(resId)).getBitmap();
		img.load(res, new int[] { bt.getWidth(), bt.getHeight() });
		invalidate();
	}

	/**
	 * An item added with isDraggable false stops onTouchEvent from passing the gesture to the
	 * controller once it is selected.
	 */
	public void addImage(Context context, BitmapDrawable drawable,
			boolean isNeedClose, int[] initXY, float[] scale,
			boolean isDraggable) {
		Resources res = context.getResources();
		Img img = new Img(drawable, res);
		img.setDraggable(isDraggable);
		img.setNeedClose(isNeedClose);
		mImages.add(img);
		img.load(res, initXY, scale);
		invalidate();
	}

	public void addImage(Context context, BitmapDrawable drawable,
			boolean isNeedClose, int[] initXY) {
		addImage(context, drawable, isNeedClose, initXY, new float[] { 1f, 1f },
				true);
	}

	public void setBgPhotoBitmap(Bitmap bitmap) {
		this.bgPhotoBitmap = bitmap;
	}

	/**
	 * The EditText only holds the string and the paint; the colour, size and typeface set on that
	 * paint decide both the measured size and how draw renders it.
	 */
	public void addText(Context context, String text, int[] initXY,
			float[] scaleXY, int color, Typeface typeface) {
		Resources res = context.getResources();
		EditText textView = new EditText(context);
		Img img = new Img(text, res, textView, color, typeface);
		img.setNeedClose(true);
		mImages.add(img);
		img.load(res, initXY, scaleXY);
		invalidate();
	}

	/**
	 * Unlike Img.load, where xy is the centre, the watermark matrix scales and then translates, so
	 * xy becomes the bitmap's top-left corner on screen.
	 */
	public void addWaterMarkImage(Context context, BitmapDrawable drawable,
			int[] xy, float[] scaleXY) {
		Resources res = context.getResources();
		watermarkImg = new Img(drawable, res);
		watermarkImg.setDraggable(false);
		watermarkImg.setNeedClose(false);
		watermarkImg.load(res, xy, scaleXY);
		watermarkMatrix = new Matrix();
		watermarkMatrix.postScale(scaleXY[0], scaleXY[1]);
		watermarkMatrix.postTranslate(xy[0], xy[1]);
		invalidate();
	}

	/**
	 * Uses the random-placement load: items loaded before keep their placement but are pulled back
	 * inside the screen margin if they drifted off.
	 */
	public void loadImages(Context context) {
		Resources res = context.getResources();
		int n = mImages.size();
		for (int i = 0; i < n; i++) {
			Img img = mImages.get(i);
			img.load(res);
		}
	}

	public void unloadImages() {
		int n = mImages.size();
		for (int i = 0; i < n; i++) {
			mImages.get(i).unload();
		}
	}

	public Img getWaterMarkImg() {
		return this.watermarkImg;
	}

	public Matrix getWatermarkMatrix() {
		return watermarkMatrix;
	}

	/**
	 * Draw order: background item, then the GIF overlay, then the remaining items, then the
	 * watermark. The overlay uses the shared paint, whose alpha is 150 of 255 while the background
	 * is selected or being edited.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int n = mImages.size();
		for (int i = 0; i < n; i++) {
			Img img = mImages.get(i);
			img.draw(canvas);
			if (i == 0 && this.gifThemeDrawable != null) {
				canvas.drawBitmap(gifThemeDrawable.getBitmap(),
						gifThemeViewMatrix, paint);
			}
		}
		// With no items the loop above never reaches index 0, so the overlay is drawn here
		// instead.
		if (mImages.size() == 0) {
			if (this.gifThemeDrawable != null) {
				canvas.drawBitmap(gifThemeDrawable.getBitmap(), gifThemeViewMatrix,
						paint);
			}
		}
		if (this.watermarkImg != null) {
			// Null paint draws the watermark at full opacity whatever the shared paint's alpha is.
			canvas.drawBitmap(
					((BitmapDrawable) watermarkImg.getDrawable()).getBitmap(),
					watermarkMatrix, null);
		}

		if (mShowDebugInfo)
			drawMultitouchDebugMarks(canvas);
	}

	public Matrix getGifThemeViewMatrix() {
		return gifThemeViewMatrix;
	}

	public ArrayList<Img> getmImages() {
		return mImages;
	}

	public void trackballClicked() {
		// Cycles 0 → 1 → 2 → 0; getPositionAndScale and setPos read the new mode on the next
		// gesture.
		mUIMode = (mUIMode + 1) % 3;
		invalidate();
	}

	/**
	 * Outlines the first selected item that can be both closed and dragged, and moves the close
	 * button's image matrix to follow it.
	 */
	private void drawMultitouchDebugMarks(Canvas canvas) {
		if (currTouchPoint.isSelected()) {
			float[] xs = currTouchPoint.getXs();
			float[] ys = currTouchPoint.getYs();
			float[] pressures = currTouchPoint.getPressures();
			int numPoints = Math.min(currTouchPoint.getNumTouchPoints(), 2);
			Img currImg = null;
			for (int i = 0; i < this.mImages.size(); i++) {
				if (mImages.get(i).isSelected()) {
					currImg = mImages.get(i);
					break;
				}
			}
			if (currImg != null && currImg.isNeedClose() && currImg.isDraggable()) {
				// The rect is built around the stored centre from width and height times the scale
				// factors.
				rect.left = currImg.getCenterX() - currImg.getWidth()
						* currImg.getScaleX() / 2;
				rect.top = currImg.getCenterY() - currImg.getHeight()
						* currImg.getScaleY() / 2;
				rect.right = currImg.getCenterX() + currImg.getWidth()
						* currImg.getScaleX() / 2;
				rect.bottom = currImg.getCenterY() + currImg.getHeight()
						* currImg.getScaleY() / 2;

				canvas.save();
				// The centre of min/max equals centerX and centerY, since setPos lays the box out
				// symmetrically around the centre.
				float dx = (currImg.getMaxX() + currImg.getMinX()) / 2;
				float dy = (currImg.getMaxY() + currImg.getMinY()) / 2;
				canvas.translate(dx, dy);
				// Angles are stored in radians and the canvas takes degrees: π/2 becomes 90.
				canvas.rotate(currImg.getAngle() * 180.0f / (float) Math.PI);
				canvas.scale(currImg.getScaleX(), currImg.getScaleY());
				canvas.translate(-dx, -dy);

				canvas.drawRoundRect(rect, 10, 10, mLinePaintTouchPointCircle);
				canvas.restore();

				// Translates to the item centre and then rotates about the origin, so the button's
				// matrix follows the item's position and angle.
				closeBtnMatrix.setTranslate(dx, dy);
				closeBtnMatrix.postRotate(currImg.getAngle() * 180.0f / (float) Math.PI);
				closeBtn.setImageMatrix(closeBtnMatrix);
			}
		}
	}

	/**
	 * Returns false when not editable, so no gesture is consumed. When something is selected, it
	 * shows the close button only for closable items and withholds the event from the controller
	 * while a non-draggable item is selected.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if (!this.isEditable) {
			return false;
		}
		float currentX = event.getX();
		float currentY = event.getY();

		if (currTouchPoint.isSelected()) {
			Img currImg = null;
			for (int i = 0; i < this.mImages.size(); i++) {
				if (mImages.get(i).isSelected()) {
					currImg = mImages.get(i);
					if (currImg.isNeedClose()) {
						closeBtn.setVisibility(View.VISIBLE);
					} else {
						closeBtn.setVisibility(View.GONE);
					}
					break;
				}
			}
			if (currImg != null && currImg.isDraggable() == false) {
				invalidate();
				return false;
			}
			// No item is flagged although the touch point is, so all flags are cleared again
			// before the redraw.
			if (currImg == null) {
				for (int i = 0; i < this.mImages.size(); i++) {
					mImages.get(i).setSelected(false);

				}
				invalidate();
			}

		}
		isOneTouchScale = false;
		// Lifting the finger restores the overlay to full opacity after selectObject or
		// setEditingPhoto dimmed it.
		if(event.getAction() == MotionEvent.ACTION_UP){
			paint.setAlpha(255);
			invalidate();
		}

		return multiTouchController.onTouchEvent(event);
	}


	/**
	 * Scans from the top item down. Outside photo editing, reaching index 0 returns null at once,
	 * so the background is never picked and the clearing below is skipped. Example with three
	 * items: a touch only inside item 1 returns item 1, and a touch inside none returns null at i
	 * == 0.
	 */
	@Override
	public Img getDraggableObjectAtPoint(PointInfo pt) {
		float x = pt.getX(), y = pt.getY();
		int n = mImages.size();
		for (int i = n - 1; i >= 0; i--) {
			Img im = mImages.get(i);
			boolean isContain = im.containsPoint(x, y);
			if(isEditingPhoto == false && i == 0){
				return null;
			}else{
				if(isEditingPhoto && i > 0 ){
					// only the background photo can be picked while editing it
					continue;
				}else if(isContain){
					return im;
				}
			}
		}
		// Reached while editing or when the list is empty; it clears all selection and hides the
		// close button, which must already be set.
		for (int i = 0; i < this.mImages.size(); i++) {
			mImages.get(i).setSelected(false);
		}
		this.closeBtn.setVisibility(View.GONE);
		return null;
	}

	/**
	 * Keeps at most one item selected. mImages.get(0) is reached only when img is non-null, which
	 * means the list has at least one item.
	 */
	@Override
	public void selectObject(Img img, PointInfo touchPoint) {
		currTouchPoint.set(touchPoint);
		currTouchPoint.setSelected(true);
		if (img != null) {
			for (int i = 0; i < this.mImages.size(); i++) {
				mImages.get(i).setSelected(false);
			}
			img.setSelected(true);
			// Dims the overlay while the background is selected so the photo under it shows
			// through.
			if(mImages.get(0).isSelected()){
				paint.setAlpha(150);
			}
		}
		invalidate();

	}

	@Override
	public void getPositionAndScale(Img img,
			PositionAndScale objPosAndScaleOut) {
		// The flags tell the controller which quantities it may change; in uniform mode the single
		// scale reported is scaleX.
		objPosAndScaleOut
				.set(img.getCenterX(), img.getCenterY(),
						(mUIMode & UI_MODE_ANISOTROPIC_SCALE) == 0,
						img.getScaleX(),
						(mUIMode & UI_MODE_ANISOTROPIC_SCALE) != 0,
						img.getScaleX(), img.getScaleY(),
						(mUIMode & UI_MODE_ROTATE) != 0, img.getAngle());
	}

	@Override
	public boolean setPositionAndScale(Img img,
			PositionAndScale newImgPosAndScale, PointInfo touchPoint) {
		// The copied touch point feeds the debug marks; Img.setPos always returns true, so every
		// update redraws.
		currTouchPoint.set(touchPoint);
		boolean ok = img.setPos(newImgPosAndScale);
		if (ok) {
			invalidate();
		}
		return ok;
	}

	/**
	 * Leaves the items' selected flags as they are; getDraggableObjectAtPoint and selectObject
	 * clear them.
	 */
	public void unselectObject() {
		this.closeBtn.setVisibility(View.GONE);
		this.currTouchPoint.unselect();
		invalidate();
	}

	public boolean isEditable() {
		return isEditable;
	}

	public void setEditable(boolean isEditable) {
		this.isEditable = isEditable;
	}

	/**
	 * One layer: its placement is kept as centre, scale and angle in radians, plus an axis-aligned
	 * box (minX..maxX, minY..maxY) that ignores rotation.
	 */
	public class Img {
		/**
		 * Pixels kept between an item and the screen edge when it is placed at random or pulled
		 * back on screen.
		 */
		private static final float SCREEN_MARGIN = 100;
		/**
		 * Zero means the drawable was passed in directly; a non-zero id lets loadSize read the
		 * drawable again and unload drop it.
		 */
		private int resId = 0;
		private float centerX; // center x on screen
		private float centerY; // center y on screen
		private float scaleX = 1.0f;
		private float scaleY = 1.0f;
		private float angle; // in radians
		private float minX; // bbox on screen
		private float maxX;
		private float minY;
		private float maxY;
		private int width;
		private int height;
		private Drawable drawable;
		private MultiTouchController.PositionAndScale newImgPosAndScale;
		private int fontSize = 50;
		private boolean isSelected = false;
		private boolean isDraggable = true;

		boolean isFlip = false;

		private Paint paint;
		private boolean isText = false;
		private String text;
		private EditText textView;
		private int displayWidth;
		private int displayHeight;

		private ColorMatrixColorFilter colorMatrixFilter;

		private boolean isNeedClose;

		/**
		 * True until the first load; that call applies the given or random placement, and later
		 * loads keep the current one.
		 */
		private boolean firstLoad;

		/**
		 * Inclusive test against the unrotated box: with minX 350 and maxX 650, x = 650 hits but
		 * 650.5 misses, even if the item is drawn rotated.
		 */
		public boolean containsPoint(float scrnX, float scrnY) {
			return (scrnX >= minX && scrnX <= maxX && scrnY >= minY && scrnY <= maxY);
		}

		public Img(int resId, Resources res) {
			this.resId = resId;
			firstLoad = true;
			getMetrics(res);
		}

		public Img(Drawable drawable, Resources res) {
			this.drawable = drawable;
			firstLoad = true;
			getMetrics(res);
		}

		public Img(String text, Resources res, EditText textView, int color,
				Typeface typeface) {
			this.isText = true;
			this.text = text;
			firstLoad = true;
			this.textView = textView;
			this.textView.setText(text);
			textView.getPaint().setColor(color);
			textView.getPaint().setTextSize(fontSize);
			textView.getPaint().setTypeface(typeface);
			getMetrics(res);
		}

		/**
		 * Orientation-aware: a 1080x1920 display gives 1080 wide and 1920 high in portrait, and
		 * 1920 wide and 1080 high in landscape.
		 */
		private void getMetrics(Resources res) {
			// Metrics for bounds of screen.
			DisplayMetrics metrics = res.getDisplayMetrics();
			displayWidth = res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? Math
					.max(metrics.widthPixels, metrics.heightPixels)
					: Math.min(metrics.widthPixels, metrics.heightPixels);
			displayHeight = res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? Math
					.min(metrics.widthPixels, metrics.heightPixels) : Math.max(
					metrics.widthPixels, metrics.heightPixels);
		}

		/**
		 * Reads the display metrics and the item's size, reading its drawable again from its
		 * resource id when it has one.
		 */
		private void loadSize(Resources res) {
			getMetrics(res);
			if (isText) {
				Rect bounds = new Rect();
				Paint textPaint = textView.getPaint();
				textPaint.getTextBounds(text, 0, text.length(), bounds);
				// Adds 40 px to the measured text height: bounds of 200x36 give a width of 200 and
				// a height of 76.
				height = bounds.height() + 40;
				width = bounds.width();
			} else {
				if (resId != 0) {
					drawable = res.getDrawable(resId);
				}
				// Non-text items must hold a BitmapDrawable, since the size is read from its
				// bitmap.
				width = ((BitmapDrawable) drawable).getBitmap().getWidth();
				height = ((BitmapDrawable) drawable).getBitmap().getHeight();
			}
		}

		public void load(Resources res) {
			loadSize(res);
			float cx, cy, sx, sy;
			if (firstLoad) {
				// Random centre within the margins: with displayWidth 1080, cx falls in [100,
				// 980).
				cx = (float) (SCREEN_MARGIN + Math.random()
						* (displayWidth - 2 * SCREEN_MARGIN));
				cy = (float) (SCREEN_MARGIN + Math.random()
						* (displayHeight - 2 * SCREEN_MARGIN));
				// Random uniform scale: with a 1920 px display side and a 960 px item side the
				// ratio is 2, so the scale falls in [0.2, 0.8).
				float sc = (float) (0.2 + Math.random()
						* 0.3
						* ((float) Math.max(displayWidth, displayHeight) / Math
								.max(width, height)));
				sx = sy = sc;
				firstLoad = false;
			} else {
				cx = this.centerX;
				cy = this.centerY;
				sx = this.scaleX;
				sy = this.scaleY;
				// Make sure image is visible on screen.
				if (maxX < SCREEN_MARGIN) {
					cx = SCREEN_MARGIN;
				} else if (minX > displayWidth - SCREEN_MARGIN)
					cx = displayWidth - SCREEN_MARGIN;
				if (maxY < SCREEN_MARGIN) {
					cy = SCREEN_MARGIN;
				} else if (minY > displayHeight - SCREEN_MARGIN)
					cy = displayHeight - SCREEN_MARGIN;
			}
			setPos(cx, cy, sx, sy, 0.0f);
		}

		public void load(Resources res, int[] xy) {
			load(res, xy, new float[] { 1f, 1f });
		}

		/**
		 * Places the item at centre xy on first load. setPos gets scale[] rather than sx and sy,
		 * so on later loads the passed scale replaces the current one while the position is kept.
		 */
		public void load(Resources res, int[] xy, float[] scale) {
			loadSize(res);

			float cx, cy, sx, sy;
			if (firstLoad) {
				cx = xy[0];
				cy = xy[1];
				sx = scale[0];
				sy = scale[1];
				firstLoad = false;
			} else {
				cx = this.centerX;
				cy = this.centerY;
				sx = this.scaleX;
				sy = this.scaleY;
				// Make sure image is visible on screen.
				if (maxX < SCREEN_MARGIN) {
					cx = SCREEN_MARGIN;
				} else if (minX > displayWidth - SCREEN_MARGIN)
					cx = displayWidth - SCREEN_MARGIN;
				if (maxY < SCREEN_MARGIN) {
					cy = SCREEN_MARGIN;
				} else if (minY > displayHeight - SCREEN_MARGIN)
					cy = displayHeight - SCREEN_MARGIN;
			}
			setPos(cx, cy, scale[0], scale[1], 0.0f);
		}

		/**
		 * Drops a drawable that load can read again from its resource id; the next draw needs it
		 * again, so load must run before the view redraws.
		 */
		public void unload() {
			if (resId != 0) {
				drawable = null;
			}
		}

		/**
		 * Chooses separate x and y scales in anisotropic mode and the single uniform scale
		 * otherwise.
		 */
		public boolean setPos(MultiTouchController.PositionAndScale newImgPosAndScale) {
			return setPos(newImgPosAndScale.getXOff(),
					newImgPosAndScale.getYOff(),
					(mUIMode & UI_MODE_ANISOTROPIC_SCALE) != 0 ? newImgPosAndScale
							.getScaleX() : newImgPosAndScale.getScale(),
					(mUIMode & UI_MODE_ANISOTROPIC_SCALE) != 0 ? newImgPosAndScale
							.getScaleY() : newImgPosAndScale.getScale(),
					newImgPosAndScale.getAngle());
		}

		/**
		 * Sets the position and scale of an image in screen coordinates
		 * 
		 * @return always TRUE
		 */
		private boolean setPos(float centerX, float centerY, float scaleX,
				float scaleY, float angle) {
			return setPos(centerX, centerY, scaleX, scaleY, angle, false);
		}

		private boolean setPos(float centerX, float centerY, float scaleX,
				float scaleY, float angle, boolean isFlip) {
			// width / 2 is integer division before scaling, and abs keeps min below max for a
			// flipped item: width 200, scaleX -1.5 and centre 500 give minX 350 and maxX 650.
			float ws = width / 2 * Math.abs(scaleX);
			float hs = height / 2 * Math.abs(scaleY);
			float newMinX = centerX - ws;
			float newMinY = centerY - hs;
			float newMaxX = centerX + ws;
			float newMaxY = centerY + hs;
			this.centerX = centerX;
			this.centerY = centerY;
			// scaleX keeps its sign so a flip survives later updates; scaleY is always stored
			// positive.
			this.scaleX = scaleX;
			this.scaleY = Math.abs(scaleY);
			this.angle = angle;
			this.minX = newMinX;
			this.minY = newMinY;
			this.maxX = newMaxX;
			this.maxY = newMaxY;
			return true;
		}

		/**
		 * Bitmap items get bounds from their box and are then rotated and scaled about the box
		 * centre; a negative scaleX mirrors them. Text is drawn at the centre point with the
		 * EditText's paint and is neither rotated nor scaled.
		 */
		public void draw(Canvas canvas) {
			canvas.save();
			float dx = (maxX + minX) / 2;
			float dy = (maxY + minY) / 2;
			if (!isText) {
				drawable.setBounds((int) minX, (int) minY, (int) maxX,
						(int) maxY);
				canvas.translate(dx, dy);
				canvas.rotate(angle * 180.0f / (float) Math.PI);
				canvas.scale(this.scaleX, this.scaleY);
				canvas.translate(-dx, -dy);
				// Applied on each draw while set; only tuneContrastAndBrightness sets it, and only
				// on the background item.
				if (colorMatrixFilter != null) {
					drawable.setColorFilter(colorMatrixFilter);
				}
				drawable.draw(canvas);
			} else {
				canvas.drawText(textView.getText().toString(), dx, dy,
						textView.getPaint());
			}
			canvas.restore();
		}

		public Drawable getDrawable() {
			return this.drawable;
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}

		public float getCenterX() {
			return centerX;
		}

		public float getCenterY() {
			return centerY;
		}

		public float getScaleX() {
			return scaleX;
		}

		public float getScaleY() {
			return scaleY;
		}

		public float getAngle() {
			return angle;
		}

		public float getMinX() {
			return minX;
		}

		public float getMaxX() {
			return maxX;
		}

		public float getMinY() {
			return minY;
		}

		public float getMaxY() {
			return maxY;
		}

		public boolean isNeedClose() {
			return isNeedClose;
		}

		public void setNeedClose(boolean isNeedClose) {
			this.isNeedClose = isNeedClose;
		}

		public boolean isSelected() {
			return isSelected;
		}

		public void setSelected(boolean isSelected) {
			this.isSelected = isSelected;
		}

		public boolean isDraggable() {
			return isDraggable;
		}

		public void setDraggable(boolean isDraggable) {
			this.isDraggable = isDraggable;
		}

		public EditText getTextView() {
			return textView;
		}

		public void setTextView(EditText textView) {
			this.textView = textView;
		}

		public Paint getPaint() {
			return paint;
		}

		/**
		 * Records whether the item is mirrored and recomputes the box with the current centre,
		 * scale and angle.
		 */
		public void setScaleX(float scaleX) {
			this.scaleX = scaleX;
			if (this.scaleX < 0) {
				this.isFlip = true;
			} else {
				this.isFlip = false;
			}
			setPos(centerX, centerY, scaleX, scaleY, angle);
		}

		public void setDrawable(Drawable drawable) {
			this.drawable = drawable;
		}

		public void setColorMatrixFilter(ColorMatrixColorFilter colorMatrixFilter) {
			this.colorMatrixFilter = colorMatrixFilter;
		}

		public ColorMatrixColorFilter getColorMatrixFilter() {
			return colorMatrixFilter;
		}

		public int getResId() {
			return resId;
		}

		public void setResId(int resId) {
			this.resId = resId;
		}
	}

	/**
	 * Shared paint for the GIF overlay; its alpha moves between 150 (dimmed) and 255.
	 */
	Paint paint = new Paint();
	/**
	 * Stored in tenths: the default 10 gives a contrast factor of 1.0.
	 */
	private int contrastValue = 10;

	public boolean isEditingPhoto() {
		return isEditingPhoto;
	}

	/**
	 * Clears every selection flag and, when editing starts, dims the overlay; turning editing off
	 * leaves the alpha to resetAlpha or the next ACTION_UP.
	 */
	public void setEditingPhoto(boolean isEditingPhoto) {
		this.isEditingPhoto = isEditingPhoto;
		for(int i=0; i< mImages.size(); i++){
			mImages.get(i).setSelected(false);
		}
	    if(this.isEditingPhoto){
	    	paint.setAlpha(150);
	    	invalidate();
	    }
	}

	private int brightnessValue = 10;
	private boolean isEditingPhoto = false;

	/**
	 * Returns the first text item's EditText by list order whatever is selected, or null when
	 * there is no text item.
	 */
	public EditText getSelectedText() {
		Img currImg = null;
		for (int i = 0; i < this.mImages.size(); i++) {
			if (this.mImages.get(i).isText) {
				currImg = mImages.get(i);
				break;
			}
		}
		if (currImg != null && currImg.isText) {
			return currImg.getTextView();
		}
		return null;
	}

	/**
	 * Negates the background's scaleX, so two calls restore it; it needs at least one item in the
	 * list.
	 */
	public void flipBackgroundImg() {
		this.mImages.get(0).setScaleX(-mImages.get(0).getScaleX());
		invalidate();
	}

	public void tuneContrast(int contrast) {
		this.contrastValue = contrast;
		tuneContrastAndBrightness(this.contrastValue, this.brightnessValue);
	}

	public void tuneBrightness(int brightness) {
		this.brightnessValue = brightness;
		tuneContrastAndBrightness(this.contrastValue, this.brightnessValue);
	}

	/**
	 * Each RGB channel becomes channel × contrast/10 + brightness and alpha is left unchanged,
	 * with results clamped to 0–255. Contrast 15 and brightness 20 turn a red of 100 into 170.
	 * Only the background item gets the filter.
	 */
	public void tuneContrastAndBrightness(float contrast, float brightness) {
		contrast = contrast / 10f;
		ColorMatrix cm = new ColorMatrix(new float[] { contrast, 0, 0, 0,
				brightness, 0, contrast, 0, 0, brightness, 0, 0, contrast, 0,
				brightness, 0, 0, 0, 1, 0 });
		mImages.get(0).setColorMatrixFilter(new ColorMatrixColorFilter(cm));
		invalidate();

	}
	/**
	 * Returns the overlay paint to full opacity, undoing the 150 set during selection or editing.
	 */
	public void resetAlpha(){
		this.paint.setAlpha(0xff);
		invalidate();
	}
	private int photoMode = MODE_WITH_1_PHOTO;

	public int getPhotoMode() {
		return photoMode;
	}

	public void setPhotoMode(int photoMode) {
		this.photoMode = photoMode;
	}

}
