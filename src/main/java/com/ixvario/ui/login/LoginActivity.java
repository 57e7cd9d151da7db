/*
 * Runs a phone-number sign-in screen that also handles registration. One submit button sends the
 * phone number and a code that arrives by text message or voice call, and the two tabs set which
 * mode is used. Codes are requested through sendCode, and a text-message request starts a
 * 60-second countdown on the resend control. Submitting goes through login; registration also
 * needs the coordinates that the location client, started in onCreate, records once. A successful
 * reply stores the token and user fields in preferences, then either uses the chat credentials it
 * carries or fetches them through easemobUser, and each path that opens MainActivity then calls
 * finishAllActivity.
 */
package com.ixvario.ui.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvario.MainActivity;
import com.ixvario.R;
import com.ixvario.TGApplication;
import com.ixvario.base.BaseActivity;
import com.ixvario.bean.GoodsInit;
import com.ixvario.http.RequestApi;
import com.ixvario.http.SimpleResultListener;
import com.ixvario.ui.activity.me.WebActivity;
import com.ixvario.ui.activity.shopping.http.Constants;
import com.ixvario.ui.activity.shopping.tools.CommonUtil;
import com.ixvario.utils.Constant;
import com.ixvario.utils.PreferencesUtils;
import com.ixvario.utils.ToastUtils;
import com.ixvario.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private Context mContext;
    /**
     * A new instance is created on each successful text-message code request in sendCode.
     */
    private SafeCountTimer safeCountTimer;// 验证码倒计时
    @ViewInject(R.id.iv_title_left)
    private ImageView iv_title_left;
    @ViewInject(R.id.tv_title_center)
    private TextView tv_title_center;

    @ViewInject(R.id.btn_login)
    private Button btn_login;
    @ViewInject(R.id.btn_register)
    private Button btn_register;
    @ViewInject(R.id.btn_submit)
    private Button btn_submit;

    /**
     * The private preferences file is named by Constants.loginInfo. Its single editor is created
     * in onCreate and reused by login's success callback to save the entered phone number under
     * "mobile".
     */
    private SharedPreferences shared;
    private SharedPreferences.Editor editor;

    @ViewInject(R.id.ll_login)
    private LinearLayout ll_login;
    @ViewInject(R.id.ll_invite_mobile)
    private LinearLayout ll_invite_mobile;
    @ViewInject(R.id.rl_register_agree)
    private LinearLayout rl_register_agree;

    @ViewInject(R.id.et_mobile)
    private EditText et_mobile;
    @ViewInject(R.id.et_invite_phone)// 邀请人手机
    private EditText et_invite_phone;
    @ViewInject(R.id.v_login_bottom_line)
    private View v_login_bottom_line;
    @ViewInject(R.id.v_register_bottom_line)
    private View v_register_bottom_line;

    @ViewInject(R.id.tv_voice_verify_code)// 语音验证码
    private TextView tv_voice_verify_code;
    @ViewInject(R.id.tv_incalling_message)
    private TextView tv_incalling_message;
    @ViewInject(R.id.tv_get_verify_code)
    private TextView tv_get_verify_code;
    @ViewInject(R.id.et_code)
    private EditText et_code;
    @ViewInject(R.id.tv_register_agree_msg)// 注册协议内容
    private TextView tv_register_agree_msg;
    @ViewInject(R.id.tv_register_ys_msg)// 注册隐私内容
    private TextView tv_register_ys_msg;
    /**
     * Both values are trimmed copies taken by the submit case after its empty checks, and login
     * sends these rather than reading the fields again.
     */
    private String account; // 手机号
    private String pwd; // 验证码

    /**
     * True on the login tab and false on the register tab. It starts true and changes only in
     * switchLoginView, and it decides login_type and whether the inviter and coordinates are sent.
     */
    private boolean isLogin = true;
    private LocationClient mLocationClient;
    private LocationClientOption mLocationClientOption;
    /**
     * Both coordinates stay 0 until the location listener receives a good fix; login treats either
     * one being 0 as no location and refuses to register.
     */
    private double register_lat = 0;
    private double register_lng = 0;
    @ViewInject(R.id.imgChecked)
    private ImageView imgChecked;
    /**
     * Toggled by imgChecked, and checked only when the submit button shows the register label.
     */
    private boolean isChecked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mContext = this;
        shared = getSharedPreferences(Constants.loginInfo, Context.MODE_PRIVATE);
        editor = shared.edit();
        // Injection must come before any use of the @ViewInject fields, which are null until this
        // call.
        ViewUtils.inject(this);

        iv_title_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tv_title_center.setText("登录/注册");

        // The init request goes out only when no login has been recorded. Its callbacks ignore
        // every outcome, so nothing on this screen waits on it.
        boolean login_status = PreferencesUtils.getBoolean(LoginActivity.this, "login_status", false);
        if (!login_status) {
            RequestApi.init(this, new SimpleResultListener<GoodsInit>() {
                @Override
                public void onSuccess(GoodsInit data) {

                }

                @Override
                public void onSuccess(int code, String msg) {

                }

                @Override
                public void onFailure(String msg) {

                }

                @Override
                public void onException(String msg) {

                }
            });
        }
        // Location starts at creation so that coordinates can arrive before the user submits a
        // registration.
        initLocationService();
    }

    @OnClick({R.id.iv_title_left, R.id.tv_get_verify_code,
            R.id.btn_login, R.id.btn_register, R.id.btn_submit,
            R.id.imgChecked, R.id.rl_register_agree,
            R.id.tv_register_ys_msg, R.id.tv_voice_verify_code})
    @Override
    public void onClick(View v) {
        // Both tabs share switchLoginView, and the two agreement links each open WebActivity with
        // a title and a URL extra.
        switch (v.getId()) {
            case R.id.btn_login:
            case R.id.btn_register:
                switchLoginView(v);
                break;
            case R.id.btn_submit:
                account = et_mobile.getText().toString().trim();
                pwd = et_code.getText().toString().trim();

                if (TextUtils.isEmpty(account)) {
                    ToastUtils.showTextToast(this, "用户名不能为空");
                    return;
                }

                if (TextUtils.isEmpty(pwd)) {
                    ToastUtils.showTextToast(this, "验证码不能为空");
                    return;
                }
                // The agreement check depends on the button text, which switchLoginView sets to
                // the register label. Example: on the register tab with the box unticked, submit
                // shows the prompt and sends nothing; on the login tab the box is ignored.
                if (!isChecked && btn_submit.getText().toString().equals("立即注册")) {
                    ToastUtils.showTextToast(this, "请点击同意协议");
                    return;
                }
                login();
                break;
            case R.id.imgChecked:
                isChecked = !isChecked;
                imgChecked.setImageResource(isChecked ? R.drawable.checked : R.drawable.unchecked);
                break;
            case R.id.rl_register_agree:
                Intent intent = new Intent(LoginActivity.this, WebActivity.class);
                intent.putExtra("title", "捎货用户协议");
                intent.putExtra("url", Constant.URL.GOODS_AGREE_URL_register);
                startActivity(intent);
                break;
            case R.id.tv_get_verify_code:
                // 0 asks for a text-message code and 1 for a voice call, matching sendCode's type
                // argument.
                sendCode(0);
                break;
            case R.id.tv_register_ys_msg:
                intent = new Intent(LoginActivity.this, WebActivity.class);
                intent.putExtra("title", "捎货隐私协议");
                intent.putExtra("url", Constant.URL.GOODS_AGREE_URL_pri_register);
                startActivity(intent);
                break;
            case R.id.tv_voice_verify_code:
                sendCode(1);
                break;
            default:
                break;
        }
    }

    /**
     * 登录注册tab选择
     *
     * @param view
     */
    private void switchLoginView(View view) {
        // Both branches clear the phone, code and invite fields, so a code typed on one tab is not
        // submitted from the other. Only the register branch shows the invite field and the
        // agreement row.
        if (view.getId() == R.id.btn_login) {
            btn_login.setTextColor(Color.parseColor("#FDA74B"));
            v_login_bottom_line.setVisibility(View.VISIBLE);
            btn_register.setTextColor(Color.parseColor("#9c9c9c"));
            v_register_bottom_line.setVisibility(View.GONE);
            ll_invite_mobile.setVisibility(View.GONE);
            isLogin = true;
            rl_register_agree.setVisibility(View.GONE);
            btn_submit.setText("立即登录");
            et_mobile.setText("");
            et_code.setText("");
            et_invite_phone.setText("");
        } else {
            btn_login.setTextColor(Color.parseColor("#9C9C9C"));
            v_login_bottom_line.setVisibility(View.GONE);
            btn_register.setTextColor(Color.parseColor("#FDA74B"));
            v_register_bottom_line.setVisibility(View.VISIBLE);
            ll_invite_mobile.setVisibility(View.VISIBLE);
            rl_register_agree.setVisibility(View.VISIBLE);
            isLogin = false;
            btn_submit.setText("立即注册");
            et_mobile.setText("");
            et_code.setText("");
            et_invite_phone.setText("");
        }
    }

    /**
     * 发送验证码
     *
     * @param type 验证码类型，0 短信，1 语音
     */
    public void sendCode(final int type) {
        // Unlike submit, this reads the phone number untrimmed, so spaces count toward the length
        // check. Example: ten digits plus a trailing space give length 11 and pass.
        final String mobile = et_mobile.getText().toString();
        if (TextUtils.isEmpty(mobile)) {
            ToastUtils.showTextToast(this, "请输入手机号码");
            return;
        }
        // Only the length is checked here, not whether the characters are digits.
        if (mobile.length() != 11) {
            ToastUtils.showTextToast(this, "请输入11位手机号码");
            return;
        }
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("phone", mobile);
            map.put("sms_type", type);
            RequestApi.postCommon(LoginActivity.this, Constant.URL.GOODS_PHONE_CAPTCHA, map, new SimpleResultListener<GoodsInit>() {
                @Override
                public void onSuccess(GoodsInit data) {
                    // Only the text-message kind starts the countdown. The voice kind shows the
                    // in-calling notice instead, which onResume hides again.
                    if (type == 0) {
                        // 60000 ms counted in 1000 ms steps, so the label counts down for about a
                        // minute before the control is enabled again.
                        safeCountTimer = new SafeCountTimer(60000, 1000);
                        safeCountTimer.start();
                        LogUtils.e("---icon_mobile--->" + mobile);
                    } else if (type == 1) {
                        tv_incalling_message.setVisibility(View.VISIBLE);
                    }
                    ToastUtils.showTextToast(mContext, "获取验证码请求己发送成功");
                }

                @Override
                public void onSuccess(int code, String msg) {
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtils.showTextToast(mContext, msg);
                    }
                }

                @Override
                public void onFailure(String msg) {
                    ToastUtils.showTextToast(mContext, msg);
                }

                @Override
                public void onException(String msg) {
                    System.out.println("错误信息是" + msg.toString());
                    ToastUtils.showTextToast(mContext, "获取验证码请求时发生异常,请稍候再试");
                }
            }, new GoodsInit());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 验证码发送成功倒计时
     */
    public class SafeCountTimer extends CountDownTimer {
        public SafeCountTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick shows whole seconds left (for example, 45300 ms shows 45) and keeps the
            // text-code control disabled; the voice-code control is unaffected.
            tv_get_verify_code.setText(millisUntilFinished / 1000 + "秒后重发");
            tv_get_verify_code.setTextColor(Color.parseColor("#9c9c9c"));
            tv_get_verify_code.setBackgroundResource(R.drawable.rectangle_textview_bg_disabled);
            tv_get_verify_code.setEnabled(false);
        }

        @Override
        public void onFinish() {
            // Once the minute is up, restores the enabled background, the colour and the resend
            // label.
            tv_get_verify_code.setEnabled(true);
            tv_get_verify_code.setBackgroundResource(R.drawable.rectangle_textview_bg_enabled);
            tv_get_verify_code.setTextColor(Color.parseColor("#FC9B42"));
            tv_get_verify_code.setText(getResources().getString(R.string.resend_verify_code));
        }
    }

    /**
     * 登录接口
     */
    public void login() {
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("phone", account);
            map.put("captcha", pwd);

            // The push registration id is added only when CommonUtil reports it non-empty.
            String jpushId = JPushInterface.getRegistrationID(mContext);
            if (!CommonUtil.isEmpty(jpushId)) {
                map.put("jpush_regid", jpushId);
            }

            if (isLogin) {
                // Login mode sends an empty login_type. Register mode sends "register" together
                // with the optional inviter phone and the coordinates.
                map.put("login_type", "");
            } else {
                map.put("login_type", "register");

                String phone = et_invite_phone.getText().toString().trim();
                // The inviter phone is optional, but a non-empty one must be 11 characters. This
                // returns before the loading dialog is shown.
                if (!TextUtils.isEmpty(phone) && phone.length() != 11) {
                    ToastUtils.showTextToast(LoginActivity.this, "请输入有效的邀请人手机号");
                    return;
                }

                if (!TextUtils.isEmpty(phone)) {
                    map.put("recommend", phone);
                }
                // Registration stops here while either coordinate is still 0, meaning no fix has
                // been stored yet. The check runs before the dialog is shown and before any
                // request is sent.
                if (register_lng == 0 || register_lat == 0) {
                    ToastUtils.showTextToast(mContext, "不能定位你所在位置,请确保打开定位重试。");
                    return;
                }
                map.put("lat", register_lat);
                map.put("lng", register_lng);
            }
            // The callbacks below close this dialog. On the easemob fetch path, easemobUser's
            // callbacks close it instead.
            ToastUtils.showLoadingDialog(LoginActivity.this);
            RequestApi.postCommon(LoginActivity.this, Constant.URL.GOODS_USER_LOGIN, map, new SimpleResultListener<GoodsInit>() {
                @Override
                public void onSuccess(GoodsInit obj) {
                    // A null body returns at once: nothing is stored and the dialog is not
                    // cancelled here.
                    if (obj == null) {
                        return;
                    }

                    // The phone number goes to the loginInfo file, while the token, user type,
                    // account, uid and login flag go through PreferencesUtils.
                    editor.putString("mobile", et_mobile.getText().toString());
                    editor.commit();

                    // Resets ignore_neworder_popup and removes goods_uuid and the saved address,
                    // so these do not carry over from an earlier session.
                    PreferencesUtils.putInt(LoginActivity.this, "ignore_neworder_popup", 0);
                    PreferencesUtils.putString(LoginActivity.this, "goods_token", obj.token);
                    PreferencesUtils.putString(LoginActivity.this, Constant.PrefrencesPt.USER_TYPE, obj.user_type);
                    PreferencesUtils.putString(LoginActivity.this, Constant.PrefrencesPt.USER_ACCOUNT, account);

                    PreferencesUtils.putString(LoginActivity.this, "goods_uid", obj.uid);
                    // perm is written only when it is non-empty, so an empty value leaves any
                    // earlier goods_perm in place.
                    if (!TextUtils.isEmpty(obj.perm)) {
                        PreferencesUtils.putString(LoginActivity.this, "goods_perm", obj.perm);
                    }
                    PreferencesUtils.putBoolean(LoginActivity.this, "login_status", true);
                    PreferencesUtils.remove(LoginActivity.this, "goods_uuid");
                    // 清空地址默认值
                    PreferencesUtils.remove(LoginActivity.this, "last_saved_address");
                    LogUtils.e("login success : " + obj.perm + "   " + obj.easemob);

                    // When easemob is null, the chat credentials are fetched separately, as on an error.
                    if (obj.easemob != null) {
                        String error = obj.easemob.error;
                        // A non-empty error in the embedded credentials falls back to easemobUser.
                        // Otherwise they are saved as gcm_username and gcm_password, and the main
                        // screen opens at once.
                        if (error != null && error.length() > 0) {
                            LogUtils.e("------obj.error_str---->" + error);
                            easemobUser();
                        } else {
                            LogUtils.e("----->" + obj.easemob.username);
                            PreferencesUtils.putString(LoginActivity.this, "gcm_username", obj.easemob.username);
                            PreferencesUtils.putString(LoginActivity.this, "gcm_password", obj.easemob.password);
                            ToastUtils.cancelLoadingDialog();
                            // MainActivity is started before finishAllActivity runs, the same
                            // order used on every path below that leaves this screen.
                            startActivityByCalss(MainActivity.class);
                            TGApplication.getInstance().finishAllActivity();
                        }
                    } else {
                        easemobUser();
                    }
                }

                @Override
                public void onSuccess(int code, String msg) {
                    ToastUtils.cancelLoadingDialog();
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtils.showTextToast(mContext, msg);
                    }
                }

                @Override
                public void onFailure(String msg) {
                    ToastUtils.cancelLoadingDialog();
                    ToastUtils.showTextToast(mContext, msg);
                }

                @Override
                public void onException(String msg) {
                    ToastUtils.cancelLoadingDialog();
                    ToastUtils.showTextToast(mContext, msg);
                }
            }, new GoodsInit());
        } catch (Exception e) {
            // An exception thrown while building or sending the request closes the dialog and
            // shows the generic server error string.
            ToastUtils.cancelLoadingDialog();
            ToastUtils.showTextToast(mContext, getResources().getString(R.string.server_http_error));
            e.printStackTrace();
        }
    }

    /**
     * Sends an empty parameter map. It is called only from login's success callback, after the
     * token and uid are stored and while the loading dialog is still open.
     */
    public void easemobUser() {
        try {
            HashMap<String, Object> params = new HashMap<String, Object>();
            RequestApi.postCommon(LoginActivity.this, Constant.URL.GOODS_user_easemob, params, new SimpleResultListener<GoodsInit.Easemob>() {
                @Override
                public void onSuccess(GoodsInit.Easemob data) {
                    if (data == null) {
                        return;
                    }

                    String error = data.error;
                    // An error reply skips saving credentials but still closes the dialog and
                    // opens the main screen.
                    if (error != null && error.length() > 0) {
                        LogUtils.e("---easemobUser-error->" + error);
                    } else {
                        LogUtils.e("---easemobUser-->" + data.username);
                        PreferencesUtils.putString(LoginActivity.this, "gcm_username", data.username);
                        PreferencesUtils.putString(LoginActivity.this, "gcm_password", data.password);
                    }
                    ToastUtils.cancelLoadingDialog();
                    startActivityByCalss(MainActivity.class);
                    TGApplication.getInstance().finishAllActivity();
                }

                @Override
                public void onSuccess(int code, String msg) {
                    ToastUtils.cancelLoadingDialog();
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtils.showTextToast(mContext, msg);
                    }
                }

                // Failure and exception show the message and move on without the chat account, as an error reply does.
                @Override
                public void onFailure(String msg) {
                    ToastUtils.cancelLoadingDialog();
                    ToastUtils.showTextToast(mContext, msg);
                    startActivityByCalss(MainActivity.class);
                    TGApplication.getInstance().finishAllActivity();
                }

                @Override
                public void onException(String msg) {
                    ToastUtils.cancelLoadingDialog();
                    ToastUtils.showTextToast(mContext, msg);
                    startActivityByCalss(MainActivity.class);
                    TGApplication.getInstance().finishAllActivity();
                }
            }, new GoodsInit.Easemob());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The voice-call notice shown by sendCode stays visible only until the activity is next
        // resumed.
        tv_incalling_message.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        // Unregisters the same listener instance that initLocationService registered, then stops
        // the client; the null check skips this if the client was never created.
        if (mLocationClient != null) {
            mLocationClient.unRegisterLocationListener(mListener2);
            mLocationClient.stop();
        }
        super.onDestroy();
    }

    private void initLocationService() {
        // The null guard makes setup run once per activity instance. The listener and options are
        // attached before start, so the first fix reaches mListener2.
        if (mLocationClient == null) {
            mLocationClient = new LocationClient(mContext);
            mLocationClientOption = getDefaultLocationClientOption();
            mLocationClient.registerLocationListener(mListener2);
            mLocationClient.setLocOption(mLocationClientOption);
            mLocationClient.start();
        }
    }

    /**
     * Kept in a field so that onDestroy can unregister this exact instance.
     */
    private BDLocationListener mListener2 = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation aLocation) {
            LogUtils.e("OnReceiveLoctaion ");
            if (aLocation == null) {
                return;
            }

            // A failed fix leaves register_lat and register_lng at 0 and the client running;
            // scan span 0 means no further fix arrives on its own.
            if (!Utils.isLocated(aLocation)) {
                //... 定位失败
            } else {
                //定位成功，保存坐标并停止定位
                TGApplication.getInstance().setLatitude(aLocation.getLatitude());
                TGApplication.getInstance().setLongitude(aLocation.getLongitude());

                // login checks and sends these two fields for registration; the application-wide
                // latitude and longitude are set as well.
                register_lat = aLocation.getLatitude();
                register_lng = aLocation.getLongitude();

                // Stopping after the first good fix means the stored coordinates are not updated
                // again.
                mLocationClient.stop();
            }
        }
    };

    /**
     * Builds the options once and caches them in mLocationClientOption. Later calls return the
     * same object, so the assignment in initLocationService keeps that instance.
     */
    public LocationClientOption getDefaultLocationClientOption() {
        if (mLocationClientOption == null) {

            mLocationClientOption = new LocationClientOption();

            mLocationClientOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式为高精度
            // Results come back in the bd09ll coordinate system, so register_lat and register_lng
            // are sent in that system.
            mLocationClientOption.setCoorType("bd09ll");//设置返回的定位结果坐标系
            mLocationClientOption.setScanSpan(0);//0 即仅定位一次
            mLocationClientOption.setIsNeedAddress(true);//需要地址信息
            mLocationClientOption.setIsNeedLocationDescribe(true);//需要地址描述
            mLocationClientOption.setNeedDeviceDirect(false);//不需要设备方向结果
            mLocationClientOption.setLocationNotify(false);//GPS有效时不按1S/1次频率输出GPS结果
            mLocationClientOption.setIgnoreKillProcess(true);//stop时不杀死定位服务进程
            mLocationClientOption.setIsNeedLocationDescribe(true);//需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到
            mLocationClientOption.setIsNeedLocationPoiList(true);//需要POI结果，可以在BDLocation.getPoiList里得到
            mLocationClientOption.SetIgnoreCacheException(false);
            mLocationClientOption.setOpenGps(true);//开启Gps定位
            mLocationClientOption.setProdName("shaohuo");
        }
        return mLocationClientOption;
    }
}
