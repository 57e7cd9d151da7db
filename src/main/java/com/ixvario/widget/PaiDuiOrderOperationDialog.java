/*
 * Drives the action buttons in the footer of a queue-order detail screen. It finds the footer
 * buttons in the host activity and hides them all. It then shows only those that fit the order's
 * numeric status and whether the signed-in user created the order. One click handler routes every
 * button: it opens another activity, sends a broadcast, or shows a confirmation dialog whose
 * confirm callback posts a request through RequestApi.postCommon. The posting methods share the
 * dialog fields and, on success, call back through OrderDetailIntf so the host can reload the
 * order; status and role are read only in the constructor, so the visible buttons reflect the
 * order as it was then.
 */
package com.ixvario.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ixvario.R;
import com.ixvario.TGApplication;
import com.ixvario.bean.GoodsInit;
import com.ixvario.bean.Order;
import com.ixvario.bean.PaiDuiOrderDetail;
import com.ixvario.http.RequestApi;
import com.ixvario.http.ResultListener;
import com.ixvario.http.SimpleResultListener;
import com.ixvario.listener.OnDialogListener;
import com.ixvario.ui.activity.me.MyBangBanOrderActivity;
import com.ixvario.ui.activity.me.MyBangBanOrderDetailActivity;
import com.ixvario.ui.activity.order.OrderPayActivity;
import com.ixvario.ui.activity.order.PaiDuiFinishActivity;
import com.ixvario.ui.activity.order.ShipperLocationActivity;
import com.ixvario.ui.activity.order.TakeOrderActivity;
import com.ixvario.utils.Constant;
import com.ixvario.utils.PreferencesUtils;
import com.ixvario.utils.ToastUtils;
import com.ixvario.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Not a dialog itself: it is a click listener bound to buttons that already live in the host
 * activity's layout, and it owns the popup dialogs those buttons open.
 */
public class PaiDuiOrderOperationDialog implements View.OnClickListener
{
    /**
     * Host screen; every view lookup, dialog, toast and started activity uses it, and the
     * constructor casts it to MyBangBanOrderDetailActivity.
     */
    private Activity activity;
    /**
     * Created on first use by showListDialog and reused afterwards; receiveOrder dismisses it from
     * every callback, so it must exist before that method runs, which holds when receiveOrder is
     * reached through showListDialog.
     */
    private OrderInfoDialog mReceiveOrderMentionDlg;
    /**
     * Each button is looked up by id in the constructor, so the activity's layout must contain all
     * thirteen ids, or the visibility calls that follow throw NullPointerException on the missing
     * view.
     */
    private Button btn_receive_order, btn_pay, btn_cancel_order, btn_confirm_paidui, btn_paidui_finished,
            btn_cancel_receive, btn_contact_shipper, btn_lookup_shipper, btn_get_confirm, btn_complain,btn_pingjia
                    , btn_place_order,btn_delete;
    /**
     * Parsed once from orderDetail.status; values 1 through 7 select a button set, and any other
     * value hides the footer.
     */
    private int mOrderStatus;
    /**
     * 8 when the signed-in uid matches the order's creator_uid, otherwise 4; only these two codes
     * are compared below.
     */
    private int mOrderRoleType;
    private PaiDuiOrderDetail orderDetail;
    /**
     * Set by setOrderDetailIntf; while it is null, successful actions skip the reload.
     */
    private OrderDetailIntf mDetailIntf;
    /**
     * Used by every contact-service path and by btn_contact_shipper; each use checks for null
     * first.
     */
    private TelephoneCallDialog mDlgCall;
    private LinearLayout ll_paidui_order_detail_footer_btns;
    private String mCurrentUID;
    /**
     * Shared by cancel order, cancel accept, confirm sign and delete: each click re-inits its
     * title, text, button labels and listener, so only the most recent setup is live.
     */
    private OrderInfoDialog mInfoDialog;
    /**
     * Rating popup; its confirm bundle supplies the comment text and a star value to the appraise
     * request.
     */
    private OrderPingjiaDialog pingjiaDialog;
    private boolean isConfirmingBuyOrder = false;
    /**
     * Blocks a second sign-confirm request while one is outstanding; confirmCheckSign sets it and
     * each of that request's four callbacks clears it.
     */
    private boolean isConfirming = false;
    /**
     * 提示加载错误信息
     */
    private OneButtonInfoDialog mLoadErrorInfoDlg;


