// Stand-in for the Hyphenate (EaseMob) IM SDK class com.hyphenate.chat.EMClient: sign-in succeeds for any account
// given (callbacks are called at once on the calling thread); the chat manager keeps messages in memory.
package com.hyphenate.chat;

import android.content.Context;
import android.text.TextUtils;

import com.hyphenate.EMCallBack;

public class EMClient {
	private static final EMClient instance = new EMClient();

	private Context appContext;
	private volatile String currentUser;
	private EMChatManager chatManager;

	private EMClient() {
	}

	public static EMClient getInstance() {
		return instance;
	}

	public void init(Context context) {
		appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public Context getContext() {
		return appContext;
	}

	public synchronized EMChatManager chatManager() {
		if (chatManager == null) {
			chatManager = new EMChatManager(this);
		}
		return chatManager;
	}

	public void login(String username, String password, EMCallBack callback) {
		if (TextUtils.isEmpty(username)) {
			if (callback != null) {
				callback.onError(101, "invalid user name");
			}
			return;
		}
		currentUser = username;
		if (callback != null) {
			callback.onSuccess();
		}
	}

	/**
	 * unbindToken is ignored in this stub, unlike the Hyphenate SDK, which uses it to unbind the
	 * device's push token.
	 */
	public void logout(boolean unbindToken) {
		currentUser = null;
	}

	public void logout(boolean unbindToken, EMCallBack callback) {
		logout(unbindToken);
		if (callback != null) {
			callback.onSuccess();
		}
	}

	public boolean isLoggedInBefore() {
		return currentUser != null;
	}

	public String getCurrentUser() {
		return currentUser;
	}
}
