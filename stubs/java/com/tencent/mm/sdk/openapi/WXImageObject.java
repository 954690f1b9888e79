/*
 * Stand-in for the WeChat SDK's image object: an image's bytes, PNG from the given Bitmap unless
 * set otherwise.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WXImageObject implements WXMediaMessage.MediaObject {
	public byte[] imageData;

	public WXImageObject(Bitmap bmp) {
		if (bmp != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			imageData = out.toByteArray();
		}
	}

	public void putInto(Intent intent) {
		intent.putExtra("wx_imageData", imageData);
	}
}
