/*
 * Runs a balance recharge screen: the user picks WeChat ("4") or Alipay ("5"), types an amount and
 * taps tvVip, which checks the input and posts uid, payment and paycount to the server. The
 * network callback stores the raw reply in AliStr and sends message 17 or 18 to handler, which
 * parses that JSON on the thread that created the activity. For 17, a PayReq built from the reply
 * goes to the WeChat API. For 18, Alipay's PayTask runs on a new thread, and its result string
 * comes back as message 19 and decides which toast appears.
 */
package com.ixvario.ui.activity.shopping;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.ixvario.R;
import com.ixvario.base.BaseFragmentActivity;
import com.ixvario.pay.alipay.PayResult;
import com.ixvario.ui.activity.shopping.http.Constants;
import com.ixvario.ui.activity.shopping.http.HttpUtil;
import com.ixvario.ui.activity.shopping.tools.CommonUtil;
import com.ixvario.ui.activity.shopping.tools.UserService;
import com.ixvario.utils.ToastUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值页面
 */
public class RechargeActivity extends BaseFragmentActivity implements View.OnClickListener {
    private UserService user;

    private TextView tvVip;
    private RelativeLayout layout_back, layoutSelect, layoutSelect1, layoutDelete;
    private ImageView imgSelect, imgSelect1;
    private EditText etMoney;

    /**
     * Raw response body shared by both payment paths; the network callback writes it before
     * sending message 17 or 18, so the handler always reads the reply for the request that
     * triggered it.
     */
    private String AliStr;
    /**
     * Stays empty until a payment row is tapped; the tvVip branch refuses to submit while it is
     * empty.
     */
    private String payType = ""; // 支付方式 4:微信 5:支付宝

