/*
 * Recharge screen: the user enters an amount, picks Alipay or WeChat and submits, and the server's
 * payment order is handed to the matching SDK. onCreate starts a request for the recharge tip text
 * and another for the available pay channels. The channel response hides closed channels, picks
 * the default selection and enables or disables the submit button. defaultCheck carries the chosen
 * channel from the row clicks through pay() into its success callback. The public static activity
 * field holds the latest instance, and the request callbacks use it to show toasts.
 */
package com.ixvario.ui.activity.cash;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvario.R;
import com.ixvario.TGApplication;
import com.ixvario.base.BaseActivity;
import com.ixvario.bean.Pay;
import com.ixvario.bean.PayChannelInfo;
import com.ixvario.bean.TipsInfoBean;
import com.ixvario.http.RequestApi;
import com.ixvario.http.SimpleResultListener;
import com.ixvario.pay.alipay.AlipayUtil;
import com.ixvario.utils.CommonUtils;
import com.ixvario.utils.Constant;
import com.ixvario.utils.ToastUtils;
import com.ixvario.utils.Utils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 充值页面
 */

public class RepayActivity extends BaseActivity {
	
	@ViewInject(R.id.iv_title_left)
	private ImageView iv_title_left;
	
	@ViewInject(R.id.tv_left_text)
	private TextView tv_left_text;
	
	@ViewInject(R.id.tv_title_center)
	private TextView tv_title_center;
	
	@ViewInject(R.id.tv_title_right)
	private TextView tv_title_right;
	
	@ViewInject(R.id.tv_repay_remind)
	private TextView tv_repay_remind;
	
	@ViewInject(R.id.et_withdraw_cash)
	private EditText et_withdraw_cash;
	
	@ViewInject(R.id.iv_repay_alipay_icon)
	private ImageView iv_repay_alipay_icon;
	
	@ViewInject(R.id.iv_repay_alipay_check)
	private ImageView iv_repay_alipay_check;
	
	@ViewInject(R.id.iv_repay_wechat_icon)
	private ImageView iv_repay_wechat_icon;
	
	@ViewInject(R.id.iv_repay_wechat_check)
	private ImageView iv_repay_wechat_check;
	
	@ViewInject(R.id.btn_submit)
	private Button btn_submit;
	
	@ViewInject(R.id.rl_repay_alipay)
	private RelativeLayout rl_repay_alipay;
	
	@ViewInject(R.id.rl_repay_wechat)
	private RelativeLayout rl_repay_wechat;
	
	@ViewInject(R.id.tv_select_paychannel)
	private TextView tv_select_paychannel;
	
	@ViewInject(R.id.tv_no_paychannel)
	private TextView tv_no_paychanel;
	
	private Context context;
	
	/**
	 * Selected channel: 1 for the Alipay row, 2 for the WeChat row; it starts at 1 and is changed
	 * by the row clicks and by the channel response.
	 */
	private int defaultCheck = 1;
	/**
	 * Set from the channel response; true means that channel's row is hidden.
	 */
	private boolean bAliPayClosed = false;
	private boolean bWxPayClosed = false;
	//提示信息
	private static final int TIP_TYPE_RECHARGE = 2;//充值提示
	private TipsInfoBean mTipsInfo =	new TipsInfoBean();
	private IWXAPI api;
	/**
	 * Assigned in onCreate to the most recently created instance; the tip and channel callbacks
	 * use it as the toast context.
	 */
	public static RepayActivity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repay);
		ViewUtils.inject(this);
		context = this;
		activity = this;
		getWithDrawTips(TIP_TYPE_RECHARGE );
		initView();
		loadPayChannel();
	}

	@OnClick({ R.id.iv_title_left, R.id.rl_repay_alipay, R.id.rl_repay_wechat,
		R.id.tv_title_right, R.id.btn_submit })
