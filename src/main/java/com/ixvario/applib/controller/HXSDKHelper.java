/*
 * Base for the app's Hyphenate chat helper: it initialises the SDK once, picks a settings model,
 * and installs a message listener that raises notifications and new-order windows. A subclass is
 * constructed once, which makes it the static instance. onInit must run before getModel or
 * getNotifier return anything. Messages are dropped until notifyForRecevingEvents is called, and
 * HXNotifier reads its settings back through getInstance().getModel().
 */
package com.ixvario.applib.controller;

import android.content.Context;
import android.text.TextUtils;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.ixvario.TGHXSDKHelper;
import com.ixvario.applib.model.DefaultHXSDKModel;
import com.ixvario.applib.model.HXNotifier;
import com.ixvario.applib.model.HXSDKModel;
import com.ixvario.utils.Constant;
import com.ixvario.utils.PreferencesUtils;

import java.util.List;

/**
 * 环信SDK的帮助类基类：初始化、设置模型、消息监听、通知与退出。
 * 子类在Application中创建一次并调用 onInit(Context)，之后通过 getInstance() 取得
 */
public abstract class HXSDKHelper {

	private static HXSDKHelper me;

	protected Context appContext;
	protected HXSDKModel hxModel;
	protected HXNotifier notifier;
	protected EMMessageListener messageListener;

	private boolean sdkInited;
	/** 界面准备好之前到达的消息不弹窗、不通知 */
	private boolean eventsReady;

	public HXSDKHelper() {
		// The last helper constructed becomes the one getInstance returns; before any is
		// constructed, getInstance returns null.
		me = this;
	}

	public static HXSDKHelper getInstance() {
		return me;
	}

	public synchronized boolean onInit(Context context) {
		// Later calls return at once, so the listener is registered only once.
		if (sdkInited) {
			return true;
		}
		appContext = context;
		hxModel = createModel();
		// A subclass can return null from createModel to get the preference-backed default.
		if (hxModel == null) {
			hxModel = new DefaultHXSDKModel(appContext);
		}
		EMClient.getInstance().init(context);
		notifier = new HXNotifier(appContext);
		// The model and notifier are set before the listener because the listener's path uses
		// both.
		initListener();
		sdkInited = true;
		return true;
	}

	protected abstract HXSDKModel createModel();

	public HXSDKModel getModel() {
		return hxModel;
	}

	public HXNotifier getNotifier() {
		return notifier;
	}

	public Context getAppContext() {
		return appContext;
	}

	/**
	 * 注册消息监听：新消息发通知，新订单消息弹出对应的新订单窗口
	 */
	protected void initListener() {
		messageListener = new EMMessageListener() {
			@Override
			public void onMessageReceived(List<EMMessage> messages) {
				// Messages that arrive before notifyForRecevingEvents are discarded, not queued.
				if (!eventsReady) {
					return;
				}
				for (EMMessage message : messages) {
					getNotifier().onNewMsg(message);
					onNewOrderMessage(message);
				}
			}

			@Override
			public void onCmdMessageReceived(List<EMMessage> messages) {
				if (!eventsReady) {
					return;
				}
				for (EMMessage message : messages) {
					// Command messages raise no notification, only the new-order check.
					onNewOrderMessage(message);
				}
			}
		};
		EMClient.getInstance().chatManager().addMessageListener(messageListener);
	}

	/**
	 * 主界面已准备好，可以处理收到的消息了
	 */
	public void notifyForRecevingEvents() {
		eventsReady = true;
	}

	/**
	 * 新订单消息：type 9、voice 2，"orderid" 为订单号，"kind" 为订单种类
	 * （10 排队、11 快递、12 代驾、13 家政无弹窗，其余为普通订单）。
	 * 只对接单员（user_type 第1位）在接单状态、且未选择忽略新订单弹窗时弹出
	 */
	private void onNewOrderMessage(EMMessage message) {
		if (message.getIntAttribute("type", 0) != 9 || message.getIntAttribute("voice", 0) != 2) {
			return;
		}
		String orderId = message.getStringAttribute("orderid", null);
		if (TextUtils.isEmpty(orderId)) {
			return;
		}
		int userType;
		try {
			// A missing value reads as "0" and a non-numeric one falls back to 0; either way the
			// bit test below ends the popup.
			userType = Integer.parseInt(PreferencesUtils.getString(appContext, Constant.PrefrencesPt.USER_TYPE, "0"));
		} catch (NumberFormatException e) {
			userType = 0;
		}
		// e.g. user_type "3" has the 2 bit set and passes, while "1" does not; a SHIPPER_STATUS of
		// 1 or an ignore_neworder_popup of 1 also stops the popup here.
		if ((userType & 2) == 0
				|| PreferencesUtils.getInt(appContext, Constant.PrefrencesPt.SHIPPER_STATUS, 0) == 1
				|| PreferencesUtils.getInt(appContext, "ignore_neworder_popup", 0) == 1) {
			return;
		}
		// A message without kind reads as 0 and opens the ordinary order window.
		int kind = message.getIntAttribute("kind", 0);
		if (kind == 10) {
			TGHXSDKHelper.loadPaiDuiData(orderId);
		} else if (kind == 11) {
			TGHXSDKHelper.loadExpressData(orderId);
		} else if (kind == 12) {
			TGHXSDKHelper.loadDriverData(orderId);
		} else if (kind != 13) {
			TGHXSDKHelper.loadData(orderId);
		}
	}

	/**
	 * 退出登录
	 *
	 * @param unbindDeviceToken 是否解绑设备deviceToken
	 * @param callback          可以为null
	 */
	public void logout(boolean unbindDeviceToken, final EMCallBack callback) {
		// Wraps the caller's callback so that null can be passed; each SDK event is forwarded only
		// when a callback was given.
		EMClient.getInstance().logout(unbindDeviceToken, new EMCallBack() {

			@Override
			public void onSuccess() {
				if (callback != null) {
					callback.onSuccess();
				}
			}

			@Override
			public void onError(int code, String message) {
				if (callback != null) {
					callback.onError(code, message);
				}
			}

			@Override
			public void onProgress(int progress, String status) {
				if (callback != null) {
					callback.onProgress(progress, status);
				}
			}
		});
	}
}
