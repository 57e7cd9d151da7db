// Stand-in for the Hyphenate helpdesk (kefu) SDK class com.hyphenate.chat.ChatClient: a wrapper over the stand-in
// EMClient (same account, same messages). Sign-in succeeds for any account given, with callbacks called at once.
package com.hyphenate.chat;

import android.content.Context;

import com.hyphenate.EMCallBack;
import com.hyphenate.helpdesk.callback.Callback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * init keeps the Options it is given, but no code here reads them, so the app key and tenant id
 * select nothing and init always returns true; the real SDK uses the app key to identify the app
 * to its service.
 */
public class ChatClient {

	public interface ConnectionListener {
		void onConnected();

		void onDisconnected(int errorCode);
	}

	public static class Options {
		private String appkey;
		private String tenantId;
		private boolean showAgentInputState;
		private boolean showVisitorWaitCount;
		private String mipushAppId;
		private String mipushAppKey;
		private boolean consoleLog;

		public Options setAppkey(String appkey) {
			this.appkey = appkey;
			return this;
		}

		public Options setTenantId(String tenantId) {
			this.tenantId = tenantId;
			return this;
		}

		public Options showAgentInputState() {
			showAgentInputState = true;
			return this;
		}

		public Options showVisitorWaitCount() {
			showVisitorWaitCount = true;
			return this;
		}

		public Options setMipushConfig(String appId, String appKey) {
			mipushAppId = appId;
			mipushAppKey = appKey;
			return this;
		}

		public Options setConsoleLog(boolean consoleLog) {
			this.consoleLog = consoleLog;
			return this;
		}
	}

	private static final ChatClient instance = new ChatClient();

	private final List<ConnectionListener> connectionListeners = new CopyOnWriteArrayList<ConnectionListener>();
	private ChatManager chatManager;
	private Options options;

	private ChatClient() {
	}

	public static ChatClient getInstance() {
		return instance;
	}

	public boolean init(Context context, Options options) {
		this.options = options;
		EMClient.getInstance().init(context);
		return true;
	}

	public synchronized ChatManager chatManager() {
		if (chatManager == null) {
			chatManager = new ChatManager(EMClient.getInstance().chatManager());
		}
		return chatManager;
	}

	public void login(String username, String password, final Callback callback) {
		EMClient.getInstance().login(username, password, new EMCallBack() {
			@Override
			public void onSuccess() {
				for (ConnectionListener listener : connectionListeners) {
					listener.onConnected();
				}
				if (callback != null) {
					callback.onSuccess();
				}
			}

			@Override
			public void onError(int code, String error) {
				if (callback != null) {
					callback.onError(code, error);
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

	public void logout(boolean unbindToken, Callback callback) {
		EMClient.getInstance().logout(unbindToken);
		if (callback != null) {
			callback.onSuccess();
		}
	}

	public boolean isLoggedInBefore() {
		return EMClient.getInstance().isLoggedInBefore();
	}

	public void addConnectionListener(ConnectionListener listener) {
		if (listener != null && !connectionListeners.contains(listener)) {
			connectionListeners.add(listener);
		}
	}

	public void removeConnectionListener(ConnectionListener listener) {
		connectionListeners.remove(listener);
	}
}
