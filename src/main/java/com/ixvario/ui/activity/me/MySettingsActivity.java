/*
 * Settings screen with links to the message-notification settings and the about page, a dialog for
 * calling the service phone, and a confirmed logout. Logout clears the stored session and profile
 * preferences, signs out of the ChatClient and finishes with RESULT_OK, so the caller can respond
 * to the logout. Both dialogs are created on first use and then reused.
 */
package com.ixvario.ui.activity.me;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.chat.ChatClient;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvario.R;
import com.ixvario.base.BaseActivity;
import com.ixvario.listener.OnDialogListener;
import com.ixvario.utils.Constant;
import com.ixvario.utils.PreferencesUtils;
import com.ixvario.widget.OrderInfoDialog;
import com.ixvario.widget.TelephoneCallDialog;

/**
 * 设置：新消息提醒、关于我们、客服电话、退出登录（退出后以RESULT_OK返回MainActivity）
 */
public class MySettingsActivity extends BaseActivity {

	/**
	 * The same value is shown on the settings row and passed to the call dialog.
	 */
	private static final String SERVICE_PHONE = "400-000-0000";

	@ViewInject(R.id.iv_title_left)
	private ImageView iv_title_left;
	@ViewInject(R.id.tv_title_center)
	private TextView tv_title_center;
	@ViewInject(R.id.tv_settings_phone)
	private TextView tv_settings_phone;

	private Context mContext;
	private TelephoneCallDialog mDlgCall;
	private OrderInfoDialog mDlgLogout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_settings);
		ViewUtils.inject(this);
		mContext = this;
		tv_title_center.setText("设置");
		tv_settings_phone.setText(SERVICE_PHONE);
	}

	@OnClick({R.id.iv_title_left, R.id.rl_settings_new_message, R.id.rl_settings_about, R.id.rl_settings_phone,
			R.id.btn_logout})
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_title_left:
				finish();
				break;
			case R.id.rl_settings_new_message:
				startActivityByCalss(NewMessageSettingActivity.class);
				break;
			case R.id.rl_settings_about:
				startActivityByCalss(AboutActivity.class);
				break;
			case R.id.rl_settings_phone:
				// The call dialog is created once and reused; the number is set after show() on
				// each open.
				if (mDlgCall == null) {
					mDlgCall = new TelephoneCallDialog(mContext);
				}
				mDlgCall.show();
				mDlgCall.setPhoneText(SERVICE_PHONE);
				break;
			case R.id.btn_logout:
				// This dialog carries no per-click data, so its listener is set only once, when
				// the dialog is first built.
				if (mDlgLogout == null) {
					mDlgLogout = new OrderInfoDialog(mContext);
					mDlgLogout.init("退出登录", "确定要退出当前账号吗？");
					mDlgLogout.setButtonText("取消", "退出");
					mDlgLogout.setOnDialogListener(new OnDialogListener() {
						@Override
						public void dialog(Bundle bundle) {
							mDlgLogout.dismiss();
							logout();
						}

						@Override
						public void cancel(String result) {
						}
					});
				}
				mDlgLogout.show();
				break;
		}
	}

	/**
	 * 清除登录状态（LoginActivity登录时写入的会话信息），退出客服，返回RESULT_OK
	 */
	private void logout() {
		// Clears the stored session and profile. The user type is set to "0" instead of being
		// removed, and all the other keys are deleted. RESULT_OK is set only after the ChatClient
		// logout call, and then the screen closes.
		PreferencesUtils.putBoolean(mContext, "login_status", false);
		PreferencesUtils.remove(mContext, "goods_token");
		PreferencesUtils.remove(mContext, "goods_uid");
		PreferencesUtils.remove(mContext, "gcm_username");
		PreferencesUtils.remove(mContext, "gcm_password");
		PreferencesUtils.remove(mContext, "last_saved_address");
		PreferencesUtils.putString(mContext, Constant.PrefrencesPt.USER_TYPE, "0");
		PreferencesUtils.remove(mContext, Constant.PrefrencesPt.USER_ACCOUNT);
		PreferencesUtils.remove(mContext, Constant.PrefrencesPt.USER_LOGO);
		PreferencesUtils.remove(mContext, Constant.PrefrencesPt.USER_NICKNAME);
		PreferencesUtils.remove(mContext, Constant.PrefrencesPt.USER_NAME);
		PreferencesUtils.remove(mContext, Constant.PrefrencesPt.USER_MOBILEPHONE);
		PreferencesUtils.remove(mContext, Constant.PrefrencesPt.USER_SIGNATURE);
		PreferencesUtils.remove(mContext, Constant.PrefrencesPt.USER_ALIPAY);
		PreferencesUtils.remove(mContext, Constant.PrefrencesPt.USER_WXIPAY);
		PreferencesUtils.remove(mContext, Constant.PrefrencesPt.USER_UNIONPAY);
		PreferencesUtils.remove(mContext, Constant.PrefrencesPt.USER_CARDPAY_NAME);
		ChatClient.getInstance().logout(false, null);
		setResult(RESULT_OK);
		finish();
	}
}
