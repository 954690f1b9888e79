/*
 * Stand-in for the WeChat SDK's request: a request from WeChat carries its command (ConstantsAPI);
 * a request to WeChat writes itself into the intent that hands it over.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public class BaseReq {
	int type;
	public String transaction;

	public int getType() {
		return type;
	}

	void putInto(Intent intent) {
		intent.putExtra("wx_transaction", transaction);
	}
}
