/*
 * Shows a full-screen overlay window announcing a new delivery order and lets the user close it,
 * ignore it, open the order's details or accept it. All state is static. show() records the order,
 * the calling activity and the application context, builds the views in setupView(), adds the
 * overlay, and then fillData() fills it and starts a 60-second countdown whose ticks relabel the
 * accept button and whose end calls hide(). Accepting hides the overlay and opens a confirmation
 * dialog through showListDialog(); confirming there calls receiveOrder(), which posts the
 * acceptance and opens a detail screen chosen by order kind. isShown keeps a second overlay from
 * being added while one is up, and hide() reads mOrderDetail and the timer, so show() must have
 * run first.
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.ixvario.R;
import com.ixvario.TGApplication;
import com.ixvario.bean.Order;
import com.ixvario.bean.OrderDetail;
import com.ixvario.http.RequestApi;
import com.ixvario.http.SimpleResultListener;
import com.ixvario.ui.activity.me.MyBangBanOrderDetailActivity;
import com.ixvario.ui.activity.me.MyCombinedOrderDetailActivity;
import com.ixvario.ui.activity.me.MyOrderDetailActivity;
import com.ixvario.utils.Constant;
import com.ixvario.utils.DateUtils;
import com.ixvario.utils.PreferencesUtils;
import com.ixvario.utils.ToastUtils;
import com.ixvario.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class NewOrderPopupWindow {
    private static final String LOG_TAG = "NewOrderPopupWindow";
    /**
     * True from the addView in show() until hide() removes the view; while true, show() drops new
     * orders.
     */
    public static Boolean isShown = false;
    private static WindowManager mWindowManager;
    private static OrderInfoDialog mReceiveOrderMentionDlg;

    private static ImageView iv_booking_icon;
    private static TextView tv_distance;
    private static TextView tv_booking_time;
    private static TextView tv_order_fee;
    private static TextView tv_sender_address_title;
    private static TextView tv_receiver_address_title;
    private static TextView tv_sender_address;
    private static TextView tv_receiver_address;

    private static TextView tv_remark;
    private static Button btn_close;
    private static Button btn_order_detail;
    private static Button btn_accept_order;
    private static String mOrderId;
    private static View mView;
    /**
     * The application context, used for the window manager, for requests and for starting
     * activities; because it is not an activity, each Intent started from it carries
     * FLAG_ACTIVITY_NEW_TASK.
     */
    private static Context mContext;
    private static Button btn_ignore;

    private static OrderDetail mOrderDetail;
    private static TextView tv_more_remark;
    private static TextView tv_distance_mark;
    private static TextView tv_order_mark;
    private static TextView tv_buyorder_mark;
    private static TextView tv_paiduiorder_mark;
    private static LinearLayout ll_goods_item;
    private static TextView tv_goods_name;
    private static PlayVoiceView play_voice_view;
    /**
     * Replaced by a new timer on every fillData() call; hide() cancels whichever one is current.
     */
    private static SafeCountTimer mSafeCounterTimer;
    private static RelativeLayout rl_window;
    private static LinearLayout ll_remark;
    private static TextView tv_remark_title;
    /**
     * The context passed to show(), cast to Activity; it hosts the confirmation dialog and is
     * handed to the voice player view.
     */
    private static Activity mActivity;

    /**
     * The context must be an Activity, because it is cast to one below.
     */
    public static void show(Context context, OrderDetail orderDetail) {
        // On API 23 and later, a missing overlay permission makes this return silently with
        // isShown still false, so a later call can try again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(context)) {
                return;
            }
        }

        // A second order arriving while one is shown is not displayed or queued; the current one
        // stays on screen.
        if (isShown) {
            LogUtils.e("NewOrderPopupWindow" + "return cause already shown");
            return;
        }

        isShown = true;
        // This is stored only once the popup will be shown, so hide() and the confirm dialog see
        // the order on screen.
        mOrderDetail = orderDetail;
        mActivity=(Activity) context;
        // The window manager comes from the application context, so the overlay is not tied to the
        // activity's window.
        mContext =context.getApplicationContext();
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mView = setupView(context);


        // System alert type with full-screen size. The flags turn the screen on, show the window
        // over the lock screen, and through FLAG_NOT_TOUCH_MODAL and FLAG_WATCH_OUTSIDE_TOUCH let
        // touches outside its bounds pass to the windows behind.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        params.flags = WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.format = PixelFormat.TRANSLUCENT;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        mWindowManager.addView(mView, params);
        LogUtils.e("mWindowManager add View");
        // Runs only after setupView() has assigned the static view fields that fillData() writes
        // to.
        fillData(mOrderDetail);
    }

    /**
     * Kinds 7 and 9 get the goods-item layout, with a voice note or item name and a distance mark
     * that depends on the sender address. Every other kind gets the plain layout with a
     * child-order count. Both branches start the countdown, and the button wiring after them is
     * shared.
     */
    private static void fillData(final OrderDetail orderDetail) {
        if(orderDetail.kind==7||orderDetail.kind==9){
            tv_buyorder_mark.setVisibility(View.VISIBLE);
            tv_order_mark.setVisibility(View.GONE);
            ll_goods_item.setVisibility(View.VISIBLE);
            // The all-zero booking time selects the first icon and any other value the second;
            // showListDialog() uses the same test.
            if ("0000-00-00 00:00:00".equals(orderDetail.booking_time)) {
                iv_booking_icon.setImageResource(R.drawable.neworder_liji);
            } else {
                iv_booking_icon.setImageResource(R.drawable.neworder_yuyue);
            }
            tv_booking_time.setText(DateUtils.converTimeToReadable(orderDetail.booking_time));

            // ship_fee already includes the tip, so the base is the difference: ship_fee 1500 and
            // tip_fee 300 show the formatted 1200, then "+", then the formatted 300.
            if (orderDetail.tip_fee > 0) {
                int orderFee = orderDetail.ship_fee - orderDetail.tip_fee;
                tv_order_fee.setText(Utils.fen2yuanpre(orderFee) + "+" + Utils.fen2yuan(orderDetail.tip_fee));
            } else {
                tv_order_fee.setText(Utils.fen2yuanpre(orderDetail.ship_fee));
            }
            tv_sender_address_title.setText("买:");
            String sendAddress = orderDetail.sender_address;
            // Pipe characters are stripped from the address. With a region area, the region goes
            // on its own line and the distance mark is hidden; without one, or with no address at
            // all (placeholder text), the distance mark is shown.
            if (sendAddress != null && sendAddress.length() > 0) {
                sendAddress = orderDetail.sender_address.replaceAll("\\|", "");
                if (!TextUtils.isEmpty(orderDetail.sender_region_area)) {
                    tv_sender_address.setText(orderDetail.sender_region_area + "\n" + sendAddress);
                    tv_distance.setText("距您" + Utils.distanceFormat(orderDetail.distance) + "公里");
                    tv_distance_mark.setVisibility(View.GONE);
                } else {
                    tv_sender_address.setText(sendAddress);
                    tv_distance.setText("距您" + Utils.distanceFormat(orderDetail.distance) + "公里");
                    tv_distance_mark.setVisibility(View.VISIBLE);
                }

            } else {
                tv_sender_address.setText("不限购买地");
                tv_distance.setText("距您" + Utils.distanceFormat(orderDetail.distance) + "公里");
                tv_distance_mark.setVisibility(View.VISIBLE);
            }

            tv_receiver_address_title.setText("送:");
            String receiverAddress = orderDetail.receiver_address;
            // Pipes are removed and the region is put on the line above. With a null or empty
            // address the view keeps whatever text the layout gave it.
            if (receiverAddress != null && receiverAddress.length() > 0) {
                receiverAddress = orderDetail.receiver_address.replaceAll("\\|", "");
                tv_receiver_address.setText(orderDetail.receiver_region_area + "\n" + receiverAddress);
            }
            if (!TextUtils.isEmpty(orderDetail.content)) {
                ll_remark.setVisibility(View.VISIBLE);
                tv_remark.setText(orderDetail.content);
                tv_remark_title.setText("特殊要求:");
            } else {
                ll_remark.setVisibility(View.GONE);
            }
            // A voice note replaces the item name; the player gets the path, duration and
            // activity.
            if(!TextUtils.isEmpty(orderDetail.voice)){
                tv_goods_name.setVisibility(View.GONE);
                play_voice_view.setVisibility(View.VISIBLE);
                play_voice_view.setVoicePathAndLength(orderDetail.voice,orderDetail.voice_duration,mActivity);
            }else {
                tv_goods_name.setText(orderDetail.item_name);
                tv_goods_name.setVisibility(View.VISIBLE);
                play_voice_view.setVisibility(View.GONE);
            }
            // 在1分钟后,没有确认过单,自动关闭
            mSafeCounterTimer = new SafeCountTimer(60000, 1000);
            // Ticks every 1000 ms for 60000 ms; onTick() rewrites the accept button and onFinish()
            // hides the window.
            mSafeCounterTimer.start();
            tv_more_remark.setVisibility(View.GONE);
        }else {
            tv_order_mark.setVisibility(View.VISIBLE);
            tv_buyorder_mark.setVisibility(View.GONE);
            ll_goods_item.setVisibility(View.GONE);

            if ("0000-00-00 00:00:00".equals(orderDetail.booking_time)) {
                iv_booking_icon.setImageResource(R.drawable.neworder_liji);
            } else {
                iv_booking_icon.setImageResource(R.drawable.neworder_yuyue);
            }
            tv_distance.setText("距您" + Utils.distanceFormat(orderDetail.distance) + "公里");
            tv_distance_mark.setVisibility(View.GONE);
            tv_booking_time.setText(DateUtils.converTimeToReadable(orderDetail.booking_time));

            if (orderDetail.tip_fee > 0) {
                int orderFee = orderDetail.ship_fee - orderDetail.tip_fee;
                tv_order_fee.setText(Utils.fen2yuanpre(orderFee) + "+" + Utils.fen2yuan(orderDetail.tip_fee));
            } else {
                tv_order_fee.setText(Utils.fen2yuanpre(orderDetail.ship_fee));
            }
            tv_sender_address_title.setText("取:");
            String sendAddress = orderDetail.sender_address;
            if (sendAddress != null && sendAddress.length() > 0) {
                sendAddress = orderDetail.sender_address.replaceAll("\\|", "");
                tv_sender_address.setText(orderDetail.sender_region_area + "\n" + sendAddress);
            }

            tv_receiver_address_title.setText("派:");
            String receiverAddress = orderDetail.receiver_address;
            if (receiverAddress != null && receiverAddress.length() > 0) {
                receiverAddress = orderDetail.receiver_address.replaceAll("\\|", "");
                tv_receiver_address.setText(orderDetail.receiver_region_area + "\n" + receiverAddress);
            }
            if (!TextUtils.isEmpty(orderDetail.content)) {
                ll_remark.setVisibility(View.VISIBLE);
                tv_remark.setText(orderDetail.content);
                tv_remark_title.setText("备注:");
            } else {
                ll_remark.setVisibility(View.GONE);
            }
            // 在1分钟后,没有确认过单,自动关闭
            mSafeCounterTimer = new SafeCountTimer(60000, 1000);
            mSafeCounterTimer.start();
            // child_nums of 3 shows the count text with 3; zero or less hides the line.
            if(orderDetail.child_nums>0){
                tv_more_remark.setVisibility(View.VISIBLE);
                tv_more_remark.setText("本单含"+orderDetail.child_nums+"单");
            }else {
                tv_more_remark.setVisibility(View.GONE);
            }
        }

        // Initial label, set right after start(); the timer's ticks soon replace it with a
        // different prefix and the seconds left.
        btn_accept_order.setText("接单\n" + "60s");
        btn_accept_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the static order currently on screen, not the parameter. hide() runs
                // first, removing the overlay and cancelling the countdown so the timer cannot
                // fire hide() while the dialog is open.
                if (mOrderDetail != null) {
                    hide();
                    showListDialog(mOrderDetail);
                }
            }
        });

        btn_order_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the order captured by this fillData() call. Kind 1 opens the combined
                // detail screen and every other kind the plain one, with no type extra, unlike the
                // screens opened after acceptance.
                if(orderDetail.kind==1){
                    Intent intent=new Intent(mContext, MyCombinedOrderDetailActivity.class);
                    intent.putExtra("id",orderDetail.id);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                    hide();
                }else {
                    Intent intent=new Intent(mContext, MyOrderDetailActivity.class);
                    intent.putExtra("id",orderDetail.id);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                    hide();
                }
            }
        });

        btn_ignore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stores 1 under this preference key before hiding; nothing in this class reads it
                // back.
                PreferencesUtils.putInt(mContext, "ignore_neworder_popup", 1);
                hide();
            }
        });
    }

    /**
     * Kind 7 gets only the offline-purchase notice. Every other kind, 9 included, gets the frozen
     * credit amount from insure_value and a pickup deadline: 15 minutes for the all-zero booking
     * time, otherwise the readable booked time.
     */
    public static void showListDialog(final OrderDetail orderDetail) {
        String info = "";
        if (orderDetail.kind == 7) {
            info = "本单需要线下向下单人索要购物费用，请保留好购物凭证。";
        } else {
            info += "本单冻结信用额度【" + Utils.fen2yuan(orderDetail.insure_value) + "元】";
            info += "\n";
            if ("0000-00-00 00:00:00".equals(orderDetail.booking_time)) {
                info += "本单需在【15分钟】内上门取件";
            } else {
                info += "本单预约在【" + DateUtils.converTimeToReadable(orderDetail.booking_time) + "】上门取件";
            }
            info += "\n";
            info += "接单后请立即联系寄件人确认时间和地址.";
        }
        // The dialog is built on mActivity, so show() must have run first. Cancel only dismisses
        // it; confirm dismisses it and then sends the acceptance.
        ToastUtils.showReceiveOrderDialog(mActivity, info, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.ll_image_cancel:
                        LogUtils.e("----->" + "cancel");
                        ToastUtils.dismissDialog();
                        break;
                    case R.id.ll_image_confirm:
                        LogUtils.e("----->" + "confirm");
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
     * Posts the order id, the application's current longitude and latitude and a fixed version
     * string to the accept endpoint. Any exception thrown while building or sending the request is
     * printed and swallowed, with nothing shown to the user.
     */
    public static void receiveOrder(final OrderDetail orderDetail) {
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("orderid", orderDetail.id);
            params.put("lng", TGApplication.getInstance().getLongitude());
            params.put("lat", TGApplication.getInstance().getLatitude());
            params.put("version", "3.2");
            RequestApi.postCommon(mContext, Constant.URL.GOODS_SHIPPER_ACCEPT, params, new SimpleResultListener<Order>() {
                @Override
                public void onException(String msg) {
                    // Exception, failure and code-only success callbacks show a toast only when
                    // the server message is non-empty.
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
                public void onSuccess(Order order) {

                    if (orderDetail.kind == 1) {
                        Intent intent = new Intent(mContext, MyCombinedOrderDetailActivity.class);
                        intent.putExtra("id", orderDetail.id);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("type", "4");
                        mContext.startActivity(intent);
                    }else if(orderDetail.kind ==10){
                        Intent intent=new Intent(mContext, MyBangBanOrderDetailActivity.class);
                        intent.putExtra("id", orderDetail.id);
                        intent.putExtra("order_kind",10);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    }else if(orderDetail.kind==11){
                        Intent intent=new Intent(mContext, MyBangBanOrderDetailActivity.class);
                        intent.putExtra("id", orderDetail.id);
                        intent.putExtra("order_kind",11);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    } else {
                        Intent intent = new Intent(mContext, MyOrderDetailActivity.class);
                        intent.putExtra("id", orderDetail.id);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("type", "4");
                        mContext.startActivity(intent);
                    }
                }

                @Override
                public void onSuccess(int code, String msg) {
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtils.showTextToast(mContext, msg);
                    }
                }
            }, new Order());


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates with the activity's inflater and a null parent, so the window manager's params set
     * the size. It reassigns every static view field, overwriting those from any earlier show().
     */
    private static View setupView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.dialog_neworder_popup_window, null);

        rl_window=(RelativeLayout) v.findViewById(R.id.rl_window);
        rl_window.setSystemUiVisibility(View.INVISIBLE);
        tv_more_remark=(TextView)v.findViewById(R.id.tv_more_remark);

        tv_distance = (TextView) v.findViewById(R.id.tv_distance);
        tv_distance_mark =(TextView) v .findViewById(R.id.tv_distance_mark);
        tv_order_mark=(TextView)v.findViewById(R.id.tv_order_mark);
        tv_buyorder_mark=(TextView)v.findViewById(R.id.tv_buyorder_mark);
        tv_paiduiorder_mark=(TextView)v.findViewById(R.id.tv_paiduiorder_mark);
        iv_booking_icon = (ImageView) v.findViewById(R.id.iv_booking_icon);
        tv_booking_time = (TextView) v.findViewById(R.id.tv_booking_time);
        tv_order_fee = (TextView) v.findViewById(R.id.tv_order_fee);
        tv_sender_address_title = (TextView) v.findViewById(R.id.tv_sender_address_title);
        tv_sender_address = (TextView) v.findViewById(R.id.tv_sender_address);
        tv_receiver_address_title = (TextView) v.findViewById(R.id.tv_receiver_address_title);
        tv_receiver_address = (TextView) v.findViewById(R.id.tv_receiver_address);
        tv_remark = (TextView) v.findViewById(R.id.tv_remark);


        btn_order_detail = (Button) v.findViewById(R.id.btn_order_detail);
        btn_accept_order = (Button) v.findViewById(R.id.btn_accept_order);
        btn_close = (Button) v.findViewById(R.id.btn_close);
        btn_ignore = (Button) v.findViewById(R.id.btn_ignore);

        ll_goods_item=(LinearLayout)v.findViewById(R.id.ll_goods_item);
        tv_goods_name=(TextView)v.findViewById(R.id.tv_goods_name);
        play_voice_view=(PlayVoiceView)v.findViewById(R.id.play_voice_view);
        ll_remark=(LinearLayout)v.findViewById(R.id.ll_remark);
        tv_remark_title=(TextView)v.findViewById(R.id.tv_remark_title);

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hide();
            }
        });

        LogUtils.e("setupView");
        // No FLAG_NOT_FOCUSABLE is set on the window, so the overlay can take key focus and let
        // back presses reach this listener. Returning true consumes the back key; other keys
        // return false and pass on.
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                LogUtils.e("OnKey");
                if (KeyEvent.KEYCODE_BACK == i) {
                    hide();
                    return true;
                }
                return false;
            }
        });
        return v;
    }

    /**
     * Only kinds 7 and 9 can show the voice player, so only they stop playback. Cancelling the
     * timer stops a pending onFinish() from calling hide() again. The isShown check keeps repeated
     * calls, for example a button press followed by the back key, from removing the view twice.
     */
    public static void hide() {
        if(mOrderDetail.kind == 7 || mOrderDetail.kind == 9){
            if(play_voice_view!=null){
                play_voice_view.stopVoice();
            }
        }

        mSafeCounterTimer.cancel();

        if (isShown && mView != null) {
            LogUtils.i("NewOrderPopupWindow" + "hidePopupWindow");
            mWindowManager.removeView(mView);
            isShown = false;
        }
    }

    /**
     * Counts down the window's lifetime on the thread that started it, updating the accept button
     * with the seconds left and closing the window when time runs out.
     */
    private static class SafeCountTimer extends CountDownTimer {
        public SafeCountTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long l) {
            // Remaining milliseconds are truncated to whole seconds: 59400 ms shows 59.
            btn_accept_order.setText("抢单\n" + String.valueOf(l / 1000) + "s");
        }

        @Override
        public void onFinish() {
            // Reached only if hide() has not already cancelled this timer, so 60 seconds without a
            // button press closes the window.
            hide();
        }
    }
}
