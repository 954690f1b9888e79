package com.velnevex.emoticondiyandroid.gif;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.velnevex.emoticondiyandroid.gif.decode.GifAction;
import com.velnevex.emoticondiyandroid.gif.decode.GifDecoder;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Plays an animated GIF: the frames are decoded by GifDecoder and drawn one after another with
 * their own delays, stretched to the show dimension (or at their own size when none is set).
 */
public class GifView extends View implements GifAction {

	private GifDecoder gifDecoder;
	private int currentFrame;
	/**
	 * -1, or anything not positive, means the first frame's own size is used.
	 */
	private int showWidth = -1;
	private int showHeight = -1;
	private final Rect rect = new Rect();

	private final Runnable nextFrame = new Runnable() {
		@Override
		public void run() {
			// With three frames, frame 2 goes back to 0, so the animation loops until stopped.
			currentFrame = (currentFrame + 1) % gifDecoder.getFrameCount();
			invalidate();
			postDelayed(this, gifDecoder.getDelay(currentFrame));
		}
	};

	public GifView(Context context) {
		super(context);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GifView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setGifImage(byte[] gif) {
		setGifDecoder(new ByteArrayInputStream(gif));
	}

	/**
	 * Plays a GIF kept as a resource (a .gif file under res/drawable or res/raw).
	 */
	public void setGifImage(int resId) {
		setGifDecoder(getResources().openRawResource(resId));
	}

	private void setGifDecoder(InputStream is) {
		// The pending frame of the previous GIF is dropped first, since nextFrame reads
		// gifDecoder.
		removeCallbacks(nextFrame);
		currentFrame = 0;
		// Assigned before start, as parseOk reads gifDecoder while start is still decoding.
		gifDecoder = new GifDecoder(is, this);
		gifDecoder.start();
	}

	/**
	 * Once the whole GIF is decoded, shows its first frame and starts the animation.
	 */
	@Override
	public void parseOk(boolean parseStatus, int frameIndex) {
		// The per-frame callbacks are ignored; only the final success starts showing.
		if (frameIndex == -1 && parseStatus) {
			requestLayout();
			invalidate();
			// A single frame is shown as a still image, with no timer.
			if (gifDecoder.getFrameCount() > 1) {
				postDelayed(nextFrame, gifDecoder.getDelay(0));
			}
		}
	}

	public void setShowDimension(int width, int height) {
		showWidth = width;
		showHeight = height;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = showWidth;
		int h = showHeight;
		if (w <= 0 || h <= 0) {
			boolean hasImage = gifDecoder != null && gifDecoder.parseOk();
			// Before decoding succeeds, the view measures 0 by 0.
			w = hasImage ? gifDecoder.getFrameImage(0).getWidth() : 0;
			h = hasImage ? gifDecoder.getFrameImage(0).getHeight() : 0;
		}
		// resolveSize lets an exact or at-most size from the parent win.
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (gifDecoder != null && gifDecoder.parseOk()) {
			rect.set(0, 0, getWidth(), getHeight());
			// A null source rect draws the whole frame, stretched to the view.
			canvas.drawBitmap(gifDecoder.getFrameImage(currentFrame), null, rect, null);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the timer, so a detached view is not redrawn.
		removeCallbacks(nextFrame);
		super.onDetachedFromWindow();
	}
}
