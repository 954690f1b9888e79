/*
 * Stand-in for the WeChat SDK's callback: IWXAPI.handleIntent calls onReq for a request from
 * WeChat and onResp for WeChat's answer to a message sent to it.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