    /**
     * Must run after the host has set its content view, since it looks up the buttons, hides them,
     * decides the role, reveals the status-specific buttons, then registers this object on all
     * thirteen buttons and builds the shared dialogs.
     */
    @SuppressLint("SimpleDateFormat")
    public PaiDuiOrderOperationDialog(Activity activity, PaiDuiOrderDetail orderDetail)
    {
        this.orderDetail = orderDetail;
        this.activity = activity;
        btn_receive_order = (Button) activity.findViewById(R.id.btn_receive_order);
        btn_pay = (Button) this.activity.findViewById(R.id.btn_pay);
        btn_cancel_order = (Button) this.activity.findViewById(R.id.btn_cancel_order);
        btn_confirm_paidui = (Button) this.activity.findViewById(R.id.btn_confirm_paidui);
        btn_paidui_finished = (Button) this.activity.findViewById(R.id.btn_paidui_finished);
        btn_cancel_receive = (Button) this.activity.findViewById(R.id.btn_cancel_receive);
        btn_contact_shipper = (Button) this.activity.findViewById(R.id.btn_contact_shipper);
        btn_lookup_shipper = (Button) this.activity.findViewById(R.id.btn_lookup_shipper);
        btn_get_confirm = (Button) this.activity.findViewById(R.id.btn_get_confirm);
        btn_complain = (Button) this.activity.findViewById(R.id.btn_complain);
        btn_pingjia = (Button) this.activity.findViewById(R.id.btn_pingjia);
        btn_place_order = (Button) this.activity.findViewById(R.id.btn_place_order);
        btn_delete = (Button) this.activity.findViewById(R.id.btn_delete);

        // status is a String; a non-numeric value throws NumberFormatException here and
        // construction fails.
        mOrderStatus = Integer.valueOf(orderDetail.status);
        // The cast requires the host to be MyBangBanOrderDetailActivity, otherwise
        // ClassCastException; the field is assigned a new TelephoneCallDialog at the end of the
        // constructor.
        this.mDlgCall = ((MyBangBanOrderDetailActivity) activity).mDlgCall;
        // Starting from all-hidden means each status branch only has to switch on its own buttons.
        btn_receive_order.setVisibility(View.GONE);
        btn_confirm_paidui.setVisibility(View.GONE);
        btn_pay.setVisibility(View.GONE);
        btn_cancel_order.setVisibility(View.GONE);
        btn_paidui_finished.setVisibility(View.GONE);
        btn_cancel_receive.setVisibility(View.GONE);
        btn_contact_shipper.setVisibility(View.GONE);
        btn_lookup_shipper.setVisibility(View.GONE);
        btn_get_confirm.setVisibility(View.GONE);
        btn_complain.setVisibility(View.GONE);
        btn_pingjia.setVisibility(View.GONE);
        btn_place_order.setVisibility(View.GONE);
        btn_delete.setVisibility(View.GONE);
        ll_paidui_order_detail_footer_btns = (LinearLayout) this.activity.findViewById(R.id.ll_paidui_order_detail_footer_btns);

        mCurrentUID = PreferencesUtils.getString(this.activity, "goods_uid");
        System.out.println("order_status:" + mOrderStatus + " role_type: " + mOrderRoleType);

        // The empty-string default keeps mCurrentUID non-null for the equals calls here and in
        // onClick.
        mCurrentUID = PreferencesUtils.getString(activity, "goods_uid", "");
        if (mCurrentUID.equals(orderDetail.creator_uid))
        {//代表当前用户是货主
            mOrderRoleType = 8;
        }
        else
            mOrderRoleType = 4;
        // Branch table, role 8 being the creator and 4 anyone else: status 1 gives the creator pay
        // and cancel; 2 gives others accept and the creator cancel; 3 gives others cancel-accept
        // and confirm-queue and the creator cancel; 4 gives others queue-finished; 5 gives the
        // creator sign and complain; 6 gives the creator re-order, complain, delete and possibly
        // rating; 7 gives the creator re-order and delete; every other pairing hides the footer.
        if (mOrderStatus == 1)
        {//待付款
            if (mOrderRoleType == 4)
            {
                invisible();
            }
            else
            {
                btn_pay.setVisibility(View.VISIBLE);//显示付款，取消订单
                btn_cancel_order.setVisibility(View.VISIBLE);
                setSecondButton(btn_cancel_order);
            }
        }
        else if (mOrderStatus == 2)
        {//待确认
            if (mOrderRoleType == 4)
            {
                btn_receive_order.setVisibility(View.VISIBLE);//显示接单
            }
            else
            {
                btn_cancel_order.setVisibility(View.VISIBLE);//显示取消订单
            }
        }
        else if (mOrderStatus == 3)
        {//已接单
            if (mOrderRoleType == 4)
            {
                btn_cancel_receive.setVisibility(View.VISIBLE);//显示取消接单，确认排队
                btn_confirm_paidui.setVisibility(View.VISIBLE);
                setSecondButton(btn_cancel_receive);
            }
            else
            {
                btn_cancel_order.setVisibility(View.VISIBLE);//显示取消订单
            }
        }
        else if (mOrderStatus == 4)
        {//待签收
            if (mOrderRoleType == 4)
            {
                btn_paidui_finished.setVisibility(View.VISIBLE);//显示排队完成
            }
            else
            {
                invisible();
            }
        }
        else if (mOrderStatus == 5)
        {//待结单
            if (mOrderRoleType == 8)
            {
                btn_get_confirm.setVisibility(View.VISIBLE);//显示确认签收，投诉
                btn_complain.setVisibility(View.VISIBLE);
                setSecondButton(btn_complain);
            }
            else
            {
                invisible();
            }
        }
        else if (mOrderStatus == 6)
        {//已结单
            if (mOrderRoleType == 8)
            {
                // A rank above 1 hides rating, so rank 0 or 1 keeps it visible while, for example,
                // rank 3 hides it.
                if (orderDetail.rank > 1) {
                    btn_pingjia.setVisibility(View.GONE);
                }else {
                    btn_pingjia.setVisibility(View.VISIBLE);
                }
                btn_complain.setVisibility(View.VISIBLE);
                btn_place_order.setVisibility(View.VISIBLE);
                btn_delete.setVisibility(View.VISIBLE);
                // Re-order is the only highlighted button here; the others, including a hidden
                // rating button, get the plain style.
                setFirstButton(btn_place_order);
                setSecondButton(btn_complain);
                setSecondButton(btn_pingjia);
                setSecondButton(btn_delete);
            }
            else
                invisible();
        }
        else if (mOrderStatus == 7)
        {
            if (mOrderRoleType == 8) {
                btn_place_order.setVisibility(View.VISIBLE);
                btn_delete.setVisibility(View.VISIBLE);
                setFirstButton(btn_place_order);
                setSecondButton(btn_delete);
            }else {
                invisible();
            }
        }
        else
        {//其他状态
            invisible();
        }

        // Listeners go on hidden buttons too; a GONE view receives no taps, so visibility alone
        // decides which actions can be reached.
        btn_receive_order.setOnClickListener(this);
        btn_confirm_paidui.setOnClickListener(this);
        btn_pay.setOnClickListener(this);
        btn_cancel_order.setOnClickListener(this);
        btn_paidui_finished.setOnClickListener(this);
        btn_cancel_receive.setOnClickListener(this);
        btn_contact_shipper.setOnClickListener(this);
        btn_lookup_shipper.setOnClickListener(this);
        btn_get_confirm.setOnClickListener(this);
        btn_complain.setOnClickListener(this);
        btn_pingjia.setOnClickListener(this);
        btn_place_order.setOnClickListener(this);
        btn_delete.setOnClickListener(this);
        // mInfoDialog and pingjiaDialog are built once here and reused by each click that needs
        // them.
        mInfoDialog = new OrderInfoDialog(this.activity);
        this.pingjiaDialog = new OrderPingjiaDialog(this.activity);
        this.mDlgCall = new TelephoneCallDialog(this.activity);
    }

