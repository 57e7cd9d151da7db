/*
 * Shows whether adding the tip fee succeeded, based on the "orderid" and "success" extras. It
 * offers order details, plus a pay-again button on failure. Every exit sets RESULT_OK and
 * finishes, which lets TipFeePayActivity close itself when it started this screen with request 11.
 */
package com.ixvario.ui.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvario.R;
import com.ixvario.base.BaseActivity;
import com.ixvario.ui.activity.me.MyOrderDetailActivity;
import com.ixvario.utils.Utils;

/**
 * 感谢费支付结果
 */
public class TipFeePayResultActivity extends BaseActivity {

	@ViewInject(R.id.iv_title_left)
	private ImageView iv_title_left;
	@ViewInject(R.id.tv_title_center)
	private TextView tv_title_center;

	@ViewInject(R.id.iv_repay_result)
	private ImageView iv_repay_result;
	@ViewInject(R.id.tv_repay_info)
	private TextView tv_repay_info;
	@ViewInject(R.id.btn_left)
	private Button btn_left;
	@ViewInject(R.id.btn_right)
	private Button btn_right;
	
	private String orderid;
	/**
	 * Defaults to false when the "success" extra is missing, so the failure layout is shown.
	 */
	private boolean pay_result;
	private static final boolean RESULT_SCUSSES = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repay_result);
		ViewUtils.inject(this);
		initView();
	}

	/**
	 * 点击返回
	 */
	@Override
	public void onBackPressed() {
		// Back reuses the title arrow's handling, so the result code and next screen are the same.
		onClick(iv_title_left);
	}
	
	/**
	 * 点击事件
	 */
	@OnClick({ R.id.iv_title_left,R.id.btn_left, R.id.btn_right })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_left://返回
				// On failure, going back reopens the payment screen for the same order instead of
				// only closing. Only "order_id" is passed, so "tip_fee" there takes its default of
				// 0.
				if(pay_result){
					setResult(RESULT_OK);
					finish();
				}else {
					Intent intent = new Intent(TipFeePayResultActivity.this,
							TipFeePayActivity.class);
					intent.putExtra("order_id", orderid);
					startActivity(intent);
					setResult(RESULT_OK);
					finish();
				}
				break;
		case R.id.btn_left:// 重新支付
			Intent intentPay = new Intent(TipFeePayResultActivity.this,
					TipFeePayActivity.class);
			intentPay.putExtra("order_id", orderid);
			startActivity(intentPay);
			setResult(RESULT_OK);
			finish();
			break;

		case R.id.btn_right:// 查看订单详情
			Intent intentDetail = new Intent(TipFeePayResultActivity.this,
					MyOrderDetailActivity.class);
			// The detail screen gets the order id under the key "id", unlike the "order_id" key
			// used for the payment screen.
			intentDetail.putExtra("id", orderid);
			startActivity(intentDetail);
			setResult(RESULT_OK);
			finish();
			break;
		}
	}
	
	/**
	 * 初始化界面数据
	 */
	private void initView() {
		try {
			orderid = getIntent().getStringExtra("orderid");
			pay_result = getIntent().getBooleanExtra("success", false);
			tv_title_center.setVisibility(View.VISIBLE);
			tv_title_center.setText("订单支付结果");
			// On success the retry button is hidden, leaving only the order details button.
			if(pay_result){
				btn_left.setVisibility(View.GONE);
				btn_right.setText("查看订单详情");
				tv_repay_info.setText("恭喜您！订单" + Utils.orderNumberFromat(orderid) + "追加感谢费成功，安心等待捎货人接单吧！");
				iv_repay_result.setImageDrawable(getResources().getDrawable(R.drawable.repay_sucess));
			}else {
				btn_left.setVisibility(View.VISIBLE);
				btn_left.setText("重新支付");
				tv_repay_info.setText("很抱歉！订单" + Utils.orderNumberFromat(orderid) + "追加感谢费失败，请稍候重新支付！");
				btn_right.setText("查看订单详情");
				iv_repay_result.setImageDrawable(getResources().getDrawable(R.drawable.repay_failed));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
