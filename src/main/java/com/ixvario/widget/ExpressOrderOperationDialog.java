/*
 * Drives the action bar at the bottom of a delivery order's detail screen. The constructor looks
 * up the buttons in the host activity and works out the viewer's role by comparing the stored user
 * id with the order's creator. It then shows and styles only the buttons that fit the order's
 * numeric status and that role, or hides the whole bar. onClick sends each button to a
 * confirmation dialog, the phone dialog, another activity, a broadcast, or one of the private
 * request methods, which post through RequestApi and report through toasts. Successful requests
 * call onRefresh, which forwards to the OrderDetailIntf set by the host, so the host must register
 * one for the screen to reload.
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
import com.ixvario.bean.ExpressOrderDetail;
import com.ixvario.bean.GoodsInit;
import com.ixvario.bean.Order;
import com.ixvario.http.RequestApi;
import com.ixvario.http.ResultListener;
import com.ixvario.http.SimpleResultListener;
import com.ixvario.listener.OnDialogListener;
import com.ixvario.ui.activity.me.MyBangBanOrderActivity;
import com.ixvario.ui.activity.me.MyBangBanOrderDetailActivity;
import com.ixvario.ui.activity.order.ExpressPickupOrderActivity;
import com.ixvario.ui.activity.order.TakeOrderActivity;
import com.ixvario.utils.Constant;
import com.ixvario.utils.PreferencesUtils;
import com.ixvario.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * It is not a dialog itself: it holds buttons already inflated in the host activity's layout and
 * acts as their shared click listener.
 */
public class ExpressOrderOperationDialog implements View.OnClickListener {
    /**
     * The host screen, used for view lookup, resources, preferences, toasts, starting activities
     * and finishing itself.
     */
    private Activity activity;
    //下单;订单评价;订单投诉;订单取消;删除订单;取消接单;确认收货;
    //以下为送货员
    //取消接单;送货取件;
    private Button btn_receive_order,btn_cancel_order,btn_pickup_order,btn_cancel_receive,btn_get_confirm;
    /**
     * All nine buttons must exist in the host layout, since the constructor calls setVisibility on
     * every lookup result without a null check.
     */
    private Button btn_complain,btn_pingjia,btn_place_order,btn_delete;
    /**
     * The customer-service call dialog. The constructor first copies the activity's instance into
     * it and at its end replaces it with a new one.
     */
    private TelephoneCallDialog mDlgCall;

    /**
     * The order data read throughout: status, creator_uid, rank, leave_cancel_time, booking_time
     * and id decide which buttons appear and what the requests send.
     */
    private ExpressOrderDetail orderDetail;
    /**
     * Parsed once in the constructor. The cancel handler reads it again at click time to choose
     * between direct cancellation and the quota checks.
     */
    private int mOrderStatus;
    /**
     * Set to 8 when the stored user id matches the order creator and to 4 otherwise; it is only
     * compared inside the constructor.
     */
    private int mOrderRoleType;
    /**
     * The stored user id. It is compared with creator_uid again at click time, both to pick the
     * cancel label and inside the confirm callback.
     */
    private String mCurrentUID;
    /**
     * Holds all the buttons, so hiding it removes the whole action bar rather than single buttons.
     */
    private FrameLayout fl_operation_btns;
    private OneButtonInfoDialog mLoadErrorInfoDlg;

    /**
     * One confirmation dialog shared by the cancel-order, cancel-acceptance and delete actions.
     * Each click re-inits its text and replaces its listener, so only the most recently set
     * listener runs.
     */
    private OrderInfoDialog mInfoDialog;
    /**
     * The rating dialog. Its result bundle supplies the text under "result" and the star value
     * under "star".
     */
    private OrderPingjiaDialog pingjiaDialog;
    private boolean isConfirmingBuyOrder = false;
    /**
     * An optional refresh callback. It stays null until setOrderDetailIntf is called, and while it
     * is null successful requests refresh nothing.
     */
    private OrderDetailIntf mDetailIntf;

