/*
 * Shows a confirmation screen after a home-service order is placed. onCreate sets the common
 * result layout, binds views through xUtils and then calls initView. initView takes "order_id"
 * from the intent and builds the success message and image around it. Pressing back or the title
 * icon simply closes the screen. The detail button starts MyBangBanOrderDetailActivity with the id
 * and order_kind 13, returns RESULT_OK to the caller and finishes.
 */
package com.ixvario.ui.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvario.R;
import com.ixvario.base.BaseActivity;
import com.ixvario.ui.activity.me.MyBangBanOrderDetailActivity;
import com.ixvario.utils.Utils;

public class PlaceHomeServiceOrderResultActivity extends BaseActivity {

	@ViewInject(R.id.iv_title_left)
	private ImageView iv_title_left;
	@ViewInject(R.id.tv_title_center)
	private TextView tv_title_center;

	@ViewInject(R.id.tv_place_order_info)
	private TextView tv_place_order_info;

	@ViewInject(R.id.iv_place_order_result)
	private ImageView iv_place_order_result;

	@ViewInject(R.id.btn_check_detail)
	private Button btn_check_detail;

	private int mIntOrderKind; // 订单类型
	private static final boolean RESULT_SUCCESS = true;
	private String orderid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_place_bangban_order_result);
		// Views are bound here so that initView, called next, finds every injected field set.
		ViewUtils.inject(this);
		initView();
	}

	@Override
	public void onBackPressed() {

		// Delegating to onClick keeps the back key and the title icon in step: both only finish.
		onClick(iv_title_left);
	}

	@OnClick({ 2131296783, 2131296356, 2131296341 })
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.iv_title_left:
			finish();

			break;

		case R.id.btn_check_detail:
			
			Intent intent = new Intent(PlaceHomeServiceOrderResultActivity.this, MyBangBanOrderDetailActivity.class);
			intent.putExtra("id", orderid);
			// This kind value is what distinguishes this screen's detail request from those of the
			// other result screens.
			intent.putExtra("order_kind", 13); 
			startActivity(intent);
			// The caller sees RESULT_OK only on this branch, and the cancelled default when the
			// screen is left by back or the title icon.
			setResult(RESULT_OK);
			finish();
			break;
		}
	}

	private void initView() {
		// Exceptions are printed and not rethrown, so a failure while filling the views leaves the
		// screen up with its unfilled layout.
		try {
			orderid = getIntent().getStringExtra("order_id");
			LogUtils.e("orderid=" + orderid);
			btn_check_detail.setText("查看订单详情");
			tv_place_order_info.setText("恭喜您！订单" + Utils.orderNumberFromat(orderid) + "下单成功，安心等待家政员接单吧！");
			iv_place_order_result.setImageDrawable(getResources().getDrawable(R.drawable.repay_sucess));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
