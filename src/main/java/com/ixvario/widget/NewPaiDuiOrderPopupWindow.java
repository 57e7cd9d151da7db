/*
 * Shows a full-screen overlay offering a queueing order with a sixty-second countdown, and lets
 * the user accept it, open its details, ignore it or close it. All state is held in static fields.
 * show() stores the detail and activity, builds the view through setupView(), adds it to the
 * WindowManager and then calls fillData() to bind text and button handlers. Accepting hides the
 * overlay and opens a confirmation dialog via showListDialog(); only a confirm there posts the
 * acceptance through receiveOrder(). The isShown flag stops a second show() from stacking another
 * window until hide() removes the current one.
 */
package com.ixvario.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.ixvario.R;
import com.ixvario.TGApplication;
import com.ixvario.bean.Order;
import com.ixvario.bean.PaiDuiOrderDetail;
import com.ixvario.http.RequestApi;
import com.ixvario.http.SimpleResultListener;
import com.ixvario.ui.activity.me.MyBangBanOrderDetailActivity;
import com.ixvario.utils.Constant;
import com.ixvario.utils.DateUtils;
import com.ixvario.utils.PreferencesUtils;
import com.ixvario.utils.ToastUtils;
import com.ixvario.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class NewPaiDuiOrderPopupWindow {
	/**
	 * Set by show() before the window is added and cleared by hide() only after removeView; while
	 * it is true, show() returns without doing anything.
	 */
	public static Boolean isShown = false;
	private static final String LOG_TAG = "NewOrderPopupWindow";
	private static LinearLayout ll_remark;
	private static TextView tv_remark, tv_remark_title;
	private static TextView tv_distance, tv_distance_mark, tv_paiduiorder_mark, tv_service_type, tv_queue_time, tv_queue_address,
			tv_order_fee;
	/**
	 * A new timer is created on every fillData() call, and hide() cancels it, so a closed popup
	 * cannot fire onFinish later.
	 */
	private static SafeCountTimer mSafeCounterTimer;
	private static Button btn_order_detail, btn_accept_order, btn_close, btn_ignore;
	private static WindowManager mWindowManager;
	/**
	 * Application context taken in show(); used for toasts, preferences, the accept request and
	 * for starting activities with FLAG_ACTIVITY_NEW_TASK.
	 */
	private static Context mContext;
	/**
	 * Host for the confirmation dialog in showListDialog(); it is set only by show(), so that
	 * dialog needs an earlier show() call.
	 */
	private static Activity mActivity;
	private static RelativeLayout rl_window;
	private static View mView;
	private static PaiDuiOrderDetail mOrderDetail;
	private static String mOrderId;
	private static OrderInfoDialog mReceiveOrderMentionDlg;

	/**
	 * On Android M and later it returns silently when overlay permission is missing, before
	 * isShown is touched, so a later call can still succeed once permission is granted.
	 */
	public static void show(Context context, PaiDuiOrderDetail detail) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			if (!Settings.canDrawOverlays(context)) {
				return;
			}
		}
		if (isShown) {
			LogUtils.e(LOG_TAG + "return cause already shown");
			return;
		} else {
			isShown = true;
		}
		// Stored only once the popup will be shown, so the accept button uses the detail on screen.
		mOrderDetail = detail;
		// The cast means show() must receive an Activity; any other Context throws
		// ClassCastException.
		mActivity = (Activity) context;
		mContext = context.getApplicationContext();
		mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		mView = setupView(context);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		// A system alert window draws over other apps, which is why the overlay permission check
		// above is needed on M and later.
		params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		params.flags = WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED // 锁屏时在界面上显示
				| WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		params.format = PixelFormat.TRANSLUCENT;
		params.width = WindowManager.LayoutParams.FILL_PARENT;
		params.height = WindowManager.LayoutParams.FILL_PARENT;
		params.gravity = Gravity.CENTER;
		mWindowManager.addView(mView, params);
		// Runs after setupView() has looked up the views that fillData() writes to, so this order
		// must be kept.
		NewPaiDuiOrderPopupWindow.fillData(mOrderDetail);
	}

	/**
	 * Requires both queue times to be at least 16 characters: chars 0-10 give the date and 11-16
	 * the hh:mm part. A start of "YYYY-MM-DD 09:30:00" and an end of "YYYY-MM-DD 11:00:00" display
	 * as "YYYY-MM-DD 09:30-11:00".
	 */
	private static void fillData(final PaiDuiOrderDetail orderdetail) {
		ll_goods_item.setVisibility(View.VISIBLE);
		tv_service_type.setText(orderdetail.service_type);
		tv_distance.setText("距您" + Utils.distanceFormat(String.valueOf(orderdetail.distance)) + "公里");

		tv_order_fee.setText(Utils.fen2yuanpre(orderdetail.ship_fee));

		String queue_start_time = orderdetail.queue_start_time;
		String queue_end_time = orderdetail.queue_end_time;
		tv_queue_time.setText(queue_start_time.substring(0, 10) + " " + queue_start_time.substring(11, 16) + "-"
				+ queue_end_time.substring(11, 16));
		tv_queue_address.setText(orderdetail.queue_address);
		if (!TextUtils.isEmpty(orderdetail.content)) {
			ll_remark.setVisibility(View.VISIBLE);
			tv_remark.setText(orderdetail.content);
		} else {
			ll_remark.setVisibility(View.GONE);
		}

		// Sixty seconds with one-second ticks; the label set below is replaced on each tick, and
		// onFinish closes the popup if nobody acts.
		mSafeCounterTimer = new SafeCountTimer(60 * 1000, 1000);
		mSafeCounterTimer.start();
		btn_accept_order.setText("接单\n60s");
		btn_accept_order.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// hide() runs first and cancels the timer, so the countdown cannot close anything
				// while the confirmation dialog is open.
				if (mOrderDetail != null) {
					hide();
					showListDialog(mOrderDetail);
				}
			}

		});

		btn_order_detail.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// NEW_TASK is needed because the activity is started from the application context
				// rather than from an Activity.
				Intent intent = new Intent(mContext, MyBangBanOrderDetailActivity.class);
				intent.putExtra("id", orderdetail.id);
				intent.putExtra("order_kind", 10);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
				hide();
			}
		});

		btn_ignore.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stores 1 under ignore_neworder_popup before closing; this class never reads the
				// value.
				PreferencesUtils.putInt(mContext, "ignore_neworder_popup", 1);
				hide();
			}

		});

	}

	/**
	 * The first 16 characters of queue_start_time (date and hh:mm) go through DateUtils to build
	 * the arrival reminder text.
	 */
	public static void showListDialog(final PaiDuiOrderDetail detail) {
		String info = "本单需在【" + DateUtils.converTimeToReadable(detail.queue_start_time.substring(0, 16)) + "】前到达排队地址，请注意好时间.";
		ToastUtils.showReceiveOrderDialog(mActivity, info, new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.ll_image_confirm: {
					LogUtils.e("----->" + "confirm");
					ToastUtils.dismissDialog();

					// Uses the detail parameter, so a later show() call does not change which
					// order is accepted.
					receiveOrder(detail);
				}
					break;
				case R.id.ll_image_cancel: {
					LogUtils.e("----->" + "cancel");
					ToastUtils.dismissDialog();
				}
					break;
				}
			}
		});
	}

	/**
	 * Posts the order id and the current coordinates from TGApplication to the accept endpoint.
	 * Each non-success callback shows its message as a toast when it is non-empty. An exception
	 * while building or sending is only printed, so the caller gets no signal.
	 */
	public static void receiveOrder(final PaiDuiOrderDetail orderDetail) {
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("orderid", orderDetail.id);
			map.put("lng", TGApplication.getInstance().getLongitude());
			map.put("lat", TGApplication.getInstance().getLatitude());
			RequestApi.postCommon(mContext, Constant.URL.GOODS_SHIPPER_ACCEPT, map, new SimpleResultListener<Order>() {

				@Override
				public void onSuccess(Order data) {
					// Success opens the same detail screen as the detail button, with order_kind
					// 10.
					Intent intent = new Intent(mContext, MyBangBanOrderDetailActivity.class);
					intent.putExtra("id", orderDetail.id);
					intent.putExtra("order_kind", 10);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				}

				@Override
				public void onSuccess(int code, String msg) {
					if (!TextUtils.isEmpty(msg)) {
						ToastUtils.showTextToast(mContext, msg);
					}
				}

				@Override
				public void onFailure(String msg) {
					if (!TextUtils.isEmpty(msg)) {
						ToastUtils.showTextToast(mContext, msg);
					}
				}

				@Override
				public void onException(String msg) {
					if (!TextUtils.isEmpty(msg)) {
						ToastUtils.showTextToast(mContext, msg);
					}
				}
			}, new Order());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private static LinearLayout ll_goods_item;

	/**
	 * Inflating with a null root drops the XML root's layout params, so the size comes from the
	 * window params set in show().
	 */
	private static View setupView(Context context) {
		View v = LayoutInflater.from(context).inflate(R.layout.dialog_newpaidui_order_popup_window, null);
		rl_window = (RelativeLayout) v.findViewById(R.id.rl_window);
		rl_window.setSystemUiVisibility(4);// 隐藏状态栏

		tv_distance = (TextView) v.findViewById(R.id.tv_distance);
		tv_paiduiorder_mark = (TextView) v.findViewById(R.id.tv_paiduiorder_mark);
		tv_service_type = (TextView) v.findViewById(R.id.tv_service_type);
		tv_queue_time = (TextView) v.findViewById(R.id.tv_queue_time);
		tv_queue_address = (TextView) v.findViewById(R.id.tv_queue_address);
		tv_order_fee = (TextView) v.findViewById(R.id.tv_order_fee);
		tv_remark = (TextView) v.findViewById(R.id.tv_remark);
		btn_order_detail = (Button) v.findViewById(R.id.btn_order_detail);
		btn_accept_order = (Button) v.findViewById(R.id.btn_accept_order);
		btn_close = (Button) v.findViewById(R.id.btn_close);
		btn_ignore = (Button) v.findViewById(R.id.btn_ignore);
		ll_goods_item = (LinearLayout) v.findViewById(R.id.ll_goods_item);
		ll_remark = (LinearLayout) v.findViewById(R.id.ll_remark);
		btn_close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hide();
			}
		});

		LogUtils.e("setupView");
		// Back closes the overlay and consumes the event; any other key returns false and passes
		// on.
		v.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				LogUtils.e("OnKey");
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					hide();
					return true;
				} else {
					return false;
				}
			}
		});

		return v;
	}

	/**
	 * The timer is cancelled on every call, but removeView runs only while shown, so a second call
	 * (for example a tap followed by the timer finishing) does not remove the view twice.
	 */
	public static void hide() {
		mSafeCounterTimer.cancel(); // 取消计时器
		if (isShown && (null != mView)) {
			LogUtils.i(LOG_TAG + "hidePopupWindow");
			mWindowManager.removeView(mView);
			isShown = false;
		}
	}

	private static class SafeCountTimer extends CountDownTimer{
		public SafeCountTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Whole seconds by integer division: 42500 ms left shows 42.
			btn_accept_order.setText("抢单\n"+String.valueOf(millisUntilFinished / 1000)+"s");

		}

		@Override
		public void onFinish() {
			hide();

		}
	}
}
