// Stand-in for the old WeChat SDK's WXAPIFactory: makes the stand-in IWXAPI (see StubWeChat).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new StubWeChat.Api(context);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new StubWeChat.Api(context);
	}
}
