/*
 * Connects GifEntity to the GIF decoder and encoder. It decodes a raw resource into an entity, and
 * encodes an entity's frames into GIF bytes, first scaling them to its target width with the
 * aspect ratio kept if one is set. It also builds a square PNG thumbnail from the first frame and
 * writes byte arrays to storage under timestamped file names.
 */
package com.velnevex.emoticondiyandroid.gif;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.velnevex.emoticondiyandroid.Constants;
import com.velnevex.emoticondiyandroid.gif.decode.GifDecoder;
import com.velnevex.emoticondiyandroid.gif.encode.GifEncoder;
import com.velnevex.emoticondiyandroid.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

@SuppressLint("ShowToast")
public class GifUtility {

	/**
	 * Returns null for an invalid entity. Otherwise it copies the entity's settings into the
	 * encoder, writes every frame to an in-memory stream and returns the finished bytes.
	 */
	public static byte[] getByteArray(GifEntity ge) {
		GifEncoder encoder = new GifEncoder();
		ByteArrayOutputStream bos = null;

		if (ge.isValid()) {
			bos = new ByteArrayOutputStream();
			encoder.setDelay(ge.getDelay());
			encoder.setQuality(ge.getQuality());
			encoder.setDispose(ge.getDispose());
			encoder.setTransparent(ge.getTransparent());

			encoder.setRepeat(ge.getRepeat());

			// The scaled frames are written back into the entity, so any later call starts from
			// the already scaled bitmaps; the output height comes from the first frame.
			if (ge.getMaxWidth() > 0) {
				// save scaled cache
				ge.setFrames(scaleBitmapArray(ge.getFrames(), ge.getMaxWidth()));
				encoder.setSize(ge.getMaxWidth(),
						getMaxHeight(ge.getFrames()[0], ge.getMaxWidth()));
			}

			encoder.start(bos);

			for (Bitmap frame : ge.getFrames()) {
				encoder.addFrame(frame);
			}
			encoder.finish();
		}

		return bos != null ? bos.toByteArray() : null;
	}

	public static Bitmap[] scaleBitmapArray(Bitmap[] btmps, int maxWidth) {
		Bitmap[] result = new Bitmap[btmps.length];
		int index = 0;
		for (Bitmap btmp : btmps) {
			result[index] = scaleBitmap(btmp, maxWidth);
			index++;
		}
		return result;
	}

	/**
	 * If either dimension works out to 0, the original bitmap is returned unscaled.
	 */
	public static Bitmap scaleBitmap(Bitmap btmp, int maxWidth) {
		Integer maxHeight = getMaxHeight(btmp, maxWidth);
		return (maxHeight > 0 && maxWidth > 0) ? Bitmap.createScaledBitmap(
				btmp, maxWidth, maxHeight, false) : btmp;
	}

	public static Integer getMaxHeight(Bitmap btmp, int maxWidth) {
		Integer maxHeight = null;
		int height = btmp.getHeight();
		int width = btmp.getWidth();
		if (height > 0 && width > 0) {
			// Divides as floats before truncating, e.g. a 200 wide, 300 high bitmap with maxWidth
			// 100 gives 300/200*100 = 150.
			maxHeight = (int) ((float) height / width * maxWidth);
		} else {
			maxHeight = 0;
		}
		return maxHeight;
	}

	/**
	 * Frames and the first frame's delay are copied only when the parse succeeds. On failure the
	 * entity has no frames, so isValid is false. The decoder is freed only after its frames have
	 * been copied out.
	 */
	public static GifEntity convertToGifEntity(Context ctx, int rawId) {
		GifEntity gifEntity = new GifEntity();

		Resources res = ctx.getResources();
		InputStream is = res.openRawResource(rawId);

		GifDecoder gifDecoder = new GifDecoder(is, gifEntity);
		gifDecoder.start();

		if (gifDecoder.parseOk()) {
			Bitmap[] bitmaps = new Bitmap[gifDecoder.getFrameCount()];

			for (int i = 0; i < gifDecoder.getFrameCount(); i++) {
				bitmaps[i] = gifDecoder.getFrameImage(i);
			}

			gifEntity.setDelay(gifDecoder.getDelay(0));
			gifEntity.setFrames(bitmaps);
		}
		gifDecoder.free();

		return gifEntity;
	}

	public static File saveGifToAlbum(byte[] b, Context ctx) {
		String path = Utils.getStoragePath();
		String filename = Constants.PIC_PREFIX + System.currentTimeMillis()
				+ Constants.GIF_EXTENSION;
		// Returns the File only if saveFile reports success, otherwise null.
		return (Utils.saveFile(b, path, filename, ctx, true)) ? new File(path,
				filename) : null;
	}

	public static File saveImgToAlbum(byte[] b, Context ctx) {
		String path = Utils.getImgStoragePath();
		String filename = Constants.PIC_IMG_PREFIX + System.currentTimeMillis()
				+ Constants.PNG_EXTENSION;
		return (Utils.saveFile(b, path, filename, ctx, true)) ? new File(path,
				filename) : null;
	}

	public static byte[] getThumbnailByteArray(GifEntity gifEntity) {
		byte[] bytes = null;
		if (gifEntity != null && gifEntity.isValid()) {
			// Both sides are set to THUMBNAIL_SIZE, so a frame that is not square gets stretched.
			final Bitmap thumbBmp = Bitmap.createScaledBitmap(
					gifEntity.getFrames()[0], Constants.THUMBNAIL_SIZE,
					Constants.THUMBNAIL_SIZE, false);
			bytes = Utils.Bitmap2Bytes(thumbBmp, Bitmap.CompressFormat.PNG);
		}
		return bytes;
	}
}
