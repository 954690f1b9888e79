package com.velnevex.emoticondiyandroid.gif.decode;

import android.graphics.Bitmap;

/**
 * Frames of GIF animation on a linked list.
 * 
 */
public class GifFrame {
	public GifFrame(Bitmap im, int del) {
		image = im;
		delay = del;
	}

	public Bitmap image;
	public int delay;

	// linked list
	public GifFrame nextFrame = null;
}
