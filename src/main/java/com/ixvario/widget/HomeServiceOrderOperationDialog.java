/*
 * Drives the action-button bar on a home-service order detail screen. The constructor reads the
 * order's numeric status and checks whether the stored user id matches the order's creator. From
 * those two values it picks which of ten buttons to show, or hides the whole bar. A click on a
 * button usually opens a shared confirmation dialog whose confirm callback posts a request through
 * RequestApi.postCommon with the order id. Several success paths call onRefresh, which forwards to
 * an OrderDetailIntf registered with setOrderDetailIntf so the hosting screen can reload. The
 * constructor looks its views up in the activity, so the activity's layout must already be set.
 */
package com.ixvario.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.ixvario.R;
import com.ixvario.TGApplication;
import com.ixvario.bean.GoodsInit;
import com.ixvario.bean.HomeServiceOrderDetail;
import com.ixvario.bean.Order;
import com.ixvario.http.RequestApi;
import com.ixvario.http.ResultListener;
import com.ixvario.http.SimpleResultListener;
import com.ixvario.listener.OnDialogListener;
import com.ixvario.ui.activity.me.MyBangBanOrderActivity;
import com.ixvario.ui.activity.me.MyBangBanOrderDetailActivity;
import com.ixvario.ui.activity.order.TakeOrderActivity;
import com.ixvario.utils.Constant;
import com.ixvario.utils.PreferencesUtils;
import com.ixvario.utils.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * A single click listener serves all ten buttons and dispatches on the view id; fields below are
 * shared between the constructor, that handler and the request callbacks.
 */
public class HomeServiceOrderOperationDialog implements View.OnClickListener {
    /**
     * Order snapshot taken at construction; every handler reads its id, status-related counters
     * and creator from here, and it is never replaced, so a refresh elsewhere does not update it.
     */
    private HomeServiceOrderDetail orderDetail;
    private Button btn_receive_order, btn_cancel_order, btn_pickup_order, btn_cancel_receive, btn_service_finished,
            btn_get_confirm, btn_complain, btn_pingjia, btn_place_order, btn_delete;
    private FrameLayout fl_operation_btns;
    /**
     * Parsed from orderDetail.status; the constructor handles the values 1 to 7 and hides the bar
     * for any other.
     */
    private int mOrderStatus;
    /**
     * Set to 8 when the current user created the order and 4 otherwise; it is assigned after the
     * debug print on the constructor's System.out line, so that print shows its default of 0.
     */
    private int mOrderRoleType;
    private String mCurrentUID;
    /**
     * One dialog instance shared by cancel-order, cancel-receive, delete and pickup; each click
     * re-runs init, setButtonText and setOnDialogListener, so the most recent click decides what
     * its confirm button does.
     */
    private OrderInfoDialog mInfoDialog;
    /**
     * Created lazily in showListDialog and reused for the accept-order prompt.
     */
    private OrderInfoDialog mReceiveOrderMentionDlg;
    private OrderPingjiaDialog pingjiaDialog;
    /**
     * Created lazily on the first message response from the pickup request and then reused.
     */
    private OneButtonInfoDialog mLoadErrorInfoDlg;
    private Activity activity;
    /**
     * Stays null until setOrderDetailIntf is called, in which case onRefresh does nothing.
     */
    private OrderDetailIntf mDetailIntf;
    private TelephoneCallDialog mDlgCall;

    /**
     * Callback the hosting screen implements to reload the order after an action succeeds.
     */
    public interface OrderDetailIntf {
        public void onRefresh();
    }

