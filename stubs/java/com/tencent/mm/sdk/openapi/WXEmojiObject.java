/*
 * Stand-in for the WeChat SDK's emoji object: an animated GIF's bytes.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public class WXEmojiObject implements WXMediaMessage.MediaObject {
	public byte[] emojiData;

	public void putInto(Intent intent) {
		intent.putExtra("wx_emojiData", emojiData);
	}
}
