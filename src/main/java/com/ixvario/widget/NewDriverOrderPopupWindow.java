/*
 * Shows one full-screen overlay at a time that announces a new driver order over other apps and
 * the lock screen, and lets the driver accept it, open its detail, close it or ignore it. All
 * state is static: show() checks isShown and inflates the layout through setupView(), which
 * rebinds every view field. show() then attaches the layout to the window manager, and fillData()
 * binds the order, starts a 60-second countdown and wires the buttons. hide() stops voice
 * playback, cancels the countdown and detaches the view; every dismiss path runs it, including the
 * end of the countdown. Accepting hides the overlay and shows a confirmation dialog, and
 * confirming calls receiveOrder() to post the acceptance.
 */
package com.ixvario.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.ixvario.R;
import com.ixvario.TGApplication;
import com.ixvario.bean.DriverOrderDetail;
import com.ixvario.bean.Order;
import com.ixvario.http.RequestApi;
import com.ixvario.http.SimpleResultListener;
import com.ixvario.ui.activity.me.MyBangBanOrderDetailActivity;
import com.ixvario.utils.Constant;
import com.ixvario.utils.PreferencesUtils;
import com.ixvario.utils.ToastUtils;
import com.ixvario.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class NewDriverOrderPopupWindow {
    private static final String LOG_TAG = "NewDriverOrderPopupWindow";
    /**
     * Public flag that stops a second show() from adding another overlay; it turns true before the
     * view is added and false again only after removeView in hide().
     */
    public static Boolean isShown = false;
    private static WindowManager mWindowManager;
    /**
     * Application context, used for the window manager, intents, preferences and toasts; mActivity
     * is kept separately for the voice view and the confirmation dialog.
     */
    private static Context mContext;
    private static Activity mActivity;
    /**
     * Root of the attached overlay; hide() removes exactly this view, so it must stay the one
     * passed to addView.
     */
    private static View mView;
    private static TextView tv_driver_order_mark;
    private static PlayVoiceView play_voice_view;
    private static TextView tv_driver_order_item_name;
    private static TextView tv_distance;
    private static LinearLayout ll_receiver_address;
    private static TextView tv_receiver_address;
    private static TextView tv_booking_time;
    private static Button btn_order_detail;
    private static Button btn_accept_order;
    private static Button btn_close;
    private static Button btn_ignore;
    private static DriverOrderDetail mOrderDetail;
    private static OrderInfoDialog mReceiveOrderMentionDlg;
    private static String mOrderId;
    /**
     * Countdown for the current overlay; fillData() replaces it on each show and hide() cancels
     * it.
     */
    private static SafeCountTimer mSafeCounterTimer;
    private static RelativeLayout rl_window;

    /**
     * Displays the overlay for the given order unless overlays are not permitted or one is already
     * up; the context must be an Activity because it is cast and kept for the voice view and the
     * dialog.
     */
    public static void show(Context context, DriverOrderDetail orderDetail) {
        // From API 23 the overlay permission must be granted at runtime; without it addView would
        // throw, so the call returns silently.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
            return;
        }
        if (isShown) {
            LogUtils.e( "NewDriverOrderPopupWindowreturn cause already shown");
            return;
        }
        isShown = true;
        // This is stored only once the popup will be shown, so the accept button sees the order on
        // screen.
        mOrderDetail = orderDetail;
        mActivity = (Activity) context;
        mContext = context.getApplicationContext();
        mWindowManager = (WindowManager) mContext.getSystemService(
                Context.WINDOW_SERVICE);
        // The layout is inflated with the Activity context so that its theme applies, while the
        // window itself is added through the application context's window manager.
        mView = setupView(context);
        //params 得到布局参数
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // A system alert window sits above other apps, which is why the overlay permission is
        // checked first.
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        // The flags wake the screen and show the window over the lock screen; not-touch-modal lets
        // touches outside the window reach the windows behind it, and watch-outside-touch reports
        // them to this view as outside events.
        params.flags = WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.format = -3;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        mWindowManager.addView(mView, params);
        // Binding runs after addView and uses the view fields that setupView() just assigned.
        fillData(mOrderDetail);
    }

    /**
     * Binds one order into the freshly inflated views and starts the countdown; only show() calls
     * it, after the views exist.
     */
    private static void fillData(final DriverOrderDetail orderdetail) {
        // A voice note needs both a non-empty path and a positive duration; otherwise the typed
        // item name is shown, so exactly one of the two views is visible.
        if (!TextUtils.isEmpty(orderdetail.voice) && orderdetail.voice_duration > 0) {
            play_voice_view.setVoicePathAndLength(orderdetail.voice, orderdetail.voice_duration, mActivity);
            play_voice_view.setVisibility(View.VISIBLE);
            tv_driver_order_item_name.setVisibility(View.GONE);
        } else {
            tv_driver_order_item_name.setText(orderdetail.item_name);
            play_voice_view.setVisibility(View.GONE);
            tv_driver_order_item_name.setVisibility(View.VISIBLE);
        }
        // The numeric distance becomes a string, is formatted by Utils, and is wrapped in the
        // distance prefix and the kilometre unit.
        tv_distance.setText("距您" + Utils.distanceFormat(String.valueOf(orderdetail.distance)) + "公里");

        // An empty receiver address hides the whole row instead of leaving a blank label.
        if (!TextUtils.isEmpty(orderdetail.receiver_address)) {
            ll_receiver_address.setVisibility(View.VISIBLE);
            tv_receiver_address.setText(orderdetail.receiver_address);
        } else {
            ll_receiver_address.setVisibility(View.GONE);
        }
        tv_booking_time.setText(orderdetail.booking_time);

        //默认抢单倒计时60S
        mSafeCounterTimer = new SafeCountTimer(60000, 1000);
        mSafeCounterTimer.start();
        btn_accept_order.setText("接单\n60s");
        // Hiding first removes the overlay and stops the timer, so the countdown cannot end
        // anything while the confirmation dialog is open.
        btn_accept_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOrderDetail != null) {
                    hide();
                    showListDialog(mOrderDetail);
                }
            }
        });

        btn_order_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The application context has no task of its own, so the activity is started with
                // FLAG_ACTIVITY_NEW_TASK.
                Intent intent = new Intent(mContext, MyBangBanOrderDetailActivity.class);
                intent.putExtra("id", orderdetail.id);
                intent.putExtra("order_kind", 12);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                hide();
            }
        });
        btn_ignore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the flag under ignore_neworder_popup before dismissing; nothing in this
                // class reads it back.
                PreferencesUtils.putInt(mContext, "ignore_neworder_popup", 1);
                hide();
            }
        });

    }

    /**
     * Builds the pickup reminder from booking_time and shows the confirmation dialog on mActivity,
     * so show() must have run at least once before.
     */
    public static void showListDialog(final DriverOrderDetail orderDetail) {
        String message = "";
        // An immediate order gets the fixed 15-minute reminder; any other booking_time is treated
        // as a time stamp.
        if ("立即".equals(orderDetail.booking_time)) {
            message += "本单需在【15分钟内】接到乘客,请注意好时间";
        } else {
            // Only the first 16 characters are kept, so booking_time must be at least that long or
            // substring throws StringIndexOutOfBoundsException.
            String booking_time = orderDetail.booking_time.substring(0, 16);
            message = "本单预约在【" + booking_time + "】接到乘客，请注意好时间";
        }
        ToastUtils.showReceiveOrderDialog(mActivity, message, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog sends both of its buttons to this one listener, and the view id tells
                // them apart; other ids do nothing.
                switch (view.getId()) {
                    case R.id.ll_image_cancel:
                        LogUtils.e("----->cancel");
                        ToastUtils.dismissDialog();
                        break;
                    case R.id.ll_image_confirm:
                        LogUtils.e("----->confirm");
                        ToastUtils.dismissDialog();
                        // This accepts the order this dialog was built for, even if show() has
                        // been called again meanwhile.
                        receiveOrder(orderDetail);
                        break;
                }
            }
        });
    }

    /**
     * Posts acceptance along with the current location. On success it opens the detail screen with
     * order_kind 12. A result carrying an error code, a failure or an exception only toasts a
     * non-empty message.
     */
    public static void receiveOrder(final DriverOrderDetail orderDetail) {
        try {
            // The request carries the order id and the coordinates the application holds at the
            // moment of the call.
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("orderid", orderDetail.id);
            map.put("lng", TGApplication.getInstance().getLongitude());
            map.put("lat", TGApplication.getInstance().getLatitude());
            RequestApi.postCommon(mContext, Constant.URL.GOODS_SHIPPER_ACCEPT, map, new SimpleResultListener<Order>() {
                @Override
                public void onSuccess(Order obj) {
                    Intent intent = new Intent(mContext, MyBangBanOrderDetailActivity.class);
                    intent.putExtra("id", orderDetail.id);
                    intent.putExtra("order_kind", 12);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }

                @Override
                public void onSuccess(int errorCode, String msg) {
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
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Inflates the driver layout, stores each view in the static fields, and attaches the close
     * and back-key handlers; the root is inflated without a parent because the window manager
     * hosts it.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static View setupView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_newdriver_order_popup_window, null);
        rl_window = (RelativeLayout) view.findViewById(R.id.rl_window);
        // Asks for the status bar to stay hidden while this view is visible.
        rl_window.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        tv_distance = (TextView) view.findViewById(R.id.tv_distance);
        tv_driver_order_mark = (TextView) view.findViewById(R.id.tv_driver_order_mark);
        play_voice_view = (PlayVoiceView) view.findViewById(R.id.play_voice_view);
        tv_driver_order_item_name = (TextView) view.findViewById(R.id.tv_driver_order_item_name);
        ll_receiver_address = (LinearLayout) view.findViewById(R.id.ll_receiver_address);
        tv_receiver_address = (TextView) view.findViewById(R.id.tv_receiver_address);
        tv_booking_time = (TextView) view.findViewById(R.id.tv_booking_time);
        btn_order_detail = (Button) view.findViewById(R.id.btn_order_detail);
        btn_accept_order = (Button) view.findViewById(R.id.btn_accept_order);
        btn_close = (Button) view.findViewById(R.id.btn_close);
        btn_ignore = (Button) view.findViewById(R.id.btn_ignore);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        LogUtils.e("setupView");
        // onKey fires on both key down and key up, so BACK can reach hide() twice; the second call
        // skips removal because isShown is already false.
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                LogUtils.e("OnKey");
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        hide();
                        return true;
                }
                return false;
            }
        });
        return view;
    }

    /**
     * Stops voice and cancels the countdown on every call, but removes the view only while it is
     * shown, so repeated calls leave the window manager alone; it relies on show() having created
     * the timer.
     */
    public static void hide() {
        if(play_voice_view != null){
            play_voice_view.stopVoice();
        }
        mSafeCounterTimer.cancel();
        if (isShown && mView != null) {
            LogUtils.i("NewDriverOrderPopupWindowhidePopupWindow");
            mWindowManager.removeView(mView);
            isShown = false;
        }
    }

    /**
     * CountDownTimer delivers its callbacks on the thread that created it, here the one that ran
     * show(), so the button can be updated directly.
     */
    private static class SafeCountTimer extends CountDownTimer {
        public SafeCountTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates: 42,300 ms left shows 42 s. The first tick replaces the
            // initial label prefix.
            btn_accept_order.setText("抢单\n" + String.valueOf(millisUntilFinished / 1000) + "s");
        }

        @Override
        public void onFinish() {
            hide();
        }

    }
}
