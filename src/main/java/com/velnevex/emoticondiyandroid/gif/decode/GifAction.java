package com.velnevex.emoticondiyandroid.gif.decode;

/**
 * Extern callback function called when frame parsed completely and render next
 * image
 * 
 */
public interface GifAction {
	/**
	 * The decoder calls this with the parse result for a frame.
	 */
	public void parseOk(boolean parseStatus, int frameIndex);
}
