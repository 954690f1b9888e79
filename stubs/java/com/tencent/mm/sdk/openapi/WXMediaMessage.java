/*
 * Stand-in for the WeChat SDK's media message: one media object (emoji, image or text) with its
 * title, description and thumbnail.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public class WXMediaMessage {
	/** An emoji, image or text, which writes its content into the intent handed to WeChat. */
	public interface MediaObject {
		void putInto(Intent intent);
	}

	public MediaObject mediaObject;
	public String title;
	public String description;
	public byte[] thumbData;

	public WXMediaMessage() {
	}

	public WXMediaMessage(MediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
