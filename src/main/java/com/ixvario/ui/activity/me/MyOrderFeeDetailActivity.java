/*
 * Shows one order's fee breakdown. It reads orderid, sendway_id, distance and amount from the
 * launch intent. It shows a delivery-mode icon and the total converted from fen, then posts
 * order_id to the order-costs endpoint. A successful non-null response replaces mOrderCostsList,
 * and initView turns each cost into a list row. A business error with a message is shown as a
 * toast, and the other failure callbacks do nothing.
 */
package com.ixvario.ui.activity.me;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.ixvario.bean.EstimateFeeInfoBean;
import com.ixvario.bean.OrderCostBean;
import com.ixvario.http.RequestApi;
import com.ixvario.http.SimpleResultListener;
import com.ixvario.utils.Constant;
import com.ixvario.utils.ToastUtils;
import com.ixvario.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description: 查看费用明细
 */
public class MyOrderFeeDetailActivity extends BaseActivity{
	@ViewInject(R.id.iv_sendway)private ImageView iv_sendway;
	@ViewInject(R.id.tv_distance)private TextView tv_distance;
	@ViewInject(R.id.lv_estimate_fee)private ListView lv_estimate_fee;
	@ViewInject(R.id.tv_total_estimate)private TextView tv_total_estimate;
	@ViewInject(R.id.iv_close)private ImageView iv_close;
	@ViewInject(R.id.tv_fee_rules_link)private TextView tv_fee_rules_link;
	
	private Context mContext;
	private String mStrOrderId;
	private int mIntSendway_id;
	private int mIntDistance;
	/**
	 * Total amount in fen. It is converted with Utils.fen2yuan for display.
	 */
	private int mIntOrderAmount;//订单总price
	/**
	 * Rebuilt from mOrderCostsList on each successful cost response.
	 */
	private ArrayList<EstimateFeeInfoBean> mEstimateFeeInfoList;
	private EstimateFeeInfoAdapter mEstimateFeeInfoAdapter;
	/**
	 * Starts empty and is replaced by the response list.
	 */
	private ArrayList<OrderCostBean>mOrderCostsList=new ArrayList<>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_fee_detail);
		ViewUtils.inject(MyOrderFeeDetailActivity.this);
		mContext=MyOrderFeeDetailActivity.this;
		mStrOrderId=getIntent().getStringExtra("orderid");
		mIntSendway_id=getIntent().getIntExtra("sendway_id",0);
		// The distance extra must be a numeric string. A null or non-numeric value makes
		// Integer.valueOf throw, ending onCreate. The value is parsed, but the distance view is
		// hidden below.
		mIntDistance=Integer.valueOf(getIntent().getStringExtra("distance"));
		mIntOrderAmount=getIntent().getIntExtra("amount",100);//default 1.0元

		LogUtils.e("orderid ="+mStrOrderId+"sendway_id="+mIntSendway_id);
		// 按配送方式显示对应图标
		if (mIntSendway_id==0) {
			//不限
			iv_sendway.setImageResource(R.drawable.sendway_nolimite);
		}else if(mIntSendway_id==1){
			//电动车图片
			iv_sendway.setVisibility(View.VISIBLE);
			iv_sendway.setImageResource(R.drawable.sendway_diandongche);
		}else if (mIntSendway_id==2) {
			//小轿车图片
			iv_sendway.setVisibility(View.VISIBLE);
			iv_sendway.setImageResource(R.drawable.sendway_xiaojiaoche);
		}
		tv_distance.setVisibility(View.GONE);
		tv_total_estimate.setText(Utils.fen2yuan(mIntOrderAmount));
		LoadOrderFee();
	}
	private void LoadOrderFee() {
		Map<String, Object> paramsMap = new HashMap<>();
		paramsMap.put("order_id", mStrOrderId);
		try {
			RequestApi.postCommon_List(MyOrderFeeDetailActivity.this, Constant.URL.GOODS_ORDER_COSTS, paramsMap, new SimpleResultListener<List<OrderCostBean>>() {
				@Override
				public void onSuccess(List<OrderCostBean> orderCostBeanlist) {
					if (orderCostBeanlist!=null) {
						// The cast requires the list to be an ArrayList. A null list keeps the
						// previous costs and skips rebuilding the rows.
						mOrderCostsList= (ArrayList<OrderCostBean>) orderCostBeanlist;
						initView();
					}
				}

				@Override
				public void onException(String strError) {

				}

				@Override
				public void onSuccess(int errorCode, String strErrorMessage) {
					// Business-error callback: the server's message is shown only when it is
					// non-empty.
					if (!TextUtils.isEmpty(strErrorMessage)) {
						ToastUtils.showTextToast(mContext, strErrorMessage);
					}
				}

				@Override
				public void onFailure(String s) {

				}
			}, new OrderCostBean());
		} catch (Exception e) {
			// Request-building errors are printed, and the screen stays with only the total shown.
			e.printStackTrace();
		}
	}

	/**
	 * 初始化
	 */
	private void initView() {
		//加载费用列表
		mEstimateFeeInfoList=new ArrayList<>();
		// Each cost becomes one row. A positive fee gets flag false, and zero or a negative fee
		// gets true. For example, fee 250 gives fen2yuan(250) plus "元" with false, and fee 0 gives
		// true.
		for (OrderCostBean orderCost:mOrderCostsList) {
			if (orderCost.fee>0) {
				mEstimateFeeInfoList.add(new EstimateFeeInfoBean(orderCost.title,Utils.fen2yuan(orderCost.fee)+"元",false));
			}else{
				mEstimateFeeInfoList.add(new EstimateFeeInfoBean(orderCost.title,Utils.fen2yuan(orderCost.fee)+"元",true));
			}
		}
		mEstimateFeeInfoAdapter=new EstimateFeeInfoAdapter(this,mEstimateFeeInfoList);
		lv_estimate_fee.setAdapter(mEstimateFeeInfoAdapter);
	}
	/**
	 * Two ids are bound, but only iv_close is handled. The numeric id falls to the default branch
	 * and does nothing.
	 */
	@OnClick({R.id.iv_close, 2131297567})
	public void OnClick(View v){
		switch (v.getId()) {
			case R.id.iv_close:
				//关闭
				MyOrderFeeDetailActivity.this.finish();
				break;
			default:
				break;
		}
	}
}
