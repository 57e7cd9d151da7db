/*
 * Entry screen for the user's orders that offers two order lists. Each tile opens its list with
 * order_status "0" and then finishes this screen, so Back from the list skips the entrance. The
 * title-bar back icon just closes the screen.
 */
package com.ixvario.ui.activity.me;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixvario.R;
import com.ixvario.base.BaseActivity;
import com.ixvario.utils.ActivityUtils;

/**
 * Description: 我的订单入口页面
 */
public class MyOrderEntranceActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.iv_title_left)
	private ImageView iv_title_left;
	@ViewInject(R.id.tv_title_center)
	private TextView tv_title_center;
	@ViewInject(R.id.fl_bangban_order)
	private FrameLayout fl_bangban_order;
	@ViewInject(R.id.fl_songmai_order)
	private FrameLayout fl_songmai_order;

	private Context mContext;

	/**
	 * Views must be injected before initView, which uses them. mContext is set afterwards, which
	 * works because only the click handlers read it.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myorder_entrance);
		ViewUtils.inject(this);
		initView();
		mContext = this;

	}

	private void initView() {
		tv_title_center.setText("我的订单");
		iv_title_left.setOnClickListener(this);
		fl_bangban_order.setOnClickListener(this);
		fl_songmai_order.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_left:
			// 返回
			finish();
			break;
		case R.id.fl_songmai_order:
			// 送买订单
			Bundle bundle = new Bundle();
			// With these extras, MyOrderActivity takes status "0", which is all statuses, and also
			// resets its static role and kind filters to "0", because no role extra is given.
			bundle.putString("order_status", "0");
			ActivityUtils.startNewIntent(mContext, MyOrderActivity.class, bundle);
			// Finishing after starting removes this screen from the back stack.
			finish();
			break;
		case R.id.fl_bangban_order:
			// 帮办订单
			Bundle bundle1 = new Bundle();
			bundle1.putString("order_status", "0");
			ActivityUtils.startNewIntent(mContext, MyBangBanOrderActivity.class, bundle1);
			finish();
			break;

		default:
			break;
		}
	}

}