    /**
     * Requires the activity to be a MyBangBanOrderDetailActivity, because its mDlgCall field is
     * read through a cast; any other activity throws ClassCastException.
     */
    public ExpressOrderOperationDialog(Activity activity, ExpressOrderDetail orderDetail) {
        this.orderDetail = orderDetail;
        this.activity = activity;
        btn_receive_order = (Button) activity.findViewById(R.id.btn_receive_order);
        btn_cancel_order = (Button) this.activity.findViewById(R.id.btn_cancel_order);
        btn_pickup_order = (Button) this.activity.findViewById(R.id.btn_pickup_order);
        btn_cancel_receive = (Button) this.activity.findViewById(R.id.btn_cancel_receive);
        btn_get_confirm = (Button) this.activity.findViewById(R.id.btn_get_confirm);
        btn_complain = (Button) this.activity.findViewById(R.id.btn_complain);
        btn_pingjia = (Button) this.activity.findViewById(R.id.btn_pingjia);
        btn_place_order = (Button) this.activity.findViewById(R.id.btn_place_order);
        btn_delete = (Button) this.activity.findViewById(R.id.btn_delete);

        // Integer.valueOf throws NumberFormatException unless status is a decimal string.
        mOrderStatus = Integer.valueOf(orderDetail.status);

        mDlgCall = ((MyBangBanOrderDetailActivity) activity).mDlgCall;

        //按钮默认不可见
        btn_receive_order.setVisibility(View.GONE);
        btn_cancel_order.setVisibility(View.GONE);
        btn_pickup_order.setVisibility(View.GONE);
        btn_cancel_receive.setVisibility(View.GONE);
        btn_get_confirm.setVisibility(View.GONE);
        btn_complain.setVisibility(View.GONE);
        btn_pingjia.setVisibility(View.GONE);
        btn_place_order.setVisibility(View.GONE);
        btn_delete.setVisibility(View.GONE);

        fl_operation_btns = (FrameLayout) this.activity.findViewById(R.id.operation_dialog);
        mCurrentUID = PreferencesUtils.getString(this.activity, "goods_uid");

        System.out.println("order_status:" + mOrderStatus + " role_type: " + mOrderRoleType);

        // Re-reads the id with an empty default, so equals is never called on null; an empty id
        // never matches a non-empty creator_uid and yields role 4.
        mCurrentUID = PreferencesUtils.getString(activity, "goods_uid", "");
        if (mCurrentUID.equals(orderDetail.creator_uid)) {
            mOrderRoleType = 8; //下单人
        } else {
            mOrderRoleType = 4; //接单人
        }
        // Every branch below starts from the all-hidden state set above and either reveals buttons
        // for one status and role or hides the whole container. For example, status 3 seen by role
        // 4 shows cancel-acceptance and pickup, with cancel-acceptance in the white secondary
        // style.
        if (mOrderStatus == 1) {//待服务商确认
            if (mOrderRoleType == 4) {
                invisible();
            } else {
                btn_cancel_order.setVisibility(View.VISIBLE);
                setSecondButton(btn_cancel_order);
            }

        } else if (mOrderStatus == 2) {//待接单
            if (mOrderRoleType == 4) {
                btn_receive_order.setVisibility(View.VISIBLE);
            } else {
                btn_cancel_order.setVisibility(View.VISIBLE);
            }
        } else if (mOrderStatus == 3) {//待取件
            if (mOrderRoleType == 4) {
                btn_cancel_receive.setVisibility(View.VISIBLE);
                btn_pickup_order.setVisibility(View.VISIBLE);
                setSecondButton(btn_cancel_receive);
            } else {
                btn_cancel_order.setVisibility(View.VISIBLE);
            }
        } else if (mOrderStatus == 4) {//待送达
            // Both roles hide the bar for status 4, so no action is offered while the order is in
            // this state.
            if (mOrderRoleType == 4) {
                invisible();
            } else {
                invisible();
            }
        } else if (mOrderStatus == 5) {//已送达
            if (mOrderRoleType == 8) {
                btn_get_confirm.setVisibility(View.VISIBLE);
                btn_complain.setVisibility(View.VISIBLE);
                setSecondButton(btn_complain);

            } else {
                invisible();
            }

        } else if (mOrderStatus == 6) {//已完成
            if (mOrderRoleType == 8) {
                // The rating button shows only while rank is at most 1. For example, rank 0 or 1
                // shows it and rank 3 keeps it hidden.
                if (orderDetail.rank > 1) {
                    btn_pingjia.setVisibility(View.GONE);
                } else {
                    btn_pingjia.setVisibility(View.VISIBLE);
                }
                btn_complain.setVisibility(View.VISIBLE);
                btn_place_order.setVisibility(View.VISIBLE);
                btn_delete.setVisibility(View.VISIBLE);
                // Place-again gets the yellow primary style and the other three get the white
                // secondary style; styling is applied even to a rating button that stays hidden.
                setFirstButton(btn_place_order);
                setSecondButton(btn_complain);
                setSecondButton(btn_pingjia);
                setSecondButton(btn_delete);
            } else {
                invisible();
            }
        } else if (mOrderStatus == 7) { //已取消
            if (mOrderRoleType == 8) {
                btn_place_order.setVisibility(View.VISIBLE);
                btn_delete.setVisibility(View.VISIBLE);
                setFirstButton(btn_place_order);
                setSecondButton(btn_delete);
            } else {
                invisible();
            }
        } else {
            // Any status outside 1 to 7 hides the bar entirely.
            invisible();
        }

        // Listeners are attached to all nine buttons whatever their visibility; a hidden button
        // simply cannot be tapped.
        btn_receive_order.setOnClickListener(this);
        btn_cancel_order.setOnClickListener(this);
        btn_pickup_order.setOnClickListener(this);
        btn_cancel_receive.setOnClickListener(this);
        btn_get_confirm.setOnClickListener(this);
        btn_complain.setOnClickListener(this);
        btn_pingjia.setOnClickListener(this);
        btn_place_order.setOnClickListener(this);
        btn_delete.setOnClickListener(this);
        // onClick uses these dialogs without null checks, so they must be created here before any
        // click can arrive.
        mInfoDialog = new OrderInfoDialog(this.activity);
        pingjiaDialog = new OrderPingjiaDialog(this.activity);
        // Replaces the call dialog taken from the activity earlier, so the mDlgCall null checks in
        // onClick see this new instance.
        mDlgCall = new TelephoneCallDialog(this.activity);
    }

