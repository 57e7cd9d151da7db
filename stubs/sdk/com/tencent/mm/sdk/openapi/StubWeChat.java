// Stand-in for the WeChat app behind the old WeChat SDK. There is no WeChat here, so it answers every payment as
// not paid: sendReq(PayReq) opens the app's <package>.wxapi.WXPayEntryActivity with a pay answer (type 5) whose
// errCode is -2 (cancelled). A share (SendMessageToWX.Req) is only recorded. The static members below are for
// tests only: a test may say that WeChat is installed and read the requests the app sent.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public final class StubWeChat {

	/** Marks an intent that carries a pay answer. */
	private static final String EXTRA_TYPE = "stub_wechat_resp_type";
	private static final String EXTRA_ERR_CODE = "stub_wechat_resp_errcode";
	private static final String EXTRA_TRANSACTION = "stub_wechat_resp_transaction";

	private static boolean appInstalled;
	/** the pay answer's errCode: cancelled */
	private static final int CANCELLED = -2;
	private static PayReq lastPayReq;
	private static SendMessageToWX.Req lastShareReq;

	private StubWeChat() {
	}

	/** For tests only: what isWXAppInstalled and isWXAppSupportAPI answer (default false). */
	public static synchronized void setAppInstalled(boolean installed) {
		appInstalled = installed;
	}

	/** For tests only: the last payment request sent, or null. */
	public static synchronized PayReq lastPayReq() {
		return lastPayReq;
	}

	/** For tests only: the last share request sent, or null. */
	public static synchronized SendMessageToWX.Req lastShareReq() {
		return lastShareReq;
	}

	/** For tests only: back to the defaults, with no request recorded. */
	public static synchronized void reset() {
		appInstalled = false;
		lastPayReq = null;
		lastShareReq = null;
	}

	static class Api implements IWXAPI {
		private final Context context;

		Api(Context context) {
			this.context = context;
		}

		@Override
		public boolean registerApp(String appId) {
			return true;
		}

		@Override
		public boolean isWXAppInstalled() {
			synchronized (StubWeChat.class) {
				return appInstalled;
			}
		}

		@Override
		public boolean isWXAppSupportAPI() {
			return isWXAppInstalled();
		}

		@Override
		public boolean sendReq(BaseReq req) {
			if (req instanceof SendMessageToWX.Req) {
				synchronized (StubWeChat.class) {
					lastShareReq = (SendMessageToWX.Req) req;
				}
				return true;
			}
			if (!(req instanceof PayReq)) {
				return false;
			}
			final Intent answer = new Intent();
			synchronized (StubWeChat.class) {
				lastPayReq = (PayReq) req;
			}
			answer.putExtra(EXTRA_ERR_CODE, CANCELLED);
			answer.putExtra(EXTRA_TYPE, req.getType());
			answer.putExtra(EXTRA_TRANSACTION, req.transaction);
			answer.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity");
			if (!(context instanceof Activity)) {
				answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					try {
						context.startActivity(answer);
					} catch (ActivityNotFoundException e) {
						Log.e("StubWeChat", "no pay answer activity: " + e);
					}
				}
			});
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
				return false;
			}
			BaseResp resp = new PayResp();
			resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -1);
			resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
			handler.onResp(resp);
			return true;
		}
	}
}
