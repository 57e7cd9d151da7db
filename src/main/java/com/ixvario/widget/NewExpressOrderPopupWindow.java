/*
 * Shows one full-screen overlay at a time that announces a new express order, with its pickup and
 * delivery details, and lets the courier accept it, open its detail, close it or ignore it. The
 * overlay mirrors the driver popup and keeps separate static state of its own. show() checks
 * isShown, builds the view through setupView(), which reassigns each view field, adds the view to
 * the window manager and then calls fillData(). fillData() fills the fields, including the sender
 * address and express company, starts a 60-second countdown and wires the buttons. hide() is the
 * single teardown path: it stops playback, cancels the timer and removes the view. Accepting
 * closes the overlay, asks for confirmation, and posts the acceptance with receiveOrder().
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
import com.ixvario.bean.ExpressOrderDetail;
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

public class NewExpressOrderPopupWindow {
    private static final String LOG_TAG = "NewExpressOrderPopupWindow";
    /**
     * Readable by callers to see whether the overlay is up; it is set before addView and cleared
     * only after the view has been removed in hide().
     */
    public static Boolean isShown = false;
    private static WindowManager mWindowManager;
    /**
     * Application context for the window manager, the intents, the preferences and the toasts;
     * mActivity holds the original Activity for the voice view and the dialog.
     */
    private static Context mContext;
    private static Activity mActivity;
    /**
     * The attached overlay root; hide() removes this same instance.
     */
    private static View mView;
    private static TextView tv_express_order_mark;
    private static PlayVoiceView play_voice_view;
    private static TextView tv_express_order_item_name;
    private static TextView tv_distance;
    private static TextView tv_sender_address;
    private static LinearLayout ll_receiver_address;
    private static TextView tv_receiver_address;
    private static TextView tv_booking_time;
    private static Button btn_order_detail;
    private static Button btn_accept_order;
    private static Button btn_close;
    private static Button btn_ignore;
    private static ExpressOrderDetail mOrderDetail;
    private static OrderInfoDialog mReceiveOrderMentionDlg;
    private static String mOrderId;
    /**
     * Timer for the overlay now on screen; fillData() creates it on each show and hide() cancels
     * it.
     */
    private static SafeCountTimer mSafeCounterTimer;
    private static RelativeLayout rl_window;
    private static TextView tv_express_company;

    /**
     * Adds the overlay for the order unless the overlay permission is missing or an overlay is
     * already shown; the context is cast to Activity, so any other context type throws.
     */
    public static void show(Context context, ExpressOrderDetail orderDetail) {
        // On API 23 and above, a missing overlay permission makes the call return silently.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
            return;
        }
        if (isShown) {
            LogUtils.e( "NewExpressOrderPopupWindowreturn cause already shown");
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
        // Inflating with the Activity context applies its theme, while the window manager comes
        // from the application context.
        mView = setupView(context);
        //params 得到布局参数
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // A system alert type places the window above other apps and is what the overlay
        // permission check guards.
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        // The window turns the screen on and shows over the lock screen; touches outside it are
        // passed to the windows beneath, and this view is told about them as outside events.
        params.flags = WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.format = -3;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        mWindowManager.addView(mView, params);
        // Binding must follow setupView(), because it writes into the view fields that call
        // assigned.
        fillData(mOrderDetail);
    }

    /**
     * Fills the new views from the express order and arms the countdown; it runs once per show(),
     * after inflation.
     */
    private static void fillData(final ExpressOrderDetail orderdetail) {
        // Voice is used only when a path is present and the duration is positive; otherwise the
        // item name text is shown, and the other view is hidden in both cases.
        if (!TextUtils.isEmpty(orderdetail.voice)&&orderdetail.voice_duration>0) {
            play_voice_view.setVoicePathAndLength(orderdetail.voice,orderdetail.voice_duration, mActivity);
            play_voice_view.setVisibility(View.VISIBLE);
            tv_express_order_item_name.setVisibility(View.GONE);
        } else {
            tv_express_order_item_name.setText(orderdetail.item_name);
            play_voice_view.setVisibility(View.GONE);
            tv_express_order_item_name.setVisibility(View.VISIBLE);
        }
        // The distance number is stringified, formatted by Utils, and placed between the distance
        // prefix and the kilometre unit.
        tv_distance.setText("距您" + Utils.distanceFormat(String.valueOf(orderdetail.distance)) + "公里");
        if (!TextUtils.isEmpty(orderdetail.sender_address)) {
            // Every pipe character is removed before display, so a stored value such as A|B
            // appears as AB; an empty sender address leaves the label as inflated.
            String sender_address = orderdetail.sender_address.replaceAll("\\|", "");
            tv_sender_address.setText(sender_address);
        }
        // With no receiver address the entire row is hidden.
        if (!TextUtils.isEmpty(orderdetail.receiver_address)) {
            ll_receiver_address.setVisibility(View.VISIBLE);
            tv_receiver_address.setText(orderdetail.receiver_address);
        } else {
            ll_receiver_address.setVisibility(View.GONE);
        }
        // The express company and booking time are shown as received, without formatting.
        tv_express_company.setText(orderdetail.express_company);
        tv_booking_time.setText(orderdetail.booking_time);

        //默认抢单倒计时60S
        mSafeCounterTimer = new SafeCountTimer(60000, 1000);
        mSafeCounterTimer.start();
        btn_accept_order.setText("接单\n60s");
        // hide() runs before the dialog so the timer is cancelled and cannot dismiss anything
        // during confirmation.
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
                Intent intent = new Intent(mContext, MyBangBanOrderDetailActivity.class);
                intent.putExtra("id", orderdetail.id);
                intent.putExtra("order_kind", 11);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//必须加此项，否则无法在非activity中启动activity
                mContext.startActivity(intent);
                hide();
            }
        });
        btn_ignore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the flag under ignore_neworder_popup and closes the overlay; this class
                // never reads it.
                PreferencesUtils.putInt(mContext, "ignore_neworder_popup", 1);
                hide();
            }
        });

    }

    /**
     * Builds the pickup reminder and opens the confirmation dialog on mActivity, which exists only
     * after a show() call.
     */
    public static void showListDialog(final ExpressOrderDetail orderDetail) {
        String message = "";
        // Immediate orders get the fixed 15-minute pickup text; any other booking_time is read as
        // a time stamp.
        if ("立即".equals(orderDetail.booking_time)) {
            message += "本单需在【15分钟内】上门取件,请注意好时间";
        } else {
            // substring(0, 16) requires at least 16 characters in booking_time; a shorter value
            // throws StringIndexOutOfBoundsException.
            String booking_time = orderDetail.booking_time.substring(0, 16);
            message = "本单预约在【" + booking_time + "】上门取件，请注意好时间";
        }
        ToastUtils.showReceiveOrderDialog(mActivity, message, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both dialog buttons share this listener and are told apart by view id; any other
                // id is ignored.
                switch (view.getId()) {
                    case R.id.ll_image_cancel:
                        LogUtils.e("----->cancel");
                        ToastUtils.dismissDialog();
                        break;
                    case R.id.ll_image_confirm:
                        LogUtils.e("----->confirm");
                        ToastUtils.dismissDialog();
                        // Accepts the order that opened the dialog, even if show() has been
                        // called again meanwhile.
                        receiveOrder(orderDetail);
                        break;
                }
            }
        });
    }

    /**
     * Sends the order id and current coordinates to the same accept endpoint the driver popup
     * uses. On success it opens the order detail screen with order_kind 11. Otherwise a non-empty
     * message is toasted.
     */
    public static void receiveOrder(final ExpressOrderDetail orderDetail) {
        try {
            // The body sends the order id along with the longitude and latitude held by the
            // application when the call is made.
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("orderid", orderDetail.id);
            map.put("lng", TGApplication.getInstance().getLongitude());
            map.put("lat", TGApplication.getInstance().getLatitude());
            RequestApi.postCommon(mContext, Constant.URL.GOODS_SHIPPER_ACCEPT, map, new SimpleResultListener<Order>() {
                @Override
                public void onSuccess(Order obj) {
                    Intent intent = new Intent(mContext, MyBangBanOrderDetailActivity.class);
                    intent.putExtra("id", orderDetail.id);
                    intent.putExtra("order_kind", 11);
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
     * Inflates the express layout, which also has sender address and company fields, stores every
     * view in the static fields, and adds close and back-key handling; no parent is given because
     * the window manager attaches the root.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static View setupView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_newexpress_order_popup_window, null);
        rl_window = (RelativeLayout) view.findViewById(R.id.rl_window);
        // Requests a hidden status bar while this view is visible.
        rl_window.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        tv_distance = (TextView) view.findViewById(R.id.tv_distance);
        tv_express_order_mark = (TextView) view.findViewById(R.id.tv_express_order_mark);
        play_voice_view = (PlayVoiceView) view.findViewById(R.id.play_voice_view);
        tv_express_order_item_name = (TextView) view.findViewById(R.id.tv_express_order_item_name);
        tv_sender_address = (TextView) view.findViewById(R.id.tv_sender_address);
        ll_receiver_address = (LinearLayout) view.findViewById(R.id.ll_receiver_address);
        tv_receiver_address = (TextView) view.findViewById(R.id.tv_receiver_address);
        tv_booking_time = (TextView) view.findViewById(R.id.tv_booking_time);
        tv_express_company = (TextView) view.findViewById(R.id.tv_express_company);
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
        // Back is seen on both key down and key up, so hide() may run twice; the isShown check
        // makes the second call skip removeView.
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
     * Every call stops voice and cancels the countdown, but only an overlay that is shown is
     * removed; the timer must already exist, so show() has to come first.
     */
    public static void hide() {
        if(play_voice_view != null){
            play_voice_view.stopVoice();
        }
        mSafeCounterTimer.cancel();
        if (isShown && mView != null) {
            LogUtils.i("NewExpressOrderPopupWindowhidePopupWindow");
            mWindowManager.removeView(mView);
            isShown = false;
        }
    }

    /**
     * Countdown whose callbacks run on the thread that built it in fillData(), so it can change
     * the button text directly.
     */
    private static class SafeCountTimer extends CountDownTimer {
        public SafeCountTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Seconds are truncated: 15,900 ms left shows 15 s. The first tick replaces the
            // initial label prefix.
            btn_accept_order.setText("抢单\n" + String.valueOf(millisUntilFinished / 1000) + "s");
        }

        @Override
        public void onFinish() {
            hide();
        }

    }
}