public void onClick(View v) {
switch (v.getId()) {
case R.id.iv_title_left:
	finish();
	break;
case R.id.rl_repay_alipay://选择支付
	// The row click only switches when the other channel is selected, so tapping the row that is
	// already selected does nothing.
	if(defaultCheck == 2) {
		defaultCheck = 1;
		iv_repay_alipay_check.setImageResource(R.drawable.checked);
		iv_repay_wechat_check.setImageResource(R.drawable.unchecked);
	}
	break;
case R.id.rl_repay_wechat:
	if(defaultCheck == 1) {
		defaultCheck = 2;
		iv_repay_alipay_check.setImageResource(R.drawable.unchecked);
		iv_repay_wechat_check.setImageResource(R.drawable.checked);
	}
	break;
case R.id.btn_submit://提交支付
	LogUtils.e("submit button clicked");
	// Ignores a second submit that comes from a quick repeated tap.
	if (CommonUtils.isFastDoubleClick()) {
		return;
	}
	
	String money = et_withdraw_cash.getText().toString()
			.trim();
	
	// The checks run in this order: a trailing dot such as "12." is rejected first, then empty
	// input, then any value at or below zero, such as "0" or "0.00".
	if(money.endsWith(".")){
		ToastUtils.showTextToast(this, "输入金额不合法");
		return;
	}
	
	if (money.length() == 0) {
		ToastUtils.showTextToast(this, "请输入金额");
		return;
	}
	
	if (Double.valueOf(money)<=0) {
		ToastUtils.showTextToast(this, "输入金额不合法");
		return;
	}
	
	// The button stays disabled until one of the recharge request callbacks in pay() turns it back
	// on.
	btn_submit.setEnabled(false);
	pay(money);
	break;
default:
	break;
		}
	}

	/***
	 * 获取提现备注、充值备注
	 */
	private void getWithDrawTips(int type) {
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("tips_type", type);// 2:充值备注

			RequestApi.postCommon_List(this,
					Constant.URL.GOODS_GET_TIPS, params,
					new SimpleResultListener<List<TipsInfoBean>>() {

						@Override
						public void onSuccess(List<TipsInfoBean> data) {
							// Only the first tip in the list is shown; a null or empty list leaves
							// the reminder text unchanged.
							if (null != data && data.size() > 0) {
								mTipsInfo = data.get(0);
								tv_repay_remind.setText(mTipsInfo.words);
							}
						}
						@Override
						public void onSuccess(int code, String msg) {
							if (!TextUtils.isEmpty(msg)) {
								ToastUtils.showTextToast(
										RepayActivity.activity, msg);
							}
						}
						@Override
						public void onFailure(String error) {
							
						}
						@Override
						public void onException(String error) {
							
						}
					}, new TipsInfoBean());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		try {
			tv_title_center.setText("充值");
			Utils.setOnEditTextListener(et_withdraw_cash);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取支付渠道信息
	 */
	private void loadPayChannel() {
		try {
			HashMap<String, Object> params = new HashMap<String, Object>();
			RequestApi.postCommon(this, Constant.URL.GOODS_COMMON_PAYCHANNELINFO, params, new SimpleResultListener<PayChannelInfo>() {
				@Override
				public void onSuccess(PayChannelInfo data) {

					if (data != null) {
						// A flag value of 1 marks the channel as closed and hides its row; any
						// other value shows the row.
						if (data.app_alipay == 1) {
							bAliPayClosed = true;
							rl_repay_alipay.setVisibility(View.GONE);
						} else {
							bAliPayClosed = false;
							rl_repay_alipay.setVisibility(View.VISIBLE);
						}
						if (data.app_wxpay == 1) {
							bWxPayClosed = true;
							rl_repay_wechat.setVisibility(View.GONE);
						} else {
							bWxPayClosed = false;
							rl_repay_wechat.setVisibility(View.VISIBLE);
						}
						// With both channels closed, a notice replaces the choice and submit is
						// disabled; otherwise the first open channel, Alipay before WeChat,
						// becomes selected and its check icon is set.
						if(bAliPayClosed && bWxPayClosed) {
							tv_no_paychanel.setVisibility(View.VISIBLE);
							tv_no_paychanel.setText("支付渠道故障，暂不能支付，请稍后再试");
							btn_submit.setEnabled(false);
						}else {
							tv_no_paychanel.setVisibility(View.GONE);
							btn_submit.setEnabled(true);
							if(!bAliPayClosed) {
								defaultCheck = 1;
								iv_repay_alipay_check.setImageResource(R.drawable.checked);
								iv_repay_wechat_check.setImageResource(R.drawable.unchecked);
							}else {
								if(!bWxPayClosed) {
									iv_repay_alipay_check.setImageResource(R.drawable.unchecked);
									iv_repay_wechat_check.setImageResource(R.drawable.checked);
									defaultCheck = 2;
								}
							}
						}
						// The prompt to choose a channel appears only when both channels are open.
						if(!bAliPayClosed && !bWxPayClosed){
							tv_select_paychannel.setVisibility(View.VISIBLE);
						}
					}
					
				}
				@Override
				public void onSuccess(int code, String msg) {
					
					if (!TextUtils.isEmpty(msg)) {
						ToastUtils.showTextToast(RepayActivity.activity, msg);
					}
				}
				
				@Override
				public void onFailure(String error) {
					
				}
				@Override
				public void onException(String error) {
					
				}
			}, new PayChannelInfo());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 支付请求
	 */
	private void pay(final String money) {
		try {
			ToastUtils.showLoadingDialog(context, false);
			Map<String, Object> params = new HashMap<String, Object>();
			// The selection maps to the payment code sent to the server: 1 sends "6" and 2 sends
			// "5".
			if(defaultCheck == 1) {
				params.put("payment", "6");
			}else if(defaultCheck == 2){
				params.put("payment", "5");
			}
			
			// The amount is sent in whole cents, rounded from the double, e.g. "12.5" becomes 1250
			// and "1.1" becomes 110.
			params.put("money", Math.round(Double.valueOf(money) * 100));
			
			RequestApi.postCommon(this, Constant.URL.GOODS_MYBAG_RECHARGE,
					params, new SimpleResultListener<Pay>() {

						@Override
						public void onSuccess(Pay data) {
							if (data != null) {
								// The order goes to an SDK only when the response carries a query.
								// For Alipay it is passed to AlipayUtil; for WeChat the amount is
								// first saved on the application and weixinPayForm is cleared,
								// then weixinPay builds the request.
								if (data != null && data.query != null) {
									if (defaultCheck == 1) {
										new AlipayUtil(RepayActivity.this,data,
														false, 0).pay();
									} else if (defaultCheck == 2) {
										TGApplication.getInstance()
												.setWeixinPayAmount(
														money);
										TGApplication.getInstance().weixinPayForm = false;
										weixinPay(data);
									}
								}
							}
							// Submit is re-enabled and the loading dialog closed as soon as the
							// order is handed off, not when the payment finishes.
							btn_submit.setEnabled(true);
							ToastUtils.cancelLoadingDialog();
						}

						@Override
						public void onFailure(String error) {
							ToastUtils.cancelLoadingDialog();
							btn_submit.setEnabled(true);
							ToastUtils.showTextToast(context,
									"支付请求失败,请稍候再试");
						}

						@Override
						public void onSuccess(int code, String msg) {
							// This overload receives a server code and message, and the message is
							// shown as it is.
							btn_submit.setEnabled(true);
							ToastUtils.cancelLoadingDialog();
							ToastUtils.showTextToast(context, msg);
						}

						@Override
						public void onException(String error) {
							btn_submit.setEnabled(true);
							ToastUtils.cancelLoadingDialog();
							ToastUtils.showTextToast(context,
									"网络异常,请稍候再试");
						}
					}, new Pay());

		} catch (Exception e) {
			ToastUtils.cancelLoadingDialog();
			ToastUtils.showTextToast(context, "网络异常,请稍候再试");
			e.printStackTrace();
		}
	}

	/**
	 * 关闭页面并返回结果
	 */
	public void refreshFinish() {
		// Returns RESULT_OK with a "look" flag of true. It is public, so it can be called on the
		// instance held in the static activity field.
		Intent result = new Intent();
		result.putExtra("look", true);
		setResult(RESULT_OK, result);
		finish();
	}
	
	/**
	 * 微信支付
	 */
	private void weixinPay(Pay data) {
		// The API is created and registered with the appid from the order, which is also stored on
		// the application, before the install and support checks. If either check fails, a toast
		// is shown and nothing is sent.
		api = WXAPIFactory.createWXAPI(context, data.query.appid);
		api.registerApp(data.query.appid);
		TGApplication.getInstance().setWeixinAppid(data.query.appid);
		if (!api.isWXAppInstalled()) {
			ToastUtils.showTextToast(context, "没有安装微信");
			return;
		}
		if (!api.isWXAppSupportAPI()) {
			ToastUtils.showTextToast(context, "当前版本不支持支付功能");
			return;
		}
		// Each PayReq field is copied from the order's query, with packageValue taken from
		// package2, before sendReq hands the request to the WeChat app.
		PayReq req = new PayReq();
		req.appId = data.query.appid;
		req.partnerId = data.query.partnerid;
		req.prepayId = data.query.prepayid;
		req.nonceStr = data.query.noncestr;
		req.timeStamp = data.query.timestamp;
		req.packageValue = data.query.package2;
		req.sign = data.query.sign;
		api.sendReq(req);
	}
}
