/*
 * Runs the order checkout screen. It loads a prepay quote for the order id in the intent, then
 * lets the user combine account balance, one coupon and either Alipay or WeChat Pay before
 * submitting. prePay fills in the balance, the order amount, the coupon cap and the channel
 * switches. Each later change (balance toggle, channel pick, coupon result) reruns showMoney,
 * which recomputes the payable amount and, when a third-party payment is still needed, lets
 * setPayButtonStatus enable or disable submit. pay posts the chosen options and then either hands
 * off to the Alipay or WeChat SDK or, when the reply carries no signature, opens the result
 * screen.
 */
package com.ixvario.ui.activity.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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
import com.ixvario.ui.activity.cash.MyCouponActivity;
import com.ixvario.ui.activity.cash.RepayResultActivity;
import com.ixvario.ui.activity.me.MyBangBanOrderDetailActivity;
import com.ixvario.ui.activity.me.MyCombinedOrderDetailActivity;
import com.ixvario.ui.activity.me.MyOrderDetailActivity;
import com.ixvario.utils.CommonUtils;
import com.ixvario.utils.Constant;
import com.ixvario.utils.PreferencesUtils;
import com.ixvario.utils.ToastUtils;
import com.ixvario.utils.Utils;
import com.ixvario.view.TextArrawView;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * 订单支付页
 */
public class OrderPayActivity extends BaseActivity {

    @ViewInject(R.id.iv_title_left)
    private ImageView iv_title_left;

    @ViewInject(R.id.tv_title_center)
    private TextView tv_title_center;

    @ViewInject(R.id.tv_order_pay_info)
    private TextView tv_order_pay_info;

    @ViewInject(R.id.tv_no_paymethod)
    private TextView tv_no_paymethod;

    // 我的余额
    @ViewInject(R.id.rl_pay_yu_e)
    private RelativeLayout rl_pay_yu_e;

    @ViewInject(R.id.cb_pay_yu_e)
    private CheckBox cb_pay_yue_e;

    @ViewInject(R.id.tv_yu_e_pay_amount)
    private TextView tv_yu_e_pay_amount;

    @ViewInject(R.id.tv_yue_total)
    private TextView tv_yue_total;

    // 第三方支付
    @ViewInject(R.id.cb_repay_alipay_check)
    private CheckBox cb_repay_alipay_check;

    @ViewInject(R.id.cb_repay_wechat_check)
    private CheckBox cb_repay_wechat_check;

    // 支付方式
    @ViewInject(R.id.ll_pay_method)
    private LinearLayout ll_pay_method;

    @ViewInject(R.id.rl_repay_alipay)
    private RelativeLayout rl_repay_alipay;

    @ViewInject(R.id.rl_repay_wechat)
    private RelativeLayout rl_repay_wechat;

    @ViewInject(R.id.btn_submit)
    private Button btn_submit;

    // 优惠券
    @ViewInject(R.id.rl_coupon)
    private RelativeLayout rl_coupon;

    @ViewInject(R.id.tv_select_coupon)
    private TextView tv_select_coupon;

    @ViewInject(R.id.tv_canuse_coupon)
    private TextView tv_canuse_coupon;

    @ViewInject(R.id.tav_account_coupon)
    private TextArrawView tav_account_coupon;

    // 订单费用
    @ViewInject(R.id.tav_order_fee)
    private TextArrawView tav_order_fee;

    // 实付金额
    @ViewInject(R.id.tav_shifujine)
    private TextArrawView tav_shifujine;

    // 需要额外补款
    @ViewInject(R.id.ll_needpay_extra)
    private LinearLayout ll_needpay_extra;

    @ViewInject(R.id.tv_need_pay_extra)
    private TextView tv_need_pay_extra;

    /**
     * Caller tag read from the "from" extra; the submit branch compares it to decide which order
     * detail screens to finish.
     */
    private String FromActivity;
    private String order_id;

    private Context mContext;

