/*
 * Acts as a pass-through screen that makes sure the helpdesk ChatClient is logged in, then opens
 * KeFuChatActivity for the default customer account. An existing session goes straight to the
 * chat; otherwise it logs in with credentials read from preferences. Either result ends this
 * screen.
 */
package com.ixvario.ui.activity.shopping.IM;

import android.content.Intent;
import android.os.Bundle;

import com.hyphenate.chat.ChatClient;
import com.hyphenate.helpdesk.callback.Callback;
import com.hyphenate.helpdesk.easeui.util.IntentBuilder;
import com.ixvario.R;
import com.ixvario.ui.activity.shopping.BaseActivity;
import com.ixvario.ui.activity.shopping.http.Constants;
import com.ixvario.ui.activity.shopping.tools.CommonUtil;
import com.ixvario.utils.PreferencesUtils;

/**
 * 在线客服入口：未登录客服时用 gcm_username / gcm_password 登录，成功后进入客服聊天，
 * 并把调用方传来的商品信息（extra "data"）转给聊天页
 */
public class KeFuLoginActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_kefu_login_view);
		init();
	}

	@Override
	protected void initData() {
		if (ChatClient.getInstance().isLoggedInBefore()) {
			toChatActivity();
			return;
		}
		String username = PreferencesUtils.getString(this, "gcm_username");
		String password = PreferencesUtils.getString(this, "gcm_password");
		// Callbacks are posted to the UI thread before they touch the activity. A failed login
		// shows a toast and closes without opening the chat.
		ChatClient.getInstance().login(username, password, new Callback() {
			@Override
			public void onSuccess() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						toChatActivity();
					}
				});
			}

			@Override
			public void onError(int code, String error) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						CommonUtil.toast(getString(R.string.mall_kefu_login_failed), KeFuLoginActivity.this);
						finish();
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}

	private void toChatActivity() {
		// The screen may already be closing when the login callback arrives, for example after the
		// user backs out, so no chat is started then.
		if (isFinishing()) {
			return;
		}
		Intent intent = new IntentBuilder(this)
				.setTargetClass(KeFuChatActivity.class)
				.setServiceIMNumber(Constants.DEFAULT_CUSTOMER_ACCOUNT)
				.setTitleName(getString(R.string.mall_kefu_title))
				.setShowUserNick(true)
				.build();
		Bundle data = getIntent().getBundleExtra("data");
		if (data != null) {
			intent.putExtra("data", data);
		}
		startActivity(intent);
		// Finishing removes this entry screen, so going back from the chat returns to the caller.
		finish();
	}
}
