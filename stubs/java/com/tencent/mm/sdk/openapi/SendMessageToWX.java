/*
 * Stand-in for the WeChat SDK's send-message request: a media message for a chat (scene 0) or
 * the moments (scene 1).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public class SendMessageToWX {
	public static class Req extends BaseReq {
		public WXMediaMessage message;
		public int scene;

		@Override
		void putInto(Intent intent) {
			super.putInto(intent);
			intent.putExtra("wx_scene", scene).putExtra("wx_title", message.title)
					.putExtra("wx_description", message.description)
					.putExtra("wx_thumbData", message.thumbData);
			message.mediaObject.putInto(intent);
		}
	}
}
