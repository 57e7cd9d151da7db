/*
 * Shows a user's profile header and their level and order statistics, all read from a UserInfo
 * passed in the intent under "user_info". onCreate injects the views, reads that extra and fills
 * every view through initData. Clicks open the personal-info editor for a result, open web pages
 * keyed by the stored uid, or close the screen. When the editor returns, onActivityResult reloads
 * the edited fields from preferences and redraws. It also sets a flag, so closing through the
 * title icon then reports RESULT_OK.
 */
package com.ixvario.ui.activity.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvario.MainActivity;
import com.ixvario.R;
import com.ixvario.base.BaseActivity;
import com.ixvario.bean.UserInfo;
import com.ixvario.utils.Constant;
import com.ixvario.utils.ImageLoaderUtils;
import com.ixvario.utils.PreferencesUtils;

public class MeLevelActivity extends BaseActivity implements View.OnClickListener {

	// 头像,昵称
	@ViewInject(R.id.rl_user_basic_info) private RelativeLayout rl_user_basic_info;
	@ViewInject(R.id.iv_header_mark) private ImageView iv_header_mark;
	@ViewInject(R.id.iv_user_header) private ImageView iv_user_header;
	@ViewInject(R.id.iv_user_gender) private ImageView iv_user_gender;
	@ViewInject(R.id.tv_nick_name) private TextView tv_nick_name;
	@ViewInject(R.id.tv_signature) private TextView tv_signature;

	// 等级
	@ViewInject(R.id.tv_title_right) private TextView tv_title_right;
	@ViewInject(R.id.iv_user_level_icon) private ImageView iv_user_level_icon;
	@ViewInject(R.id.tv_user_level_title) private TextView tv_user_level_title;
	@ViewInject(R.id.tv_level_description) private TextView tv_level_description;

	@ViewInject(R.id.tv_canceled_order_title) private TextView tv_canceled_order_title;
	@ViewInject(R.id.tv_completed_order) private TextView tv_completed_order;
	@ViewInject(R.id.tv_canceled_order) private TextView tv_canceled_order;
	@ViewInject(R.id.tv_leave_cancel_time) private TextView tv_leave_cancel_time;

	@ViewInject(R.id.ll_shipper_performance) private LinearLayout ll_shipper_performance;
	@ViewInject(R.id.ll_my_privilege) private RelativeLayout ll_my_privilege;
	@ViewInject(R.id.tv_evaluate_date) private TextView tv_evaluate_date;
	@ViewInject(R.id.tv_ontime_pickup_rate) private TextView tv_ontime_pickup_rate;
	@ViewInject(R.id.tv_ontime_deliver_rate) private TextView tv_ontime_deliver_rate;
	@ViewInject(R.id.iv_title_left) private ImageView iv_title_left;