    /**
     * The cast on the mDlgCall line requires the activity to be a MyBangBanOrderDetailActivity,
     * and Integer.valueOf throws NumberFormatException if order.status is not a decimal integer.
     */
    public HomeServiceOrderOperationDialog(Activity act, HomeServiceOrderDetail order) {
        this.orderDetail = order;
        this.activity = act;
        btn_receive_order = (Button) activity.findViewById(R.id.btn_receive_order);
        btn_cancel_order = (Button) activity.findViewById(R.id.btn_cancel_order);
        btn_pickup_order = (Button) activity.findViewById(R.id.btn_pickup_order);
        btn_cancel_receive = (Button) activity.findViewById(R.id.btn_cancel_receive);
        btn_service_finished = (Button) activity.findViewById(R.id.btn_service_finished);
        btn_get_confirm = (Button) activity.findViewById(R.id.btn_get_confirm);
        btn_complain = (Button) activity.findViewById(R.id.btn_complain);
        btn_pingjia = (Button) activity.findViewById(R.id.btn_pingjia);
        btn_place_order = (Button) activity.findViewById(R.id.btn_place_order);
        btn_delete = (Button) activity.findViewById(R.id.btn_delete);
        // Parsing happens once, so every later status check in onClick uses the status as it was
        // at construction.
        mOrderStatus = Integer.valueOf(order.status);
        mDlgCall = ((MyBangBanOrderDetailActivity) activity).mDlgCall;
        // Every button starts hidden so that only those the status branch below makes visible
        // appear.
        btn_receive_order.setVisibility(View.GONE);
        btn_cancel_order.setVisibility(View.GONE);
        btn_pickup_order.setVisibility(View.GONE);
        btn_service_finished.setVisibility(View.GONE);
        btn_cancel_receive.setVisibility(View.GONE);
        btn_get_confirm.setVisibility(View.GONE);
        btn_complain.setVisibility(View.GONE);
        btn_pingjia.setVisibility(View.GONE);
        btn_place_order.setVisibility(View.GONE);
        btn_delete.setVisibility(View.GONE);
        fl_operation_btns = (FrameLayout) activity.findViewById(R.id.operation_dialog);
        mCurrentUID = PreferencesUtils.getString(activity, "goods_uid");
        System.out.println("order_status:" + mOrderStatus + " role_type: " + mOrderRoleType);
        // This second read, with an empty-string default, replaces the value from the read two
        // lines above and is the one the comparisons use.
        mCurrentUID = PreferencesUtils.getString(activity, "goods_uid", "");
        // Compared from the stored id's side, so a null creator_uid simply counts as "not the
        // creator" and gives role 4.
        if (mCurrentUID.equals(order.creator_uid)) {
            mOrderRoleType = 8;
        } else {
            mOrderRoleType = 4;
        }
        // Status and role select the buttons; for example status 3 with role 4 shows
        // cancel-receive and pickup, while status 3 with role 8 shows only cancel-order.
        if (mOrderStatus == 1) {
            if (mOrderRoleType == 4) {
                // Status 1 seen by a non-creator hides the whole container, not just individual
                // buttons.
                invisible();
            } else {
                btn_cancel_order.setVisibility(View.VISIBLE);
                setSecondButton(btn_cancel_order);
            }
        } else if (mOrderStatus == 2) {
            if (mOrderRoleType == 4) {
                btn_receive_order.setVisibility(View.VISIBLE);
            } else {
                btn_cancel_order.setVisibility(View.VISIBLE);
            }
        } else if (mOrderStatus == 3) {
            if (mOrderRoleType == 4) {
                btn_cancel_receive.setVisibility(View.VISIBLE);
                btn_pickup_order.setVisibility(View.VISIBLE);
                setSecondButton(btn_cancel_receive);
            } else {
                btn_cancel_order.setVisibility(View.VISIBLE);
            }
        } else if (mOrderStatus == 4) {
            if (mOrderRoleType == 4) {
                btn_service_finished.setVisibility(View.VISIBLE);
            } else {
                invisible();
            }
        } else if (mOrderStatus == 5) {
            if (mOrderRoleType == 8) {
                btn_get_confirm.setVisibility(View.VISIBLE);
                btn_complain.setVisibility(View.VISIBLE);
                setSecondButton(btn_complain);
            } else {
                invisible();
            }
        } else if (mOrderStatus == 6) {
            if (mOrderRoleType == 8) {
                // A rank above 1 hides the evaluate button; a rank of 0 or 1 shows it.
                if (order.rank > 1) {
                    btn_pingjia.setVisibility(View.GONE);
                } else {
                    btn_pingjia.setVisibility(View.VISIBLE);
                }
                btn_complain.setVisibility(View.VISIBLE);
                btn_place_order.setVisibility(View.VISIBLE);
                btn_delete.setVisibility(View.VISIBLE);
                // The first-styled button gets the yellow background and white text, and the rest
                // get the white background and black text.
                setFirstButton(btn_place_order);
                setSecondButton(btn_complain);
                setSecondButton(btn_pingjia);
                setSecondButton(btn_delete);
            } else {
                invisible();
            }
        } else if (mOrderStatus == 7) {
            if (mOrderRoleType == 8) {
                btn_place_order.setVisibility(View.VISIBLE);
                btn_delete.setVisibility(View.VISIBLE);
                setFirstButton(btn_place_order);
                setSecondButton(btn_delete);
            } else {
                invisible();
            }
        } else {
            invisible();
        }

        // Listeners are attached to hidden buttons as well; a GONE button receives no taps, so
        // this is harmless.
        btn_receive_order.setOnClickListener(this);
        btn_cancel_order.setOnClickListener(this);
        btn_pickup_order.setOnClickListener(this);
        btn_cancel_receive.setOnClickListener(this);
        btn_get_confirm.setOnClickListener(this);
        btn_complain.setOnClickListener(this);
        btn_pingjia.setOnClickListener(this);
        btn_place_order.setOnClickListener(this);
        btn_service_finished.setOnClickListener(this);
        btn_delete.setOnClickListener(this);
        // Dialogs are built after the visibility setup; mDlgCall read from the activity above is
        // replaced here with a new instance.
        mInfoDialog = new OrderInfoDialog(this.activity);
        pingjiaDialog = new OrderPingjiaDialog(this.activity);
        mDlgCall = new TelephoneCallDialog(this.activity);
    }

