/*
 * Lets the user pay an added tip fee on an existing order, partly from account balance and the
 * rest through Alipay or WeChat Pay. initView reads the order id and requested tip from the Intent
 * and calls tipFeeprePay. Its server reply sets the real tip, the balance and which payment
 * channels are closed. Later taps on the balance row or a channel row re-run showMoney, which
 * recomputes the split from that shared state and enables or disables submit. Submitting calls
 * pay, which hands off to Alipay or the WeChat SDK, or, when the reply carries no signature, opens
 * TipFeePayResultActivity with request code 11.
 */
package com.ixvario.ui.activity.order;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvario.R;
import com.ixvario.TGApplication;
import com.ixvario.base.BaseActivity;
import com.ixvario.bean.OrderPrePay;
import com.ixvario.bean.Pay;
import com.ixvario.http.RequestApi;
import com.ixvario.http.SimpleResultListener;
import com.ixvario.pay.alipay.AlipayUtil;
import com.ixvario.ui.activity.me.MyCombinedOrderDetailActivity;
import com.ixvario.ui.activity.me.MyOrderDetailActivity;
import com.ixvario.utils.CommonUtils;
import com.ixvario.utils.Constant;
import com.ixvario.utils.ToastUtils;
import com.ixvario.utils.Utils;
import com.ixvario.view.TextArrawView;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * 感谢费加时支付
 */
public class TipFeePayActivity extends BaseActivity {
	@ViewInject(R.id.iv_title_left)
	private ImageView iv_title_left;
	@ViewInject(R.id.tv_title_center)//标题
	private TextView tv_title_center;
	@ViewInject(R.id.tv_tipfee_pay_info)
	private TextView tv_tipfee_pay_info;
	@ViewInject(R.id.tav_account_amount)//账户余额
	private TextArrawView tav_account_amount;
	@ViewInject(R.id.tav_tip_fee)//感谢费
	private TextArrawView tav_tip_fee;
	@ViewInject(R.id.tav_real_fee)//实际支付费用
	private TextArrawView tav_real_fee;
	@ViewInject(R.id.btn_submit)//确定支付
	private Button btn_submit;
	@ViewInject(R.id.tv_no_paymethod)
	private TextView tv_no_paymethod;
	@ViewInject(R.id.ll_pay_method)
	private LinearLayout ll_pay_method;
	@ViewInject(R.id.rl_repay_alipay)//支付宝支付
	private RelativeLayout rl_repay_alipay;
	@ViewInject(R.id.cb_repay_alipay_check)
	private CheckBox cb_repay_alipay_check;
	@ViewInject(R.id.iv_repay_alipay_icon)
	private ImageView iv_repay_alipay_icon;
	@ViewInject(R.id.rl_repay_wechat)//微信支付
	private RelativeLayout rl_repay_wechat;
	@ViewInject(R.id.cb_repay_wechat_check)
	private CheckBox cb_repay_wechat_check;
	@ViewInject(R.id.iv_repay_wechat_icon)
	private ImageView iv_repay_wechat_icon;
	/**
	 * Read by pay to choose the "payment" parameter. It is set to 1 or 2 when a channel row is
	 * selected or preselected by tipFeeprePay, and reset to 0 only when both channels are closed;
	 * unchecking a row leaves it unchanged.
	 */
	private int defaultCheck = 0;//支付方式：1支付宝，2微信，0其它
	private String order_id;//订单ID
	/**
	 * Compared with "OrderDetail" on submit to decide whether the order detail screens are closed
	 * first.
	 */
	private String FromActivity;
	/**
	 * Set from the prepay reply; when true the channel's row is hidden and showMoney treats the
	 * channel as unusable.
	 */
	private boolean bAliPayClosed = false;//是否关闭支付宝支付
	private boolean bWxPayClosed = false;//是否关闭微信支付
	private IWXAPI api;
	private Context mContext;
	private AlertDialog confirmDialog;
	/**
	 * Amount still owed after the balance deduction, recomputed by showMoney in the same integer
	 * unit as tipAmount.
	 */
	private int realPayFee = 0;
	/**
	 * Starts true to match the checked drawable set in initView, is toggled by the balance row,
	 * and is sent to the server as "ON" or "OFF".
	 */
	private boolean isUseYuE = true; // 确认支付时是否使用余额
	private Double canUseMoney = 0.00;//账户余额
	/**
	 * Balance from the prepay reply; it stays 0 until that reply arrives, so before then showMoney
	 * treats the whole tip as payable.
	 */
	private int orderBalance = 0;
	/**
	 * Starts as the "tip_fee" extra and is replaced by the amount in the prepay reply.
	 */
	private int tipAmount = 0;//要支付的感谢费
	/**
	 * Balance portion shown as deducted; showMoney never lets it exceed tipAmount.
	 */
	private int showYuE = 0;//显示的余额抵扣数

