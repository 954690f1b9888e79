/*
 * Stand-in for the WeChat SDK's constants: the commands of the requests WeChat sends to an app.
 */
package com.tencent.mm.sdk.openapi;

public interface ConstantsAPI {
	int COMMAND_GETMESSAGE_FROM_WX = 1;
	int COMMAND_SHOWMESSAGE_FROM_WX = 2;
}