    /**
     * Hides the frame that holds all buttons, which removes the whole action bar at once.
     */
    private void invisible() {
        fl_operation_btns.setVisibility(View.GONE);
    }

    private void setSecondButton(Button button) {
        button.setBackgroundResource(R.drawable.round_button_white_selector);
        button.setTextColor(activity.getResources().getColor(R.color.black));
    }

    private void setFirstButton(Button button) {
        button.setBackgroundResource(R.drawable.round_button_yellow_selector);
        button.setTextColor(activity.getResources().getColor(R.color.white));
    }

    /**
     * Each case either acts right away or shows a dialog whose confirm callback performs the
     * request.
     */
    @Override
    public void onClick(View v) {
        // 会员等级
        final int user_level = PreferencesUtils.getInt(activity, Constant.PrefrencesPt.USER_LEVEL_ID, 0);
        // The user level is read on every click, and a missing preference yields 0, which the
        // cancel branches treat as the lowest level.
        switch (v.getId()) {
            case R.id.btn_receive_order:
                showListDialog();
                break;
            case R.id.btn_cancel_order:// 取消订单
                {
                    // USER_TYPE is stored as a string and parsed here; a non-numeric stored value
                    // would throw NumberFormatException out of onClick.
                    final int usertype = Integer.parseInt(PreferencesUtils.getString(activity,
                            Constant.PrefrencesPt.USER_TYPE, "0"));
                    String mentionText = "";
                    // Status 1 or 2 always gives the plain warning text; otherwise bit 1 of
                    // usertype is tested first, for example a usertype of 2 or 3 has bit 1 set and
                    // gets the contact-support text, while 1 or 4 does not.
                    if (mOrderStatus == 1 || mOrderStatus == 2) {
                        mentionText = "取消订单不可撤销，请谨慎操作。";
                    } else {
                        if (calBitValInPos(usertype, 1) == 1) {
                            mentionText = "您当前为普通用户，请联系客服取消订单";
                        } else {
                            if (user_level == 0) {
                                mentionText = "您当前为普通用户，请联系客服取消订单。";
                            } else if (orderDetail.leave_cancel_time == 0) {
                                mentionText = "您当前免费取消订单次数已经用完，请联系客服取消订单。";
                            } else {
                                mentionText = "取消订单不可撤销，请谨慎操作";
                            }
                        }
                    }

                    // The text passes through Html.fromHtml and back to a string, which strips any
                    // markup before the dialog shows it.
                    mInfoDialog.init("取消订单", Html.fromHtml(mentionText).toString());
                    // The button wording uses a stricter test than the message above: a
                    // non-creator gets the counted or contact-support buttons even at status 1 or
                    // 2.
                    if (!mCurrentUID.equals(orderDetail.creator_uid)
                            || (mOrderStatus != 1 && mOrderStatus != 2)) {
                        if (calBitValInPos(usertype, 1) == 1) {
                            mInfoDialog.setButtonText("我知道了", "联系客服");

                        } else {
                            if (user_level == 0) {
                                mInfoDialog.setButtonText("我知道了", "联系客服");

                            } else {
                                if (orderDetail.leave_cancel_time == 0) {
                                    mInfoDialog.setButtonText("我知道了", "联系客服");

                                } else {
                                    // The remaining free cancellations come from the order, for
                                    // example leave_cancel_time 3 labels the button with 3
                                    // remaining.
                                    mInfoDialog.setButtonText("我知道了", "取消订单(剩"
                                            + orderDetail.leave_cancel_time + "次)");

                                }
                            }
                        }
                    } else {
                        mInfoDialog.setButtonText("我知道了", "取消订单");
                    }

                    // The confirm action repeats the same tests as the button text, so the label
                    // and the action agree: the creator at status 1 or 2, or a user who still has
                    // free cancellations, cancels; everyone else gets the phone dialog.
                    mInfoDialog.setOnDialogListener(new OnDialogListener() {

                        @Override
                        public void dialog(Bundle bundle) {
                            mInfoDialog.dismiss();
                            if (mCurrentUID.equals(orderDetail.creator_uid)
                                    && (mOrderStatus == 1 || mOrderStatus == 2)) {
                                cancelOrder();
                            } else {
                                if (calBitValInPos(usertype, 1) == 1) {
                                    if (mDlgCall != null) {
                                        // The number is set after show, and only when a phone
                                        // dialog exists.
                                        mDlgCall.show();
                                        mDlgCall.setPhoneText("4000000000");
                                    }

                                } else {
                                    if (user_level == 0) {
                                        if (mDlgCall != null) {
                                            mDlgCall.show();
                                            mDlgCall.setPhoneText("4000000000");
                                        }
                                    } else {
                                        if (orderDetail.leave_cancel_time == 0) {
                                            if (mDlgCall != null) {
                                                mDlgCall.show();
                                                mDlgCall.setPhoneText("4000000000");
                                            }

                                        } else {
                                            cancelOrder();

                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void cancel(String result) {

                        }
                    });
                    mInfoDialog.show();
                }
                break;
            case R.id.btn_cancel_receive:

                // Level 0 is checked before the remaining count, so a level-0 user gets the
                // contact-support text even when cancellations remain.
                if (user_level == 0) {
                    mInfoDialog.init("取消接单", "您当前为普通揽货人，请联系客服取消订单");
                } else {
                    if (orderDetail.leave_cancel_time == 0) {
                        mInfoDialog.init("取消接单", "您当前免费取消接单次数已经用完，请联系客服取消订单");
                    } else {
                        mInfoDialog.init("取消接单", "取消接单会影响您的信用，请谨慎操作.");
                    }
                }

                // Same two conditions as the message choice, combined so that either one switches
                // the confirm button to contacting support.
                if (orderDetail.leave_cancel_time == 0 || user_level == 0) {
                    mInfoDialog.setButtonText("我知道了", "联系客服");

                } else {
                    mInfoDialog.setButtonText("我知道了", "取消接单(剩" + orderDetail.leave_cancel_time
                            + "次)");

                }
                mInfoDialog.setOnDialogListener(new OnDialogListener() {

                    @Override
                    public void dialog(Bundle bundle) {
                        mInfoDialog.dismiss();
                        // The action follows the same order of checks as the text, so
                        // cancelReceiverOrder runs only for a nonzero level with cancellations
                        // left.
                        if (user_level == 0) {
                            if (mDlgCall != null) {
                                mDlgCall.show();
                                mDlgCall.setPhoneText("4000000000");
                            }
                        } else {
                            if (orderDetail.leave_cancel_time == 0) {
                                if (mDlgCall != null) {
                                    mDlgCall.show();
                                    mDlgCall.setPhoneText("4000000000");
                                }

                            } else {
                                cancelReceiverOrder();

                            }
                        }
                    }

                    @Override
                    public void cancel(String result) {

                    }
                });
                mInfoDialog.show();
                break;
            case R.id.btn_complain:
                // Opens the complaint screen with the order id, kind and type 2; request code 10
                // lets the host activity handle the result.
                Intent intent_complain = new Intent(activity, TakeOrderActivity.class);
                intent_complain.putExtra("orderid", orderDetail.id);
                intent_complain.putExtra("order_kind", orderDetail.kind);
                intent_complain.putExtra("type", 2);
                activity.startActivityForResult(intent_complain, 10);
                break;
            case R.id.btn_place_order:// 下单
                // The order-list activity is closed and a broadcast carrying the order id is sent
                // for another component to start a repeat order, then this screen closes too.
                TGApplication.getInstance().finishActivity(MyBangBanOrderActivity.class);
                Intent intent = new Intent();
                intent.setAction("com.ixvario.placebangbanorderagain");
                intent.putExtra("orderid", orderDetail.id);
                activity.sendBroadcast(intent);
                activity.finish();
                break;
            // 删除订单
            case R.id.btn_delete:
                // The confirm callback below does not dismiss this dialog itself; on success
                // DeleteOrder finishes the activity.
                mInfoDialog.init("删除订单", "确定要删除订单吗?");
                mInfoDialog.setButtonText("放弃", "确定删除");
                mInfoDialog.setOnDialogListener(new OnDialogListener() {
                    @Override
                    public void dialog(Bundle bundle) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("orderid", orderDetail.id);
                        DeleteOrder(Constant.URL.GOODS_ORDER_DELETE, map, "删除成功");
                    }

                    @Override
                    public void cancel(String result) {
                    }
                });
                mInfoDialog.show();
                break;
            case R.id.btn_get_confirm:
                // No dialog is shown; the confirmation request is sent right away, with its own
                // guard against repeated taps.
                confirmCheckSign();// 确认服务完成
                break;
            case R.id.btn_pickup_order:// 确认打扫
                // Confirming pickup dismisses the dialog first and then posts the pickup with the
                // current time and location.
                mInfoDialog.init("确认打扫", "请跟客户确认时间和金额，并按其要求完成打扫。");
                mInfoDialog.setButtonText("放弃", "确定");
                mInfoDialog.setOnDialogListener(new OnDialogListener() {

                    @Override
                    public void dialog(Bundle bundle) {
                        mInfoDialog.dismiss();
                        HomeServiceConfirm(orderDetail.id);
                    }

                    @Override
                    public void cancel(String result) {
                    }
                });
                mInfoDialog.show();
                break;
            case R.id.btn_service_finished:
                // Sent without a dialog; ConfirmServiceFinished ignores taps while a previous
                // request is still pending.
                ConfirmServiceFinished(orderDetail.id);
                break;
            case R.id.btn_pingjia:
                // The evaluation dialog returns its text under "result" and its rating under
                // "star", and these are sent as content and rank.
                pingjiaDialog.init("评价", "");
                pingjiaDialog.initButtonText("放弃", "评价");
                pingjiaDialog.setOnDialogListener(new OnDialogListener() {
                    @Override
                    public void dialog(Bundle bundle) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("orderid", orderDetail.id);
                        map.put("content", bundle.getString("result"));
                        map.put("rank", bundle.getFloat("star"));
                        // Passing true makes a successful evaluation refresh the host screen,
                        // which can then hide the evaluate button once the rank has changed.
                        commit(Constant.URL.GOODS_TRADE_APPRAISE, map, "评价成功", true);
                    }

                    @Override
                    public void cancel(String result) {
                    }
                });
                pingjiaDialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * 取消接单
     */
    private void cancelReceiverOrder() {
        // Posts the receiver-side cancellation with an empty reason; on a non-null result it
        // refreshes, closes the shared dialog and shows a toast, while failures and exceptions are
        // silently dropped.
        try {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("orderid", orderDetail.id);
            map.put("reason", "");
            RequestApi.postCommon(activity, Constant.URL.GOODS_SHIPPER_CANCEL, map, new SimpleResultListener<GoodsInit>() {
                @Override
                public void onSuccess(GoodsInit result) {
                    if (result != null) {
                        onRefresh();
                        mInfoDialog.dismiss();
                        ToastUtils.showTextToast(activity, "接单取消成功");
                    }
                }

                @Override
                public void onFailure(String error) {
                }

                @Override
                public void onException(String error) {
                }

                @Override
                public void onSuccess(int ret_code, String message) {
                    // The code-and-message callback only shows the server message when it is
                    // non-empty; the dialog has already been dismissed by the confirm handler.
                    if (!TextUtils.isEmpty(message)) {
                        ToastUtils.showTextToast(activity, message);
                    }
                }
            }, new GoodsInit());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消订单
     */
    private void cancelOrder() {
        // Unlike the receiver cancellation, every callback here dismisses the shared dialog, and
        // failures or exceptions show their error text as a toast.
        try {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("orderid", orderDetail.id);
            map.put("reason", "");
            RequestApi.postCommon(activity, Constant.URL.GOODS_ORDER_CANCEL, map, new SimpleResultListener<GoodsInit>() {
                @Override
                public void onSuccess(GoodsInit result) {
                    // A null result leaves the screen as it is, with no refresh and no toast.
                    if (result != null) {
                        onRefresh();
                        mInfoDialog.dismiss();
                        ToastUtils.showTextToast(activity, "取消订单成功");
                    }
                }

                @Override
                public void onFailure(String error) {
                    ToastUtils.showTextToast(activity, error);
                    mInfoDialog.dismiss();
                }

                @Override
                public void onException(String error) {
                    ToastUtils.showTextToast(activity, error);
                    mInfoDialog.dismiss();
                }

                @Override
                public void onSuccess(int ret_code, String message) {
                    if (!TextUtils.isEmpty(message)) {
                        ToastUtils.showTextToast(activity, message);
                    }
                    mInfoDialog.dismiss();
                }
            }, new GoodsInit());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the pickup confirmation with the current location and a time formatted to minute
     * precision; estimate is sent empty.
     */
    private void HomeServiceConfirm(String orderid) {

        try {
            // The pattern "yyyy-MM-dd HH:mm" uses the device's default time zone and drops
            // seconds, unlike the sendtime in ConfirmServiceFinished.
            SimpleDateFormat sfg = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            String currentTime = sfg.format(new Date());
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("orderid", orderid);
            map.put("lng", TGApplication.getInstance().getLongitude());
            map.put("lat", TGApplication.getInstance().getLatitude());
            map.put("picktime", currentTime);
            map.put("estimate", "");
            RequestApi.postCommon(activity, Constant.URL.GOODS_SHIPPER_PICKUP, map, new SimpleResultListener<GoodsInit>() {
                @Override
                public void onSuccess(GoodsInit result) {
                    // This success path shows a toast and refreshes without checking whether the
                    // result is null.
                    ToastUtils.showTextToast(activity, "确认打扫成功");
                    onRefresh();
                }

                @Override
                public void onFailure(String error) {

                }

                @Override
                public void onException(String error) {

                }

                @Override
                public void onSuccess(int ret_code, String message) {
                    // A message response is shown in a one-button dialog instead of a toast; the
                    // dialog is re-initialised each time so it shows the latest message.
                    if (mLoadErrorInfoDlg == null) {
                        mLoadErrorInfoDlg = new OneButtonInfoDialog(activity);
                    }
                    mLoadErrorInfoDlg.init(message);
                    mLoadErrorInfoDlg
                            .setOnDialogListener(new OnDialogListener() {
                                @Override
                                public void dialog(Bundle bundle) {
                                    mLoadErrorInfoDlg.dismiss();
                                }

                                @Override
                                public void cancel(String result) {
                                }
                            });
                    mLoadErrorInfoDlg.show();
                }
            }, new GoodsInit());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Guards against repeated taps while the finish request is in flight. Every result callback
     * below clears it.
     */
    boolean isConfirmingArrived = false;

    /**
     * The parameter is not read; the request uses orderDetail.id, which is the same value that
     * onClick passes in.
     */
    private void ConfirmServiceFinished(String orderid) {
        if (!isConfirmingArrived) {
            // The flag is set before the request, so a second tap while it is pending falls
            // through the outer if and does nothing.
            isConfirmingArrived = true;
            try {
                Map<String, Object> map = new HashMap<String, Object>();
                SimpleDateFormat sdf = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss");
                map.put("orderid", orderDetail.id);
                // sendtime carries second precision and the current location is attached, unlike
                // the minute-precision picktime of the pickup request.
                map.put("sendtime", sdf.format(new Date()));
                map.put("lng", TGApplication.getInstance().getLongitude());
                map.put("lat", TGApplication.getInstance().getLatitude());
                RequestApi.postCommon(activity, Constant.URL.GOODS_SHIPPER_SENDING, map, new SimpleResultListener<GoodsInit>() {
                    @Override
                    public void onSuccess(GoodsInit result) {
                        isConfirmingArrived = false;
                        if (result != null) {
                            onRefresh();
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        isConfirmingArrived = false;
                    }

                    @Override
                    public void onException(String error) {
                        isConfirmingArrived = false;
                    }

                    @Override
                    public void onSuccess(int ret_code, String message) {
                        isConfirmingArrived = false;
                    }
                }, new GoodsInit());
            } catch (Exception e) {
                // Clearing the flag here keeps the button usable when postCommon throws before any
                // callback can run.
                isConfirmingArrived = false;
                e.printStackTrace();
            }
        }
    }

    /**
     * Guard for confirmCheckSign, in the same way as isConfirmingArrived; each result callback
     * clears it.
     */
    private boolean isConfirming = false;

    /**
     * Confirms on the creator's side that the service is complete, posting the order id with empty
     * content; a non-null result refreshes the screen, closes the shared dialog and shows a toast.
     */
    private void confirmCheckSign() {
        if (!isConfirming) {
            isConfirming = true;
            try {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("orderid", orderDetail.id);
                map.put("content", "");
                RequestApi.postCommon(activity, Constant.URL.GOODS_TRADE_CONFIRM, map, new SimpleResultListener<GoodsInit>() {
                    @Override
                    public void onSuccess(GoodsInit result) {
                        isConfirming = false;
                        if (result != null) {
                            onRefresh();
                            mInfoDialog.dismiss();
                            ToastUtils.showTextToast(activity, "确认服务完成成功");
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        isConfirming = false;
                        // Failure and exception callbacks clear the guard so the user can retry,
                        // and show the error as a toast.
                        ToastUtils.showTextToast(activity, error);

                    }

                    @Override
                    public void onException(String error) {
                        isConfirming = false;
                        ToastUtils.showTextToast(activity, error);
                    }

                    @Override
                    public void onSuccess(int ret_code, String message) {
                        isConfirming = false;
                        if (!TextUtils.isEmpty(message)) {
                            ToastUtils.showTextToast(activity, message);
                        }
                    }
                }, new GoodsInit());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The only caller is the evaluation confirm; on a non-null result it closes pingjiaDialog, so
     * the dialog stays open when the request fails and the user can resubmit.
     */
    private void commit(String url, Map<String, Object> map, final String msg, final boolean isRefresh) {
        try {
            RequestApi.postCommon(activity, url, map, new SimpleResultListener<GoodsInit>() {
                @Override
                public void onSuccess(GoodsInit result) {
                    if (result != null) {
                        if (isRefresh) {
                            onRefresh();
                        }
                        pingjiaDialog.dismiss();
                        ToastUtils.showTextToast(activity, msg);
                    }
                }

                @Override
                public void onFailure(String error) {
                }

                @Override
                public void onException(String error) {
                }

                @Override
                public void onSuccess(int ret_code, String message) {
                    if (!TextUtils.isEmpty(message)) {
                        ToastUtils.showTextToast(activity, message);
                    }
                }
            }, new GoodsInit());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every success path that changes the order goes through here, so the host needs just one
     * refresh hook.
     */
    private void onRefresh() {
        if (mDetailIntf != null) {
            mDetailIntf.onRefresh();
        }
    }

    /**
     * Call this after construction; until then the actions still run but the host screen is not
     * told to refresh.
     */
    public void setOrderDetailIntf(OrderDetailIntf i) {
        mDetailIntf = i;
    }

    // 接单提醒对话框
    public void showListDialog() {
        // The dialog is created once and re-initialised on each call, so its text, buttons and
        // listener are set every time it opens.
        if (mReceiveOrderMentionDlg == null) {
            mReceiveOrderMentionDlg = new OrderInfoDialog(activity);
        }
        mReceiveOrderMentionDlg.init("揽货提醒您", Html.fromHtml("请在预约时间前到达。").toString());
        mReceiveOrderMentionDlg.setButtonText("放弃", "确认接单");
        mReceiveOrderMentionDlg
                .setOnDialogListener(new OnDialogListener() {

                    @Override
                    public void dialog(Bundle bundle) {
                        // The confirm callback does not dismiss the prompt; receiveOrder does that
                        // in each of its callbacks.
                        receiveOrder(orderDetail.id);
                    }

                    @Override
                    public void cancel(String arg0) {
                    }
                });
        mReceiveOrderMentionDlg.show();
    }

    /**
     * 接单
     *
     * @param orderid
     */
    public void receiveOrder(String orderid) {
        // Posts acceptance with the current coordinates using a ResultListener typed to Order
        // rather than the SimpleResultListener used elsewhere; every callback dismisses the
        // prompt, and only success refreshes.
        try {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("orderid", orderid);
            map.put("lng", TGApplication.getInstance().getLongitude());
            map.put("lat", TGApplication.getInstance().getLatitude());
            RequestApi.postCommon(activity, Constant.URL.GOODS_SHIPPER_ACCEPT, map, new ResultListener<Order>() {
                @Override
                public void onSuccess(Order result) {
                    mReceiveOrderMentionDlg.dismiss();
                    ToastUtils.showTextToast(activity, "接单成功");
                    onRefresh();
                }

                @Override
                public void onFailure(String error) {
                    mReceiveOrderMentionDlg.dismiss();
                    ToastUtils.showTextToast(activity, error);
                }

                @Override
                public void onException(String error) {
                    mReceiveOrderMentionDlg.dismiss();
                    ToastUtils.showTextToast(activity, error);
                }

                @Override
                public void onSuccess(int ret_code, String message) {
                    mReceiveOrderMentionDlg.dismiss();
                    if (!TextUtils.isEmpty(message)) {
                        ToastUtils.showTextToast(activity, message);
                    }
                }
            }, new Order());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On success it sets RESULT_OK and finishes the activity, so a caller that started this screen
     * for a result can reload its list; failures and exceptions are ignored.
     */
    private void DeleteOrder(String url, Map<String, Object> map, final String msg) {
        try {
            RequestApi.postCommon(activity, url, map, new SimpleResultListener<GoodsInit>() {
                @Override
                public void onSuccess(GoodsInit result) {
                    ToastUtils.showTextToast(activity, msg);
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }

                @Override
                public void onFailure(String error) {

                }

                @Override
                public void onException(String error) {

                }

                @Override
                public void onSuccess(int ret_code, String message) {
                    // A message response leaves the activity open and shows the message only when
                    // it is non-empty.
                    if (!TextUtils.isEmpty(message)) {
                        ToastUtils.showTextToast(activity, message);
                    }
                }
            }, new GoodsInit());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 1 when bit pos of val is set and 0 otherwise, since b is 0 whenever the test fails;
     * for example val 6 with pos 1 gives 6 & 2 = 2, so 1, and val 5 gives 5 & 2 = 0, so 0.
     */
    private static int calBitValInPos(int val, int pos) {
        int b = val & (1 << pos);
        if (b != 0) {
            return 1;
        }
        return b;
    }
}
