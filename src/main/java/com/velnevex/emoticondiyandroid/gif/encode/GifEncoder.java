package com.velnevex.emoticondiyandroid.gif.encode;

import com.bumptech.glide.gifencoder.AnimatedGifEncoder;

/**
 * Encodes frames into an animated GIF through Glide's AnimatedGifEncoder (start, setDelay in ms,
 * setRepeat, setSize, setQuality, setDispose, addFrame, finish).
 */
public class GifEncoder extends AnimatedGifEncoder {

	/**
	 * -1 is GifEntity's "no transparent colour", so it is not handed on, where it would make white
	 * transparent.
	 */
	@Override
	public void setTransparent(int color) {
		// Any colour other than -1, 0 included, is passed on unchanged, so only that one value is
		// filtered out.
		if (color != -1) {
			super.setTransparent(color);
		}
	}
}
