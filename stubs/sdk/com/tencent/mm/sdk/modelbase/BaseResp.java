// Stand-in for the old WeChat SDK's BaseResp: WeChat's answer, delivered by IWXAPI.handleIntent to onResp.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

	/** 0 done, -1 failed, -2 cancelled by the user, -4 refused. */
	public int errCode;
	public String errStr;
	public String transaction;
	public String openId;

	/** 5 for a payment answer (PayResp). */
	public abstract int getType();
}