    /**
     * Created only once a WeChat reply succeeds, using the appid sent by the server.
     */
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_recharge_view);
        init();
        CommonUtil.addActivity(this);
    }

    private void init() {
        initView();
        initListener();
        initData();
    }

    private void initView() {
        user = UserService.getInstance(this);
        tvVip = (TextView) findViewById(R.id.tvVip);
        etMoney = (EditText) findViewById(R.id.etMoney);
        layout_back = (RelativeLayout) findViewById(R.id.layout_back);
        imgSelect = (ImageView) findViewById(R.id.imgSelect);
        imgSelect1 = (ImageView) findViewById(R.id.imgSelect1);
        layoutSelect = (RelativeLayout) findViewById(R.id.layoutSelect);
        layoutSelect1 = (RelativeLayout) findViewById(R.id.layoutSelect1);
        layoutDelete = (RelativeLayout) findViewById(R.id.layoutDelete);
    }

    private void initListener() {
        tvVip.setOnClickListener(this);
        layout_back.setOnClickListener(this);
        layoutSelect.setOnClickListener(this);
        layoutSelect1.setOnClickListener(this);
        layoutDelete.setOnClickListener(this);

        // Keeps at most two digits after the decimal point and toggles the clear button with the
        // field's contents.
        etMoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().contains(".")) {
                    // Counts the characters after the first dot: for "12.345", 6 - 1 - 2 = 3 > 2,
                    // so the text is cut to indexOf + 3 = 5 characters, giving "12.34". The
                    // setText call fires this watcher again, but the count is then 2, so it does
                    // not loop. setSelection puts the cursor back at the end, which setText would
                    // otherwise move.
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                        etMoney.setText(s);
                        etMoney.setSelection(s.length());
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button appears only when the field holds text, including text left
                // after the truncation above.
                if (CommonUtil.isEmpty(s.toString())) {
                    layoutDelete.setVisibility(View.GONE);
                } else {
                    layoutDelete.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void initData() {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_back:
                finish();
                break;
            // The two payment rows act as a radio pair: each click sets payType and swaps both
            // icons so that only one shows as selected.
            case R.id.layoutSelect:
                payType = "4";
                imgSelect.setImageResource(R.drawable.shopping_select);
                imgSelect1.setImageResource(R.drawable.shopping_unselect);
                break;
            case R.id.layoutSelect1:
                payType = "5";
                imgSelect1.setImageResource(R.drawable.shopping_select);
                imgSelect.setImageResource(R.drawable.shopping_unselect);
                break;
            // Hiding the button here is also done by afterTextChanged once the text becomes empty,
            // so the field and button always agree.
            case R.id.layoutDelete:
                etMoney.setText("");
                layoutDelete.setVisibility(View.GONE);
                break;
            case R.id.tvVip:
                // Checks run in order: payment method, then non-empty amount, then a positive
                // value. An entry such as "." or "0.00" passes the empty check but parses to 0 and
                // is rejected by the third check.
                if (CommonUtil.isEmpty(payType)) {
                    CommonUtil.toast("请选择您的支付方式", this);
                    return;
                } else if (CommonUtil.isEmpty(etMoney.getText().toString())) {
                    CommonUtil.toast("请输入您的充值金额", this);
                    return;
                } else if (parseMoney(etMoney.getText().toString()) <= 0) {
                    CommonUtil.toast("充值金额不能为0", this);
                    return;
                }
                banlacneRecharge(payType, etMoney.getText().toString());
                break;
        }
    }

    /**
     * Any text Double.parseDouble cannot read counts as 0, so bad input falls into the "amount
     * cannot be 0" branch instead of throwing.
     */
    private double parseMoney(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * payment is final because the anonymous callback reads it to choose which handler message to
     * send. money is sent as the raw field text, not the parsed double.
     */
    private void banlacneRecharge(final String payment, String money) {
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("uid", user.getUserId());

        formBody.add("payment", payment);   // 4:微信 5:支付宝
        formBody.add("paycount", money);   // 充值金额

        // The loading dialog is dismissed as the first step of both onFailure and onResponse, so
        // every request outcome closes it.
        ToastUtils.showLoadingDialog(this);
        HttpUtil.getInstance().post("https://appapi.example/index.php?m=api&c=UserVip&a=recharge", formBody,
                new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ToastUtils.cancelLoadingDialog();
                // A failed request is only logged; the user sees the dialog close with no message.
                if (!CommonUtil.isEmpty(e)) {
                    Log.e("error", e.toString());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ToastUtils.cancelLoadingDialog();
                if (!CommonUtil.isEmpty(response)) {
                    // The body is decoded as UTF-8 and parsed only later, inside the handler, so a
                    // bad JSON reply surfaces there as a caught JSONException.
                    AliStr = new String(response.body().bytes(), "utf-8");
                    if (payment.equals("4")) {
                        handler.sendEmptyMessage(17);
                    } else if (payment.equals("5")) {
                        handler.sendEmptyMessage(18);
                    }
                }
            }
        });
    }

    /**
     * 支付相关
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Codes 17 and 18 come from banlacneRecharge, and 19 comes from the Alipay worker
            // thread. Any other code falls through and does nothing.
            switch (msg.what) {
                case 17:   // 微信
                    try {
                        JSONObject json = new JSONObject(AliStr);
                        // Only a code equal to Constants.successCode starts a payment. Otherwise
                        // the server's msg field is shown as a toast.
                        if (json.optString("code").equals(Constants.successCode)) {
                            api = WXAPIFactory.createWXAPI(RechargeActivity.this,
                                    json.optString("appid")); // 创建微信接口

                            PayReq req = new PayReq();
                            // Each PayReq field is copied by name from the reply with optString,
                            // so a missing key becomes an empty string rather than an error.
                            req.appId = json.optString("appid");
                            req.partnerId = json.optString("partnerid");
                            req.prepayId = json.optString("prepayid");
                            req.nonceStr = json.optString("noncestr");
                            req.timeStamp = json.optString("timestamp");
                            req.packageValue = json.optString("package");
                            req.sign = json.optString("sign");
                            req.extData = "app data";
                            api.sendReq(req);
                            // The static orderFlag is set only after sendReq, and only on the
                            // WeChat success path.
                            Constants.orderFlag = "2"; // 微信
                            CommonUtil.toast("正在调起支付", RechargeActivity.this);
                        } else {
                            CommonUtil.toast(json.optString("msg"), RechargeActivity.this);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 18:   // 支付宝
                    System.out.println("获取到的阿里回调参数是" + AliStr);
                    try {
                        JSONObject json = new JSONObject(AliStr);
                        if (json.optString("code").equals(Constants.successCode)) {
                            // For Alipay the server's sign field carries the whole payment string
                            // that is handed to PayTask.pay.
                            final String payInfo = json.optString("sign"); // 支付信息
                            Runnable payRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    // pay blocks until the Alipay flow finishes, so it runs on its
                                    // own thread. Its result string comes back through handler as
                                    // message 19, and the toasts are then shown from the handler's
                                    // thread.
                                    PayTask alipay = new PayTask(RechargeActivity.this);
                                    String result = alipay.pay(payInfo, true);
                                    Message msg = new Message();
                                    msg.what = 19;
                                    msg.obj = result;
                                    handler.sendMessage(msg);
                                }
                            };
                            Thread payThread = new Thread(payRunnable);
                            payThread.start();
                        } else {
                            CommonUtil.toast(json.optString("msg"), RechargeActivity.this);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 19: // 支付宝回调
                    // PayResult splits the result string into memo, result and resultStatus. Only
                    // resultStatus decides which of the three toasts is shown.
                    PayResult payResult = new PayResult((String) msg.obj);
                    Log.e("TAG", payResult.getMemo());
                    Log.e("TAG", payResult.getResult());
                    String resultStatus = payResult.getResultStatus();
                    Log.e("TAG", resultStatus);
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        CommonUtil.toast("支付成功", RechargeActivity.this);
                        CommonUtil.removeActivity();
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        // 判断resultStatus 为“8000”则代表支付结果确认中
                        CommonUtil.toast("支付结果确认中", RechargeActivity.this);
                    } else {
                        // 其他值就可以判断为支付失败
                        CommonUtil.toast("支付失败", RechargeActivity.this);
                    }
                    break;
            }
            // Returning false lets the Handler go on to its own handleMessage after this callback.
            return false;
        }
    });
}
