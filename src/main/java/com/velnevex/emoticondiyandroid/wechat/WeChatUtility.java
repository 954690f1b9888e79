/*
 * Wraps the WeChat SDK so the app can open WeChat, register with it, route its callbacks and send
 * emoji, image or text messages to a chat. Every public method first goes through getWXAPI, which
 * keeps one static IWXAPI built with Constants.WX_APPID and rebuilds it whenever a different
 * Context is passed in. The send methods that return a boolean check that WeChat is installed,
 * then call openWXApp, and only after both succeed do they build and send a request.
 */
package com.velnevex.emoticondiyandroid.wechat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.velnevex.emoticondiyandroid.Constants;
import com.velnevex.emoticondiyandroid.gif.GifEntity;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXEmojiObject;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;

public class WeChatUtility {

	/**
	 * Shared by all callers; replaced whenever _context stops matching the caller's Context.
	 */
	private static IWXAPI _api = null;
	private static Context _context;

	private static IWXAPI getWXAPI(Context context) {
		// Uses equals, not identity, so another Activity instance triggers a new API object and
		// replaces the cached pair.
		if (_api == null || !context.equals(_context)) {
			_context = context;
			_api = WXAPIFactory.createWXAPI(context,
					Constants.WX_APPID);
		}

		return _api;
	}

	public static boolean setWeChatHandler(Intent intent, IWXAPIEventHandler handler) {
		// The handler must itself be a Context (such as an Activity), or this cast throws
		// ClassCastException.
		IWXAPI api = getWXAPI((Context) handler);
		
		return api.handleIntent(intent, handler);
	}

	public static boolean openWeChat(Context context) {
		IWXAPI api = getWXAPI(context);

		return api.openWXApp();
	}

	public static boolean registerApptoWeChat(Context context) {
		IWXAPI api = getWXAPI(context);

		return api.registerApp(Constants.WX_APPID);
	}

	public static boolean sendEmoji(Context context, GifEntity ge) {
		boolean result = false;
		// Returns false without sending if WeChat is missing or fails to open; true means a
		// request was handed to sendReq, whose own result is ignored.
		if (isWechatExist(context)) {
			IWXAPI api = getWXAPI(context);
			if (api.openWXApp()) {
				WXEmojiObject emoji = new WXEmojiObject();
				emoji.emojiData = ge.getByteArray();

				WXMediaMessage msg = new WXMediaMessage(emoji);
				msg.mediaObject = emoji;
				msg.title = "Emoji Title";
				msg.description = "Emoji Description";
				msg.thumbData = ge.getThumbData();

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("emoji"
						+ System.currentTimeMillis()); // transaction字段用于唯一标识一个请求
				req.message = msg;
				req.scene = 0; // 目前支持会话0，朋友圈1。默认发送到会话

				api.sendReq(req);
				result = true;
			}
		}

		return result;
	}

	public static boolean sendEmoji(Context context, byte[] emojiData, byte[] thumbData) {
		boolean result = false;
		if (isWechatExist(context)) {
			IWXAPI api = getWXAPI(context);
			if (api.openWXApp()) {
				WXEmojiObject emoji = new WXEmojiObject();
				emoji.emojiData = emojiData;

				WXMediaMessage msg = new WXMediaMessage(emoji);
				msg.mediaObject = emoji;
				msg.title = "Emoji Title";
				msg.description = "Emoji Description";
				msg.thumbData = thumbData;

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("emoji"
						+ System.currentTimeMillis()); // transaction字段用于唯一标识一个请求
				req.message = msg;
				req.scene = 0; // 目前支持会话0，朋友圈1。默认发送到会话

				api.sendReq(req);
				result = true;
			}
		}

		return result;
	}

	/**
	 * Skips the install check and openWXApp, and reports nothing back to the caller.
	 */
	public static void sendText(Context context) {
		IWXAPI api = getWXAPI(context);

		String content = "TESTING WECHAT";

		WXTextObject textObj = new WXTextObject();
		textObj.text = content;

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = content;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		
		req.scene = 0; // 目前支持会话0，朋友圈1。默认发送到会话

		api.sendReq(req);
	}

	public static boolean sendImage(Context context, byte[] imageData, byte[] thumbData, String imageUrl) {
		boolean result = false;
		if (isWechatExist(context)) {
			IWXAPI api = getWXAPI(context);
			if (api.openWXApp()) {
				// imageData must be non-null, because its length is read here. The decoded Bitmap
				// and the raw bytes are both set on the image object.
				Bitmap btm = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
				WXImageObject imageObj = new WXImageObject(btm);
				imageObj.imageData = imageData;

				WXMediaMessage msg = new WXMediaMessage();
				msg.mediaObject = imageObj;
				msg.thumbData = thumbData;

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("img");
				req.message = msg;
				req.scene = 0; // 目前支持会话0，朋友圈1。默认发送到会话

				api.sendReq(req);
				result = true;
			}
		}
		
		return result;
	}

	private static String buildTransaction(final String type) {
		// A null type yields just the current milliseconds; otherwise the type is prefixed, for
		// example "img1000".
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * Reuses the cached API object, so the later getWXAPI call in the send methods with the same
	 * Context builds nothing new.
	 */
	private static boolean isWechatExist(Context context) {
		IWXAPI api = getWXAPI(context);

		return api.isWXAppInstalled();
	}
}
