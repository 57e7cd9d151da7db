/*
 * Screen where the user asks to withdraw balance to Alipay, WeChat or a bank card. onCreate
 * injects the views, and initView reads the amounts from the launching intent and the three stored
 * accounts from preferences. onCreate then fetches a tip text in the background. Tapping a channel
 * icon sets mode. Submit checks the amount and mode, shows a confirmation dialog, and on confirm
 * refund posts the amount in fen with a payment type. A successful post opens
 * MyWithdrawResultActivity with request code 20. When that returns RESULT_OK, this screen also
 * sets RESULT_OK and finishes.
 */
package com.ixvario.ui.activity.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvario.R;
import com.ixvario.base.BaseActivity;
import com.ixvario.bean.GoodsInit;
import com.ixvario.bean.TipsInfoBean;
import com.ixvario.http.RequestApi;
import com.ixvario.http.SimpleResultListener;
import com.ixvario.listener.OnDialogListener;
import com.ixvario.ui.activity.shopping.tools.CommonUtil;
import com.ixvario.utils.Constant;
import com.ixvario.utils.PreferencesUtils;
import com.ixvario.utils.ToastUtils;
import com.ixvario.utils.Utils;
import com.ixvario.widget.OrderInfoDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 提现申请
 */
public class MyWithdrawCashActivity extends BaseActivity {
    /**
     * Sent as the tips_type parameter by onCreate's getWithDrawTips call.
     */
    private static final int TIP_TYPE_WITHDRAW = 1; // 提现小贴士

    private Context mContext;
    /**
     * Read from the "withdrawal_limit" extra, defaulting to 0. A value of 0 disables submit in
     * initView, and the value is shown in the amount hint after Utils.fen2yuanpre formats it.
     */
    private int withdrawal_limit; // 可提现金额，单位为：分
    /**
     * Read again in onResume so an account set in MyWalletActivity, opened from tv_alipay, shows
     * when the user comes back; used in the confirmation text for mode 1.
     */
    private String alipayAccount;
    /**
     * Replaced by the first tip in the server's list when one arrives.
     */
    private TipsInfoBean mTipsInfo = new TipsInfoBean();
    /**
     * Read from the "money" extra in initView, defaulting to 0.
     */
    private int money; // 默认可操作的余额
    private OrderInfoDialog mInfoDialog;
    /**
     * The three channel account strings are read once in initView with "" as default; an empty one
     * blocks selecting that channel in onClick.
     */
    private String alTxt;
    private String wxTxt;
    private String upTxt;
    /**
     * -1 means no channel chosen and blocks submit; 1 is Alipay, 2 WeChat, 3 bank card, set only
     * through the icon clicks and mirrored by chgStatus.
     */
    private int mode = -1;

    @ViewInject(R.id.iv_title_left)
    private ImageView iv_title_left;
    @ViewInject(R.id.tv_title_center)
    private TextView tv_title_center;
    @ViewInject(R.id.tv_title_right)
    private TextView tv_title_right;
    @ViewInject(R.id.tv_alipay)
    private TextView tv_alipay;
    @ViewInject(R.id.et_withdraw_cash)
    private EditText et_withdraw_cash;
    @ViewInject(R.id.btn_submit)
    private Button btn_submit;
    @ViewInject(R.id.tv_withdraw_remind)
    private TextView tv_withdraw_remind; // 提现小提示
    @ViewInject(R.id.tv_ali_txt)
    private TextView tv_ali_txt;

    @ViewInject(R.id.tv_wx_txt)
    private TextView tv_wx_txt;// 微信提示