    /**
     * Chosen third-party channel: 1 for Alipay, 2 for WeChat Pay, 0 for none; pay maps 1 to
     * payment code 6, 2 to 5 and anything else to 1.
     */
    private int defaultCheck = 0;

    /**
     * Set from the prepay switch values, where 1 means closed; setPayButtonStatus reads both flags
     * to decide which checkbox can unlock submit.
     */
    private boolean bAliPayClosed = false;
    private boolean bWxPayClosed = false;

    /**
     * Created anew in weixinPay for each WeChat payment, using the appid from the server reply.
     */
    private IWXAPI api;

    /**
     * Payable amount after the coupon, recomputed on each showMoney call; pay sends orderAmount,
     * not this value.
     */
    private int shifujine = 0; // 实付金额

    /**
     * Stays null until the coupon screen returns a non-empty card string; pay only sends it when
     * non-empty.
     */
    private String cardNumber = null; // 优惠券字符串
    private double cardNumberMoney = 0; // 优惠券面额
    /**
     * Created lazily by showConfirmDialog and reused; set back to null only when the user picks
     * pay later.
     */
    private AlertDialog confirmDialog;

    /**
     * Order kind from the intent (0 when absent), forwarded to AlipayUtil, the result screen and
     * the WeChat pay state held in TGApplication.
     */
    private int mIntOrderKind;

    // 标记是否使用余额支付
    private boolean isUseYuE = true;
    /**
     * Cleared when the coupon screen returns no card; while true, showMoney subtracts
     * couponUseMoney, which starts at 0.
     */
    private boolean isUseCoupon = true;