	public Context mContext;
	/**
	 * This instance is replaced in onCreate by the intent extra, which may be null; if it is,
	 * initData leaves every view untouched.
	 */
	private UserInfo mUserInfo = new UserInfo();
	/**
	 * Set only after the personal-info screen returns; the title back icon reads it to decide
	 * whether to report RESULT_OK.
	 */
	private Boolean mUserInfoChanged = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_level);
		// Must follow setContentView so the annotated fields resolve against the inflated layout;
		// until then every injected view is null.
		ViewUtils.inject(this);
		mContext = this;
		// Read before initData, which draws everything from this object.
		mUserInfo = getIntent().getParcelableExtra("user_info");
		initView();
		initData();
	}

	private void initView() {
	}

	/**
	 * Also re-run from onActivityResult, so each branch below sets its view fully rather than
	 * relying on the layout's defaults.
	 */
	private void initData() {
		if (mUserInfo != null) {
			String str_path = mUserInfo.avator;
			if (!TextUtils.isEmpty(str_path)) {
				ImageLoaderUtils.displayImage(str_path, iv_user_header, R.drawable.default_user_icon);
			} else {
				iv_user_header.setImageDrawable(getResources().getDrawable(R.drawable.default_user_icon));
			}

			String str_nickname = mUserInfo.nick;
			if (!TextUtils.isEmpty(str_nickname)) {
				tv_nick_name.setText("" + str_nickname);
			} else {
				tv_nick_name.setText("未设置昵称");
			}

			String str_signature = mUserInfo.signature;
			if (!TextUtils.isEmpty(str_signature)) {
				tv_signature.setText(str_signature);
			} else {
				tv_signature.setText("还未填写个性签名，介绍一下自己吧!");
			}

			// 等级图标和名称
			ImageLoaderUtils.displayImage(mUserInfo.level.icon, iv_user_level_icon, R.drawable.icon_user_level_normal);
			tv_user_level_title.setText(mUserInfo.level.title);

			// 设置性别
			if (mUserInfo.sex == 0 || mUserInfo.sex == 1) {
				// Sex values 0 and 1 share the male background and mark. Value 0 hides the gender
				// icon, while 1 shows the male icon. Any other value, such as 2 set in
				// onActivityResult for "女", takes the female styling.
				rl_user_basic_info.setBackground(getResources().getDrawable(R.drawable.userinfo_male_bg));
				iv_header_mark.setImageDrawable(getResources().getDrawable(R.drawable.userinfo_male_header_mark));
				if (mUserInfo.sex == 0) {
					iv_user_gender.setVisibility(View.GONE);
				} else {
					iv_user_gender.setVisibility(View.VISIBLE);
					iv_user_gender.setImageDrawable(getResources().getDrawable(R.drawable.icon_user_gender_male));
				}
			} else {
				rl_user_basic_info.setBackground(getResources().getDrawable(R.drawable.userinfo_female_bg));
				iv_header_mark.setImageDrawable(getResources().getDrawable(R.drawable.userinfo_female_header_mark));
				iv_user_gender.setVisibility(View.VISIBLE);
				iv_user_gender.setImageDrawable(getResources().getDrawable(R.drawable.icon_user_gender_female));
			}

			// 收货完成
			String str_order = "<font color='#FF0000'>" + mUserInfo.completed_num + "</font>/" + mUserInfo.complete_target_num;
			// Html.fromHtml turns the font tag into coloured text. For example, 3 completed
			// against a target of 10 shows "3/10" with the 3 in red.
			tv_completed_order.setText(Html.fromHtml(str_order));

			// 用户类型按位存储，需进行位运算
			int flags = Integer.valueOf(mUserInfo.user_type);

			// user_type is a decimal string parsed into bit flags, and a non-numeric value makes
			// Integer.valueOf throw NumberFormatException. Only bit 1 (value 2) picks the
			// cancel-title wording: "6" is binary 110, so bit 1 is set; "5" is 101, so it is not.
			// Both branches show the remaining-welfare count.
			if (calBitValInPos(flags, 1) == 1) {
				tv_canceled_order_title.setText("福利外取消接单");
				tv_leave_cancel_time.setVisibility(View.VISIBLE);
				tv_leave_cancel_time.setText("剩余福利:" + mUserInfo.leave_cancel_time);
			} else {
				tv_canceled_order_title.setText("福利外取消订单");
				tv_leave_cancel_time.setVisibility(View.VISIBLE);
				tv_leave_cancel_time.setText("剩余福利:" + mUserInfo.leave_cancel_time);
			}

			// 福利外取消订单(接单)
			String str_order2 = "<font color='#40BB9C'>" + mUserInfo.duty_cancel_time + "</font>/" + mUserInfo.limit_cancel_time;
			// Shows the duty cancel count in green, followed by the cancel limit.
			tv_canceled_order.setText(Html.fromHtml(str_order2));

			// The same bit 1 decides whether the performance section is shown at all.
			if (calBitValInPos(flags, 1) == 1) {
				ll_shipper_performance.setVisibility(View.VISIBLE);
				// A rate of -1 marks it as not assessed and shows "--/暂不考核". Otherwise, for
				// example, 95 with a target of 98 shows "95%/98%".
				if (mUserInfo.pick_on_time != -1) {
					tv_ontime_pickup_rate.setText(mUserInfo.pick_on_time + "%/" + mUserInfo.pick_on_time_target + "%");
				} else {
					tv_ontime_pickup_rate.setText("--/暂不考核");
				}

				if (mUserInfo.send_on_time != -1) {
					tv_ontime_deliver_rate.setText(mUserInfo.send_on_time + "%/" + mUserInfo.send_on_time_target + "%");
				} else {
					tv_ontime_deliver_rate.setText("--/暂不考核");
				}
			} else {
				// 无配送商履约
				ll_shipper_performance.setVisibility(View.GONE);
			}
			tv_evaluate_date.setText(mUserInfo.evaluate_date);
		}
	}
	
	/******************************************************************************************************************************************
	 * 函数名:	calBitValInPos
	 * 功能：便捷计算整型值的某二进制位的值，即某一位上的数字
	 * 参数: 原整型值t， 位置（二进制从右至左，从0开始）bit_pos
	 * 
	 * @param t
	 * @param bit_pos
	 *            最右为第0位
	 * @return 0,1
	 ******************************************************************************************************************************************/
	private static int calBitValInPos(int t, int bit_pos) {
		// The mask is 2 to the power bit_pos. For t=6 and bit_pos=1, tmp is 2 and 6&2 is 2, which
		// is returned as 1; for t=5, 5&2 is 0. Mapping any nonzero result to 1 keeps the return at
		// 0 or 1 whatever the bit position.
		int tmp = 1 << bit_pos;
		int result = t & tmp;
		return ((result == 0) ? result : 1);
	}

	@OnClick({ R.id.tv_title_right, R.id.iv_title_left, R.id.tv_level_description, R.id.ll_my_privilege })
	@Override
	public void onClick(View v) {
		Intent intent;
		int id = v.getId();
		intent = new Intent();
		// Read on every click, though only the two web-page cases use it, as the uid query
		// parameter.
		String uid = PreferencesUtils.getString(mContext, "goods_uid");
		switch (id) {
		/*********** 基本信息 *************/
		case R.id.tv_title_right:
			intent = new Intent(mContext, MePersonalActivity.class);
			// The same request code is matched in onActivityResult, which reloads the edited
			// fields.
			startActivityForResult(intent, MainActivity.REQ_CHANGE_PERSON_INFO);
			break;
		case R.id.iv_title_left:
			// The result is set only when edits came back from the personal-info screen; otherwise
			// the caller receives the default result.
			if (mUserInfoChanged) {
				setResult(Activity.RESULT_OK);
			}
			finish();
			break;

		case R.id.tv_level_description:
			intent.setClass(mContext, WebViewActivity.class);
			// The URL is the constant base plus "?uid=" and the stored uid, and the title extra
			// labels the web screen.
			intent.putExtra("webview_url", Constant.URL.GOODS_LEVEL_DESCRIPTION + "?uid=" + uid);
			intent.putExtra("webview_title", "等级说明");
			startActivity(intent);
			break;

		case R.id.ll_my_privilege:
			intent.setClass(mContext, WebViewActivity.class);
			intent.putExtra("webview_url", Constant.URL.GOODS_MY_PRIVILEGE + "?uid=" + uid);
			intent.putExtra("webview_title", "我的特权");
			startActivity(intent);
		}
	}

	// 处理返回的事件
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The reload runs for this request code whatever resultCode is. The gender text maps "保密"
		// to 0, "男" to 1 and "女" to 2. The default "未知", or any other text, leaves sex unchanged.
		if (requestCode == MainActivity.REQ_CHANGE_PERSON_INFO) {
			mUserInfo.avator = PreferencesUtils.getString(mContext, Constant.PrefrencesPt.USER_LOGO, "");
			mUserInfo.nick = PreferencesUtils.getString(mContext, Constant.PrefrencesPt.USER_NICKNAME, "");
			mUserInfo.name = PreferencesUtils.getString(mContext, Constant.PrefrencesPt.USER_NAME);
			String str_gender = PreferencesUtils.getString(mContext, Constant.PrefrencesPt.USER_GENDER, "未知");
			if ("保密".equals(str_gender)) {
				mUserInfo.sex = 0;
			} else if ("男".equals(str_gender)) {
				mUserInfo.sex = 1;
			} else if ("女".equals(str_gender)) {
				mUserInfo.sex = 2;
			}
			mUserInfo.signature = PreferencesUtils.getString(mContext, Constant.PrefrencesPt.USER_SIGNATURE, "");

			// Redraws the header from the updated fields; the level and order figures are redrawn
			// from their unchanged values.
			initData();

			// Raised after the redraw so that a later tap on the title back icon tells the caller
			// the profile changed.
			mUserInfoChanged = true;
		}
	}

}
