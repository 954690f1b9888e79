/*
 * Stand-in for the WeChat SDK's text object.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public class WXTextObject implements WXMediaMessage.MediaObject {
	public String text;

	public void putInto(Intent intent) {
		intent.putExtra("wx_text", text);
	}
}
