/*
 * Shows one order's details and lets the user act on it according to the order state. onCreate
 * reads the "type" and "order_id" intent extras. It sets up the bottom buttons for that type, then
 * posts the detail request. Each OkHttp callback stores the UTF-8 response body in a field
 * (orderStr or cancelOrderStr) and posts a message code to a Handler built on the activity's
 * thread. That Handler parses the JSON and updates views or closes the screen. Click handling in
 * onClick depends on type and on isExit, which the detail response sets, so button behaviour can
 * change once data arrives.
 */
package com.ixvario.ui.activity.shopping;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixvario.R;
import com.ixvario.base.BaseFragmentActivity;
import com.ixvario.ui.activity.shopping.adapter.OrderDeatilAdapter;
import com.ixvario.ui.activity.shopping.dialog.SubmitDialog;
import com.ixvario.ui.activity.shopping.http.Constants;
import com.ixvario.ui.activity.shopping.http.HttpUtil;
import com.ixvario.ui.activity.shopping.moudle.OrderDetailInfo;
import com.ixvario.ui.activity.shopping.tools.CommonUtil;
import com.ixvario.ui.activity.shopping.tools.UserService;
import com.ixvario.utils.PermissionUtils;
import com.ixvario.utils.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDeatailActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	/**
	 * Supplies the userId that is sent with every request this class makes.
	 */
	private UserService user;
	private ScrollView scrollView;
	private TextView tvConnect, tvEnterShop, tvExitMoney;
	private RelativeLayout layoutPayType, layout_back;
	/**地址*/
	private TextView tvName, tvMobile, tvAddress;
	/**订单信息*/
	private TextView tvOrderNum, tvTime, tvPayType, tvSendType;
	private MyListView orderDetailList;
	/**商家信息*/
	private TextView tvShopName, tvShopStatus, tvTotalPrice, tvShopNum;
	private OrderDeatilAdapter orderAdapter;
	private List<OrderDetailInfo> orderList;
	private List<String> list;

	private View viewtype;

	/**
	 * orderStr holds the detail response. cancelOrderStr is shared by the cancel and
	 * confirm-delivery responses, so only the message code (18 or 19) tells the handler which
	 * request filled it.
	 */
	private String orderStr, cancelOrderStr;
	private JSONArray jsonArray;
	private String type, mobile;
	/**判断是否存在退款状态*/
	private boolean isExit = false;
	/**
	 * Built in a field initializer, so it runs on the thread that constructs the activity. Code 17
	 * parses order details, 18 handles the cancel result and 19 handles the confirm-delivery
	 * result.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 17) {
				System.out.println("获取到的订单详情数据是" + orderStr);
				try {
					JSONObject jsonObj = new JSONObject(orderStr);
					// Views are filled only when code equals Constants.successCode; otherwise the
					// server's "msg" is toasted and the views keep their layout defaults.
					if (jsonObj.optString("code").equals(Constants.successCode)) {
						jsonArray = jsonObj.optJSONArray("goods");
						// When "goods" is absent the adapter is not touched and the item count
						// below shows 0.
						if (jsonArray != null) {
							for (int i = 0; i < jsonArray.length(); i++) {
								OrderDetailInfo info = new OrderDetailInfo();
								info.parseData(jsonArray.optJSONObject(i));
								// Items are appended to the list the adapter already holds rather
								// than replacing it, so each code-17 message adds its goods again.
								orderList.add(info);
							}
							orderAdapter.setList(orderList);
						}
						// Kept for the dial action in onClick when type is "0".
						mobile = jsonObj.optJSONObject("order").optString(
								"shop_phone");
						tvName.setText(jsonObj.optJSONObject("order").optString(
								"consignee"));
						tvMobile.setText(jsonObj.optJSONObject("order")
								.optString("mobile"));
						tvAddress.setText(jsonObj.optJSONObject("order")
								.optString("address"));
						tvOrderNum.setText("订单编号："
								+ jsonObj.optJSONObject("order").optString(
										"order_sn"));
						tvTime.setText("下单时间："
								+ jsonObj.optJSONObject("order").optString(
										"createtime"));

						// Maps "1" to "6" to their delivery labels; any other value falls through
						// to the last label, express courier.
						String shipping_type = jsonObj.optJSONObject("order")
								.optString("shipping_type");
						tvSendType
								.setText("配送方式："
										+ (shipping_type.equals("1") ? "捎货物流"
												: shipping_type.equals("2") ? "其他物流"
														: shipping_type
																.equals("3") ? "自提"
																: shipping_type
																		.equals("4") ? "送货上门"
																		: shipping_type
																				.equals("5") ? "堂食"
																				: shipping_type
																						.equals("6") ? "同城配送"
																						: "快递"));
						tvShopName.setText(jsonObj.optJSONObject("order")
								.optString("shop_name"));
						// Values "1" to "5" get their own label; any other value shows the refund
						// label.
						String status = jsonObj.optJSONObject("order")
								.optString("status");
						tvShopStatus
								.setText(status.equals("1") ? "等待买家付款"
										: status.equals("2") ? "买家已付款"
												: status.equals("3") ? "商家已发货"
														: status.equals("4") ? "交易完成"
																: status.equals("5") ? "订单取消"
																		: "退款");
						tvTotalPrice.setText("¥"
								+ jsonObj.optJSONObject("order").optString(
										"amount"));
						tvShopNum.setText("共"
								+ (jsonArray == null ? 0 : jsonArray.length())
								+ "件商品");
						//存在退款状态
						if (jsonObj.optJSONObject("order").optString("status")
								.equals("2")) {
							// With isExit set, tapping tvEnterShop for type "0" opens the refund
							// screen instead of the receipt dialog, so the separate refund button
							// is hidden.
							isExit = true;
							tvExitMoney.setVisibility(View.GONE);
							// 可申请退款
							if (jsonObj.optJSONObject("order")
									.optString("support_status").equals("0")
									|| jsonObj.optJSONObject("order")
											.optString("support_status")
											.equals("4")) {
								// support_status "0" or "4" enables the button as a refund action.
								// "1", "2" and "3" show a disabled status text. Any other value
								// leaves the button as initData set it.
								tvEnterShop.setText("退款");
								tvEnterShop
										.setBackgroundResource(R.drawable.pay_order_back);
								tvEnterShop.setTextColor(getResources()
										.getColor(R.color.red));
								tvEnterShop.setFocusable(true);
								tvEnterShop.setEnabled(true);
							} else if (jsonObj.optJSONObject("order")
									.optString("support_status").equals("1")) {
								tvEnterShop.setText("退款申请中");
								tvEnterShop.setBackgroundColor(getResources()
										.getColor(R.color.transparent));
								tvEnterShop.setTextColor(getResources()
										.getColor(R.color.back_red));
								tvEnterShop.setFocusable(false);
								tvEnterShop.setEnabled(false);
							} else if (jsonObj.optJSONObject("order")
									.optString("support_status").equals("2")) {
								tvEnterShop.setText("同意申请退款");
								tvEnterShop.setBackgroundColor(getResources()
										.getColor(R.color.transparent));
								tvEnterShop.setTextColor(getResources()
										.getColor(R.color.back_red));
								tvEnterShop.setFocusable(false);
								tvEnterShop.setEnabled(false);
							} else if (jsonObj.optJSONObject("order")
									.optString("support_status").equals("3")) {
								tvEnterShop.setText("申请被驳回");
								tvEnterShop.setBackgroundColor(getResources()
										.getColor(R.color.transparent));
								tvEnterShop.setTextColor(getResources()
										.getColor(R.color.back_red));
								tvEnterShop.setFocusable(false);
								tvEnterShop.setEnabled(false);
							}
						}
					} else {
						CommonUtil.toast(jsonObj.optString("msg"),
								OrderDeatailActivity.this);
					}
					// Runs on both the success and error branches, returning the scroll view to
					// the top half a second later.
					scrollView.postDelayed(new Runnable() {
						@Override
						public void run() {
							scrollView.fullScroll(ScrollView.FOCUS_UP);
						}
					}, 500);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == 18) {
				try {
					JSONObject jsonObj = new JSONObject(cancelOrderStr);
					System.out.println("获取到的取消订单的参数是" + cancelOrderStr);
					if (jsonObj.optString("code").equals(Constants.successCode)) {
						// A successful cancel closes the screen without a toast.
						finish();
					} else {
						CommonUtil.toast(jsonObj.optString("msg"),
								OrderDeatailActivity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == 19) {
				try {
					JSONObject jsonObj = new JSONObject(cancelOrderStr);
					System.out.println("获取到的确认订单的参数是" + cancelOrderStr);
					if (jsonObj.optString("code").equals(Constants.successCode)) {
						CommonUtil.toast(jsonObj.optString("msg"),
								OrderDeatailActivity.this);
						// Unlike code 18, a successful confirm-delivery toasts the server message
						// before closing.
						finish();
					} else {
						CommonUtil.toast(jsonObj.optString("msg"),
								OrderDeatailActivity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Returning false lets the Handler's own handleMessage run after this callback as
			// well.
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_order_detail_view);
		init();
	}

	/**
	 * Order matters: views must be found before listeners attach, and initData uses those views
	 * and the list before it starts the request.
	 */
	private void init() {
		initView();
		initListener();
		initData();
	}

	private void initView() {
		user = UserService.getInstance(this);
		viewtype = findViewById(R.id.viewtype);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		orderDetailList = (MyListView) findViewById(R.id.orderDetailList);
		layoutPayType = (RelativeLayout) findViewById(R.id.layoutPayType);
		tvEnterShop = (TextView) findViewById(R.id.tvEnterShop);
		tvConnect = (TextView) findViewById(R.id.tvConnect);
		tvExitMoney = (TextView) findViewById(R.id.tvExitMoney);
		/**地址*/
		tvName = (TextView) findViewById(R.id.tvName);
		tvMobile = (TextView) findViewById(R.id.tvMobile);
		tvAddress = (TextView) findViewById(R.id.tvAddress);
		/**订单信息*/
		tvOrderNum = (TextView) findViewById(R.id.tvOrderNum);
		tvTime = (TextView) findViewById(R.id.tvTime);
		tvPayType = (TextView) findViewById(R.id.tvPayType);
		tvSendType = (TextView) findViewById(R.id.tvSendType);
		/**商家信息*/
		tvShopName = (TextView) findViewById(R.id.tvShopName);
		tvShopStatus = (TextView) findViewById(R.id.tvShopStatus);
		tvTotalPrice = (TextView) findViewById(R.id.tvTotalPrice);
		tvShopNum = (TextView) findViewById(R.id.tvShopNum);
		/**商品数据*/
		orderList = new ArrayList<OrderDetailInfo>();
	}

	private void initListener() {
		layout_back.setOnClickListener(this);
		tvEnterShop.setOnClickListener(this);
		tvConnect.setOnClickListener(this);
		tvExitMoney.setOnClickListener(this);
	}

	private void initData() {
		// "1" sets up pay and delete buttons, "0" sets up confirm-receipt and contact buttons, and
		// "2" only hides the payment rows. Any other value leaves the layout defaults.
		type = getIntent().getStringExtra("type");
		if (type.equals("1")) {// 待付款
			viewtype.setVisibility(View.GONE);
			layoutPayType.setVisibility(View.GONE);
			tvExitMoney.setVisibility(View.GONE);
			tvEnterShop.setText("付款");
			tvConnect.setText("删除订单");
		} else if (type.equals("0")) {// 待收货
			viewtype.setVisibility(View.VISIBLE);
			layoutPayType.setVisibility(View.VISIBLE);
			tvExitMoney.setVisibility(View.VISIBLE);
			tvEnterShop.setText("确认收货");
			tvConnect.setText("联系商家");
		} else if (type.equals("2")) {
			viewtype.setVisibility(View.GONE);
			layoutPayType.setVisibility(View.GONE);
			tvExitMoney.setVisibility(View.GONE);
		}

		list = new ArrayList<String>();
		for (int i = 0; i < 10; i++) {
			list.add(i + "");
		}
		// The adapter gets the same orderList instance the handler later fills and passes to
		// setList.
		orderAdapter = new OrderDeatilAdapter(this, orderList);
		orderDetailList.setAdapter(orderAdapter);

		// Started last so the views and adapter already exist when message 17 arrives.
		getOrderDetailInfo();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		case R.id.tvEnterShop:
			// For type "1" this button opens the payment screen for the same order id.
			if (type.equals("1")) {
				Intent intent = new Intent();
				intent.putExtra("order_id",
						getIntent().getStringExtra("order_id"));
				intent.setClass(this, PayOrderActivity.class);
				startActivity(intent);
			} else if (type.equals("0")) {
				// isExit is true only after the detail response reported status "2".
				if (isExit) {
					Intent intent = new Intent();
					intent.putExtra("order_id",
							getIntent().getStringExtra("order_id"));
					intent.setClass(this, ExitMoneySingleActivity.class);
					startActivity(intent);
				} else {
					// 收货确认对话框
					SubmitDialog mSubmitDialog = new SubmitDialog(
							OrderDeatailActivity.this, "3", getIntent()
									.getStringExtra("order_id"));
					// The dialog width is the screen width minus CommonUtil.dp2px(this, 60). If
					// that call returns 180, a 1080-pixel screen gives a 900-pixel-wide centred
					// dialog.
					Window dialogWindow = mSubmitDialog.getWindow();
					DisplayMetrics dm = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dm);
					dialogWindow.setLayout(dm.widthPixels
							- CommonUtil.dp2px(this, 60.0F),
							LinearLayout.LayoutParams.WRAP_CONTENT);
					dialogWindow.setGravity(Gravity.CENTER);
					mSubmitDialog.showDialog();
				}
			}
			break;
		case R.id.tvConnect:
			// For type "1" this button cancels the order; for type "0" it dials the shop phone
			// taken from the detail response.
			if (type.equals("1")) {
				deleteOrder(getIntent().getStringExtra("order_id"));
			} else if (type.equals("0")) {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
						+ mobile));
				// Without CALL_PHONE the request goes to PermissionUtils and the method returns
				// without dialing, so the user must tap again after granting.
				if (ActivityCompat.checkSelfPermission(OrderDeatailActivity.this,
						Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
					PermissionUtils.checkCallPhonePermission(this);
					return;
				}
				startActivity(intent);
			}

			break;
		case R.id.tvExitMoney:
			// Opens the refund screen directly for the current order id, whatever the order type.
			Intent intent = new Intent();
			intent.putExtra("order_id", getIntent().getStringExtra("order_id"));
			intent.setClass(this, ExitMoneySingleActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 取消订单
	 */
	private void deleteOrder(String order_id) {
		// Sends userId and the order id; the reply is stored in cancelOrderStr and handled under
		// code 18.
		FormBody.Builder builder = new FormBody.Builder();
		builder.add("userId", user.getUserId());
		builder.add("id", order_id);
		ToastUtils.showLoadingDialog(this);
		HttpUtil.getInstance().post(
				"http://appapi.example/index.php?m=api&c=myOrder&a=cancelOrder",
				builder, new okhttp3.Callback() {
					@Override
					public void onFailure(Call call, IOException e) {
						// The loading dialog is dismissed in both callbacks. A failure is only
						// logged and no message is sent, so the screen stays as it was.
						ToastUtils.cancelLoadingDialog();
						if (!CommonUtil.isEmpty(e)) {
							Log.e("error", e.toString());
						}
					}

					@Override
					public void onResponse(Call call, Response response)
							throws IOException {
						ToastUtils.cancelLoadingDialog();
						if (!CommonUtil.isEmpty(response)) {
							// The body is stored before the message is sent so the handler reads
							// the new value.
							cancelOrderStr = new String(response.body()
									.bytes(), "utf-8");
							handler.sendEmptyMessage(18);
						}
					}
				});
	}

	private void getOrderDetailInfo() {
		// Sends the order id from the intent with the current userId; code 17 then fills the whole
		// screen from the reply.
		FormBody.Builder builder = new FormBody.Builder();
		builder.add("id", getIntent().getStringExtra("order_id"));
		builder.add("userId", user.getUserId());
		ToastUtils.showLoadingDialog(this);
		HttpUtil.getInstance().post(
				"http://appapi.example/index.php?m=api&c=MyOrder&a=getMyOrderDetailById",
				builder, new okhttp3.Callback() {
					@Override
					public void onFailure(Call call, IOException e) {
						// On failure nothing is posted, so the views keep their layout defaults.
						ToastUtils.cancelLoadingDialog();
						if (!CommonUtil.isEmpty(e)) {
							Log.e("error", e.toString());
						}
					}

					@Override
					public void onResponse(Call call, Response response)
							throws IOException {
						ToastUtils.cancelLoadingDialog();
						if (!CommonUtil.isEmpty(response)) {
							// Stored in orderStr before code 17 is posted, because the handler
							// parses that field rather than the message.
							orderStr = new String(response.body().bytes(),
									"utf-8");
							handler.sendEmptyMessage(17);
						}
					}
				});
	}

	/**
	 * 确认收货
	 */
	public void enterOrderInfo(String order_id) {
		// Same form fields as the cancel request, sent to the confirm-delivery action. The reply
		// also lands in cancelOrderStr but is handled under code 19.
		FormBody.Builder builder = new FormBody.Builder();
		builder.add("userId", user.getUserId());
		builder.add("id", order_id);
		ToastUtils.showLoadingDialog(this);
		HttpUtil.getInstance().post(
				"http://appapi.example/index.php?m=api&c=myOrder&a=confirmDelivery",
				builder, new okhttp3.Callback() {
					@Override
					public void onFailure(Call call, IOException e) {
						ToastUtils.cancelLoadingDialog();
						if (!CommonUtil.isEmpty(e)) {
							Log.e("error", e.toString());
						}
					}

					@Override
					public void onResponse(Call call, Response response)
							throws IOException {
						// The dialog is dismissed before the body is read, so it disappears even
						// if reading the body fails.
						ToastUtils.cancelLoadingDialog();
						if (!CommonUtil.isEmpty(response)) {
							cancelOrderStr = new String(response.body()
									.bytes(), "utf-8");
							handler.sendEmptyMessage(19);
						}
					}
				});
	}

}
