/*
 * Runs the launch screen: a full-screen welcome image, then setup once location permission allows
 * it on API 23 and above. On a new install or update whose guide has not yet been shown in this
 * process, it sets the guide flags and opens TGGuideActivity. Otherwise, after a one-second delay,
 * it requests a start-page ad; if an image URL comes back, the ad is shown with a skip button and
 * a four-second countdown. Every path ends in MainActivity: countdown end, skip, return from the
 * ad page, or a failed request. mTimerCanceled and mLaunchedAd are shared by the timer, click
 * handlers, onActivityResult and onDestroy so that navigation triggers only once.
 */
package com.ixvario;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixvario.base.BaseActivity;
import com.ixvario.bean.StartPageBean;
import com.ixvario.http.RequestApi;
import com.ixvario.http.SimpleResultListener;
import com.ixvario.ui.activity.me.WebViewActivity;
import com.ixvario.utils.AppLaunchMode;
import com.ixvario.utils.Constant;
import com.ixvario.utils.ImageLoaderUtils;
import com.ixvario.utils.PermissionUtils;
import com.ixvario.utils.PreferencesUtils;
import com.ixvario.utils.ZTDeviceInfo;

import java.util.HashMap;

public class TGWelcomeActivity extends BaseActivity {
	@ViewInject(R.id.iv_ad_img)
	private ImageView iv_ad_img;

	@ViewInject(R.id.tv_count_down)
	private TextView tv_count_down;

	@ViewInject(R.id.ll_ignore)
	private LinearLayout ll_ignore;