    @ViewInject(R.id.iv_repay_alipay_check)
    private ImageView iv_repay_alipay_check;
    @ViewInject(R.id.tv_up_txt)
    private TextView tv_up_txt;//银联
    @ViewInject(R.id.iv_repay_up_check)
    private ImageView iv_repay_up_check;
    @ViewInject(R.id.iv_repay_wechat_check)
    private ImageView iv_repay_wechat_check;
    @ViewInject(R.id.ll_remind)
    private LinearLayout ll_remind;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_withdraw_cash);
        // Must come after setContentView and before initView: the @ViewInject fields stay null
        // until injection, and initView dereferences them.
        ViewUtils.inject(this);
        mContext = this;
        initView();
        getWithDrawTips(TIP_TYPE_WITHDRAW); // 获取提现提示
    }


    @Override
    protected void onResume() {
        super.onResume();
        alipayAccount = PreferencesUtils.getString(this, Constant.PrefrencesPt.USER_ALIPAY);
        if (!TextUtils.isEmpty(alipayAccount)) {
            tv_alipay.setText(alipayAccount);
        } else {
            tv_alipay.setHint(getResources().getString(R.string.no_alipay_account));
        }
    }

    /**
     * 获取友情提示
     */
    private void getWithDrawTips(int tips_type) {
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("tips_type", tips_type);
            // Only the first tip's words are shown; a null or empty list leaves the remind text
            // unchanged. Failures and exceptions are silent; the two-argument onSuccess shows any
            // non-empty server message as a toast.
            RequestApi.postCommon_List(this, Constant.URL.GOODS_GET_TIPS, params, new SimpleResultListener<List<TipsInfoBean>>() {
                @Override
                public void onSuccess(List<TipsInfoBean> tiplist) {
                    if (tiplist != null && tiplist.size() > 0) {
                        mTipsInfo = tiplist.get(0);
                        tv_withdraw_remind.setText(mTipsInfo.words);
                    }
                }

                @Override
                public void onFailure(String error) {
                }

                @Override
                public void onException(String message) {
                }

                @Override
                public void onSuccess(int errorno, String errormsg) {
                    if (!TextUtils.isEmpty(errormsg)) {
                        ToastUtils.showTextToast(mContext, errormsg);
                    }
                }
            }, new TipsInfoBean());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        try {
            tv_title_center.setText("提现");
            tv_title_right.setVisibility(View.VISIBLE);
            tv_title_right.setText("提现规则");

            // 获取传过来的数据
            money = getIntent().getIntExtra("money", 0);
            withdrawal_limit = getIntent().getIntExtra("withdrawal_limit", 0);
            et_withdraw_cash.setHint("可提现金额为" + Utils.fen2yuanpre(withdrawal_limit));
            // A zero limit, including a missing extra, leaves the button disabled so no request
            // can be sent.
            if (withdrawal_limit == 0) {
                btn_submit.setEnabled(false);
            } else {
                btn_submit.setEnabled(true);
            }
            alipayAccount = PreferencesUtils.getString(this, Constant.PrefrencesPt.USER_ALIPAY);
            if (!TextUtils.isEmpty(alipayAccount)) {
                tv_alipay.setText(alipayAccount);
            } else {
                tv_alipay.setHint(getResources().getString(R.string.no_alipay_account));
            }
            Utils.setOnEditTextListener(et_withdraw_cash);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Created once and reused; each submit calls init and replaces its listener before show.
        mInfoDialog = new OrderInfoDialog(mContext);
        alTxt = PreferencesUtils.getString(mContext, Constant.PrefrencesPt.USER_ALIPAY, "");
        if (CommonUtil.isEmpty(alTxt)) {
            tv_ali_txt.setText("支付宝（" + "您还未设置支付宝账号,点击去设置" + "）");
        } else {
            tv_ali_txt.setText("支付宝（" + alTxt + "）");
        }
        wxTxt = PreferencesUtils.getString(mContext, Constant.PrefrencesPt.USER_WXIPAY, "");
        if (CommonUtil.isEmpty(wxTxt)) {
            tv_wx_txt.setText("微信（" + "您还未设置微信账号,点击去设置" + "）");
        } else {
            tv_wx_txt.setText("微信（" + wxTxt + "）");
        }
        upTxt = PreferencesUtils.getString(mContext, Constant.PrefrencesPt.USER_UNIONPAY, "");
        if (CommonUtil.isEmpty(upTxt)) {
            tv_up_txt.setText("银联（" + "您还未设置银行卡账号,点击去设置" + "）");
        } else {
            tv_up_txt.setText("银联（" + upTxt + "）");
        }
    }

    /**
     * Shows the checked image on exactly one of the three icons for a of 1, 2 or 3; any other
     * value changes nothing.
     */
    private void chgStatus(int a) {
        switch (a) {
            case 1:
                iv_repay_alipay_check.setImageResource(R.drawable.checked);
                iv_repay_wechat_check.setImageResource(R.drawable.unchecked);
                iv_repay_up_check.setImageResource(R.drawable.unchecked);
                break;
            case 2:
                iv_repay_alipay_check.setImageResource(R.drawable.unchecked);
                iv_repay_wechat_check.setImageResource(R.drawable.checked);
                iv_repay_up_check.setImageResource(R.drawable.unchecked);
                break;
            case 3:
                iv_repay_alipay_check.setImageResource(R.drawable.unchecked);
                iv_repay_wechat_check.setImageResource(R.drawable.unchecked);
                iv_repay_up_check.setImageResource(R.drawable.checked);
                break;
        }
    }

    @OnClick({R.id.iv_title_left, R.id.tv_title_right, R.id.btn_submit, R.id.tv_alipay, R.id.iv_repay_alipay_check, R.id.iv_repay_wechat_check, R.id.iv_repay_up_check})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_title_left:
                finish();
                break;
            case R.id.tv_title_right:
                Intent intent = new Intent(MyWithdrawCashActivity.this, WebActivity.class);
                intent.putExtra("title", "提现规则");
                // The rules page is loaded from the WeChat host with rule_id=1 and shown by
                // WebActivity under the same title.
                intent.putExtra("url", Constant.getHostWx() + "html/appRules?rule_id=1");
                startActivity(intent);
                break;
            case R.id.tv_alipay:
                Intent intents = new Intent(MyWithdrawCashActivity.this, MyWalletActivity.class);
                startActivity(intents);
                break;
            case R.id.iv_repay_alipay_check:
                // A channel can be chosen only when its account text is non-empty; otherwise the
                // screen finishes and mode keeps its previous value.
                if (CommonUtil.isEmpty(alTxt)) {
                    finish();
                    return;
                }
                mode = 1;
                chgStatus(1);
                break;
            case R.id.iv_repay_wechat_check:
                if (CommonUtil.isEmpty(wxTxt)) {
                    finish();
                    return;
                }
                mode = 2;
                chgStatus(2);
                break;
            case R.id.iv_repay_up_check:
                if (CommonUtil.isEmpty(upTxt)) {
                    finish();
                    return;
                }
                mode = 3;
                chgStatus(3);
                break;
            case R.id.btn_submit:
                // Empty or all-space input stops at the toast below, before mode is checked.
                String i = et_withdraw_cash.getText().toString().trim();
                if (CommonUtil.isEmpty(i)) {
                    CommonUtil.toast("请输入您的提现金额", mContext);
                    return;
                }
                if (mode == -1) {
                    CommonUtil.toast("请选择您提现的到账方式", mContext);
                    return;
                }
                String sdf = "";
                if (!TextUtils.isEmpty(i)) {
                    // The text is parsed as yuan and captured as final so the dialog callback can
                    // use it after this method returns.
                    final double temp = Double.valueOf(i);
                    if (mode == 1) {
                        sdf = "请确认提现至该支付宝账号:" + alipayAccount;
                    } else if (mode == 2) {
                        sdf = "请确认提现至该微信账号:" + wxTxt;
                    } else {
                        sdf = "请确认提现至该银行卡账号:" + upTxt;
                    }
                    // The dialog names the account that will receive the money: alipayAccount for
                    // mode 1, wxTxt for mode 2, upTxt for any other mode.
                    mInfoDialog.init("捎货提醒您", sdf);
                    mInfoDialog.setButtonText("取消", "确定");
                    // Only the confirm callback sends the request; cancel just closes the dialog
                    // with no request.
                    mInfoDialog.setOnDialogListener(new OnDialogListener() {
                        @Override
                        public void dialog(Bundle bundle) {
                            // The amount is sent in fen as whole-number text, rounded from the
                            // double, so entering 12.5 sends "1250" and 0.29 sends "29".
                            refund(String.valueOf(Math.round(temp * 100)));
                        }

                        @Override
                        public void cancel(String message) {

                        }
                    });
                    mInfoDialog.show();
                    // Returns so nothing else in this case runs once the dialog is shown.
                    return;
                }
                break;
        }
    }

    /**
     * 提现
     */
    private void refund(String money) {
        // The caller passes money already converted to fen as integer text. mode is read from the
        // field when this runs, so it reflects the channel selected when the user confirmed.
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("money", money);// 单位为：分
            // Any mode other than 1 or 2, which in practice is 3, sends 7. Submit rejects -1
            // before the dialog opens, so -1 does not reach here.
            params.put("payment_type", mode == 1 ? 6 : mode == 2 ? 5 : 7);// 提现到支付宝为：6，提现到微信为：5
            RequestApi.postCommon(this, Constant.URL.GOODS_MYBAG_REFUND, params, new SimpleResultListener<GoodsInit>() {
                @Override
                public void onSuccess(GoodsInit tiplist) {
                    // Only a non-null result counts as success. Request code 20 must match the
                    // check in onActivityResult.
                    if (tiplist != null) {
                        ToastUtils.showTextToast(mContext, "申请提现成功");
                        Intent intent = new Intent(MyWithdrawCashActivity.this, MyWithdrawResultActivity.class);
                        startActivityForResult(intent, 20);
                    }
                }

                @Override
                public void onFailure(String error) {
                }

                @Override
                public void onException(String message) {
                }

                @Override
                public void onSuccess(int errorno, String errormsg) {
                    if (!TextUtils.isEmpty(errormsg)) {
                        ToastUtils.showTextToast(mContext, errormsg);
                    }
                }
            }, new GoodsInit());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes RESULT_OK back to whatever started this screen and closes it, so the user does
        // not land back on the form after a finished request. Other codes or results fall through
        // to the superclass only.
        if (requestCode == 20 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
