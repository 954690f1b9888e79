package com.velnevex.emoticondiyandroid.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.velnevex.emoticondiyandroid.MyGalleryActivity;
import com.velnevex.emoticondiyandroid.wechat.WeChatUtility;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * When WeChat sends a request to Emoticon DIY, onReq() opens the gallery
 * marked as loaded from WeChat and finishes this activity.
 * 
 * When a gif/image has been sent to WeChat, WeChat calls onResp(), so we
 * just finish this activity.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The incoming intent is passed to the SDK, which calls back onReq or onResp on this
		// activity.
		WeChatUtility.setWeChatHandler(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
		// The static flag is set before the gallery starts, so the gallery can tell it was opened
		// from WeChat.
		MyGalleryActivity.isLoadFromWechat = true;
		Intent i = new Intent(this, MyGalleryActivity.class);
		startActivity(i);
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		/*
		 * resp.errCode: -4 用户拒绝授权 -2 用户取消 0 成功
		 * 
		 * resp.transaction: 程序内自定义字符串，即request的transaction（唯一标识）
		 * resp.errStr: 错误码字符串说明
		 */
		
		finish();
	}
}