	private Context mContext;
	private StartPageBean mStartPageBean;
	/**
	 * Never reassigned in this class, so update launches always reach the guide check.
	 */
	private boolean mGuideChanged = true;
	// 倒计时
	private SafeCountTimer safeCountTimer;
	// 是否已点击广告
	private boolean mLaunchedAd = false;
	// if is true stop countdown
	private boolean mTimerCanceled = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.dt_welcome);
		ViewUtils.inject(this);
		mContext = this;
		initView();
		// On API 23 and above, setup waits until location permission is granted. If it is not
		// granted yet, initData runs later from onRequestPermissionsResult or onActivityResult
		// with PermissionUtils.PERMISSION_LOCATION_REQ_CODE.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (PermissionUtils.checkLocationPermission(mContext)) {
				initData();
			}
		} else {
			initData();
		}
	}

	/**
	 * New install with GuideHasShowed false opens the guide; new install or update with the flag
	 * already true, or a plain launch, goes to the delayed ad request.
	 */
	private void initData() {
		// 启动图的处理流程===>新安装(首次安装、覆盖安装)
		if (AppLaunchMode.getThis().isNewInstall()) {
			if (!TGApplication.getInstance().GuideHasShowed) {
				// The application-wide flag is set before leaving, so a second initData in the
				// same process takes the ad path instead of opening the guide again.
				TGApplication.getInstance().GuideHasShowed = true;
				// These five preference keys are set to true together; the key strings must match
				// wherever the flags are read, so keep them exactly as written.
				PreferencesUtils.putBoolean(mContext,
						"noraml_user_guide_popup", true);
				PreferencesUtils.putBoolean(mContext,
						"shipper_user_guide_popup", true);

				PreferencesUtils.putBoolean(mContext,
						"apply_shipper_guide_popup", true);
				PreferencesUtils.putBoolean(mContext,
						"place_buyorder_guide_popup", true);
				PreferencesUtils.putBoolean(mContext,
						"place_bangban_guide_popup", true);
				startActivity(new Intent(mContext, TGGuideActivity.class));
				finish();
			} else {
				redirectByTime();
			}
		} else {
			// ==>更新
			if (AppLaunchMode.getThis().isUpdate()) {
				// If this were false, an update launch would neither open the guide nor call
				// redirectByTime, leaving this screen open.
				if (mGuideChanged) {
					if (!TGApplication.getInstance().GuideHasShowed) {
						TGApplication.getInstance().GuideHasShowed = true;
						PreferencesUtils.putBoolean(mContext,
								"noraml_user_guide_popup", true);
						PreferencesUtils.putBoolean(mContext,
								"shipper_user_guide_popup",
								true);

						PreferencesUtils.putBoolean(mContext,
								"apply_shipper_guide_popup",
								true);
						PreferencesUtils.putBoolean(mContext,
								"place_buyorder_guide_popup",
								true);
						PreferencesUtils.putBoolean(mContext,
								"place_bangban_guide_popup",
								true);
						startActivity(new Intent(mContext,
								TGGuideActivity.class));
						finish();
					} else {
						redirectByTime();
					}
				}
			} else {
				// ==>开启
				redirectByTime();
			}
		}
	}

	/**
	 * Caps the image at the device size and shows the bundled welcome image; the skip button stays
	 * hidden until an ad image arrives.
	 */
	private void initView() {
		// 适配屏幕
		int width = ZTDeviceInfo.getInstance().getWidthDevice();
		int height = ZTDeviceInfo.getInstance().getHeightDevice();

		iv_ad_img.setMaxHeight(height);
		iv_ad_img.setMaxWidth(width);

		iv_ad_img.setImageDrawable(getResources().getDrawable(
				R.drawable.tg_welcome));
		ll_ignore.setVisibility(View.GONE);
	}

	private void loadStartPageAd() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		RequestApi.loadStartPageAds(mContext,
				Constant.URL.GOODS_COMMON_STARTPAGE, params,
				new SimpleResultListener<StartPageBean>() {

					@Override
					public void onSuccess(StartPageBean obj) {
						if (obj != null) {
							mStartPageBean = obj;
							LogUtils.e("mStartPageBean="
									+ mStartPageBean.getSp_id()
									+ mStartPageBean.getUrl()
									+ mStartPageBean.getImg());
							if (!TextUtils.isEmpty(mStartPageBean.getImg())) {
								ImageLoaderUtils.displayImage(
										mStartPageBean.getImg(), iv_ad_img,
										R.drawable.tg_welcome);
								// 显示跳过按钮
								ll_ignore.setVisibility(View.VISIBLE);
								// Four seconds with one-second ticks; a tick with 2,999 ms left
								// shows 2 by integer division, and when time runs out onFinish
								// shows 0 and opens MainActivity.
								safeCountTimer = new SafeCountTimer(4000, 1000);
								safeCountTimer.start();
								ll_ignore.setOnClickListener(new OnClickListener() {
									// 点击跳过广告图
									@Override
									public void onClick(View v) {
										// Skip calls onFinish directly, which sets mTimerCanceled,
										// so the timer's own later onFinish does nothing.
										safeCountTimer.onFinish();
									}
								});
								// 点击广告图
								iv_ad_img
										.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												// Clicks only act when a URL exists; mLaunchedAd
												// then blocks the countdown's onFinish from
												// navigating while the web page is open.
												if (!TextUtils
														.isEmpty(mStartPageBean
																.getUrl())) {
													mLaunchedAd = true;
													Intent intent = new Intent(
															mContext,
															WebViewActivity.class);
													Bundle b = new Bundle();
													b.putString("webview_title",
															"优惠活动");
													b.putString("webview_url",
															mStartPageBean
																	.getUrl());
													intent.putExtras(b);
													// Request code 10 is the case that onActivityResult
													// handles to leave for MainActivity.
													startActivityForResult(
															intent, 10);
												}
											}
										});
							} else {
								startActivity(new Intent(mContext,
										MainActivity.class));
								finish();
							}
						}
					}

					// Any non-typed outcome goes straight to MainActivity so the user is never
					// stuck here.
					@Override
					public void onSuccess(int statusCode, String response) {
						startActivity(new Intent(mContext, MainActivity.class));
						finish();
					}

					@Override
					public void onFailure(String response) {
						startActivity(new Intent(mContext, MainActivity.class));
						finish();
					}

					@Override
					public void onException(String response) {
						startActivity(new Intent(mContext, MainActivity.class));
						finish();
					}
				}, new StartPageBean());
	}

	private void redirectByTime() {
		// The one-second delay keeps the welcome image visible before the ad request; the Handler
		// binds to the looper of the thread that runs this.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				loadStartPageAd();
			}
		}, 1000);
	}

	public class SafeCountTimer extends CountDownTimer {

		public SafeCountTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Once canceled, stale ticks no longer overwrite the counter text.
			if (!mTimerCanceled) {
				tv_count_down
						.setText(String.valueOf(millisUntilFinished / 1000));
			}
		}

		@Override
		public void onFinish() {
			LogUtils.e("SafeCountTimer  onFinish");
			// 如果跳到启动广告时不处理该事件
			if (!mLaunchedAd && !mTimerCanceled) {
				tv_count_down.setText(String.valueOf(0));
				mTimerCanceled = true;
				cancel();
				startActivity(new Intent(mContext, MainActivity.class));
				finish();
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		switch (requestCode) {
		// On denial it asks again through checkLocationPermission and does not run initData here.
		case PermissionUtils.PERMISSION_LOCATION_REQ_CODE:
			// 如果请求被取消，那么result数组就为空
			// requestPermissions执行后
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// 允许权限
				initData();
			} else {
				// 拒绝权限
				PermissionUtils.checkLocationPermission(mContext);
			}
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 10:
			// The timer is non-null here because code 10 is only started after the ad branch
			// creates it.
			tv_count_down.setText(String.valueOf(0));
			mTimerCanceled = true;
			safeCountTimer.cancel();
			startActivity(new Intent(mContext, MainActivity.class));
			break;
		case PermissionUtils.PERMISSION_LOCATION_REQ_CODE:
			// Covers returning from elsewhere with the same code; setup runs only if permission is
			// now granted.
			if (PermissionUtils.checkLocationPermission(mContext)) {
				initData();
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Setting the flag first makes any pending tick or finish a no-op; the null check covers
		// launches where no ad timer was created.
		mTimerCanceled = true;
		if (safeCountTimer != null) {
			safeCountTimer.cancel();
		}
		super.onDestroy();
	}

}
