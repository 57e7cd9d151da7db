/*
 * Shows a fixed coupon-usage explanation screen from its layout; the only behaviour is the back
 * bar, which closes the activity.
 */
package com.ixvario.ui.activity.shopping;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixvario.R;

/**
 * 优惠券使用说明
 */
public class CouponDescriptionActivity extends BaseActivity {

	private RelativeLayout layout_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_coupon_description_view);
		init();
	}

	@Override
	protected void initView() {
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
	}

	@Override
	protected void initListener() {
		layout_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The back bar is the only registered click target, so any other view id falls through and
		// does nothing.
		switch (v.getId()) {
			case R.id.layout_back:
				finish();
				break;
		}
	}
}