	/**
	 * Views must be injected before initView, because initView writes to them at once.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tipfee_pay);
		ViewUtils.inject(this);
		mContext = this;
		initView();
	}

	/**
	 * Back does not close the screen directly; the screen only finishes through the dialog's
	 * cancel button.
	 */
	@Override
	public void onBackPressed() {//点击回退键
		showConfirmDialog();
	}

	/**
	 * Each checkbox shares its row's toggle code by falling through into the row's case, as
	 * described at those cases.
	 */
	@OnClick({ R.id.iv_title_left, R.id.tav_account_amount, R.id.btn_submit,
			R.id.cb_repay_alipay_check, R.id.cb_repay_wechat_check,
			R.id.rl_repay_alipay, R.id.rl_repay_wechat })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_left:
			showConfirmDialog();
			break;
		// Toggling balance use only changes the display here; the flag takes effect when pay sends
		// it.
		case R.id.tav_account_amount:
			if (isUseYuE) {
				tav_account_amount.setCheckDrawable(R.drawable.unchecked, -1);
				isUseYuE = false;
			} else {
				tav_account_amount.setCheckDrawable(R.drawable.checked, -1);
				isUseYuE = true;
			}
			showMoney();
			break;
		case R.id.btn_submit:
			// Ignores a second tap that comes too soon, so two payment requests are not sent.
			if (CommonUtils.isFastDoubleClick()) {
				return;
			}
			// When opened from order detail, those detail activities are closed before the payment
			// request starts.
			if ("OrderDetail".equals(FromActivity)) {
				TGApplication.getInstance().finishActivity(
						MyOrderDetailActivity.class);
				TGApplication.getInstance().finishActivity(
						MyCombinedOrderDetailActivity.class);
			}
			pay();
			break;
		case R.id.cb_repay_alipay_check:
			// 复选框点击时已自行切换状态，先还原，由下方统一切换
			cb_repay_alipay_check.setChecked(!cb_repay_alipay_check.isChecked());
		// There is no break above: the checkbox case falls into this row case. For example,
		// tapping an unchecked box checks it by itself, the line above unchecks it, and the branch
		// below checks it again and clears WeChat.
		case R.id.rl_repay_alipay:
			// Selecting one channel always clears the other, so at most one box is checked at a
			// time.
			if (!cb_repay_alipay_check.isChecked()) {
				cb_repay_alipay_check.setChecked(true);
				cb_repay_wechat_check.setChecked(false);
				defaultCheck = 1;
				showMoney();
			} else {
				cb_repay_alipay_check.setChecked(false);
				showMoney();
			}
			break;
		case R.id.cb_repay_wechat_check:
			// 复选框点击时已自行切换状态，先还原，由下方统一切换
			cb_repay_wechat_check.setChecked(!cb_repay_wechat_check.isChecked());
		// Same fall-through as the Alipay pair: the checkbox case is reverted first and then
		// handled here.
		case R.id.rl_repay_wechat:
			if (!cb_repay_wechat_check.isChecked()) {
				cb_repay_wechat_check.setChecked(true);
				cb_repay_alipay_check.setChecked(false);
				defaultCheck = 2;
				showMoney();
			} else {
				cb_repay_wechat_check.setChecked(false);
				showMoney();
			}
			break;
		}
	}
	/**
	 * 确认对话框
	 */
	private void showConfirmDialog() {
		// The dialog is built once and reused. Its cancel button (pay later) dismisses it, drops
		// the instance and finishes the activity. Its confirm button (pay now) only dismisses it,
		// so the user stays to pay.
		if (confirmDialog == null) {
			confirmDialog = new AlertDialog.Builder(TipFeePayActivity.this)
					.create();
			confirmDialog.show();
			View view = LayoutInflater.from(TipFeePayActivity.this).inflate(
					R.layout.dt_dialog, null);
			confirmDialog.getWindow().setContentView(view);
			TextView tvDialogContent = (TextView) view
					.findViewById(R.id.tv_dialog_content);
			Button btnConfirm = (Button) view
					.findViewById(R.id.ll_image_confirm);
			Button btnCancel = (Button) view.findViewById(R.id.ll_image_cancel);
			tvDialogContent.setText("感谢费未追加,您可以稍候在\"我的订单\"中查看并支付");
			btnConfirm.setText(getResources().getString(
					R.string.order_pay_now));
			btnCancel.setText(getResources().getString(
					R.string.order_pay_later));
			btnCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					confirmDialog.dismiss();
					confirmDialog = null;
					finish();
				}
			});
			btnConfirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmDialog.dismiss();
				}
			});
		} else {
			confirmDialog.show();
		}
	}

	/**
	 * 显示下面的金额
	 */
	private void showMoney() {
		// 计算是否使用余额
		if (isUseYuE) {
			// With balance on, a tip of 500 and a balance of 300 give realPayFee 200 and showYuE
			// 300. With a balance of 800, 500 - 800 = -300, so showYuE becomes 500 and realPayFee
			// is clamped to 0.
			realPayFee = tipAmount - orderBalance;
			if (realPayFee <= 0) {
				showYuE = tipAmount;
				realPayFee = 0;
			} else {
				showYuE = orderBalance;
			}
		} else {// 不使用余额
			realPayFee = tipAmount;
			showYuE = 0;
		}
		tav_account_amount.setText(null, "-¥" + Utils.fen2yuan(showYuE));
		tav_real_fee.setText(null, Utils.fen2yuanpre(realPayFee));
		// Channel checks only matter when something is left to pay. Submit is enabled only if a
		// box for an open channel is checked.
		if (realPayFee > 0) {
			// With both channels closed the remainder cannot be paid, so submit stays disabled and
			// the channel list is hidden.
			if (bAliPayClosed && bWxPayClosed) {// 如果支付宝与微信都未开启
				btn_submit.setEnabled(false);
				ll_pay_method.setVisibility(View.GONE);
				tv_no_paymethod.setVisibility(View.VISIBLE);
				tv_no_paymethod.setText("支付渠道故障，暂不能支付，请稍后再试");
			} else {
				if (bAliPayClosed && !bWxPayClosed) {// 只支持微信支付
					if (cb_repay_wechat_check.isChecked()) {
						tv_no_paymethod.setVisibility(View.GONE);
						btn_submit.setEnabled(true);
					} else {
						tv_no_paymethod.setVisibility(View.VISIBLE);
						tv_no_paymethod.setText("请选择支付方式完成付款");
						btn_submit.setEnabled(false);
					}
				}
				if (bWxPayClosed && !bAliPayClosed) {// 只支持支付宝支付
					if (cb_repay_alipay_check.isChecked()) {
						tv_no_paymethod.setVisibility(View.GONE);
						btn_submit.setEnabled(true);
					} else {
						tv_no_paymethod.setVisibility(View.VISIBLE);
						tv_no_paymethod.setText("请选择支付方式完成付款");
						btn_submit.setEnabled(false);
					}
				}
				if (!bAliPayClosed && !bWxPayClosed) {// 都支持时选择了一种支付方式
					if (cb_repay_alipay_check.isChecked() || cb_repay_wechat_check.isChecked()) {
						tv_no_paymethod.setVisibility(View.GONE);
						btn_submit.setEnabled(true);
					} else {
						tv_no_paymethod.setVisibility(View.VISIBLE);
						tv_no_paymethod.setText("请选择支付方式完成付款");
						btn_submit.setEnabled(false);
					}
				}
			}
		} else {//实际支付为0的情况
			if (!bAliPayClosed && !bWxPayClosed) {
				cb_repay_alipay_check.isChecked();
				cb_repay_wechat_check.isChecked();
			}
			
			// A zero remainder is fully covered by balance, so submit is enabled whatever the
			// channel boxes show.
			btn_submit.setEnabled(true);
			tv_no_paymethod.setVisibility(View.GONE);
		}
	}

	/**
	 * 初始化界面数据
	 */
	@SuppressWarnings("deprecation")
	private void initView() {
		// Any exception while reading extras or filling views is printed and leaves the screen as
		// laid out.
		try {
			tv_title_center.setVisibility(View.VISIBLE);
			tv_title_center.setText("订单支付");
			// 从上个界面传过来的数据
			FromActivity = getIntent().getStringExtra("from");
			order_id = getIntent().getStringExtra("order_id");
			// Defaults to 0 when the extra is missing.
			tipAmount = getIntent().getIntExtra("tip_fee", 0);
			tv_tipfee_pay_info.setText("运单号："+ Utils.orderNumberFromat(order_id) + "增加感谢费用");
			// Shows the balance row as checked to match the initial true of isUseYuE.
			tav_account_amount.setCheckDrawable(R.drawable.checked, -1);
			cb_repay_alipay_check.setChecked(false);
			cb_repay_wechat_check.setChecked(false);
			// Must run after order_id and tipAmount are read, since both go into its request.
			tipFeeprePay();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 订单支付
	 */
	@SuppressWarnings("deprecation")
	private void pay() {
		// The mapping is: defaultCheck 1 sends payment "6", 2 sends "5", and anything else sends
		// "1".
		try {
			Map<String, Object> paramsMap = new HashMap<String, Object>();
			// The loading dialog shown here is cancelled on every callback path and in the catch.
			ToastUtils.showLoadingDialog(mContext, false);
			if (defaultCheck == 1) { //支付宝支付
				paramsMap.put("payment", "6");
			} else if (defaultCheck == 2) { //微信支付
				paramsMap.put("payment", "5");
			} else { // 其它  默认都传1
				paramsMap.put("payment", "1");
			}
			paramsMap.put("orderid", order_id);
			// When the prepay reply has arrived, this is the server-adjusted amount rather than
			// the Intent extra.
			paramsMap.put("tip_amount", tipAmount);
			if(isUseYuE){
				paramsMap.put("balance", "ON");
			}else{
				paramsMap.put("balance", "OFF");
			}
			RequestApi.postCommon(this, Constant.URL.GOODS_APPEND_TIPFEE_PAY,
					paramsMap, new SimpleResultListener<Pay>() {
						@Override
						public void onSuccess(Pay obj) {
							// A reply whose query has a sign goes to a payment app chosen by the
							// reply's own "pay" field, not by defaultCheck. A reply without a sign
							// is treated as already settled, so the success screen opens.
							if (obj != null) {
								if (null != obj.query.sign) {
									if("6".equals(obj.pay)) {//支付宝支付
										AlipayUtil alipayUtil = new AlipayUtil(TipFeePayActivity.this, obj, true,0);
										alipayUtil.pay(); // 进行支付
									}else if("5".equals(obj.pay)) { // 微信支付
										weixinPay(obj);
									}
								}else{
									ToastUtils.showTextToast(TipFeePayActivity.this, "支付成功");
									Intent intent = new Intent(TipFeePayActivity.this,TipFeePayResultActivity.class);
									intent.putExtra("money", tipAmount + "");
									intent.putExtra("orderid", obj.id);
									intent.putExtra("create_order", true);
									intent.putExtra("success", true);
									// Request code 11 is matched in onActivityResult, so this
									// screen closes once the result screen returns.
									startActivityForResult(intent, 11);
								}
							}
							ToastUtils.cancelLoadingDialog();
						}

						@Override
						public void onFailure(String msg) {
							ToastUtils.cancelLoadingDialog();
							ToastUtils.showTextToast(mContext, "支付请求失败,请稍候再试");
						}

						@Override
						public void onSuccess(int code, String msg) {
							ToastUtils.cancelLoadingDialog();
							ToastUtils
									.showTextToast(mContext, "提交支付异常,请稍候再试");
						}

						@Override
						public void onException(String ex) {
							ToastUtils.cancelLoadingDialog();
							ToastUtils.showTextToast(mContext, "网络异常,请稍候再试");
						}

					}, new Pay());
		} catch (Exception e) {
			ToastUtils.cancelLoadingDialog();
			ToastUtils.showTextToast(mContext, "网络异常,请稍候再试");
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取当前感谢费支付预览
	 */
	public void tipFeeprePay() {
		// Runs once from initView. Its reply overwrites tipAmount and orderBalance and sets the
		// channel flags. It renders the amounts itself rather than through showMoney, always using
		// balance as if isUseYuE were on.
		try {
			Map<String, Object> paramsMap = new HashMap<String, Object>();
			paramsMap.put("orderid", order_id);
			paramsMap.put("tip_amount", tipAmount);
			RequestApi.postCommon(this,
					Constant.URL.GOODS_APPEND_TIPFEE_PREPAY, paramsMap,
					new SimpleResultListener<OrderPrePay>() {
						@Override
						public void onSuccess(OrderPrePay obj) {
							if (obj != null) {
								tav_tip_fee.setText(null, "" + Utils.fen2yuanpre(obj.amount));
								orderBalance = obj.balance;
								tipAmount = obj.amount;
								// A switch value of 1 marks the channel closed and hides its row;
								// any other value opens it.
								if (obj.pay_switch.app_alipay == 1) {//  支付宝支付
									bAliPayClosed = true;
									rl_repay_alipay.setVisibility(View.GONE);
								} else {
									bAliPayClosed = false;
									rl_repay_alipay.setVisibility(View.VISIBLE);
									ll_pay_method.setVisibility(View.VISIBLE);
								}
								if (obj.pay_switch.app_wxpay == 1) {//  微信微信支付
									bWxPayClosed = true;
									rl_repay_wechat.setVisibility(View.GONE);
								} else {
									bWxPayClosed = false;
									rl_repay_wechat.setVisibility(View.VISIBLE);
									ll_pay_method.setVisibility(View.VISIBLE);
								}
								//如果支付宝支付和微信支付都关闭了
								if (bAliPayClosed && bWxPayClosed) {
									ll_pay_method.setVisibility(View.GONE);
									defaultCheck = 0;//支付方式
								} else {
									ll_pay_method.setVisibility(View.VISIBLE);
									tv_no_paymethod.setVisibility(View.GONE);
								}
								// 将账户余额和实际支付进行填充
								if (orderBalance >= tipAmount) { //账户余额>=感谢费
									tav_account_amount.setText(null, "-"+ Utils.fen2yuanpre(obj.amount));
									tav_real_fee.setText(null, Utils.fen2yuanpre(0));
									if (bAliPayClosed && bWxPayClosed) {
										tv_no_paymethod.setVisibility(View.GONE);
									} else {
										tv_no_paymethod.setVisibility(View.GONE);
									}
								} else { 
									// Otherwise, for example, a tip of 500 with a balance of 300
									// shows -300 deducted and 200 payable. One open channel is
									// preselected so submit works at once.
									tav_account_amount.setText(null, "-" + Utils.fen2yuanpre(obj.balance));
									tav_real_fee.setText(null,Utils.fen2yuanpre(tipAmount- orderBalance));
									if (bAliPayClosed && bWxPayClosed) {// 如果支付宝与微信都未开启
										tv_no_paymethod.setVisibility(View.VISIBLE);
										tv_no_paymethod.setText("支付渠道故障，暂不能支付，请稍后再试");
										btn_submit.setEnabled(false);
									} else {
										tv_no_paymethod.setVisibility(View.GONE);
										btn_submit.setEnabled(true);
										// 都不禁用或者支付宝禁用但微信未禁用
										if (!bAliPayClosed) {// 选中支付宝
											cb_repay_alipay_check.setChecked(true);
											defaultCheck = 1;
										} else if (!bWxPayClosed) {// 选中微信支付
											cb_repay_wechat_check.setChecked(true);
											defaultCheck = 2;
										}
									}
								}
							}
						}

						@Override
						public void onSuccess(int code, String msg) {
							// This callback only shows its message as a toast, and only when the
							// message is non-empty.
							if (!TextUtils.isEmpty(msg)) {
								ToastUtils.showTextToast(mContext, msg);
							}
						}

						@Override
						public void onFailure(String msg) {

						}

						@Override
						public void onException(String ex) {

						}
					}, new OrderPrePay());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result screen sets RESULT_OK on each of its exits, so returning from it closes this
		// screen too.
		if(requestCode == 11 && resultCode == RESULT_OK) {
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 微信支付
	 */
	private void weixinPay(Pay obj) {
		// The app id, amount, order id and the weixinPayForm flag are stored on TGApplication
		// before the install and version checks, so they are set even when no request is sent.
		api = WXAPIFactory.createWXAPI(TipFeePayActivity.this,
				obj.query.appid);
		//注册并保存微信APPID
		api.registerApp(obj.query.appid);
		TGApplication.getInstance().setWeixinAppid(obj.query.appid);
		TGApplication.getInstance().setWeixinPayAmount(tipAmount+"");
		TGApplication.getInstance().weixinPayForm = true;
		TGApplication.getInstance().weixinPayOrderId = obj.id;
		// The PayReq is sent only when WeChat is installed and supports the API; otherwise a toast
		// is shown and nothing else happens.
		if (api.isWXAppInstalled()) {// 判断 是否安装微信
			if (api.isWXAppSupportAPI()) {// 判断 微信版本是否支持API调用
				PayReq req = new PayReq();
				// 微信id
				req.appId = obj.query.appid;
				// 商户号
				req.partnerId = obj.query.partnerid;
				// 预支付订单
				req.prepayId = obj.query.prepayid;
				// 随机字符串
				req.nonceStr = obj.query.noncestr;
				// 后台返回的时间戳
				req.timeStamp = obj.query.timestamp;
				// 扩展字段
				req.packageValue = obj.query.package2;
				// 签名
				req.sign = obj.query.sign;
				// 发起支付请求
				api.sendReq(req);
			} else {
				// 微信版本不支持支付功能
				ToastUtils.showTextToast(TipFeePayActivity.this,
						"当前版本不支持支付功能");
			}
		} else {
			// 没有安装微信
			ToastUtils.showTextToast(TipFeePayActivity.this,
					"没有安装微信");
		}
	}
}
