/*
 * Stand-in for the WeChat SDK's factory and, through it, for the WeChat app, which can't run here.
 * WeChat is the package com.tencent.mm: it is installed when the package manager knows it, and
 * opened through its launch intent. sendReq starts an activity of that package with the action
 * com.tencent.mm.sdk.openapi.SEND_MESSAGE and the extras wx_appId, wx_transaction, wx_scene,
 * wx_title, wx_description, wx_thumbData and one of wx_emojiData, wx_imageData, wx_text.
 * WeChat reaches the app with an intent holding wx_command (a request, a ConstantsAPI command)
 * or wx_errCode (a response, a BaseResp.ErrCode), which handleIntent hands to the handler.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class WXAPIFactory {
	private static final String WX_PACKAGE = "com.tencent.mm";

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new WXAPI(context, appId);
	}

	private static class WXAPI implements IWXAPI {
		private final Context context;
		private String appId;

		WXAPI(Context context, String appId) {
			this.context = context;
			this.appId = appId;
		}

		public boolean registerApp(String appId) {
			this.appId = appId;
			return isWXAppInstalled();
		}

		public boolean isWXAppInstalled() {
			try {
				context.getPackageManager().getPackageInfo(WX_PACKAGE, 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}

		public boolean openWXApp() {
			Intent launch = context.getPackageManager().getLaunchIntentForPackage(WX_PACKAGE);
			if (launch == null)
				return false;
			context.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			return true;
		}

		public boolean sendReq(BaseReq req) {
			if (!isWXAppInstalled())
				return false;
			Intent intent = new Intent("com.tencent.mm.sdk.openapi.SEND_MESSAGE")
					.setPackage(WX_PACKAGE).putExtra("wx_appId", appId)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			req.putInto(intent);
			context.startActivity(intent);
			return true;
		}

		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent.hasExtra("wx_errCode")) {
				BaseResp resp = new BaseResp();
				resp.errCode = intent.getIntExtra("wx_errCode", 0);
				handler.onResp(resp);
			} else if (intent.hasExtra("wx_command")) {
				BaseReq req = new BaseReq();
				req.type = intent.getIntExtra("wx_command", 0);
				handler.onReq(req);
			} else {
				return false;
			}
			return true;
		}
	}
}
