/*
 * Loads one order's details, shows them, and lets the user pay for it by one of three methods.
 * getOrderInfo posts the order_id intent extra and userId on the network callback thread, keeps
 * the raw body in orderStr and posts message 17, so the handler parses and fills the views on the
 * main thread. The pay button calls orderPayInfo, which stores its reply in payStr and posts
 * message 18. The handler then branches on payType: a WeChat SDK request, an Alipay PayTask on a
 * worker thread that posts its result back as message 19, or a balance payment that opens
 * MyOrderActivity.
 */
package com.ixvario.ui.activity.shopping;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.ixvario.R;
import com.ixvario.base.BaseFragmentActivity;
import com.ixvario.pay.alipay.PayResult;
import com.ixvario.ui.activity.shopping.adapter.PayChildOrderAdapter;
import com.ixvario.ui.activity.shopping.http.Constants;
import com.ixvario.ui.activity.shopping.http.HttpUtil;
import com.ixvario.ui.activity.shopping.moudle.PayChildOrderInfo;
import com.ixvario.ui.activity.shopping.tools.CommonUtil;
import com.ixvario.ui.activity.shopping.tools.UserService;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayOrderActivity extends BaseFragmentActivity implements View.OnClickListener {

	/**
	 * Rows the user taps to pick a payment method: layoutSelect sets the WeChat branch,
	 * layoutSelect1 the Alipay branch and layoutSelect3 the balance branch.
	 */
	private RelativeLayout layout_back, layoutSelect, layoutSelect1,
			layoutSelect3;
	private ImageView imgSelect, imgSelect1, imgArrow,imgSelect3;
	private TextView tv_jiesuan,tvPhone,tvName,tvAddress,tvShopName,tvSendType,etLastWords;
	private MyListView shopList;
	/**
	 * orderStr and payStr are written by the OkHttp callbacks just before messages 17 and 18 are
	 * sent, and are read only in the handler. banlanceMoney holds the order reply's "balance"
	 * field.
	 */
	private String orderStr,payStr,banlanceMoney;
	private List<PayChildOrderInfo> childList;
	private PayChildOrderAdapter childAdapter;
	private TextView shopMoney,tvYUnFei,tvShouldTotalMoney,tvTotalPrice,tvMoney,tvYENo;
	private UserService user;
	private IWXAPI api;
	/**
	 * Holds "1", "2" or "3" for the chosen method. The empty string means nothing is chosen and
	 * blocks the pay button.
	 */
	private String payType = "";

	/**
	 * Built while the activity is constructed, so messages from the network and Alipay threads are
	 * handled on the main thread. Returning false lets the Handler's own handleMessage run
	 * afterwards.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			// Message 17 means orderStr holds the order-detail reply.
			if (msg.what == 17) {
				try {
					System.out.println("获取到的订单数据是"+orderStr);
					JSONObject json = new JSONObject(orderStr);
					// Any code other than Constants.successCode only shows the server's "msg" as a
					// toast.
					if (json.optString("code")
							.equals(Constants.successCode)) {
						
						// Assumes the reply carries an "order" object. Its fields fill the
						// address, shop, delivery, remark and price views.
						tvName.setText(json.optJSONObject("order").optString("consignee"));
						tvPhone.setText(json.optJSONObject("order").optString("mobile"));
						tvAddress.setText(json.optJSONObject("order").optString("address"));
						tvShopName.setText(json.optJSONObject("order").optString("shop_name"));
						tvSendType.setText(json.optJSONObject("order").optString("delivery_name"));
						etLastWords.setText(json.optJSONObject("order").optString("remark"));
						
						shopMoney.setText("¥"+json.optJSONObject("order").optString("goods_amount"));
						tvYUnFei.setText("¥"+json.optJSONObject("order").optString("shipping_fee"));
						tvShouldTotalMoney.setText("¥"+json.optJSONObject("order").optString("amount"));
						tvTotalPrice.setText("¥"+json.optJSONObject("order").optString("amount"));

						
						// With no "goods" array the list keeps its current rows. Otherwise the
						// rows are replaced, not appended.
						JSONArray array = json.optJSONArray("goods");
						if (array != null) {
							childList.clear();
							for (int j = 0; j < array.length(); j++) {
								PayChildOrderInfo child = new PayChildOrderInfo();
								child.parseData(array.optJSONObject(j));
								childList.add(child);
							}						
							childAdapter.setList(childList);
						}
						// An empty balance leaves the balance row as the layout defines it.
						banlanceMoney = json.optString("balance");
						if(!CommonUtil.isEmpty(banlanceMoney)){
							showBanlanceUI(banlanceMoney,json.optJSONObject("order").optString("amount"));
						}
						
					} else {
						CommonUtil.toast(json.optString("msg"),
								PayOrderActivity.this);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(msg.what == 18){
				try {
					JSONObject json = new JSONObject(payStr);
					if (json.optString("code").equals(Constants.successCode)) {
						System.out.println("获取到的支付的参数是"+payStr);
						
						// payType is read when the reply arrives, not when the button was tapped.
						if(payType.equals("1")){
							//微信
							
							api = WXAPIFactory.createWXAPI(PayOrderActivity.this, json.optString("appid"));
							
							PayReq req = new PayReq();
							req.appId = json.optString("appid");
							req.partnerId = json.optString("partnerid");
							req.prepayId = json.optString("prepayid");
							req.nonceStr = json.optString("noncestr");
							req.timeStamp = json.optString("timestamp");
							req.packageValue = json.optString("package");
							req.sign = json.optString("sign");
							req.extData = "app data";
							api.sendReq(req);
							// Sets the shared static Constants.orderFlag after the request is
							// sent.
							Constants.orderFlag = "1";
							Toast.makeText(PayOrderActivity.this, "正在调起支付", Toast.LENGTH_SHORT)
									.show();
						}else if(payType.equals("2")){
							
							// For Alipay the reply's "sign" field is the complete order string
							// handed to PayTask.pay. That call blocks, so it runs on a new thread,
							// and its result string goes back to the handler as message 19.
							final String payInfo = json.optString("sign");
							  Runnable payRunnable = new Runnable() {

					                @Override
					                public void run() {
					                    PayTask alipay = new PayTask(PayOrderActivity.this);
					                    String result = alipay.pay(payInfo, true);

					                    Message msg = new Message();
					                    msg.what = 19;
					                    msg.obj = result;
					                    handler.sendMessage(msg);
					                }
					            };

					            Thread payThread = new Thread(payRunnable);
					            payThread.start();
							
						}else if(payType.equals("3")){
							if (json.optString("code").equals(Constants.successCode)) {
								CommonUtil.toast("支付成功", PayOrderActivity.this);

								// Opens MyOrderActivity with type "2" on success and type "0"
								// otherwise.
								Intent intent = new Intent();
								intent.putExtra("type", "2");
								intent.setClass(PayOrderActivity.this,
										MyOrderActivity.class);
								startActivity(intent);

							} else {
								CommonUtil.toast("支付失败", PayOrderActivity.this);

								Intent intent = new Intent();
								intent.putExtra("type", "0");
								intent.setClass(PayOrderActivity.this,
										MyOrderActivity.class);
								startActivity(intent);

							}
							Constants.isSwitch = "3";
							CommonUtil.removeActivity();
						}
						
					
					} else {
						CommonUtil.toast(json.optString("msg"),
								PayOrderActivity.this);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(msg.what==19){
				// PayResult splits the Alipay result string. Status "9000" shows a success toast,
				// "8000" a result-being-confirmed toast, and any other value a failure toast.
				PayResult result = new PayResult((String)msg.obj);
				Log.e("TAG", result.getMemo());
				Log.e("TAG", result.getResult());
                String resultStatus = result.getResultStatus();
                Log.e("TAG", resultStatus);
               
                if (TextUtils.equals(resultStatus, "9000")) {				         
					
					CommonUtil.toast("支付成功", PayOrderActivity.this);

				   
                } else if(TextUtils.equals(resultStatus, "8000")){
				   CommonUtil.toast("支付结果确认中", PayOrderActivity.this);
				   
				  
			   } else {
				  
				  CommonUtil.toast("支付失败", PayOrderActivity.this);
				  
				   
			   }
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_enter_order_view1);
		init();
	}

	/**
	 * The order matters: initView creates user, childList and the adapter, which getOrderInfo and
	 * the handler use later.
	 */
	private void init() {
		initView();
		initListener();
		initData();
	}

	private void initView() {
		user = UserService.getInstance(this);
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		imgSelect = (ImageView) findViewById(R.id.imgSelect);
		imgSelect1 = (ImageView) findViewById(R.id.imgSelect1);
		layoutSelect = (RelativeLayout) findViewById(R.id.layoutSelect);
		layoutSelect1 = (RelativeLayout) findViewById(R.id.layoutSelect1);
		tv_jiesuan = (TextView) findViewById(R.id.tv_jiesuan);
		imgArrow = (ImageView) findViewById(R.id.imgArrow);
		shopList = (MyListView) findViewById(R.id.shopList);
		tvName = (TextView) findViewById(R.id.tvName);
		tvPhone = (TextView) findViewById(R.id.tvPhone);
		tvAddress = (TextView) findViewById(R.id.tvAddress);
		tvShopName = (TextView) findViewById(R.id.tvShopName);
		tvSendType = (TextView) findViewById(R.id.tvSendType);
		etLastWords = (TextView) findViewById(R.id.etLastWords);
		shopMoney = (TextView) findViewById(R.id.shopMoney);
		tvYUnFei = (TextView) findViewById(R.id.tvYUnFei);
		tvShouldTotalMoney = (TextView) findViewById(R.id.tvShouldTotalMoney);
		tvTotalPrice = (TextView) findViewById(R.id.tvTotalPrice);
		tvMoney = (TextView) findViewById(R.id.tvMoney);
		tvYENo = (TextView) findViewById(R.id.tvYENo);
		imgSelect3 = (ImageView) findViewById(R.id.imgSelect3);
		layoutSelect3 = (RelativeLayout) findViewById(R.id.layoutSelect3);
		// The adapter shares this list, and message 17 refills it.
		childList = new ArrayList<PayChildOrderInfo>();
		childAdapter = new PayChildOrderAdapter(this, childList);
		shopList.setAdapter(childAdapter);

	}

	private void initListener() {
		layout_back.setOnClickListener(this);
		layoutSelect.setOnClickListener(this);
		layoutSelect1.setOnClickListener(this);
		tv_jiesuan.setOnClickListener(this);
		layoutSelect3.setOnClickListener(this);
	}

	private void initData() {
		imgArrow.setVisibility(View.GONE);
		getOrderInfo();
	}

	@Override
	public void onClick(View v) {
		// Each method row sets payType and swaps the three indicator images so only the tapped one
		// shows as selected.
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		case R.id.layoutSelect:
			payType = "1";
			imgSelect.setImageResource(R.drawable.shopping_select);
			imgSelect1.setImageResource(R.drawable.shopping_unselect);
			imgSelect3.setImageResource(R.drawable.shopping_unselect);
			break;
		case R.id.layoutSelect1:
			payType = "2";
			imgSelect1.setImageResource(R.drawable.shopping_select);
			imgSelect.setImageResource(R.drawable.shopping_unselect);
			imgSelect3.setImageResource(R.drawable.shopping_unselect);
			break;
		case R.id.layoutSelect3:
			payType = "3";
			imgSelect1.setImageResource(R.drawable.shopping_unselect);
			imgSelect.setImageResource(R.drawable.shopping_unselect);
			imgSelect3.setImageResource(R.drawable.shopping_select);
			break;
		// Maps payType "1", "2" and "3" to the payment codes "4", "5" and "6" sent to the server.
		case R.id.tv_jiesuan:
			if(CommonUtil.isEmpty(payType)){
				CommonUtil.toast("请选择支付方式", PayOrderActivity.this);
				return;
			}
			if(payType.equals("1")){
				orderPayInfo("4");
			}else if(payType.equals("2")){
				orderPayInfo("5");
			}else if(payType.equals("3")){
				orderPayInfo("6");
			}
			
			break;

		default:
			break;
		}

	}
	
	/**
	 * Posts orderIds, userId and the payment code. The callbacks run off the main thread, so
	 * onResponse only stores the body and signals message 18. A network failure is only logged.
	 */
	private void orderPayInfo(String type){
		FormBody.Builder body = new FormBody.Builder();
		body.add("orderIds", getIntent().getStringExtra("order_id"));
		body.add("userId", user.getUserId());
		body.add("payment", type);
		HttpUtil.getInstance().post(
				"http://api.shop.example/index.php?m=api&c=pay&a=doPay", body, new okhttp3.Callback() {

					@Override
					public void onFailure(Call call, IOException e) {
						if (!CommonUtil.isEmpty(e)) {
							Log.e("error", e.toString());
						}
					}

					@Override
					public void onResponse(Call call, Response response)
							throws IOException {
						if (!CommonUtil.isEmpty(response)) {
							// bytes() reads the whole body, which can be consumed only once, and
							// decodes it as UTF-8.
							payStr = new String(response.body().bytes(),
									"utf-8");
							handler.sendEmptyMessage(18);
						}
					}
				});
	}
	
	/**
	 * Follows the same pattern as orderPayInfo, posting the order id as "id" and signalling
	 * message 17.
	 */
	private void getOrderInfo() {
		FormBody.Builder body = new FormBody.Builder();
		body.add("id", getIntent().getStringExtra("order_id"));
		body.add("userId", user.getUserId());
		HttpUtil.getInstance().post(
				"http://api.shop.example/index.php?m=api&c=MyOrder&a=getMyOrderDetailById", body, new okhttp3.Callback() {

					@Override
					public void onFailure(Call call, IOException e) {
						if (!CommonUtil.isEmpty(e)) {
							Log.e("error", e.toString());
						}
					}

					@Override
					public void onResponse(Call call, Response response)
							throws IOException {
						if (!CommonUtil.isEmpty(response)) {
							orderStr = new String(response.body().bytes(),
									"utf-8");
							handler.sendEmptyMessage(17);
						}
					}
				});
	}
	
	/**
	 * Removes commas from both amounts, then compares them as doubles. For example, balance
	 * "1,250.00" and amount "99.50" give 1250.0 ≥ 99.5, so the balance row shows "-¥99.50" and is
	 * preselected with payType "3". With balance "50.00" the row is hidden and tvYENo is shown.
	 * Text that is not numeric makes parseDouble throw NumberFormatException.
	 */
	private void showBanlanceUI(String banlanceMoney,String orderAmount){
		if (banlanceMoney.contains(",")) {
			banlanceMoney = banlanceMoney.replaceAll(",", "");
		}
		
		if (orderAmount.contains(",")) {
			orderAmount = orderAmount.replaceAll(",", "");
		}
		Double banlance = Double.parseDouble(banlanceMoney);
		Double amount = Double.parseDouble(orderAmount);
		
		// A balance equal to the amount counts as enough.
		if (banlance < amount) {
			tvMoney.setVisibility(View.GONE);
			tvYENo.setVisibility(View.VISIBLE);
			layoutSelect3.setVisibility(View.GONE);
		} else {
			tvMoney.setVisibility(View.VISIBLE);
			tvYENo.setVisibility(View.GONE);
			layoutSelect3.setVisibility(View.VISIBLE);
			tvMoney.setText("-¥"+orderAmount);
			imgSelect3.setImageResource(R.drawable.shopping_select);
			payType = "3";
		}
	}

}
