/*
 * Shows the outcome of either an order payment or an account top-up, chosen by the create_order
 * extra, and routes the user onward from it. initView reads the launching intent's extras once in
 * onCreate and fills in the title, message, icon and button labels for four cases: order or
 * top-up, each succeeded or failed. onClick reads the same flags to decide where each button and
 * the back arrow lead. The hardware back key goes through the back-arrow branch, so both behave
 * alike. Every exit on the order path sets RESULT_OK before finishing.
 */
package com.ixvario.ui.activity.cash;

import android.content.Intent;
import android.graphics.Color;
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
import com.ixvario.ui.activity.me.MyBangBanOrderDetailActivity;
import com.ixvario.ui.activity.me.MyOrderDetailActivity;
import com.ixvario.ui.activity.order.OrderPayActivity;
import com.ixvario.utils.Utils;

public class RepayResultActivity extends BaseActivity{
	@ViewInject(R.id.btn_left)
	private Button btn_left;
	@ViewInject(R.id.btn_right)
	private Button btn_right;
	@ViewInject(R.id.tv_repay_info)
	private TextView tv_repay_info;
	@ViewInject(R.id.iv_repay_result)
	private ImageView iv_repay_result;
	@ViewInject(R.id.tv_title_center)
	private TextView tv_title_center;
	@ViewInject(R.id.iv_title_left)
	private ImageView iv_title_left;
	/**
	 * Outcome from the "success" extra; false when the extra is absent, so a missing extra shows
	 * the failure screen.
	 */
	private boolean pay_result;
	/**
	 * True for the order-payment flow, false (also the default) for the top-up flow; every branch
	 * in initView and onClick splits on it.
	 */
	private boolean create_order;
	private String orderid;
	private static final boolean RESULT_SCUSSES=true;
	private static final boolean RESULT_FAILED=false;
	/**
	 * Order kind from the "order_kind" extra, default 0; forwarded to OrderPayActivity, and a
	 * value of 10 sends order details to MyBangBanOrderDetailActivity.
	 */
	private int mIntOrderKind;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repay_result);
		// Injection must run before initView, which writes to the injected views.
		ViewUtils.inject(this);
		initView();
	}
	@Override
	public void onBackPressed() {
		// Reuses the back-arrow logic, so an unpaid order leads to the payment page instead of
		// simply closing.
		onClick(iv_title_left);
	}
	@OnClick({R.id.btn_left,R.id.btn_right,R.id.iv_title_left})
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.btn_left:
			if(create_order){//下单返回结果页面
				// In the order flow this button is visible only after a failed payment, because
				// initView hides it on success, so this retries payment for the same order.
				Intent intent2=new Intent(this, OrderPayActivity.class);
				intent2.putExtra("order_id", orderid);
				intent2.putExtra("order_kind", mIntOrderKind);
				startActivity(intent2);
				this.setResult(RESULT_OK);
				finish();
			}else{
				// Top-up flow: finishing here returns to the previous screen without setting a
				// result.
				finish();
			}
			break;
		case R.id.btn_right:
			if(create_order){//下单返回
				Intent intent;
				// Order kind 10 opens MyBangBanOrderDetailActivity and passes the kind on; every
				// other kind uses MyOrderDetailActivity. Both receive the order id under "id", not
				// "orderid".
				if (mIntOrderKind == 10)
				{
					intent = new Intent(this, MyBangBanOrderDetailActivity.class);
					intent.putExtra("order_kind", 10);
				}
				else
				{
					intent = new Intent(this, MyOrderDetailActivity.class);
				}
				intent.putExtra("id", orderid);
				startActivity(intent);
				this.setResult(RESULT_OK);
				finish();
				
			}else{//充值返回结果---充值页面
				// RepayActivity.activity is a static reference that may be null, so it is asked to
				// refresh only when present.
				if(RepayActivity.activity!=null){
					RepayActivity.activity.refreshFinish();
				}
				this.setResult(RESULT_OK);
				finish();
			}

			break;
		case R.id.iv_title_left:
			if(create_order){
				if(pay_result){
					//成功下单
					this.setResult(RESULT_OK);
					finish();
				}else{
					//下单没有支付
					//跳转到支付状态页面
					Intent intent2=new Intent(this, OrderPayActivity.class);
					intent2.putExtra("order_id", orderid);
					intent2.putExtra("order_kind", mIntOrderKind);
					startActivity(intent2);
					this.setResult(RESULT_OK);
					finish();
				}
			}else{
				//充值结果返回页面
				finish();
			}
			break;

		default:
			break;
		}
	}
	private void initView() {
		// A missing boolean extra counts as false and a missing order_kind as 0, so a launch with
		// no extras shows a failed top-up.
		try {
			create_order=getIntent().getBooleanExtra("create_order", false);/*true为下单操作页面，否则为充值页面*/
			orderid=getIntent().getStringExtra("orderid");
			pay_result=getIntent().getBooleanExtra("success", false);//表示上一个页面的支付返回状态
			mIntOrderKind = getIntent().getIntExtra("order_kind", 0);
			if(create_order){//下单
				tv_title_center.setVisibility(View.VISIBLE);
				tv_title_center.setText("订单支付结果");
				if(pay_result){//显示支付成功了
					btn_left.setVisibility(View.GONE);
					btn_right.setText("查看订单详情");
					tv_repay_info.setText("恭喜您！订单"+Utils.orderNumberFromat(orderid)+"支付成功，安心等待捎货人接单吧！");
					iv_repay_result.setImageDrawable(this.getResources().getDrawable(R.drawable.repay_sucess));
				}else{//支付还是没有完成
					btn_left.setVisibility(View.VISIBLE);
					btn_left.setText("重新支付");
					tv_repay_info.setText("很抱歉！订单"+Utils.orderNumberFromat(orderid)+"支付失败，请稍候重新支付！");
					btn_right.setText("查看订单详情");
					iv_repay_result.setImageDrawable(this.getResources().getDrawable(R.drawable.repay_failed));
				}
			}else{//充值操作
				tv_title_center.setVisibility(View.VISIBLE);
				tv_title_center.setText("充值结果");
				if(pay_result){//成功充值
					// The amount is concatenated exactly as passed; if the "money" extra is
					// absent, Java string concatenation renders it as the text null.
					tv_repay_info.setText("恭喜您，成功充值"+getIntent().getStringExtra("money")+"元");
					btn_left.setText("继续充值");
					btn_right.setText("查看账户余额");
					iv_repay_result.setImageDrawable(this.getResources().getDrawable(R.drawable.repay_sucess));
				}else{
					tv_repay_info.setText("很抱歉，充值失败,请稍候再试");
					tv_repay_info.setTextColor(Color.rgb(0xFE, 0x64, 0x2F));
					btn_left.setText("重新充值");
					btn_right.setText("查看账户余额");
					iv_repay_result.setImageDrawable(this.getResources().getDrawable(R.drawable.repay_failed));
				}
			}
		} catch (Exception e) {
			// The exception is printed and swallowed, so onCreate still completes even if the
			// screen is only partly filled.
			e.printStackTrace();
		}
	}

}
