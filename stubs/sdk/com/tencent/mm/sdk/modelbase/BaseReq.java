// Stand-in for the old WeChat SDK's BaseReq: a request the app hands to WeChat through IWXAPI.sendReq.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	/** Echoed back in the answer's BaseResp.transaction. */
	public String transaction;

	public abstract int getType();
}
