/*
 * Shows the fee breakdown of an order being filled in. onCreate binds the annotated views, reads
 * the estimate and the goods price from the launching Intent, and then calls initView. initView
 * sets the delivery-method icon, the distance and the total, and fills the list with one row per
 * fee through EstimateFeeInfoAdapter. The click handler either closes the screen or opens
 * WebActivity on the billing-rules page.
 */
package com.ixvario.ui.activity.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvario.R;
import com.ixvario.adapter.EstimateFeeInfoAdapter;
import com.ixvario.base.BaseActivity;
import com.ixvario.bean.AdditionalFeeBean;
import com.ixvario.bean.EstimateFeeInfoBean;
import com.ixvario.bean.OrderFeeEstimate;
import com.ixvario.ui.activity.me.WebActivity;
import com.ixvario.utils.Constant;
import com.ixvario.utils.Utils;

import java.util.ArrayList;

/**
 * @PackageName:	 com.ixvario.ui.activity.order
 * @ClassName: 		 OrderFeeEstimateDetailActivity
 * @Description:	 填写订单--订单费用详情
 *
 */
public class OrderFeeEstimateDetailActivity extends BaseActivity {
	
	@ViewInject(R.id.iv_close) private ImageView iv_close;
	@ViewInject(R.id.iv_sendway) private ImageView iv_sendway;//方式
	@ViewInject(R.id.tv_distance) private TextView tv_distance;//距离
	@ViewInject(R.id.tv_fee_rules_link) private TextView tv_fee_rules_link;//获取计费规则链接
	@ViewInject(R.id.tv_total_estimate) private TextView tv_total_estimate;//合计费用
	@ViewInject(R.id.lv_estimate_fee) private ListView lv_estimate_fee;//起步价、保费等
	
	private Context mContext;
	private OrderFeeEstimate mOrderFeeEstimate;//费用估算详情
	private ArrayList<EstimateFeeInfoBean> mEstimateFeeInfoList;//起步价、保费等的集合
	
	private EstimateFeeInfoAdapter mEstimateFeeInfoAdapter;//费用详情适配器
	/**
	 * Defaults to 0 when the "goods_price" extra is absent. A value of 0 leaves the goods row out
	 * but still adds 0 to the total.
	 */
	private int intGoodsTotalPrice = 0;//商品总价  <<<<<<<<<<<<<  保存前一页面传递过来的商品总价
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_feeestimate_detail);
		// Must run before initView, because the @ViewInject fields stay null until they are
		// injected.
		ViewUtils.inject(this);
		mContext = this;
		mOrderFeeEstimate = getIntent().getParcelableExtra("estimate_detail");
		intGoodsTotalPrice = getIntent().getIntExtra("goods_price", 0);//商品总价  <<<<<<<<<<<<<  保存前一页面传递过来的商品总价
		// The "estimate_detail" extra is required: if it is missing, toString here throws a
		// NullPointerException before any view is filled.
		LogUtils.e(mOrderFeeEstimate.toString());
		initView();
	}
	
	/** 初始化数据 */
	private void initView() {
		// Any sendway_id other than 0, 1 or 2 leaves the icon as the layout defines it.
		if(mOrderFeeEstimate.sendway_id == 0){ 			// 不限
			iv_sendway.setImageResource(R.drawable.sendway_nolimite);
		} else if (mOrderFeeEstimate.sendway_id == 1){ 	// 电动车
			iv_sendway.setVisibility(View.VISIBLE);
			iv_sendway.setImageResource(R.drawable.sendway_diandongche);
		} else if (mOrderFeeEstimate.sendway_id == 2){ 	// 小轿车
			iv_sendway.setVisibility(View.VISIBLE);
			iv_sendway.setImageResource(R.drawable.sendway_xiaojiaoche);
		}
		
		// A distance of 0 is shown as fixed text rather than a formatted number.
		if(mOrderFeeEstimate.distance == 0){
			tv_distance.setText("3公里以内");
		} else {
			tv_distance.setText(Utils.distanceFormat(mOrderFeeEstimate.distance+"") + "千米");
		}
		
		// 费用合计=寄件费用+商品费用
		tv_total_estimate.setText(Utils.fen2yuan(mOrderFeeEstimate.amount + intGoodsTotalPrice));
		
		mEstimateFeeInfoList = new ArrayList<EstimateFeeInfoBean>();
		mEstimateFeeInfoList.add(new EstimateFeeInfoBean("起步费", Utils.fen2yuan(mOrderFeeEstimate.basics_fee)+"元", false));
		mEstimateFeeInfoList.add(new EstimateFeeInfoBean("里程费", Utils.fen2yuan(mOrderFeeEstimate.mileage_fee)+"元", false));
		// The insurance row is added only when the fee is positive, so orders without insurance
		// show no zero row.
		if(mOrderFeeEstimate.insure_fee > 0)mEstimateFeeInfoList.add(new EstimateFeeInfoBean("保价费", Utils.fen2yuan(mOrderFeeEstimate.insure_fee)+"元", false));
		// Each additional fee becomes its own row, in list order, after the fixed rows.
		for(AdditionalFeeBean additionalFee: mOrderFeeEstimate.getAdditionalList()){
			mEstimateFeeInfoList.add(new EstimateFeeInfoBean(additionalFee.getTitle(), Utils.fen2yuan(additionalFee.getFee())+"元", false));
		}
		// A discount row is added only when the original price exceeds the charged amount. For
		// example, 1500 - 1200 = 300 is shown as "-" plus fen2yuan(300), and its flag is true,
		// unlike every other row.
		if(mOrderFeeEstimate.the_original_price - mOrderFeeEstimate.amount > 0){
			mEstimateFeeInfoList.add(new EstimateFeeInfoBean("折扣优惠", "-" + Utils.fen2yuan(mOrderFeeEstimate.the_original_price - mOrderFeeEstimate.amount)+"元", true));
		}
		
		if(intGoodsTotalPrice > 0){
			mEstimateFeeInfoList.add(new EstimateFeeInfoBean("商品费用", Utils.fen2yuan(intGoodsTotalPrice)+"元", false));
		}
		
		mEstimateFeeInfoAdapter = new EstimateFeeInfoAdapter(OrderFeeEstimateDetailActivity.this, mEstimateFeeInfoList);
		lv_estimate_fee.setAdapter(mEstimateFeeInfoAdapter);
	}
	
	@OnClick({R.id.iv_close, R.id.tv_fee_rules_link})
	public void OnClick(View v){
		switch (v.getId()) {
		case R.id.iv_close: // 关闭
			finish();
			break;
			
		case R.id.tv_fee_rules_link: // 计费规则
			Intent mIntent = new Intent();
			mIntent.setClass(mContext, WebActivity.class);
			mIntent.putExtra("title", "计费规则详情");
			// rule_id is sent as the city_id query value appended to BILLING_SYSTEM.
			mIntent.putExtra("url", Constant.URL.BILLING_SYSTEM + "city_id=" + mOrderFeeEstimate.rule_id);
			startActivity(mIntent);
			break;
			
		default:
			break;
		}
	}
}
