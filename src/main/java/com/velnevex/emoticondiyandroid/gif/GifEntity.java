/*
 * Holds the decoded frames of an animated GIF together with the settings used to re-encode them
 * (delay, quality, transparency, dispose, repeat, target width). It is passed to the decoder as
 * its parse callback, so parseOk records whether decoding succeeded. GifUtility uses it in both
 * directions: the encoded bytes and a PNG thumbnail are built from it and kept as caches until
 * clearCache drops them. getByteArray returns null until genByteArray has been called.
 */
package com.velnevex.emoticondiyandroid.gif;

import android.graphics.Bitmap;

import com.velnevex.emoticondiyandroid.gif.decode.GifAction;

public class GifEntity implements GifAction {

	private Bitmap[] frames;

	private int maxWidth;

	private byte[] gifByteArray;

	private byte[] thumbByteArray;

	private int delay;

	private int quality;

	private int repeat;

	private int transparent;

	private int dispose;

	/**
	 * Starts true and is overwritten on each parseOk callback, so it holds the most recent status
	 * the decoder reported.
	 */
	private Boolean parseStatus;

	public GifEntity() {
		maxWidth = 0;
		delay = 200;
		quality = 10;

		// disable
		transparent = -1;
		dispose = -1;

		// default repeat
		repeat = 0;

		parseStatus = true;
	}

	/**
	 * A successful parse is not enough: with no frames the entity is invalid whatever parseStatus
	 * says.
	 */
	public Boolean isValid() {
		if (frames == null || frames.length <= 0) {
			return false;
		} else {
			return parseStatus;
		}
	}

	public byte[] getByteArray() {
		return gifByteArray;
	}

	public void genByteArray() {
		gifByteArray = GifUtility.getByteArray(this);
	}

	/**
	 * Built on the first call only; if the entity is invalid the result stays null and is tried
	 * again on the next call.
	 */
	public byte[] getThumbData() {
		if (thumbByteArray == null) {
			thumbByteArray = GifUtility.getThumbnailByteArray(this);
		}
		return thumbByteArray;
	}

	public void clearCache() {
		thumbByteArray = null;
		gifByteArray = null;
	}

	public int getDelay() {
		return delay;
	}

	public void setDelay(int delay) {
		this.delay = delay;
	}

	public int getQuality() {
		return quality;
	}

	public void setQuality(int quality) {
		this.quality = quality;
	}

	public int getTransparent() {
		return transparent;
	}

	public void setTransparent(int color) {
		transparent = color;
	}

	public int getDispose() {
		return dispose;
	}

	public void setDispose(int disposeIndex) {
		dispose = disposeIndex;
	}

	public Bitmap[] getFrames() {
		return frames;
	}

	public void setFrames(Bitmap[] frames) {
		this.frames = frames;
	}

	@Override
	public void parseOk(boolean parseStatus, int frameIndex) {
		this.parseStatus = parseStatus;
	}

	public int getMaxWidth() {
		return maxWidth;
	}

	/**
	 * A width of 0, the default, tells GifUtility.getByteArray not to rescale the frames.
	 */
	public void setScaleWidth(int width) {
		maxWidth = width;
	}

	public int getRepeat() {
		return repeat;
	}

	public void setRepeat(int repeat) {
		this.repeat = repeat;
	}
}
