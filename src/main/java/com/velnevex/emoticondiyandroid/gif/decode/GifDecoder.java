package com.velnevex.emoticondiyandroid.gif.decode;

import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.StandardGifDecoder;

import java.io.InputStream;

/**
 * Decodes a whole GIF into a linked list of GifFrame on the calling thread, through Glide's
 * StandardGifDecoder. The GifAction hears parseOk(true, i) for each frame, then parseOk(true, -1)
 * at the end, or parseOk(false, -1) when the data is not a readable GIF.
 */
public class GifDecoder {

	private InputStream in;
	private GifAction action;
	private GifFrame frames;
	private int frameCount;
	private boolean status;

	public GifDecoder(InputStream in, GifAction action) {
		this.in = in;
		this.action = action;
	}

	public void start() {
		StandardGifDecoder decoder = new StandardGifDecoder(new BitmapProvider());
		decoder.setDefaultBitmapConfig(Bitmap.Config.ARGB_8888);
		// Success needs STATUS_OK and at least one frame.
		status = decoder.read(in, 0) == StandardGifDecoder.STATUS_OK && decoder.getFrameCount() > 0;
		GifFrame last = null;
		// Stops at the first frame that fails; the frames before it are kept, but status stays
		// false.
		for (int i = 0; status && i < decoder.getFrameCount(); i++) {
			// advance moves to frame i before getNextFrame renders it.
			decoder.advance();
			Bitmap image = decoder.getNextFrame();
			status = image != null;
			if (status) {
				GifFrame frame = new GifFrame(image, decoder.getDelay(i));
				if (last == null) {
					frames = frame;
				} else {
					last.nextFrame = frame;
				}
				last = frame;
				frameCount++;
				action.parseOk(true, i);
			}
		}
		// Frees the decoder's working state; the frame bitmaps stay with the GifFrames.
		decoder.clear();
		// Always the last callback, success or not.
		action.parseOk(status, -1);
	}

	public boolean parseOk() {
		return status;
	}

	public int getFrameCount() {
		return frameCount;
	}

	public Bitmap getFrameImage(int n) {
		GifFrame frame = getFrame(n);
		return frame == null ? null : frame.image;
	}

	/**
	 * Delay of frame n in milliseconds.
	 */
	public int getDelay(int n) {
		GifFrame frame = getFrame(n);
		return frame == null ? -1 : frame.delay;
	}

	public void free() {
		frames = null;
		frameCount = 0;
	}

	/**
	 * A linear walk: frame n takes n steps, and an n past the end gives null.
	 */
	private GifFrame getFrame(int n) {
		GifFrame frame = frames;
		for (int i = 0; frame != null && i < n; i++) {
			frame = frame.nextFrame;
		}
		return frame;
	}

	/**
	 * Hands the decoder new bitmaps and arrays, so every frame keeps a bitmap of its own.
	 */
	private static class BitmapProvider implements com.bumptech.glide.gifdecoder.GifDecoder.BitmapProvider {
		@Override
		public Bitmap obtain(int width, int height, Bitmap.Config config) {
			// A new bitmap each time, so a later frame never overwrites an earlier one.
			return Bitmap.createBitmap(width, height, config);
		}

		/**
		 * Nothing is freed; the bitmaps stay owned by their GifFrames.
		 */
		@Override
		public void release(Bitmap bitmap) {
		}

		@Override
		public byte[] obtainByteArray(int size) {
			return new byte[size];
		}

		@Override
		public void release(byte[] bytes) {
		}

		@Override
		public int[] obtainIntArray(int size) {
			return new int[size];
		}

		@Override
		public void release(int[] array) {
		}
	}
}