    /**
     * Hides the container rather than individual buttons; at this point every button is already
     * gone.
     */
    private void invisible() {
        fl_operation_btns.setVisibility(View.GONE);
    }

    /**
     * Secondary style: white background and black text. If both style methods run on one button,
     * the last call decides its look.
     */
    private void setSecondButton(Button button) {
        button.setBackgroundResource(R.drawable.round_button_white_selector);
        button.setTextColor(activity.getResources().getColor(R.color.black));
    }

    /**
     * Primary style: yellow background and white text.
     */
    private void setFirstButton(Button button) {
        button.setBackgroundResource(R.drawable.round_button_yellow_selector);
        button.setTextColor(activity.getResources().getColor(R.color.white));
    }

    /**
     * 检测bit位的值是否存在
     *
     * @param bitVal
     * @param pos
     * @return
     */
    private static int calBitValInPos(int bitVal, int pos) {
        // Masks a single bit. For example, bitVal 6 (binary 110) at pos 1 gives 6 & 2 = 2, which
        // is returned as 1; at pos 0 it gives 6 & 1 = 0, returned as 0. The result is therefore
        // always 0 or 1.
        int bitFlag = bitVal & (1 << pos);
        return bitFlag == 0 ? bitFlag : 1;
    }

    public void onClick(View v) {
        // Read on each click, defaulting to 0 when absent. A level of 0 routes both cancel actions
        // to customer service.
        int user_level_id = PreferencesUtils.getInt(activity, Constant.PrefrencesPt.USER_LEVEL_ID, 0);
        switch (v.getId()) {
            case R.id.btn_receive_order:
                showListDialog();
                break;
            case R.id.btn_cancel_order:
                // USER_TYPE is stored as a string and parsed here with a default of "0"; a
                // non-numeric stored value makes parseInt throw. Bit 1 of the parsed value routes
                // the user to customer service.
                int user_type = Integer.parseInt(PreferencesUtils.getString(activity, Constant.PrefrencesPt.USER_TYPE, "0"));

                String info = "";

                // Statuses 1 and 2 show only the warning. Later statuses take the first matching
                // check: bit 1 of user_type set, then user level 0, then no free cancellations
                // left. For example, user_type 0, level 2 and leave_cancel_time 3 fall through to
                // the plain warning.
                if ((mOrderStatus == 1) || (mOrderStatus == 2)){
                    info = "取消订单不可撤销，请谨慎操作。";
                }else {
                    if (calBitValInPos(user_type, 1) == 1) {
                        info = "您当前为普通用户，请联系客服取消订单";
                    } else if (user_level_id == 0) {
                        info = "您当前为普通用户，请联系客服取消订单。";
                    } else if (orderDetail.leave_cancel_time == 0) {
                        info = "您当前免费取消订单次数已经用完，请联系客服取消订单。";
                    } else {
                        info = "取消订单不可撤销，请谨慎操作";
                    }
                }
                // Html.fromHtml followed by toString turns the text into plain text, dropping any
                // markup.
                mInfoDialog.init("取消订单", Html.fromHtml(info).toString());

                // The label follows the same checks as the message. When cancellations remain, the
                // count is appended; leave_cancel_time 2, for example, gives a label ending in
                // (剩2次).
                if (mCurrentUID.equals(orderDetail.creator_uid) && ((mOrderStatus == 1) || (mOrderStatus == 2))) {
                    mInfoDialog.setButtonText("我知道了", "取消订单");
                } else {
                    if (calBitValInPos(user_type, 1) == 1) {
                        mInfoDialog.setButtonText("我知道了", "联系客服");
                    }else {
                        if (user_level_id == 0) {
                            mInfoDialog.setButtonText("我知道了", "联系客服");
                        } else if (orderDetail.leave_cancel_time == 0) {
                            mInfoDialog.setButtonText("我知道了", "联系客服");
                        } else {
                            mInfoDialog.setButtonText("我知道了", "取消订单(剩" + orderDetail.leave_cancel_time + "次)");
                        }
                    }
                }
                // The confirm callback repeats the label's decision, so the action matches the
                // button text: cancel directly or open the call dialog. user_type and
                // user_level_id are captured from this click, while leave_cancel_time is read from
                // orderDetail when the user confirms.
                mInfoDialog.setOnDialogListener(new OnDialogListener() {
                    @Override
                    public void dialog(Bundle bundle) {
                        mInfoDialog.dismiss();
                        if (mCurrentUID.equals(orderDetail.creator_uid) && ((mOrderStatus == 1) || (mOrderStatus == 2))) {
                            cancelOrder();
                        } else {
                            if (calBitValInPos(user_type, 1) == 1) {
                                // Every customer-service branch opens the call dialog with the
                                // same number and does nothing if the dialog is null.
                                if (mDlgCall != null) {
                                    mDlgCall.show();
                                    mDlgCall.setPhoneText("4000000000");
                                }
                            }else {
                                if (user_level_id == 0) {
                                    if (mDlgCall != null) {
                                        mDlgCall.show();
                                        mDlgCall.setPhoneText("4000000000");
                                    }
                                } else if (orderDetail.leave_cancel_time == 0) {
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

                    @Override
                    public void cancel(String msg) {

                    }
                });
                mInfoDialog.show();
                break;

            case R.id.btn_pickup_order:
                //送货取件
                Intent intent = new Intent(activity, ExpressPickupOrderActivity.class);
                // The order id travels as the "orderid" extra. Request code 100 distinguishes this
                // launch from the complaint screen, which is started with code 10.
                intent.putExtra("orderid", orderDetail.id);
                activity.startActivityForResult(intent, 100);
                break;
            case R.id.btn_cancel_receive:
                String info_1 = "";
                // Cancelling an acceptance checks only the level and the remaining count, not the
                // user_type bits. Level 0 is tested first, so a level-0 user sees the
                // customer-service text even with cancellations left.
                if (user_level_id == 0) {
                    info_1 = "您当前为普通捎货人，请联系客服取消订单";
                } else if (orderDetail.leave_cancel_time == 0) {
                    info_1 = "您当前免费取消接单次数已经用完，请联系客服取消订单";
                } else {
                    info_1 = "取消接单会影响您的信用，请谨慎操作.";
                }
                mInfoDialog.init("取消接单", info_1);

                // Direct cancellation needs both a nonzero level and a nonzero count; any other
                // combination offers the call dialog. For example, level 1 with 0 left gives the
                // contact label.
                if (orderDetail.leave_cancel_time != 0 && user_level_id != 0) {
                    mInfoDialog.setButtonText("我知道了", "取消接单(剩" + orderDetail.leave_cancel_time + "次)");
                } else {
                    mInfoDialog.setButtonText("我知道了", "联系客服");
                }
                mInfoDialog.setOnDialogListener(new OnDialogListener() {
                    @Override
                    public void dialog(Bundle bundle) {
                        mInfoDialog.dismiss();
                        if (user_level_id != 0 && orderDetail.leave_cancel_time != 0) {
                            cancelReceiverOrder();
                        } else {//联系客服
                            if (mDlgCall != null) {
                                mDlgCall.show();
                                mDlgCall.setPhoneText("4000000000");
                            }
                        }
                    }

                    @Override
                    public void cancel(String msg) {

                    }
                });
                mInfoDialog.show();
                break;
            case R.id.btn_get_confirm:
                // Repeated taps are dropped by the isConfirming guard inside confirmCheckSign.
                confirmCheckSign();
                break;
            case R.id.btn_complain:
                Intent intent2 = new Intent(activity, TakeOrderActivity.class);
                intent2.putExtra("orderid", orderDetail.id);
                // order_kind 11 and type 2 are passed unchanged to TakeOrderActivity, and request
                // code 10 marks its result.
                intent2.putExtra("order_kind", 11);
                intent2.putExtra("type", 2);
                activity.startActivityForResult(intent2, 10);
                break;
            case R.id.btn_pingjia:
                pingjiaDialog.init("评价", "");
                pingjiaDialog.initButtonText("放弃", "评价");
                pingjiaDialog.setOnDialogListener(new OnDialogListener() {
                    @Override
                    public void dialog(Bundle bundle) {
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("orderid", orderDetail.id);
                        // The rating text and stars come from the dialog's bundle; the star float
                        // is sent unconverted as rank.
                        params.put("content", bundle.getString("result"));
                        params.put("rank", bundle.getFloat("star"));
                        // Passing true makes a successful rating refresh the detail through
                        // onRefresh.
                        commit(Constant.URL.GOODS_TRADE_APPRAISE, params, "评价成功", true);
                    }

                    @Override
                    public void cancel(String msg) {

                    }
                });
                pingjiaDialog.show();
                break;
            case R.id.btn_place_order:
                // Closes the order list screen through the application, broadcasts the place-again
                // action with this order id, then closes this screen.
                TGApplication.getInstance().finishActivity(MyBangBanOrderActivity.class);
                Intent intent1 = new Intent();
                intent1.setAction("com.ixvario.placebangbanorderagain");
                intent1.putExtra("orderid", orderDetail.id);
                activity.sendBroadcast(intent1);
                activity.finish();
                break;
            case R.id.btn_delete:
                mInfoDialog.init("删除订单", "确定要删除订单吗?");
                mInfoDialog.setButtonText("放弃", "确定删除");
                mInfoDialog.setOnDialogListener(new OnDialogListener() {
                    @Override
                    public void dialog(Bundle bundle) {
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("orderid", orderDetail.id);
                        // Only the order id is posted; on success DeleteOrder finishes this
                        // activity with RESULT_OK.
                        DeleteOrder(Constant.URL.GOODS_ORDER_DELETE, params, "删除成功");
                    }

                    @Override
                    public void cancel(String msg) {

                    }
                });
                mInfoDialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * Posts the order id with an empty reason. Unlike the other request methods, it toasts and
     * dismisses the info dialog on every outcome. The object-success path acts only when a parsed
     * result arrives, and then it also refreshes.
     */
    private void cancelOrder() {
        final Map<String, Object> params = new HashMap<String, Object>();
        params.put("orderid", orderDetail.id);
        params.put("reason", "");
        try {
            RequestApi.postCommon(activity, Constant.URL.GOODS_ORDER_CANCEL, params, new SimpleResultListener<GoodsInit>() {
                @Override
                public void onSuccess(GoodsInit detail) {
                    // A null parsed result does nothing: no refresh, no dismiss and no toast.
                    if (detail != null) {
                        onRefresh();
                        mInfoDialog.dismiss();
                        ToastUtils.showTextToast(activity, "取消订单成功");
                    }
                }

                @Override
                public void onException(String exception) {
                    ToastUtils.showTextToast(activity, exception);
                    mInfoDialog.dismiss();
                }

                @Override
                public void onFailure(String msg) {
                    ToastUtils.showTextToast(activity, msg);
                    mInfoDialog.dismiss();
                }

                @Override
                public void onSuccess(int stateCode, String msg) {
                    // The code-and-message success path toasts the message only when it is
                    // non-empty.
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtils.showTextToast(activity, msg);
                    }
                    mInfoDialog.dismiss();
                }
            }, new GoodsInit());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消接单
     */
    private void cancelReceiverOrder() {
        // Sends the same request shape as cancelOrder, but to the shipper-cancel URL. Exceptions
        // and failures are silent here, and only the two success paths reach the user.
        final Map<String, Object> params = new HashMap<String, Object>();
        params.put("orderid", orderDetail.id);
        params.put("reason", "");
        try {
            RequestApi.postCommon(activity, Constant.URL.GOODS_SHIPPER_CANCEL, params, new SimpleResultListener<GoodsInit>() {
                @Override
                public void onSuccess(GoodsInit detail) {
                    if (detail != null) {
                        onRefresh();
                        mInfoDialog.dismiss();
                        ToastUtils.showTextToast(activity, "接单取消成功");
                    }
                }

                @Override
                public void onException(String exception) {
                }

                @Override
                public void onFailure(String msg) {
                }

                @Override
                public void onSuccess(int stateCode, String msg) {
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtils.showTextToast(activity, msg);
                    }
                }
            }, new GoodsInit());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set when the confirm request starts and cleared in each of its four callbacks, so taps made
     * while a request is pending are ignored.
     */
    private boolean isConfirming = false;

    /**
     * 确认送达
     */
    private void confirmCheckSign() {
        // Posts the order id with empty content to the trade-confirm URL; this check drops
        // repeated taps until a callback clears the flag.
        if (isConfirming) {
            return;
        }
        isConfirming = true;
        try {
            Map<String, Object> options = new HashMap<String, Object>();
            options.put("orderid", orderDetail.id);
            options.put("content", "");
            RequestApi.postCommon(activity, Constant.URL.GOODS_TRADE_CONFIRM, options, new SimpleResultListener<GoodsInit>() {
                @Override
                public void onSuccess(GoodsInit detail) {
                    isConfirming = false;
                    if (detail != null) {
                        onRefresh();
                        mInfoDialog.dismiss();
                        ToastUtils.showTextToast(activity, "确认完成成功");
                    }
                }

                @Override
                public void onException(String exception) {
                    isConfirming = false;
                    ToastUtils.showTextToast(activity, exception);
                }

                @Override
                public void onFailure(String msg) {
                    isConfirming = false;
                    ToastUtils.showTextToast(activity, msg);
                }

                @Override
                public void onSuccess(int stateCode, String msg) {
                    isConfirming = false;
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtils.showTextToast(activity, msg);
                    }
                }
            }, new GoodsInit());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Implemented by the host to reload the order after a successful action.
     */
    public interface OrderDetailIntf {
        void onRefresh();
    }

    /**
     * Created lazily by showListDialog and reused afterwards. receiveOrder dismisses it without a
     * null check, so showListDialog must have run first.
     */
    private OrderInfoDialog mReceiveOrderMentionDlg;

    /**
     * 订单评价
     *
     * @param url
     * @param params
     */
    private void commit(String url, Map<String, Object> params, final String toastHint,
                        final boolean isRequestNetData) {
        // Posts the given params. On a non-null parsed result it refreshes if asked, dismisses the
        // rating dialog and toasts toastHint; it is called only from the rating action.
        try {
            RequestApi.postCommon(activity, url, params, new SimpleResultListener<GoodsInit>() {
                @Override
                public void onSuccess(GoodsInit t) {
                    if (t != null) {
                        if (isRequestNetData) {
                            onRefresh();
                        }
                        pingjiaDialog.dismiss();
                        ToastUtils.showTextToast(activity, toastHint);
                    }
                }

                @Override
                public void onException(String msg) {

                }

                @Override
                public void onFailure(String msg) {

                }

                @Override
                public void onSuccess(int stateCode, String msg) {
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtils.showTextToast(activity, msg);
                    }
                }
            }, new GoodsInit());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards to the registered callback and does nothing when none is set.
     */
    private void onRefresh() {
        if (mDetailIntf != null) {
            mDetailIntf.onRefresh();
        }
    }

    /**
     * Must be called after construction for refreshes to reach the host.
     */
    public void setOrderDetailIntf(OrderDetailIntf intf) {
        this.mDetailIntf = intf;
    }

    /**
     * Shows the acceptance prompt, which the constructor offers only to role 4 at status 2;
     * confirming it calls receiveOrder with this order's id.
     */
    public void showListDialog() {

        String info_prefix = "";
        // The literal 立即 selects the 15-minute text. Any other booking_time must be non-null and
        // at least 16 characters long, because substring(0, 16) keeps its first 16 characters and
        // throws on a shorter string.
        if ("立即".equals(orderDetail.booking_time)) {
            info_prefix = "本单需在【15分钟内】上门取件,请注意好时间";
        } else {
            info_prefix = "本单预约在【" + orderDetail.booking_time.substring(0, 16) + "】上门取件，请注意好时间";
        }

        if (mReceiveOrderMentionDlg == null) {
            mReceiveOrderMentionDlg = new OrderInfoDialog(activity);
        }

        mReceiveOrderMentionDlg.init("捎货提醒您", Html.fromHtml(info_prefix).toString());
        mReceiveOrderMentionDlg.setButtonText("放弃", "确认接单");

        // The listener is replaced on each call, so repeated taps never stack several receiveOrder
        // calls onto one confirm.
        mReceiveOrderMentionDlg.setOnDialogListener(new OnDialogListener() {
            @Override
            public void dialog(Bundle bundle) {
                receiveOrder(orderDetail.id);
            }

            @Override
            public void cancel(String msg) {

            }
        });

        mReceiveOrderMentionDlg.show();
    }

    public void receiveOrder(String id) {
        try {
            // Sends the order id with the application's current longitude and latitude. Unlike the
            // other requests, this one uses ResultListener with an Order result, and it dismisses
            // the prompt dialog in every callback.
            Map<String, Object> options = new HashMap<String, Object>();
            options.put("orderid", id);
            options.put("lng", TGApplication.getInstance().getLongitude());
            options.put("lat", TGApplication.getInstance().getLatitude());

            RequestApi.postCommon(activity, Constant.URL.GOODS_SHIPPER_ACCEPT, options, new ResultListener<Order>() {
                @Override
                public void onSuccess(Order o) {
                    // No null check on this success path: it toasts and refreshes whatever the
                    // parsed order is.
                    mReceiveOrderMentionDlg.dismiss();
                    ToastUtils.showTextToast(activity, "接单成功");
                    onRefresh();
                }

                @Override
                public void onException(String exception) {
                    mReceiveOrderMentionDlg.dismiss();
                    ToastUtils.showTextToast(activity, exception);
                }

                @Override
                public void onFailure(String msg) {
                    mReceiveOrderMentionDlg.dismiss();
                    ToastUtils.showTextToast(activity, msg);
                }

                @Override
                public void onSuccess(int stateCode, String msg) {
                    mReceiveOrderMentionDlg.dismiss();
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtils.showTextToast(activity, msg);
                    }
                }
            }, new Order());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除订单
     *
     * @param url
     * @param params
     */
    private void DeleteOrder(String url, Map<String, Object> params, final String toastHint) {
        // On object success it toasts, returns RESULT_OK to whoever started this activity and
        // finishes it, whatever the parsed result is; exceptions and failures are silent.
        try {
            RequestApi.postCommon(activity, url, params, new SimpleResultListener<GoodsInit>() {
                @Override
                public void onSuccess(GoodsInit t) {
                    ToastUtils.showTextToast(activity, toastHint);
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }

                @Override
                public void onException(String msg) {

                }

                @Override
                public void onFailure(String msg) {

                }

                @Override
                public void onSuccess(int stateCode, String msg) {
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtils.showTextToast(activity, msg);
                    }
                }
            }, new GoodsInit());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
