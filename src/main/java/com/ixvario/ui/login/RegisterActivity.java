/*
 * Registers a user by phone number and an SMS or voice verification code. On creation the screen
 * binds its views through xUtils injection and starts a one-shot location request, whose result
 * fills register_lat and register_lng. The code buttons call sendCode, which posts the phone
 * number and, on success, either starts a 60-second countdown or shows the in-calling notice. The
 * register button reads the inputs into account, pwd and inviter_mobile, validates them and calls
 * login. login needs a location fix before posting, and on success it saves the returned session
 * into preferences and opens MainActivity.
 */
package com.ixvario.ui.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.ixvario.utils.Constant;
import com.ixvario.utils.PreferencesUtils;
import com.ixvario.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

//注册用户
public class RegisterActivity extends BaseActivity implements View.OnClickListener{

	@ViewInject(R.id.tv_title_center)
	private TextView tv_title_center;
	
	@ViewInject(R.id.iv_title_left)
	private ImageView iv_titel_left;
	
	@ViewInject(R.id.et_mobile)
	private EditText et_mobile;

	@ViewInject(R.id.et_code)
	private EditText et_code;

	@ViewInject(R.id.et_inviter_mobile)
	private TextView et_inviter_mobile;

	@ViewInject(R.id.btn_voice_verify)
	private Button btn_voice_verfiy;

	@ViewInject(R.id.btn_receiver_code)
	private Button btn_receiver_code;

	@ViewInject(R.id.btn_login_register)
	private Button btn_login_register;

	@ViewInject(R.id.tv_register_info)
	private TextView tv_register_info;

	@ViewInject(R.id.tv_incalling_message)
	private TextView tv_incalling_message;

	@ViewInject(R.id.tv_register_agree)
	private TextView tv_register_agree;

	@ViewInject(R.id.tv_register_agree_msg)
	private TextView tv_register_agree_msg;
	
	/**
	 * Created anew by each successful text-code request; while it runs it keeps both code buttons
	 * disabled.
	 */
	private SafeCountTimer safeCountTimer;

	/**
	 * Filled from the inputs by the register click just before login() reads them; pwd holds the
	 * verification code typed by the user.
	 */
	private String account;
	private String pwd;
	private String inviter_mobile;

	private Context mContext;
	/**
	 * 0.0 doubles as "no fix yet": login() refuses to post while either coordinate is still 0.0.
	 */
	private double register_lat = 0.0;
	private double register_lng = 0.0;

	private LocationClient mLocationClient = null;