    // 选择优惠券请求码
    private int reqCard = 21;
    // 本单可用金额
    private Double canUseMoney = 0.0;
    // 优惠券使用金额
    private int couponUseMoney = 0;
    // 我的余额
    private int orderBalance = 0;
    // 订单总金额
    private int orderAmount = 0;
    // 优惠券最大抵扣比例
    private static float VOUCH_MAX;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_pay);
        // The annotated view fields stay null until injection, so this must run before initView
        // touches them.
        ViewUtils.inject(this);
        mContext = this;
        // Static, so all instances share the last value read; it must be set before prePay's
        // callback uses it to cap the coupon, and it defaults to 0.5 when the key is missing.
        VOUCH_MAX = PreferencesUtils.getFloat(this, "common_const_vouch_max", 0.5f);
        initView();
    }

    // 返回键弹出放弃支付提示框
    @Override
    public void onBackPressed() {
        // Back does not close the screen directly; only the dialog's pay later button finishes it.
        showConfirmDialog();
    }

    /**
     * Checkbox ids are listed beside their rows, so a tap on the box and a tap on its row reach
     * the same handling.
     */
    @OnClick({R.id.iv_title_left, R.id.btn_submit, R.id.rl_coupon, R.id.cb_pay_yu_e, R.id.cb_repay_alipay_check,
            R.id.cb_repay_wechat_check, R.id.rl_repay_alipay, R.id.rl_repay_wechat, R.id.rl_pay_yu_e, 2131297314})
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回键
            case R.id.iv_title_left:
                showConfirmDialog();
                break;

            case R.id.btn_submit:
                // Returns early when CommonUtils.isFastDoubleClick reports true, skipping both the
                // screen cleanup and pay.
                if (CommonUtils.isFastDoubleClick()) {
                    return;
                }

                // 销毁订单详情界面
                if ("MyOrderDetailActivity".equals(FromActivity)) {
                    // Which detail screens get finished depends on the from extra; any other value
                    // finishes none.
                    TGApplication.getInstance().finishActivity(MyOrderDetailActivity.class);
                    TGApplication.getInstance().finishActivity(MyCombinedOrderDetailActivity.class);
                } else if ("MyBangBanOrderDetailActivity".equals(FromActivity)) {
                    TGApplication.getInstance().finishActivity(MyBangBanOrderDetailActivity.class);
                }

                pay();
                break;

            case R.id.cb_pay_yu_e: // 余额支付多选框
            case R.id.rl_pay_yu_e:
                // A box tap has already toggled the box by the time this runs, while a row tap
                // leaves it unchanged, so a row tap only refreshes the amounts.
                if (cb_pay_yue_e.isChecked()) {
                    // 选中余额支付
                    isUseYuE = true;
                    // 取消第三方支付的选中状态
                    if (cb_repay_alipay_check.isChecked()) {
                        cb_repay_alipay_check.setChecked(false);
                    }
                    if (cb_repay_wechat_check.isChecked()) {
                        cb_repay_wechat_check.setChecked(false);
                    }
                } else {
                    isUseYuE = false;
                }
                // 显示金额
                showMoney();
                break;

            case R.id.cb_repay_alipay_check:
                // 复选框点击时已自行切换状态，先还原，由下方统一切换
                cb_repay_alipay_check.setChecked(!cb_repay_alipay_check.isChecked());
            case R.id.rl_repay_alipay:
                if (!cb_repay_alipay_check.isChecked()) {
                    cb_repay_alipay_check.setChecked(true);
                    cb_repay_wechat_check.setChecked(false);
                    // Only selection writes defaultCheck; pay reads it to pick the payment code.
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
            case R.id.rl_repay_wechat:
                if (!cb_repay_wechat_check.isChecked()) {
                    cb_repay_wechat_check.setChecked(true);
                    cb_repay_alipay_check.setChecked(false);
                    // A value of 2 makes pay send payment code 5.
                    defaultCheck = 2;
                    showMoney();
                } else {
                    cb_repay_wechat_check.setChecked(false);
                    showMoney();
                }
                break;

            case R.id.rl_coupon:
                // 选择优惠券
                Intent intent = new Intent(this, MyCouponActivity.class);
                Log.e("canUseMoney", String.valueOf(canUseMoney));
                Bundle bundle = new Bundle();
                // Hands the coupon screen the current coupon string, which is null before any
                // choice, along with the cap computed in prePay.
                bundle.putString("selected_coupons", cardNumber);
                bundle.putDouble("can_use_coupons", canUseMoney);

                intent.putExtra("fromOrderPay", bundle);
                // The reply comes back in onActivityResult under reqCard, which is 21.
                startActivityForResult(intent, reqCard);
                break;

            default:
                break;
        }
    }

    // 弹出放弃支付提示框
    private void showConfirmDialog() {
        // The dialog is built once; later calls show the same instance again.
        if (confirmDialog == null) {
            confirmDialog = new AlertDialog.Builder(this).create();
            // Shown before its window content is replaced, because AlertDialog installs its own
            // layout when first shown and setContentView afterwards overrides it.
            confirmDialog.show();

            View view = LayoutInflater.from(this).inflate(R.layout.dt_dialog, null);
            confirmDialog.getWindow().setContentView(view);

            TextView tv_content = (TextView) view.findViewById(R.id.tv_dialog_content);

            Button btn_pay = (Button) view.findViewById(R.id.ll_image_confirm);

            Button btn_cancel = (Button) view.findViewById(R.id.ll_image_cancel);

            tv_content.setText(getResources().getString(R.string.order_no_pay_confirm_info));

            btn_pay.setText(getResources().getString(R.string.order_pay_now));
            btn_cancel.setText(getResources().getString(R.string.order_pay_later));
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                    // Dropping the reference means a later call would build a new dialog, though
                    // the screen is finishing here.
                    confirmDialog = null;
                    OrderPayActivity.this.finish();
                }
            });
            btn_pay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses, keeping the instance for the next back press.
                    confirmDialog.dismiss();
                }
            });

        } else {
            confirmDialog.show();
        }
    }

    // 根据后台开关状态，设置支付按钮是否可用
    private void setPayButtonStatus() {
        // Called from showMoney only when a third-party payment is still needed; with both
        // channels closed, submit stays disabled and the channel list is hidden.
        if (bAliPayClosed && bWxPayClosed) {
            btn_submit.setEnabled(false);
            ll_pay_method.setVisibility(View.GONE);
            tv_no_paymethod.setVisibility(View.VISIBLE);
            tv_no_paymethod.setText("支付渠道故障，暂不能支付，请稍后再试");
            return;
        }
        // 仅微信可用
        if (bAliPayClosed == true && bWxPayClosed != true) {
            if (!cb_repay_wechat_check.isChecked()) {
                tv_no_paymethod.setVisibility(View.VISIBLE);
                tv_no_paymethod.setText("请选择支付方式完成付款");
                btn_submit.setEnabled(false);
            } else {
                tv_no_paymethod.setVisibility(View.GONE);
                btn_submit.setEnabled(true);
            }
        }
        // 仅支付宝可用
        if (bWxPayClosed == true && bAliPayClosed != true) {
            if (!cb_repay_alipay_check.isChecked()) {
                tv_no_paymethod.setVisibility(View.VISIBLE);
                tv_no_paymethod.setText("请选择支付方式完成付款");
                btn_submit.setEnabled(false);
            } else {
                tv_no_paymethod.setVisibility(View.GONE);
                btn_submit.setEnabled(true);
            }
        }
        // 支付宝微信都可用
        if (bWxPayClosed != true && bAliPayClosed != true) {
            if (!cb_repay_alipay_check.isChecked() && !cb_repay_wechat_check.isChecked()) {
                tv_no_paymethod.setVisibility(View.VISIBLE);
                tv_no_paymethod.setText("请选择支付方式完成付款");
                btn_submit.setEnabled(false);
            } else {
                tv_no_paymethod.setVisibility(View.GONE);
                btn_submit.setEnabled(true);
            }
        }
    }

    private void showMoney() {
        // Amounts are integers passed to the Utils formatters for display.
        tv_yue_total.setText("捎货余额" + Utils.fen2yuanpre(orderBalance)); // 拥有的余额

        tv_yu_e_pay_amount.setText(Utils.fen2yuanpre(orderAmount)); // 订单总额

        // 实付金额 = 订单总金额 - 优惠券
        if (isUseCoupon) {
            // Example: an order of 10000 with a coupon of 2000 gives 8000.
            shifujine = orderAmount - couponUseMoney;
        } else {
            shifujine = orderAmount;
        }
        tav_shifujine.setText(null, Utils.fen2yuanpre(shifujine));

        // 是否需要第三方补全
        int needPay = shifujine - orderBalance;

        // needPay is the shortfall once the whole balance is applied. Example: a payable 8000 with
        // a balance of 5000 leaves 3000 for a channel; with a balance of 9000 it is -1000 and the
        // balance covers the order.
        if (isUseYuE) {
            // 显示余额支付金额
            tv_yu_e_pay_amount.setVisibility(View.VISIBLE);
            if (needPay > 0) {
                // 需要补款
                ll_needpay_extra.setVisibility(View.VISIBLE); // 显示补款信息
                tv_need_pay_extra.setText(Utils.fen2yuanpre(needPay)); // 补款金额
                // When short, the balance line shows the whole balance spent; otherwise it shows
                // the payable amount.
                tv_yu_e_pay_amount.setText("-¥" + Utils.fen2yuan(orderBalance)); // 显示余额支付金额
                setPayButtonStatus();
            } else {
                // 不需要补款
                ll_needpay_extra.setVisibility(View.GONE);
                tv_yu_e_pay_amount.setText("-¥" + Utils.fen2yuan(shifujine));
                // The balance covers everything, so submit is enabled whatever the channel boxes
                // or switches are.
                btn_submit.setEnabled(true);
                tv_no_paymethod.setVisibility(View.GONE);
            }
        } else {
            // 未使用余额
            ll_needpay_extra.setVisibility(View.VISIBLE); // 显示补款信息
            // Without balance, the whole payable amount shows as the extra payment and a channel
            // is required.
            tv_need_pay_extra.setText(Utils.fen2yuanpre(shifujine)); // 补款金额
            tv_yu_e_pay_amount.setVisibility(View.GONE); // 隐藏余额支付金额
            setPayButtonStatus();
        }
    }

    /**
     * 初始化视图
     */
    private void initView() {
        try {
            tv_title_center.setVisibility(View.VISIBLE);
            tv_title_center.setText("订单支付");

            // 获取从哪个页面跳转过来
            FromActivity = getIntent().getStringExtra("from");

            // 获取订单id
            order_id = getIntent().getStringExtra("order_id");

            // 获取订单类型
            mIntOrderKind = getIntent().getIntExtra("order_kind", 0);

            tv_order_pay_info.setText("订单号：" + Utils.orderNumberFromat(order_id));

            // 默认不勾选支付方式
            cb_repay_alipay_check.setChecked(false);
            // Both channel boxes start unchecked, so setPayButtonStatus keeps submit disabled
            // whenever a third-party payment is needed until a channel is picked.
            cb_repay_wechat_check.setChecked(false);

            // 预支付
            prePay();

        } catch (Exception e) {
            // Exceptions are only printed; the screen keeps whatever had been set before the
            // failure.
            e.printStackTrace();
        }
    }

    /**
     * 支付
     */
    private void pay() {
        try {
            Map<String, Object> map = new HashMap<String, Object>();

            // This loading dialog is cancelled in each callback below and in the catch block.
            ToastUtils.showLoadingDialog(mContext, false);

            // 支付方式
            if (defaultCheck == 1) {
                map.put("payment", "6"); // 支付宝
            } else if (defaultCheck == 2) {
                map.put("payment", "5"); // 微信
            } else {
                // Sent when no channel is selected, including when prePay found both channels
                // closed and reset defaultCheck to 0.
                map.put("payment", "1");
            }

            map.put("orderid", order_id);
            // The full order amount is sent, not the payable amount after the coupon; the coupon
            // goes separately under card.
            map.put("amount", orderAmount);
            if (isUseYuE) {
                map.put("balance", "ON"); // 使用余额
            } else {
                map.put("balance", "OFF");
            }

            // Omitted when no coupon was chosen or the coupon screen returned an empty card.
            if (!TextUtils.isEmpty(cardNumber)) {
                map.put("card", cardNumber); // 优惠券
            }

            RequestApi.postCommon(this, Constant.URL.GOODS_PAY_DO, map, new SimpleResultListener<Pay>() {
                @Override
                public void onSuccess(Pay pay) {
                    // A non-null sign means an SDK payment must still be completed; a null sign is
                    // treated as the balance having paid in full.
                    if (pay != null) {
                        // 1.可以调起支付
                        if (pay.query.sign != null) {
                            // 支付宝支付
                            if ("6".equals(pay.pay)) {
                                AlipayUtil util = new AlipayUtil(OrderPayActivity.this, pay, true, mIntOrderKind);
                                util.pay();
                            }

                            // 跳转微信支付
                            else if ("5".equals(pay.pay)) {
                                weixinPay(pay);
                            }
                        }
                        // 2.余额支付全额支付成功
                        else {
                            ToastUtils.showTextToast(OrderPayActivity.this, "支付成功");
                            Intent intent = new Intent(OrderPayActivity.this, RepayResultActivity.class);
                            intent.putExtra("money", orderAmount + "");
                            intent.putExtra("orderid", pay.id);
                            intent.putExtra("create_order", true);
                            intent.putExtra("success", true);
                            intent.putExtra("order_kind", mIntOrderKind);

                            // Request code 11 lets onActivityResult finish this screen once the
                            // result screen returns RESULT_OK.
                            startActivityForResult(intent, 11);
                        }
                    }
                    // Cancelled whether or not a body arrived.
                    ToastUtils.cancelLoadingDialog();
                }

                @Override
                public void onException(String message) {
                    ToastUtils.cancelLoadingDialog();
                    ToastUtils.showTextToast(mContext, "网络异常,请稍候再试");
                }

                @Override
                public void onSuccess(int status, String message) {
                    ToastUtils.cancelLoadingDialog();
                    // A status and message reply is shown to the user as it is.
                    ToastUtils.showTextToast(mContext, message);
                }

                @Override
                public void onFailure(String desc) {
                    ToastUtils.cancelLoadingDialog();
                    ToastUtils.showTextToast(mContext, "支付请求失败,请稍候再试");
                }
            }, new Pay());

        }

        catch (Exception e) {
            ToastUtils.cancelLoadingDialog();
            ToastUtils.showTextToast(mContext, "网络异常,请稍候再试");
            e.printStackTrace();
        }
    }

    /**
     * 预支付
     */

    public void prePay() {
        try {
            Map<String, Object> map = new HashMap<String, Object>();
            // Only the order id is sent; the reply supplies the amounts, the balance and the
            // channel switches.
            map.put("orderid", order_id);

            RequestApi.postCommon(this, Constant.URL.GOODS_SHIPPER_ORDER_PREPAY, map,
                    new SimpleResultListener<OrderPrePay>() {
                @Override
                public void onSuccess(OrderPrePay orderPrePay) {
                    if (orderPrePay != null) {
                        int fee = orderPrePay.amount;
                        int use_voucher_amount = orderPrePay.use_voucher_amount;
                        int amount = orderPrePay.voucher_amount;
                        // 计算本单可用金额
                        double compute = (fee - use_voucher_amount) * VOUCH_MAX;
                        if (amount < compute) {
                            compute = amount;
                        }
                        // 判断用户是否有可用的优惠券
                        if (amount == 0) {
                            // With no voucher amount, canUseMoney keeps its previous value, which
                            // is 0.0 on the first load.
                            tv_select_coupon.setText("无可用优惠券");
                            tv_select_coupon.setOnClickListener(null);
                            tv_canuse_coupon.setVisibility(View.GONE);
                        } else {
                            tv_select_coupon.setText("去使用");
                            tv_canuse_coupon.setVisibility(View.VISIBLE);
                            // canUseMoney is parsed back from the same formatted text the user
                            // sees, so the cap carries the formatter's rounding.
                            tv_canuse_coupon.setText("本单可用" + Utils.moneyFormat(compute) + "元");
                            // 本单可用的金额
                            canUseMoney = Double.valueOf(Utils.moneyFormat(compute));
                        }

                        tav_order_fee.setText(null, "" + Utils.fen2yuanpre(orderPrePay.amount)); // 设置订单费用

                        // 刷新余额
                        orderBalance = orderPrePay.balance;
                        // Both fields feed every later showMoney call, and orderAmount is also the
                        // amount pay sends.
                        orderAmount = orderPrePay.amount;
                        // 获取后台第三方开关状态，值为1表示关闭
                        if (orderPrePay.pay_switch.app_alipay == 1) {
                            bAliPayClosed = true;
                            rl_repay_alipay.setVisibility(View.GONE);

                        } else {
                            rl_repay_alipay.setVisibility(View.VISIBLE);
                            ll_pay_method.setVisibility(View.VISIBLE);
                            bAliPayClosed = false;
                        }

                        if (orderPrePay.pay_switch.app_wxpay == 1) {
                            rl_repay_wechat.setVisibility(View.GONE);
                            bWxPayClosed = true;
                        } else {
                            rl_repay_wechat.setVisibility(View.VISIBLE);
                            ll_pay_method.setVisibility(View.VISIBLE);
                            bWxPayClosed = false;
                        }
                        // With both channels closed, defaultCheck is reset to 0, so pay sends code
                        // 1.
                        if (bAliPayClosed && bWxPayClosed) {
                            ll_pay_method.setVisibility(View.GONE);
                            defaultCheck = 0;
                        }
                        // 至少有一种第三方支付可用
                        else {
                            // 显示第三方支付
                            ll_pay_method.setVisibility(View.VISIBLE);
                            // 不显示缺省提示
                            tv_no_paymethod.setVisibility(View.GONE);
                        }

                        // First computation of the payable amount and the submit state once the
                        // quote has arrived.
                        showMoney();

                    }
                }

                // Failures and exceptions are ignored here, leaving earlier values untouched.
                @Override
                public void onFailure(String desc) {
                }

                @Override
                public void onSuccess(int status, String desc) {
                    // Empty descriptions produce no toast.
                    if (!TextUtils.isEmpty(desc)) {
                        ToastUtils.showTextToast(mContext, desc);
                    }
                }

                @Override
                public void onException(String message) {
                }
            }, new OrderPrePay());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 修改优惠券
        if (requestCode == reqCard && resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            cardNumber = bundle.getString("card");
            // An empty card turns the coupon off but leaves couponUseMoney as it was; showMoney
            // ignores it because isUseCoupon is now false.
            if (TextUtils.isEmpty(cardNumber)) {
                isUseCoupon = false;
                tv_select_coupon.setText("去使用");
                tav_account_coupon.setVisibility(View.GONE);
                // 更新金额
                showMoney();
            } else {
                cardNumber = bundle.getString("card");
                // Drops the last character of the returned string before it is later sent as card;
                // the emptiness check above ensures at least one character, so substring cannot
                // fail. Example: "abc" becomes "ab".
                cardNumber = cardNumber.substring(0, cardNumber.length() - 1);

                // The amount used is the smaller of card_money and canUseMoney, times 100 and
                // truncated to int. Example: a card_money of 8.0 and a canUseMoney of 5.0 give
                // 500.
                cardNumberMoney = bundle.getDouble("card_money");
                // 用户选择的金额大于本单可用的金额
                if (cardNumberMoney > canUseMoney) {
                    // 使用金额为本单可用金额
                    couponUseMoney = (int) (canUseMoney * 100);
                } else {
                    couponUseMoney = (int) (cardNumberMoney * 100);
                }

                tav_account_coupon.setVisibility(View.VISIBLE);
                tav_account_coupon.setText(null, "-" + Utils.fen2yuanpre(couponUseMoney));
                tv_select_coupon.setText(Utils.fen2yuanpre(couponUseMoney));
                isUseCoupon = true;
                // 更新金额
                showMoney();
            }

        }

        // 关闭支付界面
        else if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
            // Closes this screen once the result screen opened with request 11 reports RESULT_OK.
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void weixinPay(Pay pay) {
        // A fresh IWXAPI is created and registered with the appid from the server reply on each
        // payment.
        api = WXAPIFactory.createWXAPI(this, pay.query.appid);
        api.registerApp(pay.query.appid);
        // Payment details are stored on TGApplication before the install and support checks, so
        // they are set even when the request is never sent.
        TGApplication.getInstance().setWeixinAppid(pay.query.appid);

        TGApplication.getInstance().setWeixinPayAmount(orderAmount + "");
        TGApplication.getInstance().weixinPayForm = true;
        TGApplication.getInstance().weixinPayOrderId = pay.id;
        TGApplication.getInstance().weiXinPayOrderKind = mIntOrderKind;

        // 判断微信客户端是否安装
        if (!api.isWXAppInstalled()) {
            ToastUtils.showTextToast(this, "没有安装微信");
            return;
        }
        // 判断api是否支持支付功能
        if (!api.isWXAppSupportAPI()) {
            ToastUtils.showTextToast(this, "当前版本不支持支付功能");
            return;
        }

        PayReq request = new PayReq();

        // Each PayReq field is copied from pay.query, with package2 supplying packageValue.
        request.appId = pay.query.appid;
        request.partnerId = pay.query.partnerid;
        request.prepayId = pay.query.prepayid;
        request.nonceStr = pay.query.noncestr;
        request.timeStamp = pay.query.timestamp;
        request.packageValue = pay.query.package2;
        request.sign = pay.query.sign;

        // Hands the request to the WeChat app; nothing here waits for the outcome.
        api.sendReq(request);
    }

}
