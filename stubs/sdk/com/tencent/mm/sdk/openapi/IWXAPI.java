// Stand-in for the old WeChat SDK's IWXAPI: the app's handle on WeChat (see StubWeChat for how it answers).
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	boolean isWXAppSupportAPI();

	boolean sendReq(BaseReq req);

	/** Hands an answer carried by intent to handler.onResp; false if the intent carries none. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