	private LocationClientOption mLocationClientOption;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		// Injection must follow setContentView so the @ViewInject fields find their views;
		// tv_title_center is null before it.
		ViewUtils.inject(this);
		// mContext must be set before initLocationService, which builds the LocationClient from
		// it.
		mContext = this;
		tv_title_center.setText("注册");
		initLocationService();
	}

	/**
	 * xUtils routes clicks on these five ids here; ids not listed never reach the switch.
	 */
	@OnClick( { R.id.btn_login_register,R.id.btn_receiver_code,R.id.iv_title_left,R.id.btn_voice_verify,R.id.tv_register_agree_msg} )
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.iv_title_left:
			finish();
			break;
		case R.id.btn_receiver_code:
			sendCode(0);
			break;
		case R.id.btn_voice_verify:
			sendCode(1);
			break;
		case R.id.btn_login_register:
			account = et_mobile.getText().toString().trim();
			pwd = et_code.getText().toString().trim();
			inviter_mobile = et_inviter_mobile.getText().toString().trim();
			// Checks run in order and stop at the first failure, so an empty phone is reported
			// before an empty code. The inviter number is optional, but if given it must be
			// exactly 11 characters, so "1380013800" (10) is rejected.
			if (TextUtils.isEmpty(account)) {
				ToastUtils.showTextToast(this, "用户名不能为空");
				return;
			} else if (TextUtils.isEmpty(pwd)) {
				ToastUtils.showTextToast(this, "验证码不能为空");
				return;
			} else if (!TextUtils.isEmpty(inviter_mobile)) {
				if (inviter_mobile.length() != 11) {
					ToastUtils.showTextToast(this, "请输入有效的邀请人手机号");
					return;
				}
			}
			login();
			break;

		case R.id.tv_register_agree_msg:
			Intent intent = new Intent(RegisterActivity.this, WebActivity.class);
			intent.putExtra("title", "捎货用户协议");
			intent.putExtra("url", Constant.URL.GOODS_AGREE_URL_register);
			startActivity(intent);
			break;
		}
	}
	
	/**
	 * type 0 asks for a text code and type 1 for a voice call; the number must be non-empty and
	 * exactly 11 characters, and it is checked without trimming.
	 */
	public void sendCode(final int type){
		String mobile = et_mobile.getText().toString();
		if(TextUtils.isEmpty(mobile)) {
			ToastUtils.showTextToast(this, "请输入手机号码");
			return ;
		}
		if(mobile.length() != 11) {
			ToastUtils.showTextToast(this, "请输入11位手机号码");
			return ;
		}
		try {
			Map<String, Object> paramsMap = new HashMap<String, Object>();
			paramsMap.put("phone", mobile);
			paramsMap.put("sms_type", type);;// 1：语音验证
			
			RequestApi.postCommon(this, Constant.URL.GOODS_PHONE_CAPTCHA, paramsMap,
					new SimpleResultListener<GoodsInit>() {

						@Override
						public void onSuccess(GoodsInit resultData) {
							if(type==0){
								// 60000 ms with 1000 ms ticks gives about one onTick per second;
								// each tick disables both code buttons until onFinish.
								safeCountTimer = new SafeCountTimer(60000
										, 1000);
								safeCountTimer.start(); // 倒计时

							}else if(type==1){
								// Voice requests start no countdown; this notice is hidden again
								// whenever the screen resumes.
								tv_incalling_message.setVisibility(View.VISIBLE);
							}
							ToastUtils.showTextToast(mContext, "获取验证码请求己发送成功");	
						}

						// Called with a code and message instead of data; the message is shown
						// only if non-empty.
						@Override
						public void onSuccess(int code, String msg) {
							if (!TextUtils.isEmpty(msg)) {
								ToastUtils.showTextToast(mContext, msg);
							}
						}

						@Override
						public void onFailure(String msg) {
						}
						
						@Override
						public void onException(String msg) {
							ToastUtils.showTextToast(mContext, "获取验证码请求时发生异常,请稍候再试");
						}
					}, new GoodsInit());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/***
	 * 登录处理
	 */
	public void login(){
		try {
			Map<String, Object> paramsMap = new HashMap<String, Object>();
			paramsMap.put("phone", account);
			paramsMap.put("captcha", pwd);
			paramsMap.put("login_type", "register");
			// Without a fix no request is made; only the toast is shown, and the loading dialog is
			// never opened.
			if(register_lng == 0.0 || register_lat == 0.0){
				ToastUtils.showTextToast(mContext, "不能定位你所在位置");
				return;
			}
			paramsMap.put("lat", register_lat);
			paramsMap.put("lng", register_lng);
			// inviter_mobile is the trimmed text from the click handler, so an empty field sends
			// no recommend key at all.
			if(!inviter_mobile.isEmpty()){
				paramsMap.put("recommend", inviter_mobile);
			}
			// Every callback below and the catch block cancel this dialog, so each outcome closes
			// it.
			ToastUtils.showLoadingDialog(this);	
			RequestApi.postCommon(this, Constant.URL.GOODS_USER_LOGIN, paramsMap,
					new SimpleResultListener<GoodsInit>() {

						@Override
						public void onSuccess(GoodsInit resultData) {
							ToastUtils.cancelLoadingDialog();
							// A null result closes the dialog but leaves the user on this screen
							// with no message.
							if(resultData == null){
								return ;
							}
							// Saves the session: token, user type and uid always, perm only when
							// non-empty; login_status marks the user as signed in.
							PreferencesUtils.putString(RegisterActivity.this, "goods_token", resultData.token);
							PreferencesUtils.putString(RegisterActivity.this, Constant.PrefrencesPt.USER_TYPE, resultData.user_type);
							PreferencesUtils.putString(RegisterActivity.this, "goods_uid", resultData.uid);
							if(!TextUtils.isEmpty(resultData.perm)) {
								PreferencesUtils.putString(RegisterActivity.this, "goods_perm", resultData.perm);
							}
							PreferencesUtils.putBoolean(RegisterActivity.this, "login_status", true);
							// Clears goods_uuid and last_saved_address from preferences on every
							// successful registration.
							PreferencesUtils.remove(RegisterActivity.this, "goods_uuid");
							PreferencesUtils.remove(RegisterActivity.this, "last_saved_address");
							// The nested username and password are stored only when the response
							// carries that object.
							if (resultData.easemob != null) {
								LogUtils.e("----->" + resultData.easemob.username);
								PreferencesUtils.putString(RegisterActivity.this, "gcm_username", resultData.easemob.username);
								PreferencesUtils.putString(RegisterActivity.this, "gcm_password", resultData.easemob.password);
							}
				
							LogUtils.i("login success : " + resultData.perm);
							// Opens MainActivity, then asks the application to finish its tracked
							// activities.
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
			ToastUtils.cancelLoadingDialog();
			ToastUtils.showTextToast(mContext, getResources().getString(R.string.server_http_error));
			e.printStackTrace();
		}
	}

	/**
	 * An inner class, so its callbacks can reach this activity's buttons and resources.
	 */
	public class SafeCountTimer extends CountDownTimer {
		public SafeCountTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		/**
		 * Re-enables both code buttons and restores the button's normal look with the resend text.
		 */
		@Override
		public void onFinish() {
			btn_receiver_code.setEnabled(true);
			btn_voice_verfiy.setEnabled(true);
			btn_receiver_code.setBackgroundResource(R.color.transparent);
			btn_receiver_code.setTextColor(getResources().getColor(R.color.title_bar_color));
			btn_receiver_code.setText(getResources().getString(R.string.resend_verify_code));
		}

		/**
		 * The parameter is the remaining time in milliseconds, so at 59000 the button reads
		 * "59秒后重发". The countdown look and disabled state are reapplied on every tick.
		 */
		@Override
		public void onTick(long seconds) {
			btn_receiver_code.setText(seconds/1000+"秒后重发");
			btn_receiver_code.setTextColor(Color.WHITE);
			btn_receiver_code.setBackgroundResource(R.color.background);
			btn_receiver_code.setEnabled(false);
			btn_voice_verfiy.setEnabled(false);
		}
	}
	
	@Override
    public void onResume() {
		super.onResume();
		// Clears the voice-call notice each time the screen returns to the foreground.
		tv_incalling_message.setVisibility(View.GONE);
	}
	
	
	private BDLocationListener mListener2 = new BDLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation location) {
            LogUtils.e("OnReceiveLoctaion ");
            // Null results and server errors are ignored and the client keeps running; any other
            // result is accepted.
            if (location == null || location.getLocType() == BDLocation.TypeServerError) {
                return;
            }
            // The fix is stored both application-wide and in the fields login() checks.
            TGApplication.getInstance().setLatitude(location.getLatitude());
            TGApplication.getInstance().setLongitude(location.getLongitude());
            register_lat = location.getLatitude();
            register_lng = location.getLongitude();
            // Stopping after the first accepted result matches the one-shot scan span of 0.
            mLocationClient.stop();
        }

    };

    private void initLocationService() {
            // The null guard keeps a second call from creating and starting another client.
            if (mLocationClient == null) {
                mLocationClient = new LocationClient(mContext);
                mLocationClientOption = getDefaultLocationClientOption();
                // The listener and options are attached before start() is called.
                mLocationClient.registerLocationListener(mListener2);
                mLocationClient.setLocOption(mLocationClientOption);
                mLocationClient.start();
            }

    }
    public LocationClientOption getDefaultLocationClientOption() {
        // Built once and cached; later calls return the same options object, including the one
        // stored by initLocationService.
        if (mLocationClientOption == null) {
            mLocationClientOption = new LocationClientOption();
            mLocationClientOption
                    .setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式为高精度
            mLocationClientOption.setCoorType("bd09ll");// 设置返回的定位结果坐标系
            mLocationClientOption.setScanSpan(0);// 仅定位一次
            mLocationClientOption.setIsNeedAddress(true);// 需要地址信息
            mLocationClientOption.setIsNeedLocationDescribe(true);// 需要地址描述
            mLocationClientOption.setNeedDeviceDirect(false);// 不需要设备方向结果
            mLocationClientOption.setLocationNotify(false);// 不按GPS频率输出结果
            mLocationClientOption.setIgnoreKillProcess(true);// stop时不杀死定位进程
            mLocationClientOption.setIsNeedLocationDescribe(true);// 需要位置语义化结果
            mLocationClientOption.setIsNeedLocationPoiList(true);// 需要POI结果
            mLocationClientOption.SetIgnoreCacheException(false);
            mLocationClientOption.setOpenGps(true);// 开启Gps定位
            mLocationClientOption.setProdName("shaohuo");// 设置产品线名称

        }

        return mLocationClientOption;
    }
}