    /**
     * 不可见
     */
    private void invisible()
    {
        // Hides the whole footer row rather than single buttons, so any button switched on earlier
        // disappears with it.
        ll_paidui_order_detail_footer_btns.setVisibility(View.GONE);
    }

    /**
     * 装饰第二个按钮
     */
    private void setSecondButton(Button btn)
    {
        // Secondary look: white selector background with black text.
        btn.setBackgroundResource(R.drawable.round_button_white_selector);
        btn.setTextColor(activity.getResources().getColor(R.color.black));
    }

    /**
     * 装饰第一个按钮
     */
    private void setFirstButton(Button btn)
    {
        // Primary look: yellow selector background with white text; statuses 6 and 7 apply it to
        // re-order.
        btn.setBackgroundResource(R.drawable.round_button_yellow_selector);
        btn.setTextColor(activity.getResources().getColor(R.color.white));
    }

    /**
     * Dispatches on the clicked view id; the user level is read from preferences on every click,
     * is 0 when absent, and is captured as final for the dialog callbacks.
     */
    @Override
    public void onClick(View view)
    {
        final int user_level = PreferencesUtils.getInt(activity, Constant.PrefrencesPt.USER_LEVEL_ID, 0);
        Intent intent;
        switch (view.getId())
        {
            case R.id.btn_receive_order:
                showListDialog();
                break;
            case R.id.btn_confirm_paidui:
                this.PaiDuiConfirm(orderDetail.id);//确认排队
                break;
            case R.id.btn_pay:
                // Hands the payment screen the order id and amount, fixed "0" balance and count
                // strings, order kind 10 and the name of the detail screen as the "from" extra.
                int amount = orderDetail.amount;
                Intent intent0 = new Intent(activity, OrderPayActivity.class);//去到付款界面
                intent0.putExtra("amount", amount);
                intent0.putExtra("order_id", orderDetail.id);
                intent0.putExtra("balance", "0");
                intent0.putExtra("count", "0");
                intent0.putExtra("order_kind", 10);
                intent0.putExtra("from", "MyBangBanOrderDetailActivity");
                activity.startActivity(intent0);
                break;
            case R.id.btn_cancel_order://取消订单
                int amount0 = orderDetail.amount;
                // The stored user type is a string parsed on each cancel click; a non-numeric
                // value throws NumberFormatException, and an absent one reads as 0, whose bit 1 is
                // clear.
                final int usertype = Integer.parseInt(PreferencesUtils.getString(activity, Constant.PrefrencesPt.USER_TYPE, "0"));
                String html;
                // Message cascade, first match wins: status 1, status 2, bit 1 of the user type
                // set, user level 0, no free cancellations left, else the refund warning. The
                // constructor shows this button only to the creator, in statuses 1 to 3, so the
                // later checks decide the outcome for status 3.
                if (mOrderStatus == 1)
                {//待付款未付款取消
                    html = "取消订单不可撤销，请谨慎操作。";
                }
                else if (mOrderStatus == 2)
                {//代确认取消
                    // fen2yuan formats the stored amount for display inside the warning.
                    html = "取消订单不可撤销，请谨慎操作。您支付的订单费用<font color='#FB6267'>￥" + Utils.fen2yuan(amount0) + "</font>，将按原路返回。";
                }
                else if (calBitValInPos(usertype,1)==1)
                {//客服400电话
                    html = "您当前为普通用户，请联系客服取消订单";
                }
                else if (user_level == 0) {
                    html = "您当前为普通用户，请联系客服取消订单。";
                }
                else if (orderDetail.leave_cancel_time == 0) {
                    html = "您当前免费取消订单次数已经用完，请联系客服取消订单。";
                }
                else {//普通用户取消
                    html = "取消订单不可撤销，请谨慎操作。您支付的订单费用<font color='#FB6267'>￥" + Utils.fen2yuan(amount0) + "</font>，将按原路返回。";
                }
                // Html.fromHtml(...).toString() keeps only the text, so the font tag's colour is
                // not passed on to the dialog.
                mInfoDialog.init("取消订单", Html.fromHtml(html).toString());
                // The button label follows a parallel cascade that also checks the creator; for
                // example usertype 2 in status 3 has bit 1 set, so the label asks the user to
                // contact customer service and confirming opens the phone dialog.
                if (mCurrentUID.equals(orderDetail.creator_uid) && (mOrderStatus == 1 || mOrderStatus == 2))
                    {
                        mInfoDialog.setButtonText("我知道了", "取消订单");
                    }
                    else if (calBitValInPos(usertype,1) == 1)
                    {//客服400电话
                        mInfoDialog.setButtonText("我知道了", "联系客服");
                    }
                    else if (user_level == 0)
                    {//客服400电话
                        mInfoDialog.setButtonText("我知道了", "联系客服");
                    }
                    else if (orderDetail.leave_cancel_time == 0) {
                        mInfoDialog.setButtonText("我知道了", "联系客服");
                    }
                    else {//普通用户取消
                        mInfoDialog.setButtonText("我知道了", "取消订单(剩" + orderDetail.leave_cancel_time + "次)");
                    }
                // The confirm callback repeats the label cascade in the same order, so the action
                // taken matches the label the user saw.
                mInfoDialog.setOnDialogListener(new OnDialogListener() {
                    @Override
                    public void dialog(Bundle bundle)
                    {
                        mInfoDialog.dismiss();
                        // The creator in status 1 or 2 cancels directly, without any level or
                        // quota check.
                        if (mCurrentUID.equals(orderDetail.creator_uid) && (mOrderStatus == 1||mOrderStatus == 2))
                        {
                            cancelOrder();
                        }
                        else if (calBitValInPos(usertype, 1) == 1)
                        {
                            if (mDlgCall != null)
                            {
                                mDlgCall.show();
                                // Every contact-service branch fills the phone dialog with the
                                // same fixed service number.
                                mDlgCall.setPhoneText("4000000000");
                            }
                        }
                        else if (user_level == 0)
                        {
                            if (mDlgCall != null)
                            {
                                mDlgCall.show();
                                mDlgCall.setPhoneText("4000000000");
                            }
                        }
                        else if (orderDetail.leave_cancel_time == 0) {
                            if (mDlgCall != null)
                            {
                                mDlgCall.show();
                                mDlgCall.setPhoneText("4000000000");
                            }
                        }
                        else
                            cancelOrder();
                    }

                    @Override
                    public void cancel(String content) {

                    }
                });
                mInfoDialog.show();
                break;
            case R.id.btn_paidui_finished://排队完成
                intent = new Intent(activity, PaiDuiFinishActivity.class);
                intent.putExtra("orderid", orderDetail.id);
                // Request code 100; the finish screen's result comes back to the host activity's
                // onActivityResult under that code.
                activity.startActivityForResult(intent,100);
                break;
            // Cancel-accept uses the order-cancel cascade without the status and user-type checks:
            // level 0 or zero remaining cancellations lead to the phone dialog; otherwise the
            // label shows the count left, e.g. leave_cancel_time 2 shows 2.
            case R.id.btn_cancel_receive:
                if (user_level == 0) {
                    mInfoDialog.init("取消接单","您当前为普通捎货人，请联系客服取消订单");
                }else if (orderDetail.leave_cancel_time == 0) {
                    mInfoDialog.init("取消接单","您当前免费取消接单次数已经用完，请联系客服取消订单");
                }else {
                    mInfoDialog.init("取消接单","取消接单会影响您的信用，请谨慎操作.");
                }
                // The label and the confirm callback test the two conditions in a different order,
                // but either one sends the user to contact service, so the outcome agrees.
                if (orderDetail.leave_cancel_time == 0 || user_level == 0) {
                    mInfoDialog.setButtonText("我知道了", "联系客服");
                }else {
                    mInfoDialog.setButtonText("我知道了", "取消接单(剩" + orderDetail.leave_cancel_time + "次)");
                }
                mInfoDialog.setOnDialogListener(new OnDialogListener()
                {
                    @Override
                    public void dialog(Bundle bundle)
                    {
                        mInfoDialog.dismiss();
                        if (user_level == 0) {
                            if (mDlgCall != null)
                            {
                                mDlgCall.show();
                                mDlgCall.setPhoneText("4000000000");
                            }
                        }else if (orderDetail.leave_cancel_time == 0) {
                            if (mDlgCall != null)
                            {
                                mDlgCall.show();
                                mDlgCall.setPhoneText("4000000000");
                            }
                        }else {
                            // Reached only with a non-zero level and cancellations left; the info
                            // dialog is already dismissed above, so the request runs with no
                            // dialog open.
                            cancelReceiverOrder();
                        }
                    }

                    @Override
                    public void cancel(String content) {

                    }
                });
                mInfoDialog.show();
                break;

            // Dials ship_mobile through the phone dialog; nothing is posted.
            case R.id.btn_contact_shipper:
                if (this.mDlgCall != null)
                {
                    mDlgCall.show();
                    mDlgCall.setPhoneText(orderDetail.ship_mobile);
                }
                break;

            // Passes shipping_uid under "SHIPPER_UID" to the location screen.
            case R.id.btn_lookup_shipper:
                intent = new Intent();
                intent.setClass(activity, ShipperLocationActivity.class);
                intent.putExtra("SHIPPER_UID", orderDetail.shipping_uid);
                activity.startActivity(intent);
                break;
            case R.id.btn_get_confirm:
                mInfoDialog.init("确认签收", Html.fromHtml("确认签收后，捎货费用将直接支付给捎货人，请谨慎操作。").toString());
                mInfoDialog.setButtonText("放弃", "确认签收");
                mInfoDialog.setOnDialogListener(new OnDialogListener()
                {
                    @Override
                    public void dialog(Bundle bundle)
                    {
                        // The dialog stays open while the request runs; confirmCheckSign dismisses
                        // it only on a successful non-null reply, and isConfirming drops repeated
                        // taps in the meantime.
                        confirmCheckSign();
                    }

                    @Override
                    public void cancel(String content) {

                    }
                });
                mInfoDialog.show();
                break;
            case R.id.btn_complain:
                intent = new Intent(activity, TakeOrderActivity.class);
                intent.putExtra("orderid", orderDetail.id);
                intent.putExtra("order_kind", 10);
                intent.putExtra("type", 2);
                // The complaint screen is opened with type 2 and order kind 10 under request code
                // 10.
                activity.startActivityForResult(intent, 10);
                break;
            case R.id.btn_pingjia://订单评价
                this.pingjiaDialog.init("评价", "");
                this.pingjiaDialog.initButtonText("放弃", "评价");
                this.pingjiaDialog.setOnDialogListener(new OnDialogListener() {
                    @Override
                    public void dialog(Bundle bundle)
                    {
                        // 提交评价
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("orderid", orderDetail.id);
                        // The rating dialog's bundle carries the comment under "result" and the
                        // star value as a float under "star", which is sent as "rank".
                        params.put("content", bundle.getString("result"));
                        float star = bundle.getFloat("star");
                        params.put("rank", star);
                        // flag true makes a successful appraisal trigger the host reload.
                        commit(Constant.URL.GOODS_TRADE_APPRAISE, params, "评价成功",true);
                    }

                    @Override
                    public void cancel(String content) {

                    }
                });
                this.pingjiaDialog.show();
                break;
            case R.id.btn_place_order:
                // Closes the order list screen before broadcasting, then finishes this screen; the
                // broadcast's only extra is the order id.
                TGApplication.getInstance().finishActivity(MyBangBanOrderActivity.class);
                Intent i = new Intent();
                i.setAction("com.ixvario.placebangbanorderagain");
                i.putExtra("orderid", orderDetail.id);
                activity.sendBroadcast(i);
                activity.finish();
                break;
            case R.id.btn_delete:
                mInfoDialog.init("删除订单", "确定要删除订单吗?");
                mInfoDialog.setButtonText("放弃", "确定删除");
                mInfoDialog.setOnDialogListener(new OnDialogListener() {
                    @Override
                    public void dialog(Bundle bundle)
                    {
                        // 提交删除
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("orderid", orderDetail.id);
                        // Deletion posts only the order id; on success DeleteOrder finishes the
                        // host with a result.
                        DeleteOrder(Constant.URL.GOODS_ORDER_DELETE, params, "删除成功");
                    }

                    @Override
                    public void cancel(String content) {

                    }
                });
                mInfoDialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * 取消订单
     */
    private void cancelOrder()
    {
        try
        {
            // Posts the order id with an empty reason; every callback dismisses mInfoDialog (the
            // entity callback only for a non-null reply), though the click callback has already
            // dismissed it.
            Map<String, Object> params = new HashMap<>();
            params.put("orderid", orderDetail.id);
            params.put("reason", "");
            RequestApi.postCommon(activity, Constant.URL.GOODS_ORDER_CANCEL, params, new SimpleResultListener<GoodsInit>()
            {
                @Override
                public void onSuccess(GoodsInit resultEntity)
                {
                    // A null entity produces no reload and no toast.
                    if (resultEntity != null)
                    {
                        onRefresh();
                        mInfoDialog.dismiss();
                        ToastUtils.showTextToast(activity, "取消订单成功");
                    }
                }

                @Override
                public void onFailure(String response)
                {
                    ToastUtils.showTextToast(activity, response);
                    mInfoDialog.dismiss();
                }

                // The two-argument onSuccess delivers a result code with a message; an empty
                // message shows nothing.
                @Override
                public void onSuccess(int resultCode, String response)
                {
                    if (!TextUtils.isEmpty(response))
                        ToastUtils.showTextToast(activity, response);
                    mInfoDialog.dismiss();
                }

                @Override
                public void onException(String response)
                {
                    ToastUtils.showTextToast(activity, response);
                    mInfoDialog.dismiss();
                }
            }, new GoodsInit());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 确认排队
     */
    @SuppressLint("SimpleDateFormat")
    private void PaiDuiConfirm(String orderId)
    {
        try
        {
            // The pick time is the device's current local time to the minute, in the pattern
            // yyyy-MM-dd HH:mm.
            String pick_time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("orderid", orderId);
            // Coordinates are read from the application singleton at the moment of the tap.
            params.put("lng", TGApplication.getInstance().getLongitude());
            params.put("lat", TGApplication.getInstance().getLatitude());
            params.put("picktime", pick_time);
            params.put("estimate", "");
            RequestApi.postCommon(activity, Constant.URL.GOODS_SHIPPER_PICKUP, params, new SimpleResultListener<GoodsInit>()
            {
                @Override
                public void onSuccess(GoodsInit resultEntity)
                {
                    ToastUtils.showTextToast(activity, "确认排队成功");
                    onRefresh();
                }

                @Override
                public void onFailure(String response) {

                }

                // On this path the message goes to a one-button dialog instead of a toast; the
                // failure and exception callbacks show nothing.
                @Override
                public void onSuccess(int resultCode, String response)
                {
                    // Created lazily and kept, so later errors reuse the same dialog with new text
                    // and a new listener.
                    if (mLoadErrorInfoDlg == null)
                        mLoadErrorInfoDlg = new OneButtonInfoDialog(activity);
                    mLoadErrorInfoDlg.init(response);
                    mLoadErrorInfoDlg.setOnDialogListener(new OnDialogListener() {
                        @Override
                        public void dialog(Bundle bundle)
                        {
                            mLoadErrorInfoDlg.dismiss();
                        }

                        @Override
                        public void cancel(String content) {

                        }
                    });
                    mLoadErrorInfoDlg.show();
                }

                @Override
                public void onException(String errorMsg) {

                }
            }, new GoodsInit());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 取消捎货人接单
     */
    private void cancelReceiverOrder()
    {
        try
        {
            // Mirrors cancelOrder against the shipper-cancel endpoint; failure and exception
            // replies are silent.
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("orderid", orderDetail.id);
            params.put("reason", "");
            RequestApi.postCommon(activity, Constant.URL.GOODS_SHIPPER_CANCEL, params, new SimpleResultListener<GoodsInit>()
            {
                @Override
                public void onSuccess(GoodsInit resultEntity)
                {
                    if (resultEntity != null)
                    {
                        onRefresh();
                        mInfoDialog.dismiss();
                        ToastUtils.showTextToast(activity, "接单取消成功");
                    }
                }

                @Override
                public void onSuccess(int resultCode, String response)
                {
                    if (!TextUtils.isEmpty(response))
                        ToastUtils.showTextToast(activity, response);
                }

                @Override
                public void onException(String errorMessage) {

                }

                @Override
                public void onFailure(String errorMessage) {

                }
            }, new GoodsInit());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 确认签收
     */
    private void confirmCheckSign()
    {
        // Checked and set before posting, so a second confirm tap while the request is out does
        // nothing.
        if (isConfirming == false) {
            isConfirming = true;
        try
        {
            Map<String, Object> params = new HashMap<>();
            params.put("orderid", orderDetail.id);
            params.put("content", "");
            RequestApi.postCommon(activity, Constant.URL.GOODS_TRADE_CONFIRM, params, new SimpleResultListener<GoodsInit>()
            {
                @Override
                public void onSuccess(GoodsInit resultEntity)
                {
                    // Cleared first in each callback so that a later tap can retry, whatever the
                    // reply.
                    isConfirming = false;
                    if (resultEntity != null)
                    {
                        onRefresh();
                        mInfoDialog.dismiss();
                        ToastUtils.showTextToast(activity, "确认签收成功");
                    }
                }

                @Override
                public void onFailure(String errorMessage) {
                    isConfirming = false;
                    ToastUtils.showTextToast(activity, errorMessage);
                }

                @Override
                public void onSuccess(int resultCode, String response)
                {
                    isConfirming = false;
                    if (!TextUtils.isEmpty(response))
                        ToastUtils.showTextToast(activity, response);
                }

                @Override
                public void onException(String errorMessage) {
                    isConfirming = false;
                    ToastUtils.showTextToast(activity, errorMessage);
                }
            }, new GoodsInit());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        }
    }

    /**
     * 评价
     */
    private void commit(String url, Map<String, Object> params, final String msg, final boolean flag)
    {
        try
        {
            // Shared poster for the rating request; the toast text comes from msg and the reload
            // from flag.
            RequestApi.postCommon(activity, url, params, new SimpleResultListener<GoodsInit>()
            {
                @Override
                public void onSuccess(GoodsInit resultEntity)
                {
                    if (resultEntity != null)
                    {
                        // With flag false a success would only dismiss and toast; the single
                        // caller passes true.
                        if (flag)
                            onRefresh();
                        // The rating dialog closes only after a non-null success; on any other
                        // reply it stays open for another try.
                        pingjiaDialog.dismiss();
                        ToastUtils.showTextToast(activity, msg);
                    }
                }

                @Override
                public void onSuccess(int resultCode, String response)
                {
                    if (!TextUtils.isEmpty(response))
                    {
                        ToastUtils.showTextToast(activity, response);
                    }
                }

                @Override
                public void onException(String response) {

                }

                @Override
                public void onFailure(String response) {

                }
            }, new GoodsInit());

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Forwards to the host's callback; does nothing until setOrderDetailIntf is called.
     */
    private void onRefresh()
    {
        if (this.mDetailIntf != null)
            this.mDetailIntf.onRefresh();
    }

    public void setOrderDetailIntf(OrderDetailIntf intf)
    {
        this.mDetailIntf = intf;
    }

    /**
     * 订单详情界面回调刷新
     */
    public interface OrderDetailIntf
    {
        /**
         * Implemented by the detail screen to reload the order after a successful accept,
         * queue-confirm, cancel, sign or rating.
         */
        public void onRefresh();
    }

    /**
     * Opened by the accept button: it warns about the queue start time and posts the accept only
     * after the user confirms.
     */
    public void showListDialog(){
        // Keeps the first 16 characters, the date plus hours and minutes of a yyyy-MM-dd HH:mm:ss
        // value; a shorter or null string throws here.
        String s_str=orderDetail.queue_start_time.substring(0,16);
        String text="本单需在【"+s_str+"】前到达排队地点,请注意好时间";
        if (mReceiveOrderMentionDlg == null)
            mReceiveOrderMentionDlg = new OrderInfoDialog(activity);
        mReceiveOrderMentionDlg.init("捎货提醒您", Html.fromHtml(text).toString());
        mReceiveOrderMentionDlg.setButtonText("放弃","确认接单");
        mReceiveOrderMentionDlg.setOnDialogListener(new OnDialogListener() {
            @Override
            public void dialog(Bundle bundle) {
                // The warning dialog stays open until receiveOrder gets a reply, and each of its
                // callbacks dismisses it.
                receiveOrder(orderDetail.id);
            }

            @Override
            public void cancel(String content) {

            }
        });
        mReceiveOrderMentionDlg.show();
    }

    /**
     * 捎货方接单
     */
    public void receiveOrder(String orderid)
    {
        try
        {
            Map<String, Object> params0 = new HashMap<>();
            params0.put("orderid", orderid);
            params0.put("lng", TGApplication.getInstance().getLongitude());
            params0.put("lat", TGApplication.getInstance().getLatitude());
            // Uses ResultListener with an Order entity, unlike the other posts; only the entity
            // success triggers the reload.
            RequestApi.postCommon(activity, Constant.URL.GOODS_SHIPPER_ACCEPT, params0, new ResultListener<Order>() {
                @Override
                public void onSuccess(Order resultEntity) {
                    mReceiveOrderMentionDlg.dismiss();
                    ToastUtils.showTextToast(activity, "接单成功");
                    onRefresh();
                }

                @Override
                public void onSuccess(int resultCode, String response) {
                    mReceiveOrderMentionDlg.dismiss();
                    if (!TextUtils.isEmpty(response))
                        ToastUtils.showTextToast(activity, response);
                }

                @Override
                public void onFailure(String errorMessage) {
                    mReceiveOrderMentionDlg.dismiss();
                    ToastUtils.showTextToast(activity, errorMessage);
                }

                @Override
                public void onException(String exception) {
                    mReceiveOrderMentionDlg.dismiss();
                    ToastUtils.showTextToast(activity, exception);
                }
            }, new Order());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 删除订单
     */
    private void DeleteOrder(String url, Map<String, Object> params, final String msg)
    {
        try
        {
            RequestApi.postCommon(activity, url, params, new SimpleResultListener<GoodsInit>()
            {
                @Override
                public void onSuccess(GoodsInit resultEntity) {
                    ToastUtils.showTextToast(activity, msg);
                    // -1 is Activity.RESULT_OK, so the screen that started the host sees a
                    // successful result before the host finishes.
                    activity.setResult(-1);
                    activity.finish();
                }

                @Override
                public void onSuccess(int resultCode, String response)
                {
                    if (!TextUtils.isEmpty(response))
                    {
                        ToastUtils.showTextToast(activity, response);
                    }
                }

                @Override
                public void onException(String response) {

                }

                @Override
                public void onFailure(String response) {

                }
            }, new GoodsInit());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * 计算二进制指定位置的值，1是存在当前功能，0代表不存在功能
     *
     * @param num：原数据
     * @param index：指定位，从右往左
     * @return 计算后的值。
     */
    private static int calBitValInPos(int num, int index)
    {
        // Masks the requested bit, counted from 0 at the right; e.g. num 6 (binary 110) with index
        // 1 gives 6 & 2 = 2, with index 0 gives 6 & 1 = 0.
        int temp = num & (1 << index);
        // Any non-zero mask, including the negative one for index 31, becomes 1, so callers only
        // need to compare against 1.
        return temp == 0 ? temp : 1;
    }
}
