/*
 * Binds a list of BangBanOrder rows to one of four layouts chosen by order kind. Each row shows
 * header text and up to four action buttons. The buttons depend on the order's stat and on whether
 * the stored user id matches the poster (uid) or the acceptor (shipping_uid). Every button shares
 * OperationListener, which finds the row's holder through view tags, stores the clicked order in
 * the `order` field and dispatches on the button's visible label. Actions open dialogs, start
 * activities or post through RequestApi.postCommon, and successful callbacks change the captured
 * order's stat or rank, or drop it from mDatas, before notifyDataSetChanged redraws.
 */
package com.ixvario.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixvario.R;
import com.ixvario.TGApplication;
import com.ixvario.bean.BangBanOrder;
import com.ixvario.bean.GoodsInit;
import com.ixvario.bean.LatLngBean;
import com.ixvario.http.RequestApi;
import com.ixvario.http.SimpleResultListener;
import com.ixvario.listener.OnDialogListener;
import com.ixvario.ui.activity.me.MyBangBanOrderActivity;
import com.ixvario.ui.activity.me.MyLookupShipperPositionActivity;
import com.ixvario.ui.activity.order.ExpressPickupOrderActivity;
import com.ixvario.ui.activity.order.OrderPayActivity;
import com.ixvario.ui.activity.order.PaiDuiFinishActivity;
import com.ixvario.ui.activity.order.TakeOrderActivity;
import com.ixvario.utils.Constant;
import com.ixvario.utils.PreferencesUtils;
import com.ixvario.utils.ToastUtils;
import com.ixvario.utils.Utils;
import com.ixvario.widget.BangBanDropDownMenuHolder;
import com.ixvario.widget.OneButtonInfoDialog;
import com.ixvario.widget.OrderInfoDialog;
import com.ixvario.widget.OrderPingjiaDialog;
import com.ixvario.widget.PlayVoiceView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Uses the inherited mDatas, mContext and mInflater directly; the same list that getView binds
 * from is the one request callbacks remove orders from, so a removal shows once
 * notifyDataSetChanged runs.
 */
public class BangBanOrderAdapter extends Common2Adapter<BangBanOrder> {
    /**
     * View type ids returned by getItemViewType; ListView needs each to lie between 0 and
     * getViewTypeCount() minus one, so adding a layout means adding a constant here and raising
     * that count together.
     */
    private static final int VIEW_TYPE_PAIDUI = 0;
    private static final int VIEW_TYPE_EXPRESS = 1;
    private static final int VIEW_TYPE_DRIVER = 2;
    private static final int VIEW_TYPE_JIAZHENG = 3;
    /**
     * Values compared with the parsed order.type. The rows test ORDER_TYPE_SHAO both by name and
     * by the literal 4, which is the same value, so changing this constant alone would make those
     * two kinds of checks disagree.
     */
    private static final int ORDER_TYPE_JI = 1;
    private static final int ORDER_TYPE_SHOU = 2;
    private static final int ORDER_TYPE_SHAO = 4;
    private static final int ORDER_TYPE_DAI = 8;
    /**
     * Reread from the "goods_uid" preference each time a row binds; OperationListener compares
     * against it too, so a click sees the id as of the most recent bind rather than a fresh read.
     */
    private String mCurrentUID;
    /**
     * Scratch value overwritten at the start of each row's binding and read only inside that same
     * case of getView, so nothing carries from one row to the next through it.
     */
    private int mOrderStatus;
    private int mOrderType;
    /**
     * Static, so every instance of this adapter shares it; OperationListener writes it on each
     * click just before reading `order` out of mDatas at that index.
     */
    private static int mIntOrderPosition;
    /**
     * The order the last clicked button belongs to. Request helpers copy it into a final local
     * before posting so that their callbacks keep pointing at that row's object.
     */
    private BangBanOrder order;

    /**
     * Shared by HomeServiceBeginConfirm, DriverConfirmPickup and PaiDuiConfirm; created on the
     * first code-and-message reply and reused, with its message and listener replaced each time it
     * is shown.
     */
    private OneButtonInfoDialog mLoadErrorInfoDlg; // 订单加载失败提示框
    /**
     * Each dialog field here is created lazily on first use and then kept; each place that shows
     * one first reruns its text setup and its listener, so a reused dialog carries the current
     * order's text and action.
     */
    private OrderInfoDialog mDlgCancelOrder;    // 发单方取消接单
    private OrderInfoDialog mDlgCancelReceive;          //接单方取消接单
    /**
     * Also dismissed by confirmCheckSign in each of its outcomes, which is why the "确认完成" branch
     * of OperationListener creates it even though that branch shows no dialog.
     */
    private OrderInfoDialog mDlgConfirmOrder;
    /**
     * Rating dialog; CommitPingJia dismisses it only after a successful reply that carries data.
     */
    private OrderPingjiaDialog pingjiaDialog;
    /**
     * Delete confirmation; DeleteOrder dismisses it after a one-argument onSuccess.
     */
    private OrderInfoDialog mDlgDeleteOrder;

    // 列表是否包含所有状态的订单: 是则操作成功后更新订单状态, 否则从列表中移除
    private boolean mAdapterContainsAllStatus = true;

    /**
     * Passes the context and backing list to Common2Adapter. The context is later cast to Activity
     * and to MyBangBanOrderActivity, so it has to be that activity for the call, reorder and
     * result-screen actions to run.
     */
    public BangBanOrderAdapter(Context context, List<BangBanOrder> data) {
        super(context, data);
    }

    /**
     * With false, successful cancellation, sign-off and arrival confirmation remove the order from
     * mDatas instead of rewriting its stat, so a list filtered to one status drops rows that no
     * longer match it.
     */
    public void setAdapterContainsAllStatus(boolean contains) {
        this.mAdapterContainsAllStatus = contains;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType can return (0 to 3) so ListView
        // keeps a separate recycling pool per layout and hands getView only convertViews of the
        // matching type.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // Kinds other than 10 to 13 keep this default and render with the PaiDui layout; kind 10
        // maps here explicitly as well. For example kind 12 yields VIEW_TYPE_DRIVER, which is 2.
        int viewType = VIEW_TYPE_PAIDUI;
        BangBanOrder bangBanOrder = getItem(position);
        if (bangBanOrder.kind == 11) {
            viewType = VIEW_TYPE_EXPRESS;
        } else if (bangBanOrder.kind == 10) {
            viewType = VIEW_TYPE_PAIDUI;
        } else if (bangBanOrder.kind == 12) {
            viewType = VIEW_TYPE_DRIVER;
        } else if (bangBanOrder.kind == 13) {
            viewType = VIEW_TYPE_JIAZHENG;
        }
        return viewType;
    }

    /**
     * Inflates or reuses a row, then binds it: order number, status label, date and description
     * first, then the content line, then the button bar. The button bar is reset to all hidden
     * before the status branch turns on the buttons this order needs.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Drives both the inflate choice and the bind branch; for types 0 to 3 exactly one of the
        // four holder locals ends up non-null.
        int type = getItemViewType(position);
        ExpressViewHolder expressHolder = null;
        PaiDuiViewHolder paiDuiHolder = null;
        DriverViewHolder driverHolder = null;
        JiaZhengViewHolder jiaZhengHolder = null;

        // First use of this row slot: inflate the layout for this type, store a fresh holder as
        // the view's tag, then let ViewUtils.inject fill the holder's @ViewInject fields by id
        // from the inflated view.
        if (convertView == null) {
            switch (type) {
                case VIEW_TYPE_PAIDUI:
                    convertView = mInflater.inflate(R.layout.my_order_main_item_paidui, null);
                    paiDuiHolder = new PaiDuiViewHolder();
                    // The tag set here is what the reuse branch casts back and what getViewHolder
                    // finds when a button in this row is clicked.
                    convertView.setTag(paiDuiHolder);
                    ViewUtils.inject(paiDuiHolder, convertView);
                    break;
                case VIEW_TYPE_EXPRESS:
                    convertView = mInflater.inflate(R.layout.my_order_main_item_express, null);
                    expressHolder = new ExpressViewHolder();
                    convertView.setTag(expressHolder);
                    ViewUtils.inject(expressHolder, convertView);
                    break;
                case VIEW_TYPE_DRIVER:
                    convertView = mInflater.inflate(R.layout.my_order_main_item_driver, null);
                    driverHolder = new DriverViewHolder();
                    convertView.setTag(driverHolder);
                    ViewUtils.inject(driverHolder, convertView);
                    break;
                case VIEW_TYPE_JIAZHENG:
                    convertView = mInflater.inflate(R.layout.my_order_main_item_home_service, null);
                    jiaZhengHolder = new JiaZhengViewHolder();
                    convertView.setTag(jiaZhengHolder);
                    ViewUtils.inject(jiaZhengHolder, convertView);
                    break;
            }
        } else {
            // ListView only passes back a convertView created for the same view type, so the tag
            // can be cast to the holder class that matches `type`.
            switch (type) {
                case VIEW_TYPE_PAIDUI:
                    paiDuiHolder = (PaiDuiViewHolder) convertView.getTag();
                    break;
                case VIEW_TYPE_EXPRESS:
                    expressHolder = (ExpressViewHolder) convertView.getTag();
                    break;
                case VIEW_TYPE_DRIVER:
                    driverHolder = (DriverViewHolder) convertView.getTag();
                    break;
                case VIEW_TYPE_JIAZHENG:
                    jiaZhengHolder = (JiaZhengViewHolder) convertView.getTag();
                    break;
            }
        }
        // Local that shadows the `order` field; binding a row does not change which order the
        // click handlers act on.
        BangBanOrder order = mDatas.get(position);
        switch (type) {
            case VIEW_TYPE_PAIDUI:
                // Rewritten on every bind because recycled views move between positions;
                // OperationListener uses it to look the clicked order up in mDatas.
                paiDuiHolder.position = position;
                // Integer.valueOf throws NumberFormatException unless order.type and order.stat
                // hold decimal digits, and the same holds in the other three layouts.
                int paiduiType = Integer.valueOf(order.type);
                mOrderStatus = Integer.valueOf(order.stat);
                mCurrentUID = PreferencesUtils.getString(mContext, "goods_uid");

                // The badge shows only for ORDER_TYPE_SHAO; the else branch clears a badge a
                // recycled view may still show, and INVISIBLE keeps its space in the layout.
                if (paiduiType == ORDER_TYPE_SHAO) {
                    paiDuiHolder.iv_order_translate_state.setVisibility(View.VISIBLE);
                    paiDuiHolder.iv_order_translate_state.setImageResource(R.drawable.order_shao);
                } else {
                    paiDuiHolder.iv_order_translate_state.setVisibility(View.INVISIBLE);
                }

                paiDuiHolder.tv_order_number.setText("订单号: " + Utils.orderNumberFromat(order.id));

                // Same parse as mOrderStatus, used to pick the description line. Statuses 3 and 4
                // describe the acceptor for ordinary types and the queue details for type 4;
                // statuses 2 and 5 to 7 pull a text from BangBanDropDownMenuHolder.
                int paiduiStat = Integer.valueOf(order.stat);
                if (paiduiStat == 1) {
                    // Status 1 clears whatever description a recycled view still held.
                    paiDuiHolder.tv_order_desc.setText("");
                } else if (paiduiStat == 3) {
                    if (paiduiType != 4) {
                        // The acceptor's name followed by the phone in parentheses, e.g. shipper
                        // "A" and phone "123" give "A(123)正在飞奔途中".
                        paiDuiHolder.tv_order_desc.setText(order.shipper + "(" + order.phone + ")正在飞奔途中");
                    } else {
                        // Type 4 rows show the queue address as given, without the pipe stripping
                        // the other layouts apply to their addresses.
                        paiDuiHolder.tv_order_desc.setText("排队地址:" + order.queue_address);
                    }
                } else if (paiduiStat == 4) {
                    if (paiduiType != 4) {
                        paiDuiHolder.tv_order_desc.setText(order.shipper + "(" + order.phone + ")正在排队");
                    } else {
                        // Requires both queue times to hold at least 16 characters. The start time
                        // keeps its first 16 characters and the end time keeps characters 11 to
                        // 15, which shows a start-end range from two full timestamps.
                        paiDuiHolder.tv_order_desc.setText("排队时间:" + order.queue_start_time.substring(0, 16) + "-" + order.queue_end_time.substring(11, 16));
                    }
                } else if (paiduiStat == 2 || paiduiStat == 5 || paiduiStat == 6 || paiduiStat == 7) {
                    // Poster and acceptor see different texts: the poster's array when the stored
                    // uid equals order.uid, the shipper array otherwise. Both are indexed by stat,
                    // so they need at least eight entries to reach index 7.
                    if (mCurrentUID.equals(order.uid)) {
                        paiDuiHolder.tv_order_desc.setText(BangBanDropDownMenuHolder.PAIDUI_ORDER_STATUS_INFOS[paiduiStat]);
                    } else {
                        paiDuiHolder.tv_order_desc.setText(BangBanDropDownMenuHolder.PAIDUI_ORDER_STATUS_INFOS_SHIPPER[paiduiStat]);
                    }
                }

                // Indexed for every stat, not only 2 and 5 to 7, so ORDER_STATUS needs an entry at
                // each stat value that appears.
                paiDuiHolder.tv_receiver_state.setText(BangBanDropDownMenuHolder.ORDER_STATUS[paiduiStat]);
                // Drops the last three characters, e.g. a time ending "12:30:45" shows as ending
                // "12:30"; order.time must hold at least three characters.
                paiDuiHolder.tv_order_date.setText(order.time.substring(0, order.time.length() - 3));

                // PaiDui rows show service_type in tv_bangban_type; the other three layouts show
                // it in their name text only when no voice clip exists.
                paiDuiHolder.tv_bangban_type.setText(order.service_type);
                paiDuiHolder.tv_bangban_type.setVisibility(View.VISIBLE);

                // Reset for recycling: the bar is made visible and all four buttons hidden, so
                // each status branch below only switches on the buttons it needs.
                paiDuiHolder.ll_order_item_operation_btns.setVisibility(View.VISIBLE);
                paiDuiHolder.btn_first.setVisibility(View.GONE);
                paiDuiHolder.btn_second.setVisibility(View.GONE);
                paiDuiHolder.btn_third.setVisibility(View.GONE);
                paiDuiHolder.btn_fourth.setVisibility(View.GONE);

                // Status 1: the poster (stored uid equals order.uid) can pay or cancel; anyone
                // else gets no button bar at all.
                if (mOrderStatus == 1) {
                    if (mCurrentUID.equals(order.uid)) {
                        paiDuiHolder.btn_third.setVisibility(View.VISIBLE);
                        paiDuiHolder.btn_third.setText("去支付");
                        paiDuiHolder.btn_fourth.setVisibility(View.VISIBLE);
                        paiDuiHolder.btn_fourth.setText("取消订单");
                        // setFirstButton gives the focused background with white text,
                        // setSecondButton the normal background with black text; both run on each
                        // bind that shows the button because a recycled button keeps the style of
                        // its previous order.
                        setSecondButton(paiDuiHolder.btn_fourth);
                        setFirstButton(paiDuiHolder.btn_third);
                    } else {
                        // Hiding the whole bar is how a row shows no actions; the reset above
                        // makes it visible again the next time this view binds.
                        paiDuiHolder.ll_order_item_operation_btns.setVisibility(View.GONE);
                    }
                } else if (mOrderStatus == 2) {
                    if (mCurrentUID.equals(order.uid)) {
                        paiDuiHolder.btn_fourth.setVisibility(View.VISIBLE);
                        paiDuiHolder.btn_fourth.setText("取消订单");
                        setSecondButton(paiDuiHolder.btn_fourth);
                    }
                } else if (mOrderStatus == 3) {
                    // Status 3 checks the acceptor id instead of the poster id: the acceptor
                    // confirms queuing or cancels the acceptance, while any other viewer, the
                    // poster included, can contact the acceptor or cancel the order.
                    if (mCurrentUID.equals(order.shipping_uid)) {
                        paiDuiHolder.btn_third.setVisibility(View.VISIBLE);
                        paiDuiHolder.btn_third.setText("确认排队");
                        paiDuiHolder.btn_fourth.setVisibility(View.VISIBLE);
                        paiDuiHolder.btn_fourth.setText("取消接单");
                        setFirstButton(paiDuiHolder.btn_third);
                        setSecondButton(paiDuiHolder.btn_fourth);
                    } else {
                        paiDuiHolder.btn_third.setVisibility(View.VISIBLE);
                        paiDuiHolder.btn_fourth.setVisibility(View.VISIBLE);
                        paiDuiHolder.btn_third.setText("联系捎货人");
                        paiDuiHolder.btn_fourth.setText("取消订单");
                        setFirstButton(paiDuiHolder.btn_third);
                        setSecondButton(paiDuiHolder.btn_fourth);
                    }
                } else if (mOrderStatus == 4) {
                    // Status 4: the acceptor gets one primary button that opens
                    // PaiDuiFinishActivity; other viewers can see the acceptor's position or call.
                    if (mCurrentUID.equals(order.shipping_uid)) {
                        paiDuiHolder.btn_fourth.setVisibility(View.VISIBLE);
                        paiDuiHolder.btn_fourth.setText("完成排队");
                        setFirstButton(paiDuiHolder.btn_fourth);
                    } else {
                        paiDuiHolder.btn_third.setVisibility(View.VISIBLE);
                        paiDuiHolder.btn_fourth.setVisibility(View.VISIBLE);
                        paiDuiHolder.btn_third.setText("查看捎货人位置");
                        paiDuiHolder.btn_fourth.setText("联系捎货人");
                        setFirstButton(paiDuiHolder.btn_third);
                        setSecondButton(paiDuiHolder.btn_fourth);
                    }
                } else if (mOrderStatus == 5) {
                    // Status 5: the poster signs off through a confirmation dialog that leads to
                    // confirmCheckSign, or files a complaint; others see no bar.
                    if (mCurrentUID.equals(order.uid)) {
                        paiDuiHolder.btn_fourth.setVisibility(View.VISIBLE);
                        paiDuiHolder.btn_third.setVisibility(View.VISIBLE);
                        paiDuiHolder.btn_third.setText("确认签收");
                        paiDuiHolder.btn_fourth.setText("投诉");
                        setFirstButton(paiDuiHolder.btn_third);
                        setSecondButton(paiDuiHolder.btn_fourth);
                    } else {
                        paiDuiHolder.ll_order_item_operation_btns.setVisibility(View.GONE);
                    }
                } else if (mOrderStatus == 6) {
                    // Status 6 for the poster: rank 0 adds the rating button. CommitPingJia sets
                    // rank to 1 after a rating succeeds, so the next bind of this row takes the
                    // else branch with three buttons.
                    if (mCurrentUID.equals(order.uid)) {
                        if (order.rank == 0) {
                            paiDuiHolder.btn_first.setVisibility(View.VISIBLE);
                            paiDuiHolder.btn_second.setVisibility(View.VISIBLE);
                            paiDuiHolder.btn_third.setVisibility(View.VISIBLE);
                            paiDuiHolder.btn_first.setText("再次下单");
                            paiDuiHolder.btn_second.setText("评价");
                            paiDuiHolder.btn_third.setText("投诉");
                            paiDuiHolder.btn_fourth.setVisibility(View.VISIBLE);
                            paiDuiHolder.btn_fourth.setText("删除");
                            setSecondButton(paiDuiHolder.btn_fourth);
                            setFirstButton(paiDuiHolder.btn_first);
                            setSecondButton(paiDuiHolder.btn_second);
                            setSecondButton(paiDuiHolder.btn_third);
                        } else {
                            // Once rated, the rating button goes away and reorder moves into
                            // btn_second with the primary style, leaving complaint and delete
                            // after it.
                            paiDuiHolder.btn_second.setVisibility(View.VISIBLE);
                            paiDuiHolder.btn_third.setVisibility(View.VISIBLE);
                            paiDuiHolder.btn_fourth.setVisibility(View.VISIBLE);
                            paiDuiHolder.btn_second.setText("再次下单");
                            paiDuiHolder.btn_third.setText("投诉");
                            paiDuiHolder.btn_fourth.setText("删除");
                            setFirstButton(paiDuiHolder.btn_second);
                            setSecondButton(paiDuiHolder.btn_third);
                            setSecondButton(paiDuiHolder.btn_fourth);
                        }
                    } else {
                        paiDuiHolder.ll_order_item_operation_btns.setVisibility(View.GONE);
                    }
                } else if (mOrderStatus == 7) {
                    // Status 7: the poster can order again or delete; cancelOrder moves a row here
                    // when the list keeps all statuses.
                    if (mCurrentUID.equals(order.uid)) {
                        paiDuiHolder.btn_third.setVisibility(View.VISIBLE);
                        paiDuiHolder.btn_third.setText("再次下单");
                        paiDuiHolder.btn_fourth.setVisibility(View.VISIBLE);
                        paiDuiHolder.btn_fourth.setText("删除");
                        setSecondButton(paiDuiHolder.btn_fourth);
                        setFirstButton(paiDuiHolder.btn_third);
                    } else {
                        paiDuiHolder.ll_order_item_operation_btns.setVisibility(View.GONE);
                    }
                }
                // All four buttons share one listener that dispatches on the label text set above,
                // so each label here must match a string OperationListener compares against.
                paiDuiHolder.btn_first.setOnClickListener(OperationListener);
                paiDuiHolder.btn_second.setOnClickListener(OperationListener);
                paiDuiHolder.btn_third.setOnClickListener(OperationListener);
                paiDuiHolder.btn_fourth.setOnClickListener(OperationListener);
                break;
            // Express rows bind like PaiDui rows but show a voice clip or the service type instead
            // of tv_bangban_type, and turn on no buttons for status 1 or 4.
            case VIEW_TYPE_EXPRESS:
                expressHolder.position = position;
                int expressType = Integer.valueOf(order.type);
                mOrderStatus = Integer.valueOf(order.stat);
                mCurrentUID = PreferencesUtils.getString(mContext, "goods_uid");

                if (expressType == ORDER_TYPE_SHAO) {
                    expressHolder.iv_order_translate_state.setVisibility(View.VISIBLE);
                    expressHolder.iv_order_translate_state.setImageResource(R.drawable.order_shao);
                } else {
                    expressHolder.iv_order_translate_state.setVisibility(View.INVISIBLE);
                }
                expressHolder.tv_order_number.setText("订单号: " + Utils.orderNumberFromat(order.id));

                int expressStat = Integer.valueOf(order.stat);
                if (expressStat == 1) {
                    expressHolder.tv_order_desc.setText("");
                } else if (expressStat == 3) {
                    if (expressType != 4) {
                        expressHolder.tv_order_desc.setText(order.shipper + "(" + order.phone + ")正在飞奔途中");
                    } else if (!TextUtils.isEmpty(order.sender_address)) {
                        String expressAddress = order.sender_address.replaceAll("\\|", "");
                        expressHolder.tv_order_desc.setText(expressAddress);
                    }
                } else if (expressStat == 2 || expressStat == 5 || expressStat == 6 || expressStat == 7) {
                    if (mCurrentUID.equals(order.uid)) {
                        expressHolder.tv_order_desc.setText(BangBanDropDownMenuHolder.EXPRESS_ORDER_STATUS_INFOS[expressStat]);
                    } else {
                        expressHolder.tv_order_desc.setText(BangBanDropDownMenuHolder.EXPRESS_ORDER_STATUS_INFOS_SHIPPER[expressStat]);
                    }
                }

                expressHolder.tv_receiver_state.setText(BangBanDropDownMenuHolder.ORDER_STATUS[expressStat]);
                expressHolder.tv_order_date.setText(order.time.substring(0, order.time.length() - 3));

                // A voice clip needs both a non-empty path and a positive duration; then the
                // player replaces the service-type text. The context cast requires the adapter to
                // have been built with an Activity.
                if (!TextUtils.isEmpty(order.voice) && order.voice_duration > 0) {
                    expressHolder.play_voice_view.setVisibility(View.VISIBLE);
                    expressHolder.tv_express_order_item_name.setVisibility(View.GONE);
                    expressHolder.play_voice_view.setVoicePathAndLength(order.voice, order.voice_duration, (Activity) mContext);
                } else {
                    expressHolder.play_voice_view.setVisibility(View.GONE);
                    expressHolder.tv_express_order_item_name.setVisibility(View.VISIBLE);
                    expressHolder.tv_express_order_item_name.setText(order.service_type);
                }
                expressHolder.ll_order_item_operation_btns.setVisibility(View.VISIBLE);
                expressHolder.btn_first.setVisibility(View.GONE);
                expressHolder.btn_second.setVisibility(View.GONE);
                expressHolder.btn_third.setVisibility(View.GONE);
                expressHolder.btn_fourth.setVisibility(View.GONE);

                // Express has no status 1 branch, so at status 1 the bar is visible with no
                // buttons.
                if (mOrderStatus == 2) {
                    if (mCurrentUID.equals(order.uid)) {
                        expressHolder.btn_fourth.setVisibility(View.VISIBLE);
                        expressHolder.btn_fourth.setText("取消订单");
                        setSecondButton(expressHolder.btn_fourth);
                    }
                } else if (mOrderStatus == 3) {
                    // Status 3: the acceptor confirms pickup in ExpressPickupOrderActivity or
                    // cancels the acceptance; other viewers get position, contact and cancel.
                    if (mCurrentUID.equals(order.shipping_uid)) {
                        expressHolder.btn_third.setVisibility(View.VISIBLE);
                        expressHolder.btn_third.setText("确认取件");
                        expressHolder.btn_fourth.setVisibility(View.VISIBLE);
                        expressHolder.btn_fourth.setText("取消接单");
                        setFirstButton(expressHolder.btn_third);
                        setSecondButton(expressHolder.btn_fourth);
                    } else {
                        expressHolder.btn_second.setVisibility(View.VISIBLE);
                        expressHolder.btn_third.setVisibility(View.VISIBLE);
                        expressHolder.btn_fourth.setVisibility(View.VISIBLE);
                        expressHolder.btn_second.setText("查看捎货人位置");
                        expressHolder.btn_third.setText("联系捎货人");
                        expressHolder.btn_fourth.setText("取消订单");
                        setFirstButton(expressHolder.btn_third);
                        setSecondButton(expressHolder.btn_fourth);
                    }
                } else if (mOrderStatus == 4) {
                    mCurrentUID.equals(order.shipping_uid);
                } else if (mOrderStatus == 5) {
                    // Status 5 uses the label "确认完成", which OperationListener sends straight to
                    // confirmCheckSign without the dialog that "确认签收" shows.
                    if (mCurrentUID.equals(order.uid)) {
                        expressHolder.btn_fourth.setVisibility(View.VISIBLE);
                        expressHolder.btn_third.setVisibility(View.VISIBLE);
                        expressHolder.btn_third.setText("确认完成");
                        expressHolder.btn_fourth.setText("投诉");
                        setFirstButton(expressHolder.btn_third);
                        setSecondButton(expressHolder.btn_fourth);
                    } else {
                        expressHolder.ll_order_item_operation_btns.setVisibility(View.GONE);
                    }
                } else if (mOrderStatus == 6) {
                    if (mCurrentUID.equals(order.uid)) {
                        // Same rank rule as the PaiDui rows: rank 0 means no rating yet, so the
                        // rating button appears as btn_second.
                        if (order.rank == 0) {
                            expressHolder.btn_first.setVisibility(View.VISIBLE);
                            expressHolder.btn_second.setVisibility(View.VISIBLE);
                            expressHolder.btn_third.setVisibility(View.VISIBLE);
                            expressHolder.btn_first.setText("再次下单");
                            expressHolder.btn_second.setText("评价");
                            expressHolder.btn_third.setText("投诉");
                            expressHolder.btn_fourth.setVisibility(View.VISIBLE);
                            expressHolder.btn_fourth.setText("删除");
                            setSecondButton(expressHolder.btn_fourth);
                            setFirstButton(expressHolder.btn_first);
                            setSecondButton(expressHolder.btn_second);
                            setSecondButton(expressHolder.btn_third);
                        } else {
                            expressHolder.btn_second.setVisibility(View.VISIBLE);
                            expressHolder.btn_third.setVisibility(View.VISIBLE);
                            expressHolder.btn_fourth.setVisibility(View.VISIBLE);
                            expressHolder.btn_second.setText("再次下单");
                            expressHolder.btn_third.setText("投诉");
                            expressHolder.btn_fourth.setText("删除");
                            setFirstButton(expressHolder.btn_second);
                            setSecondButton(expressHolder.btn_third);
                            setSecondButton(expressHolder.btn_fourth);
                        }
                    } else {
                        expressHolder.ll_order_item_operation_btns.setVisibility(View.GONE);
                    }
                } else if (mOrderStatus == 7) {
                    if (mCurrentUID.equals(order.uid)) {
                        expressHolder.btn_third.setVisibility(View.VISIBLE);
                        expressHolder.btn_third.setText("再次下单");
                        expressHolder.btn_fourth.setVisibility(View.VISIBLE);
                        expressHolder.btn_fourth.setText("删除");
                        setSecondButton(expressHolder.btn_fourth);
                        setFirstButton(expressHolder.btn_third);
                    } else {
                        expressHolder.ll_order_item_operation_btns.setVisibility(View.GONE);
                    }
                }
                expressHolder.btn_first.setOnClickListener(OperationListener);
                expressHolder.btn_second.setOnClickListener(OperationListener);
                expressHolder.btn_third.setOnClickListener(OperationListener);
                expressHolder.btn_fourth.setOnClickListener(OperationListener);
                break;
            // Driver rows describe statuses 3 and 4 with the acceptor's name for ordinary types,
            // or with the start address from queue_address for type 4, and use driver wording on
            // the status 3 buttons.
            case VIEW_TYPE_DRIVER:
                driverHolder.position = position;
                int driverType = Integer.valueOf(order.type);
                mOrderStatus = Integer.valueOf(order.stat);
                mCurrentUID = PreferencesUtils.getString(mContext, "goods_uid");
                if (driverType == ORDER_TYPE_SHAO) {
                    driverHolder.iv_order_translate_state.setVisibility(View.VISIBLE);
                    driverHolder.iv_order_translate_state.setImageResource(R.drawable.order_shao);
                } else {
                    driverHolder.iv_order_translate_state.setVisibility(View.INVISIBLE);
                }
                driverHolder.tv_order_number.setText("订单号: " + Utils.orderNumberFromat(order.id));

                int driverStat = Integer.valueOf(order.stat);
                if (driverStat == 1) {
                    driverHolder.tv_order_desc.setText("");
                } else if (driverStat == 3) {
                    if (driverType != 4) {
                        driverHolder.tv_order_desc.setText(order.shipper + "(" + order.phone + ")正在飞奔途中");
                    } else if (!TextUtils.isEmpty(order.queue_address)) {
                        // Pipe characters are stripped from queue_address as in the express rows,
                        // and the prefix labels it as the starting point.
                        String driverAddress = order.queue_address.replaceAll("\\|", "");
                        driverHolder.tv_order_desc.setText("起始地:  " + driverAddress);
                    }
                } else if (driverStat == 4) {
                    if (driverType != 4) {
                        // Status 4 follows the same name(phone) pattern as status 3 with a
                        // different suffix.
                        driverHolder.tv_order_desc.setText(order.shipper + "(" + order.phone + ")正在服务中");
                    } else if (!TextUtils.isEmpty(order.queue_address)) {
                        String driverAddress = order.queue_address.replaceAll("\\|", "");
                        driverHolder.tv_order_desc.setText("起始地:  " + driverAddress);
                    }
                } else if (driverStat == 2 || driverStat == 5 || driverStat == 6 || driverStat == 7) {
                    if (mCurrentUID.equals(order.uid)) {
                        driverHolder.tv_order_desc.setText(BangBanDropDownMenuHolder.DRIVER_ORDER_STATUS_INFOS[driverStat]);
                    } else {
                        driverHolder.tv_order_desc.setText(BangBanDropDownMenuHolder.DRIVER_ORDER_STATUS_INFOS_SHIPPER[driverStat]);
                    }
                }

                driverHolder.tv_receiver_state.setText(BangBanDropDownMenuHolder.ORDER_STATUS[driverStat]);
                driverHolder.tv_order_date.setText(order.time.substring(0, order.time.length() - 3));

                if (!TextUtils.isEmpty(order.voice) && order.voice_duration > 0) {
                    driverHolder.play_voice_view.setVisibility(View.VISIBLE);
                    driverHolder.tv_driver_order_item_name.setVisibility(View.GONE);
                    driverHolder.play_voice_view.setVoicePathAndLength(order.voice, order.voice_duration, (Activity) mContext);
                } else {
                    driverHolder.play_voice_view.setVisibility(View.GONE);
                    driverHolder.tv_driver_order_item_name.setVisibility(View.VISIBLE);
                    driverHolder.tv_driver_order_item_name.setText(order.service_type);
                }
                driverHolder.ll_order_item_operation_btns.setVisibility(View.VISIBLE);
                driverHolder.btn_first.setVisibility(View.GONE);
                driverHolder.btn_second.setVisibility(View.GONE);
                driverHolder.btn_third.setVisibility(View.GONE);
                driverHolder.btn_fourth.setVisibility(View.GONE);

                if (mOrderStatus == 2) {
                    if (mCurrentUID.equals(order.uid)) {
                        driverHolder.btn_fourth.setVisibility(View.VISIBLE);
                        driverHolder.btn_fourth.setText("取消订单");
                        setSecondButton(driverHolder.btn_fourth);
                    }
                } else if (mOrderStatus == 3) {
                    // Status 3: the acceptor's "确认接客" posts DriverConfirmPickup, which moves stat
                    // to "4" on success.
                    if (mCurrentUID.equals(order.shipping_uid)) {
                        driverHolder.btn_third.setVisibility(View.VISIBLE);
                        driverHolder.btn_third.setText("确认接客");
                        driverHolder.btn_fourth.setVisibility(View.VISIBLE);
                        driverHolder.btn_fourth.setText("取消接单");
                        setFirstButton(driverHolder.btn_third);
                        setSecondButton(driverHolder.btn_fourth);
                    } else {
                        driverHolder.btn_second.setVisibility(View.VISIBLE);
                        driverHolder.btn_third.setVisibility(View.VISIBLE);
                        driverHolder.btn_fourth.setVisibility(View.VISIBLE);
                        driverHolder.btn_second.setText("查看代驾员位置");
                        driverHolder.btn_third.setText("联系代驾员");
                        driverHolder.btn_fourth.setText("取消订单");
                        setFirstButton(driverHolder.btn_third);
                        setSecondButton(driverHolder.btn_fourth);
                    }
                } else if (mOrderStatus == 4) {
                    // Status 4: only the acceptor gets a button; "确认送达" runs ConfirmDriverArrived,
                    // which sets stat "6" or removes the row depending on
                    // mAdapterContainsAllStatus.
                    if (mCurrentUID.equals(order.shipping_uid)) {
                        driverHolder.btn_fourth.setVisibility(View.VISIBLE);
                        driverHolder.btn_fourth.setText("确认送达");
                        setFirstButton(driverHolder.btn_fourth);
                    } else {
                        driverHolder.ll_order_item_operation_btns.setVisibility(View.GONE);
                    }
                } else if (mOrderStatus == 5) {
                    if (mCurrentUID.equals(order.uid)) {
                        driverHolder.btn_fourth.setVisibility(View.VISIBLE);
                        driverHolder.btn_third.setVisibility(View.VISIBLE);
                        driverHolder.btn_third.setText("确认完成");
                        driverHolder.btn_fourth.setText("投诉");
                        setFirstButton(driverHolder.btn_third);
                        setSecondButton(driverHolder.btn_fourth);
                    } else {
                        driverHolder.ll_order_item_operation_btns.setVisibility(View.GONE);
                    }
                } else if (mOrderStatus == 6) {
                    if (mCurrentUID.equals(order.uid)) {
                        if (order.rank == 0) {
                            driverHolder.btn_first.setVisibility(View.VISIBLE);
                            driverHolder.btn_second.setVisibility(View.VISIBLE);
                            driverHolder.btn_third.setVisibility(View.VISIBLE);
                            driverHolder.btn_first.setText("再次下单");
                            driverHolder.btn_second.setText("评价");
                            driverHolder.btn_third.setText("投诉");
                            driverHolder.btn_fourth.setVisibility(View.VISIBLE);
                            driverHolder.btn_fourth.setText("删除");
                            setSecondButton(driverHolder.btn_fourth);
                            setFirstButton(driverHolder.btn_first);
                            setSecondButton(driverHolder.btn_second);
                            setSecondButton(driverHolder.btn_third);
                        } else {
                            driverHolder.btn_second.setVisibility(View.VISIBLE);
                            driverHolder.btn_third.setVisibility(View.VISIBLE);
                            driverHolder.btn_fourth.setVisibility(View.VISIBLE);
                            driverHolder.btn_second.setText("再次下单");
                            driverHolder.btn_third.setText("投诉");
                            driverHolder.btn_fourth.setText("删除");
                            setFirstButton(driverHolder.btn_second);
                            setSecondButton(driverHolder.btn_third);
                            setSecondButton(driverHolder.btn_fourth);
                        }
                    } else {
                        driverHolder.ll_order_item_operation_btns.setVisibility(View.GONE);
                    }
                } else if (mOrderStatus == 7) {
                    if (mCurrentUID.equals(order.uid)) {
                        driverHolder.btn_third.setVisibility(View.VISIBLE);
                        driverHolder.btn_third.setText("再次下单");
                        driverHolder.btn_fourth.setVisibility(View.VISIBLE);
                        driverHolder.btn_fourth.setText("删除");
                        setSecondButton(driverHolder.btn_fourth);
                        setFirstButton(driverHolder.btn_third);
                    } else {
                        driverHolder.ll_order_item_operation_btns.setVisibility(View.GONE);
                    }
                }
                driverHolder.btn_first.setOnClickListener(OperationListener);
                driverHolder.btn_second.setOnClickListener(OperationListener);
                driverHolder.btn_third.setOnClickListener(OperationListener);
                driverHolder.btn_fourth.setOnClickListener(OperationListener);
                break;
            // Home-service rows follow the driver pattern, with queue_address shown as the home
            // address in statuses 3 and 4 for type 4 orders.
            case VIEW_TYPE_JIAZHENG:
                jiaZhengHolder.position = position;
                int homeType = Integer.valueOf(order.type);
                mOrderStatus = Integer.valueOf(order.stat);
                mCurrentUID = PreferencesUtils.getString(mContext, "goods_uid");
                if (homeType == ORDER_TYPE_SHAO) {
                    jiaZhengHolder.iv_order_translate_state.setVisibility(View.VISIBLE);
                    jiaZhengHolder.iv_order_translate_state.setImageResource(R.drawable.order_shao);
                } else {
                    jiaZhengHolder.iv_order_translate_state.setVisibility(View.INVISIBLE);
                }
                jiaZhengHolder.tv_order_number.setText("订单号: " + Utils.orderNumberFromat(order.id));

                int homeStat = Integer.valueOf(order.stat);
                if (homeStat == 1) {
                    jiaZhengHolder.tv_order_desc.setText("");
                } else if (homeStat == 3) {
                    if (homeType != 4) {
                        jiaZhengHolder.tv_order_desc.setText(order.shipper + "(" + order.phone + ")正在飞奔途中");
                    } else {
                        if (!TextUtils.isEmpty(order.queue_address)) {
                            String homeAddress = order.queue_address.replaceAll("\\|", "");
                            jiaZhengHolder.tv_order_desc.setText("家庭地址:  " + homeAddress);
                        }
                    }
                } else if (homeStat == 4) {
                    if (homeType != 4) {
                        jiaZhengHolder.tv_order_desc.setText(order.shipper + "(" + order.phone + ")正在服务中");
                    } else {
                        if (!TextUtils.isEmpty(order.queue_address)) {
                            String homeAddress = order.queue_address.replaceAll("\\|", "");
                            jiaZhengHolder.tv_order_desc.setText("家庭地址:  " + homeAddress);
                        }
                    }
                } else if (homeStat == 2 || homeStat == 5 || homeStat == 6 || homeStat == 7) {
                    if (mCurrentUID.equals(order.uid)) {
                        jiaZhengHolder.tv_order_desc.setText(BangBanDropDownMenuHolder.JIAZHENG_ORDER_STATUS_INFOS[homeStat]);
                    } else {
                        jiaZhengHolder.tv_order_desc.setText(BangBanDropDownMenuHolder.JIAZHENG_ORDER_STATUS_INFOS_SHIPPER[homeStat]);
                    }
                }

                jiaZhengHolder.tv_receiver_state.setText(BangBanDropDownMenuHolder.ORDER_STATUS[homeStat]);
                jiaZhengHolder.tv_order_date.setText(order.time.substring(0, order.time.length() - 3));

                if (!TextUtils.isEmpty(order.voice) && order.voice_duration > 0) {
                    jiaZhengHolder.play_voice_view.setVisibility(View.VISIBLE);
                    jiaZhengHolder.tv_service_order_item_name.setVisibility(View.GONE);
                    jiaZhengHolder.play_voice_view.setVoicePathAndLength(order.voice, order.voice_duration, (Activity) mContext);
                } else {
                    jiaZhengHolder.play_voice_view.setVisibility(View.GONE);
                    jiaZhengHolder.tv_service_order_item_name.setVisibility(View.VISIBLE);
                    jiaZhengHolder.tv_service_order_item_name.setText(order.service_type);
                }
                jiaZhengHolder.ll_order_item_operation_btns.setVisibility(View.VISIBLE);
                jiaZhengHolder.btn_first.setVisibility(View.GONE);
                jiaZhengHolder.btn_second.setVisibility(View.GONE);
                jiaZhengHolder.btn_third.setVisibility(View.GONE);
                jiaZhengHolder.btn_fourth.setVisibility(View.GONE);
                if (mOrderStatus == 2) {
                    if (mCurrentUID.equals(order.uid)) {
                        jiaZhengHolder.btn_fourth.setVisibility(View.VISIBLE);
                        jiaZhengHolder.btn_fourth.setText("取消订单");
                        setSecondButton(jiaZhengHolder.btn_fourth);
                    }
                } else if (mOrderStatus == 3) {
                    // Status 3: "确认打扫" first shows an alert asking the acceptor to agree time and
                    // amount with the customer; only the alert's button posts
                    // HomeServiceBeginConfirm.
                    if (mCurrentUID.equals(order.shipping_uid)) {
                        jiaZhengHolder.btn_third.setVisibility(View.VISIBLE);
                        jiaZhengHolder.btn_third.setText("确认打扫");
                        jiaZhengHolder.btn_fourth.setVisibility(View.VISIBLE);
                        jiaZhengHolder.btn_fourth.setText("取消接单");
                        setFirstButton(jiaZhengHolder.btn_third);
                        setSecondButton(jiaZhengHolder.btn_fourth);
                    } else {
                        jiaZhengHolder.btn_second.setVisibility(View.VISIBLE);
                        jiaZhengHolder.btn_third.setVisibility(View.VISIBLE);
                        jiaZhengHolder.btn_fourth.setVisibility(View.VISIBLE);
                        jiaZhengHolder.btn_second.setText("查看家政员位置");
                        jiaZhengHolder.btn_third.setText("联系家政员");
                        jiaZhengHolder.btn_fourth.setText("取消订单");
                        setFirstButton(jiaZhengHolder.btn_third);
                        setSecondButton(jiaZhengHolder.btn_fourth);
                    }
                } else if (mOrderStatus == 4) {
                    // Status 4: "完成打扫" runs confirmHomeServiceFinish, which removes the row on
                    // success whatever mAdapterContainsAllStatus holds.
                    if (mCurrentUID.equals(order.shipping_uid)) {
                        jiaZhengHolder.btn_fourth.setVisibility(View.VISIBLE);
                        jiaZhengHolder.btn_fourth.setText("完成打扫");
                        setFirstButton(jiaZhengHolder.btn_fourth);
                    } else {
                        jiaZhengHolder.ll_order_item_operation_btns.setVisibility(View.GONE);
                    }
                } else if (mOrderStatus == 5) {
                    if (mCurrentUID.equals(order.uid)) {
                        jiaZhengHolder.btn_fourth.setVisibility(View.VISIBLE);
                        jiaZhengHolder.btn_third.setVisibility(View.VISIBLE);
                        jiaZhengHolder.btn_third.setText("确认完成");
                        jiaZhengHolder.btn_fourth.setText("投诉");
                        setFirstButton(jiaZhengHolder.btn_third);
                        setSecondButton(jiaZhengHolder.btn_fourth);
                    } else {
                        jiaZhengHolder.ll_order_item_operation_btns.setVisibility(View.GONE);
                    }
                } else if (mOrderStatus == 6) {
                    if (mCurrentUID.equals(order.uid)) {
                        if (order.rank == 0) {
                            jiaZhengHolder.btn_first.setVisibility(View.VISIBLE);
                            jiaZhengHolder.btn_second.setVisibility(View.VISIBLE);
                            jiaZhengHolder.btn_third.setVisibility(View.VISIBLE);
                            jiaZhengHolder.btn_first.setText("再次下单");
                            jiaZhengHolder.btn_second.setText("评价");
                            jiaZhengHolder.btn_third.setText("投诉");
                            jiaZhengHolder.btn_fourth.setVisibility(View.VISIBLE);
                            jiaZhengHolder.btn_fourth.setText("删除");
                            setSecondButton(jiaZhengHolder.btn_fourth);
                            setFirstButton(jiaZhengHolder.btn_first);
                            setSecondButton(jiaZhengHolder.btn_second);
                            setSecondButton(jiaZhengHolder.btn_third);
                        } else {
                            jiaZhengHolder.btn_second.setVisibility(View.VISIBLE);
                            jiaZhengHolder.btn_third.setVisibility(View.VISIBLE);
                            jiaZhengHolder.btn_fourth.setVisibility(View.VISIBLE);
                            jiaZhengHolder.btn_second.setText("再次下单");
                            jiaZhengHolder.btn_third.setText("投诉");
                            jiaZhengHolder.btn_fourth.setText("删除");
                            setFirstButton(jiaZhengHolder.btn_second);
                            setSecondButton(jiaZhengHolder.btn_third);
                            setSecondButton(jiaZhengHolder.btn_fourth);
                        }
                    } else {
                        jiaZhengHolder.ll_order_item_operation_btns.setVisibility(View.GONE);
                    }
                } else if (mOrderStatus == 7) {
                    if (mCurrentUID.equals(order.uid)) {
                        jiaZhengHolder.btn_third.setVisibility(View.VISIBLE);
                        jiaZhengHolder.btn_third.setText("再次下单");
                        jiaZhengHolder.btn_fourth.setVisibility(View.VISIBLE);
                        jiaZhengHolder.btn_fourth.setText("删除");
                        setSecondButton(jiaZhengHolder.btn_fourth);
                        setFirstButton(jiaZhengHolder.btn_third);
                    } else {
                        jiaZhengHolder.ll_order_item_operation_btns.setVisibility(View.GONE);
                    }
                }
                jiaZhengHolder.btn_first.setOnClickListener(OperationListener);
                jiaZhengHolder.btn_second.setOnClickListener(OperationListener);
                jiaZhengHolder.btn_third.setOnClickListener(OperationListener);
                jiaZhengHolder.btn_fourth.setOnClickListener(OperationListener);
                break;
        }
        return convertView;
    }

    /**
     * Base holder with the row position; getViewHolder casts any found tag to this type, so all
     * four holders extend it.
     */
    public class ViewHolder {
        public int position;
    }

    public final class PaiDuiViewHolder extends ViewHolder {
        @ViewInject(R.id.iv_order_translate_state)
        private ImageView iv_order_translate_state;
        @ViewInject(R.id.iv_order_kind)
        private ImageView iv_order_kind;
        @ViewInject(R.id.tv_order_number)
        private TextView tv_order_number;
        @ViewInject(R.id.tv_receiver_state)
        private TextView tv_receiver_state;
        @ViewInject(R.id.tv_order_desc)
        private TextView tv_order_desc;
        @ViewInject(R.id.tv_bangban_type)
        private TextView tv_bangban_type;
        @ViewInject(R.id.tv_order_date)
        private TextView tv_order_date;
        @ViewInject(R.id.ll_order_item_operation_btns)
        private LinearLayout ll_order_item_operation_btns;
        @ViewInject(R.id.btn_first)
        private TextView btn_first;
        @ViewInject(R.id.btn_second)
        private TextView btn_second;
        @ViewInject(R.id.btn_third)
        private TextView btn_third;
        @ViewInject(R.id.btn_fourth)
        private TextView btn_fourth;
    }

    /**
     * Differs from the PaiDui holder by holding a PlayVoiceView and a name text in place of
     * tv_bangban_type.
     */
    public final class ExpressViewHolder extends ViewHolder {
        @ViewInject(R.id.iv_order_translate_state)
        private ImageView iv_order_translate_state;
        @ViewInject(R.id.iv_order_kind)
        private ImageView iv_order_kind;
        @ViewInject(R.id.tv_order_number)
        private TextView tv_order_number;
        @ViewInject(R.id.tv_receiver_state)
        private TextView tv_receiver_state;
        @ViewInject(R.id.tv_order_desc)
        private TextView tv_order_desc;
        @ViewInject(R.id.tv_order_date)
        private TextView tv_order_date;
        @ViewInject(R.id.play_voice_view)
        private PlayVoiceView play_voice_view;
        @ViewInject(R.id.tv_express_order_item_name)
        private TextView tv_express_order_item_name;
        @ViewInject(R.id.ll_order_item_operation_btns)
        private LinearLayout ll_order_item_operation_btns;
        @ViewInject(R.id.btn_first)
        private TextView btn_first;
        @ViewInject(R.id.btn_second)
        private TextView btn_second;
        @ViewInject(R.id.btn_third)
        private TextView btn_third;
        @ViewInject(R.id.btn_fourth)
        private TextView btn_fourth;
    }

    /**
     * Same shape as the express holder, with tv_driver_order_item_name as its name text.
     */
    public final class DriverViewHolder extends ViewHolder {
        @ViewInject(R.id.iv_order_translate_state)
        private ImageView iv_order_translate_state;
        @ViewInject(R.id.iv_order_kind)
        private ImageView iv_order_kind;
        @ViewInject(R.id.tv_order_number)
        private TextView tv_order_number;
        @ViewInject(R.id.tv_receiver_state)
        private TextView tv_receiver_state;
        @ViewInject(R.id.tv_order_desc)
        private TextView tv_order_desc;
        @ViewInject(R.id.tv_order_date)
        private TextView tv_order_date;
        @ViewInject(R.id.play_voice_view)
        private PlayVoiceView play_voice_view;
        @ViewInject(R.id.tv_driver_order_item_name)
        private TextView tv_driver_order_item_name;
        @ViewInject(R.id.ll_order_item_operation_btns)
        private LinearLayout ll_order_item_operation_btns;
        @ViewInject(R.id.btn_first)
        private TextView btn_first;
        @ViewInject(R.id.btn_second)
        private TextView btn_second;
        @ViewInject(R.id.btn_third)
        private TextView btn_third;
        @ViewInject(R.id.btn_fourth)
        private TextView btn_fourth;
    }

    /**
     * Same shape again, with tv_service_order_item_name as its name text.
     */
    public final class JiaZhengViewHolder extends ViewHolder {
        @ViewInject(R.id.iv_order_translate_state)
        private ImageView iv_order_translate_state;
        @ViewInject(R.id.iv_order_kind)
        private ImageView iv_order_kind;
        @ViewInject(R.id.tv_order_number)
        private TextView tv_order_number;
        @ViewInject(R.id.tv_receiver_state)
        private TextView tv_receiver_state;
        @ViewInject(R.id.tv_order_desc)
        private TextView tv_order_desc;
        @ViewInject(R.id.tv_order_date)
        private TextView tv_order_date;
        @ViewInject(R.id.play_voice_view)
        private PlayVoiceView play_voice_view;
        @ViewInject(R.id.tv_service_order_item_name)
        private TextView tv_service_order_item_name;
        @ViewInject(R.id.ll_order_item_operation_btns)
        private LinearLayout ll_order_item_operation_btns;
        @ViewInject(R.id.btn_first)
        private TextView btn_first;
        @ViewInject(R.id.btn_second)
        private TextView btn_second;
        @ViewInject(R.id.btn_third)
        private TextView btn_third;
        @ViewInject(R.id.btn_fourth)
        private TextView btn_fourth;
    }

    /**
     * The position doubles as the id, so after a removal each later row's id shifts down by one.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    public void StopVoice() {

    }

    // 是否正在确认完成打扫
    boolean isConfirmingFinish = false;

    // 是否正在确认送达
    boolean isConfirmingArrived = false;

    /**
     * 家政服务完成打扫的状态提交
     */
    private void confirmHomeServiceFinish() {
        // Captured before the request so the callbacks remove this order even if `order` moves to
        // another row before the reply.
        final BangBanOrder target = order;
        // Busy flag: a second tap while this request is pending does nothing, and each of the four
        // callbacks clears it.
        if (!isConfirmingFinish) {
            isConfirmingFinish = true;
            try {
                Map<String, Object> maps = new HashMap<>();
                // The send time carries seconds here, while the three pickup confirmations format
                // only to minutes.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String sendTime = sdf.format(new Date());

                // Posts the order id, the send time and the coordinates TGApplication holds at
                // this moment.
                maps.put("orderid", order.id);
                maps.put("sendtime", sendTime);
                maps.put("lng", TGApplication.getInstance().getLongitude());
                maps.put("lat", TGApplication.getInstance().getLatitude());

                // Same GOODS_SHIPPER_SENDING endpoint that ConfirmDriverArrived uses for driver
                // orders.
                RequestApi.postCommon(mContext, Constant.URL.GOODS_SHIPPER_SENDING, maps, new SimpleResultListener<GoodsInit>() {

                    @Override
                    public void onSuccess(GoodsInit data) {
                        isConfirmingFinish = false;
                        // Only a non-null parsed result counts; on null the flag is cleared but
                        // the row is left as it is.
                        if (data != null) {
                            ToastUtils.showTextToast(mContext, "确认完成打扫成功");
                            // Removes the row whatever mAdapterContainsAllStatus holds, unlike
                            // arrival and sign-off, which may only set stat.
                            mDatas.remove(target);
                            notifyDataSetChanged();
                        }

                    }

                    // The two-argument onSuccess receives a code and message rather than parsed
                    // data; only a non-empty message is shown.
                    @Override
                    public void onSuccess(int code, String msg) {
                        isConfirmingFinish = false;
                        if (!TextUtils.isEmpty(msg))
                            ToastUtils.showTextToast(mContext, msg);
                    }

                    // Failure and exception both show the same server_http_error text.
                    @Override
                    public void onFailure(String msg) {
                        isConfirmingFinish = false;
                        // 网络连接异常
                        ToastUtils.showTextToast(mContext, mContext.getResources().getString(R.string.server_http_error));

                    }

                    @Override
                    public void onException(String msg) {
                        isConfirmingFinish = false;
                        // 网络连接异常
                        ToastUtils.showTextToast(mContext, mContext.getResources().getString(R.string.server_http_error));
                    }


                }, new GoodsInit());

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts a home-service order for the acceptor. Unlike confirmHomeServiceFinish it keeps no
     * busy flag.
     */
    private void HomeServiceBeginConfirm(String orderid) {
        final BangBanOrder target = order;
        try {
            // The pick time is formatted to minutes, and estimate is sent empty.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            String sendTime = sdf.format(new Date());

            Map<String, Object> params = new HashMap<>();
            params.put("orderid", orderid);
            params.put("lng", TGApplication.getInstance().getLongitude());
            params.put("lat", TGApplication.getInstance().getLatitude());
            params.put("picktime", sendTime);
            params.put("estimate", "");
            // GOODS_SHIPPER_PICKUP is shared with DriverConfirmPickup and PaiDuiConfirm; the three
            // requests are built the same way and differ in their toast text.
            RequestApi.postCommon(mContext, Constant.URL.GOODS_SHIPPER_PICKUP, params, new SimpleResultListener<GoodsInit>() {
                @Override
                public void onSuccess(GoodsInit data) {
                    // No null check on data here: the one-argument onSuccess moves the order to
                    // stat "4", so the next bind gives the acceptor the "完成打扫" button.
                    target.stat = "4";
                    ToastUtils.showTextToast(mContext, "确认打扫成功");
                    notifyDataSetChanged();
                }

                // A code-and-message reply shows the message in mLoadErrorInfoDlg, whose single
                // button dismisses it.
                @Override
                public void onSuccess(int code, String msg) {
                    if (mLoadErrorInfoDlg == null) {
                        mLoadErrorInfoDlg = new OneButtonInfoDialog(mContext);
                    }
                    mLoadErrorInfoDlg.init(msg);
                    mLoadErrorInfoDlg.setOnDialogListener(new OnDialogListener() {
                        @Override
                        public void dialog(Bundle bundle) {
                            mLoadErrorInfoDlg.dismiss();
                        }

                        @Override
                        public void cancel(String string) {
                        }
                    });
                    mLoadErrorInfoDlg.show();
                }

                // Network failure and exception show nothing here and leave the row unchanged.
                @Override
                public void onFailure(String msg) {

                }

                @Override
                public void onException(String msg) {

                }

            }, new GoodsInit());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 确认送达
     *
     * @param orderid
     */
    private void ConfirmDriverArrived(String orderid) {
        // Captured so the callbacks update or remove this order, not whichever one `order` points
        // to by then.
        final BangBanOrder target = order;
        // Separate busy flag from the home-service one, so an arrival confirmation and a finish
        // confirmation can be pending at once.
        if (!isConfirmingArrived) {
            isConfirmingArrived = true;
            try {
                Map<String, Object> maps = new HashMap<>();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String sendTime = sdf.format(new Date());

                // Uses the orderid argument; the listener passes order.id, so it matches target.
                maps.put("orderid", orderid);
                maps.put("sendtime", sendTime);
                maps.put("lng", TGApplication.getInstance().getLongitude());
                maps.put("lat", TGApplication.getInstance().getLatitude());

                RequestApi.postCommon(mContext, Constant.URL.GOODS_SHIPPER_SENDING, maps, new SimpleResultListener<GoodsInit>() {

                    @Override
                    public void onSuccess(GoodsInit data) {
                        isConfirmingArrived = false;
                        if (data != null) {
                            ToastUtils.showTextToast(mContext, "确认送达成功");
                            // Lists holding all statuses keep the row and move it to stat "6",
                            // which shows the poster's completed-order buttons; filtered lists
                            // drop it.
                            if (mAdapterContainsAllStatus) {
                                target.stat = "6";
                            } else {
                                mDatas.remove(target);
                            }
                            notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onSuccess(int code, String msg) {
                        // Each callback clears the flag first so a later tap can retry.
                        isConfirmingArrived = false;
                        if (!TextUtils.isEmpty(msg))
                            ToastUtils.showTextToast(mContext, msg);
                    }

                    @Override
                    public void onFailure(String msg) {
                        isConfirmingArrived = false;
                        // 网络连接异常
                        ToastUtils.showTextToast(mContext, mContext.getResources().getString(R.string.server_http_error));

                    }

                    @Override
                    public void onException(String msg) {
                        isConfirmingArrived = false;
                        // 网络连接异常
                        ToastUtils.showTextToast(mContext, mContext.getResources().getString(R.string.server_http_error));
                    }


                }, new GoodsInit());

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 确认接客
     *
     * @param orderid
     */
    private void DriverConfirmPickup(String orderid) {
        // Driver pickup confirmation, built like PaiDuiConfirm and HomeServiceBeginConfirm and
        // without a busy flag.
        final BangBanOrder target = order;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            String sendTime = sdf.format(new Date());

            Map<String, Object> params = new HashMap<>();
            params.put("orderid", orderid);
            params.put("lng", TGApplication.getInstance().getLongitude());
            params.put("lat", TGApplication.getInstance().getLatitude());
            params.put("picktime", sendTime);
            params.put("estimate", "");
            RequestApi.postCommon(mContext, Constant.URL.GOODS_SHIPPER_PICKUP, params, new SimpleResultListener<GoodsInit>() {
                @Override
                public void onSuccess(GoodsInit data) {
                    ToastUtils.showTextToast(mContext, "确认接客成功");
                    // Stat "4" makes the next bind offer the acceptor "确认送达".
                    target.stat = "4";
                    notifyDataSetChanged();
                }

                @Override
                public void onSuccess(int code, String msg) {
                    // The error dialog is the shared mLoadErrorInfoDlg, so its text is whatever
                    // the latest of the three pickup requests returned.
                    if (mLoadErrorInfoDlg == null) {
                        mLoadErrorInfoDlg = new OneButtonInfoDialog(mContext);
                    }
                    mLoadErrorInfoDlg.init(msg);
                    mLoadErrorInfoDlg.setOnDialogListener(new OnDialogListener() {
                        @Override
                        public void dialog(Bundle bundle) {
                            mLoadErrorInfoDlg.dismiss();
                        }

                        @Override
                        public void cancel(String string) {
                        }
                    });
                    mLoadErrorInfoDlg.show();
                }

                @Override
                public void onFailure(String msg) {

                }

                @Override
                public void onException(String msg) {

                }

            }, new GoodsInit());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 确认排队
     *
     * @param orderId
     */
    private void PaiDuiConfirm(String orderId) {
        // Queue confirmation, posted straight from the button without a confirmation dialog.
        final BangBanOrder target = order;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            String sendTime = sdf.format(new Date());

            Map<String, Object> params = new HashMap<>();
            params.put("orderid", orderId);
            params.put("lng", TGApplication.getInstance().getLongitude());
            params.put("lat", TGApplication.getInstance().getLatitude());
            params.put("picktime", sendTime);
            params.put("estimate", "");
            RequestApi.postCommon(mContext, Constant.URL.GOODS_SHIPPER_PICKUP, params, new SimpleResultListener<GoodsInit>() {
                @Override
                public void onSuccess(GoodsInit data) {
                    ToastUtils.showTextToast(mContext, "确认排队成功");
                    // Stat "4" switches the row to the acceptor's "完成排队" button and, for type 4,
                    // to the queue time description.
                    target.stat = "4";
                    notifyDataSetChanged();
                }

                @Override
                public void onSuccess(int code, String msg) {
                    if (mLoadErrorInfoDlg == null) {
                        mLoadErrorInfoDlg = new OneButtonInfoDialog(mContext);
                    }
                    mLoadErrorInfoDlg.init(msg);
                    mLoadErrorInfoDlg.setOnDialogListener(new OnDialogListener() {
                        @Override
                        public void dialog(Bundle bundle) {
                            mLoadErrorInfoDlg.dismiss();
                        }

                        @Override
                        public void cancel(String string) {
                        }
                    });
                    mLoadErrorInfoDlg.show();
                }

                @Override
                public void onFailure(String msg) {

                }

                @Override
                public void onException(String msg) {

                }

            }, new GoodsInit());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 接单方取消接单前的提示框
     */
    private void cancelPaiDuiReceiverOrder() {
        // Both values default to 0 when the preference is missing, which puts the user on the
        // contact-support path.
        int user_level = PreferencesUtils.getInt(mContext, Constant.PrefrencesPt.USER_LEVEL_ID, 0);
        int user_cancel_time = PreferencesUtils.getInt(mContext, Constant.PrefrencesPt.USER_LEAVE_CANCEL_TIME, 0);
        if (mDlgCancelReceive == null) {
            mDlgCancelReceive = new OrderInfoDialog(mContext);
        }
        // Level 0 is checked first, so a level-0 user sees the level text even with cancellations
        // left.
        if (user_level == 0) {
            mDlgCancelReceive.init("取消接单", "您当前为普通捎货人，请联系客服取消订单");
        } else if (user_cancel_time == 0) {
            mDlgCancelReceive.init("取消接单", "您当前免费取消接单次数已经用完，请联系客服取消订单");
        } else {
            mDlgCancelReceive.init("取消接单", "取消接单会影响您的信用，请谨慎操作.");
        }
        // Button text, e.g. user_cancel_time 3 gives "取消接单(剩3次)"; with level 0 or no cancellations
        // left the button offers support instead.
        if (user_cancel_time == 0 || user_level == 0) {
            mDlgCancelReceive.setButtonText("我知道了", "联系客服");
        } else {
            mDlgCancelReceive.setButtonText("我知道了", "取消接单(剩" + user_cancel_time + "次)");
        }
        mDlgCancelReceive.setOnDialogListener(new OnDialogListener() {

            // Runs when the dialog's confirm button is pressed; it dismisses first, then either
            // opens the call dialog or posts the cancellation.
            @Override
            public void dialog(Bundle b) {
                mDlgCancelReceive.dismiss();
                // Same condition as the button text above, so the button's label and its action
                // agree. The cast needs the adapter's context to be MyBangBanOrderActivity.
                if (user_level == 0 || user_cancel_time == 0) {
                    MyBangBanOrderActivity myBangBanOrderActivity = (MyBangBanOrderActivity) mContext;
                    if (myBangBanOrderActivity.mDlgCall != null) {
                        myBangBanOrderActivity.mDlgCall.show();
                        // The call dialog belongs to the activity; the number is set after it is
                        // shown.
                        myBangBanOrderActivity.mDlgCall.setPhoneText("4000000000");
                    }

                } else {
                    cancelReceiverOrder();
                }
            }

            @Override
            public void cancel(String btnTxt) {

            }
        });
        mDlgCancelReceive.show();
    }


    /**
     * 接单方取消接单
     */
    private void cancelReceiverOrder() {
        // Captures `order` when the dialog's confirm button runs this, not when the dialog opened.
        final BangBanOrder target = order;
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("orderid", order.id);
            params.put("reason", "");
            // Posts to GOODS_SHIPPER_CANCEL with the reason sent empty.
            RequestApi.postCommon(mContext, Constant.URL.GOODS_SHIPPER_CANCEL, params, new SimpleResultListener<GoodsInit>() {

                @Override
                public void onSuccess(GoodsInit data) {

                    if (data != null) {
                        mDlgCancelReceive.dismiss();
                        ToastUtils.showTextToast(mContext, "取消接单成功");
                        // Removes the row whatever mAdapterContainsAllStatus holds.
                        mDatas.remove(target);
                        notifyDataSetChanged();
                    }
                }

                @Override
                public void onSuccess(int code, String msg) {
                    if (!TextUtils.isEmpty(msg))
                        ToastUtils.showTextToast(mContext, msg);
                    // Each outcome dismisses mDlgCancelReceive, whatever the reply.
                    mDlgCancelReceive.dismiss();
                }

                @Override
                public void onFailure(String msg) {
                    mDlgCancelReceive.dismiss();
                }

                @Override
                public void onException(String msg) {
                    mDlgCancelReceive.dismiss();
                }
            }, new GoodsInit());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // 是否正在提交确认签收/确认完成
    private boolean isConfriming = false;

    /**
     * 确认签收或确认完成
     */
    private void confirmCheckSign() {
        // Sign-off for both "确认签收" and "确认完成"; the captured target keeps the callbacks on this
        // order.
        final BangBanOrder target = order;
        // Busy flag so repeated taps on the confirm button send one request; all four callbacks
        // reset it.
        if (!isConfriming) {
        	isConfriming = true;
            try {
                Map<String, Object> params = new HashMap<>();
                params.put("orderid", order.id);
                // Content is sent empty; rating text goes through CommitPingJia instead.
                params.put("content", "");
                RequestApi.postCommon(mContext, Constant.URL.GOODS_TRADE_CONFIRM, params, new SimpleResultListener<GoodsInit>() {

                    @Override
                    public void onSuccess(GoodsInit data) {
                    	isConfriming  = false;
                        if (data != null) {
                            // mDlgConfirmOrder must exist here; both listener branches that call
                            // this method create it first.
                            mDlgConfirmOrder.dismiss();
                            ToastUtils.showTextToast(mContext, "确认完成成功");
                            // As with arrival, lists holding all statuses set stat "6" and
                            // filtered lists drop the row.
                            if (mAdapterContainsAllStatus) {
                                target.stat = "6";
                            } else {
                                mDatas.remove(target);
                            }
                            notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onSuccess(int code, String msg) {
                    	isConfriming  = false;
                        if (!TextUtils.isEmpty(msg))
                            ToastUtils.showTextToast(mContext, msg);
                        mDlgConfirmOrder.dismiss();
                    }

                    @Override
                    public void onFailure(String msg) {
                    	isConfriming  = false;
                        // 网络连接异常
                        ToastUtils.showTextToast(mContext, mContext.getResources().getString(R.string.server_http_error));
                        mDlgConfirmOrder.dismiss();

                    }

                    @Override
                    public void onException(String msg) {
                    	isConfriming  = false;
                        // 网络连接异常
                        ToastUtils.showTextToast(mContext, mContext.getResources().getString(R.string.server_http_error));
                        mDlgConfirmOrder.dismiss();
                    }


                }, new GoodsInit());

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 发单方删除订单
     */
    private void DeleteOrder(String url, Map<String, Object> params, final String tipsInfo, final BangBanOrder target) {
        // Dismisses the delete dialog and removes the row on the one-argument onSuccess without
        // checking data for null; the other three outcomes leave the dialog open.
        try {
            RequestApi.postCommon(mContext, url, params, new SimpleResultListener<GoodsInit>() {
                @Override
                public void onSuccess(GoodsInit data) {
                    mDlgDeleteOrder.dismiss();
                    // The row removed is the order captured when the delete dialog opened.
                    mDatas.remove(target);
                    notifyDataSetChanged();
                    ToastUtils.showTextToast(mContext, tipsInfo);
                }

                @Override
                public void onSuccess(int code, String msg) {
                    // A non-empty message is toasted and the dialog stays up.
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtils.showTextToast(mContext, msg);
                    }
                }

                @Override
                public void onException(String msg) {

                }

                @Override
                public void onFailure(String msg) {

                }
            }, new GoodsInit());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a rating built by the listener; tipsInfo is the toast shown on success.
     */
    private void CommitPingJia(String url, Map<String, Object> params, final String tipsInfo, boolean isRefresh) {
        final BangBanOrder target = order;
        try {
            RequestApi.postCommon(mContext, url, params, new SimpleResultListener<GoodsInit>() {

                @Override
                public void onSuccess(GoodsInit data) {

                    if (data != null) {
                        pingjiaDialog.dismiss();
                        ToastUtils.showTextToast(mContext, tipsInfo);
                        // rank 1 hides the rating button on the next bind of this status-6 row.
                        target.rank = 1;
                        notifyDataSetChanged();
                    }
                }

                @Override
                public void onSuccess(int code, String msg) {
                    if (!TextUtils.isEmpty(msg))
                        ToastUtils.showTextToast(mContext, msg);
                }

                @Override
                public void onException(String msg) {

                }

                @Override
                public void onFailure(String msg) {

                }
            }, new GoodsInit());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 发单方取消订单
     */
    private void cancelOrder() {
        // Poster-side cancellation, also reached by non-posters who still have cancellations left,
        // through the listener's cancel dialog.
        final BangBanOrder target = order;
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("orderid", order.id);
            params.put("reason", "");
            RequestApi.postCommon(mContext, Constant.URL.GOODS_ORDER_CANCEL, params, new SimpleResultListener<GoodsInit>() {
                @Override
                public void onSuccess(GoodsInit data) {
                    if (data != null) {
                        mDlgCancelOrder.dismiss();
                        if (mAdapterContainsAllStatus) {
                            // Stat "7" shows the poster the reorder and delete buttons.
                            target.stat = "7";
                        } else {
                            mDatas.remove(target);
                        }
                        notifyDataSetChanged();
                        ToastUtils.showTextToast(mContext, "取消订单成功");
                    }
                }

                @Override
                public void onSuccess(int code, String msg) {
                    if (!TextUtils.isEmpty(msg))
                        ToastUtils.showTextToast(mContext, msg);
                }

                @Override
                public void onFailure(String msg) {
                    // Failures are only logged through LogUtils; the cancel dialog was already
                    // dismissed before this request started.
                    LogUtils.e("failed" + msg);
                }

                @Override
                public void onException(String msg) {
                    LogUtils.e("exception" + msg);
                }
            }, new GoodsInit());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One click listener for every row button. The label text picks the action, so renaming a
     * label in getView needs the same change here.
     */
    private View.OnClickListener OperationListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The clicked button is traced back to its row through the holder tag on an ancestor
            // view.
            ViewHolder viewHolder = getViewHolder(v);
            // Stored in a static field. The request methods capture `order` when they send, so
            // their callbacks act on that order even if another click moves this index first.
            mIntOrderPosition = viewHolder.position;
            // Only this listener sets `order` (getView binds each row through a local), from the
            // clicked row's position. The helpers below read `order.id` at call time.
            order = mDatas.get(mIntOrderPosition);

            // Read on each click for the cancel dialog and its listener; both default to 0.
            int user_level = PreferencesUtils.getInt(mContext, Constant.PrefrencesPt.USER_LEVEL_ID, 0);
            int user_cancel_time = PreferencesUtils.getInt(mContext, Constant.PrefrencesPt.USER_LEAVE_CANCEL_TIME, 0);
            // Only the four button ids are handled, and the instanceof check lets the label be
            // read through the TextView cast.
            if ((v.getId() == R.id.btn_first
                    || v.getId() == R.id.btn_second
                    || v.getId() == R.id.btn_third
                    || v.getId() == R.id.btn_fourth)
                    && (v instanceof TextView)) {
                final String operation = String.valueOf(((TextView) v).getText());
                // Pay: the clicked order's amount, id and kind go to OrderPayActivity, with
                // balance and count sent as the string "0".
                if ("去支付".equals(operation)) {
                    int amount = order.amount;
                    Intent intent = new Intent(mContext, OrderPayActivity.class);
                    intent.putExtra("amount", amount);
                    intent.putExtra("order_id", order.id);
                    intent.putExtra("balance", "0");
                    intent.putExtra("count", "0");
                    intent.putExtra("from", "OrderList");
                    intent.putExtra("order_kind",order.kind);
                    mContext.startActivity(intent);

                } else if ("取消订单".equals(operation)) {
                    // Dialog text, first match wins: the poster at stat 1 or 2, then bit 1 of the
                    // user type, then level 0, then no cancellations left, then kind 10. A poster
                    // at stat 2 with a kind other than 10 keeps the default text.
                    String tipsInfo = "取消订单不可撤销，请谨慎操作";
                    final int leave_cancel_time = user_cancel_time;
                    // USER_TYPE is stored as a string and parsed, with "0" when missing;
                    // Integer.parseInt throws if it is not numeric.
                    int userType = Integer.parseInt(PreferencesUtils.getString(mContext, Constant.PrefrencesPt.USER_TYPE, "0"));
                    int amount = order.amount;
                    if (mCurrentUID.equals(order.uid) && Integer.valueOf(order.stat) == 1) {
                        tipsInfo = "取消订单不可撤销，请谨慎操作。";
                    } else if (mCurrentUID.equals(order.uid) && Integer.valueOf(order.stat) == 2) {
                        // Kind 10 adds the amount as Utils.fen2yuan(amount) inside a font color
                        // tag.
                        if (order.kind == 10) {
                            tipsInfo = "取消订单不可撤销，请谨慎操作。您支付的订单费用<font color='#FB6267'>￥"
                                    + Utils.fen2yuan(amount) + "</font>，将按原路返回。";
                        }
                    } else if (calBitValInPos(userType, 0b1) == 1) {
                        tipsInfo = "您当前为普通用户，请联系客服取消订单";
                    } else if (user_level == 0) {
                        tipsInfo = "您当前为普通用户，请联系客服取消订单。";
                    } else if (leave_cancel_time == 0) {
                        tipsInfo = "您当前免费取消接单次数已经用完，请联系客服取消订单。";
                    } else if (order.kind == 10) {
                        tipsInfo = "取消订单不可撤销，请谨慎操作。您支付的订单费用<font color='#FB6267'>￥"
                                + Utils.fen2yuan(amount) + "</font>，将按原路返回。";
                    }
                    // 发单方取消订单
                    if (mDlgCancelOrder == null) {
                        mDlgCancelOrder = new OrderInfoDialog(mContext);
                    }
                    // Html.fromHtml(...).toString() keeps only the plain text, so the font color
                    // markup is parsed away and the dialog receives the text without color.
                    mDlgCancelOrder.init("取消订单", Html.fromHtml(tipsInfo).toString());
                    // The label chain mirrors the text chain: posters at stat 1 or 2 cancel
                    // directly, the three support cases offer a call, and everyone else sees the
                    // remaining count, e.g. "取消订单(剩2次)" for 2.
                    if (mCurrentUID.equals(order.uid) && (Integer.valueOf(order.stat) == 1 || Integer.valueOf(order.stat) == 2)) {
                        mDlgCancelOrder.setButtonText("我知道了", "取消订单");
                    } else if (calBitValInPos(userType, 0b1) == 1) {
                        mDlgCancelOrder.setButtonText("我知道了", "联系客服");
                    } else if (user_level == 0) {
                        mDlgCancelOrder.setButtonText("我知道了", "联系客服");
                    } else if (leave_cancel_time == 0) {
                        mDlgCancelOrder.setButtonText("我知道了", "联系客服");
                    } else {
                        mDlgCancelOrder.setButtonText("我知道了", "取消订单(剩" + leave_cancel_time + "次)");
                    }
                    mDlgCancelOrder.setOnDialogListener(new OnDialogListener() {

                        @Override
                        public void dialog(Bundle b) {
                            mDlgCancelOrder.dismiss();
                            // Same priority as the label chain so the pressed button does what its
                            // label says. Non-posters with a level other than 0 and cancellations
                            // left also go through cancelOrder.
                            if (mCurrentUID.equals(order.uid) && (Integer.valueOf(order.stat) == 1 || Integer.valueOf(order.stat) == 2)) {
                                cancelOrder();
                            } else if (calBitValInPos(userType, 0b1) == 1) { // 普通用户
                                // The instanceof check covers only the Activity part; the cast
                                // still needs MyBangBanOrderActivity.
                                if (mContext instanceof Activity) {
                                    MyBangBanOrderActivity myBangBanOrderActivity = (MyBangBanOrderActivity) mContext;
                                    if (myBangBanOrderActivity.mDlgCall != null) {
                                        myBangBanOrderActivity.mDlgCall.show();
                                        myBangBanOrderActivity.mDlgCall.setPhoneText("4000000000");
                                    }
                                }
                            } else {
                                if (user_level == 0 || leave_cancel_time == 0) {
                                    if (mContext instanceof Activity) {
                                        MyBangBanOrderActivity myBangBanOrderActivity = (MyBangBanOrderActivity) mContext;
                                        if (myBangBanOrderActivity.mDlgCall != null) {
                                            myBangBanOrderActivity.mDlgCall.show();
                                            myBangBanOrderActivity.mDlgCall.setPhoneText("4000000000");
                                        }
                                    }
                                } else {
                                    cancelOrder();
                                }
                            }
                        }

                        @Override
                        public void cancel(String btnTxt) {

                        }
                    });
                    mDlgCancelOrder.show();
                } else if ("联系捎货人".equals(operation)
                        || "联系代驾员".equals(operation)
                        || "联系家政员".equals(operation)) {
                    // The call dialog lives on MyBangBanOrderActivity and is filled with the
                    // clicked order's phone.
                    MyBangBanOrderActivity myBangBanOrderActivity = (MyBangBanOrderActivity) mContext;
                    if (myBangBanOrderActivity.mDlgCall != null) {
                        myBangBanOrderActivity.mDlgCall.show();
                        myBangBanOrderActivity.mDlgCall.setPhoneText(order.phone);
                    }
                } else if ("查看捎货人位置".equals(operation)
                        || "查看代驾员位置".equals(operation)
                        || "查看家政员位置".equals(operation)) {
                    // Passes the acceptor's stored coordinate as a one-element list, plus the
                    // order kind and the acceptor uid.
                    Intent intent = new Intent(mContext, MyLookupShipperPositionActivity.class);
                    Bundle bundle = new Bundle();
                    ArrayList<LatLngBean> latLngList = new ArrayList<LatLngBean>();
                    latLngList.add(new LatLngBean(order.shipping_lat, order.shipping_lng));

                    bundle.putParcelableArrayList("orderLatLng", latLngList);
                    bundle.putInt("orderkind", order.kind);
                    bundle.putString("shipper_uid", order.shipping_uid);
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                } else if ("确认取件".equals(operation)) {
                    // The pickup screen is started for a result under
                    // MyBangBanOrderActivity.REQ_REFRESH_CODE; the adapter does not change the row
                    // itself.
                    Intent intent = new Intent(mContext, ExpressPickupOrderActivity.class);
                    intent.putExtra("orderid", order.id);
                    ((Activity) mContext).startActivityForResult(intent, MyBangBanOrderActivity.REQ_REFRESH_CODE);
                } else if ("确认签收".equals(operation)) {
                    // Sign-off asks first; only the dialog's confirm callback calls
                    // confirmCheckSign, and its cancel callback is empty.
                    if (mDlgConfirmOrder == null) {
                        mDlgConfirmOrder = new OrderInfoDialog(mContext);
                    }
                    mDlgConfirmOrder.init("确认签收", Html.fromHtml("确认签收后，捎货费用将直接支付给捎货人，请谨慎操作。").toString());
                    mDlgConfirmOrder.setButtonText("放弃", "确认签收");
                    mDlgConfirmOrder.setOnDialogListener(new OnDialogListener() {

                        @Override
                        public void dialog(Bundle b) {
                            confirmCheckSign();
                        }

                        @Override
                        public void cancel(String btnTxt) {

                        }
                    });
                    mDlgConfirmOrder.show();
                } else if ("确认完成".equals(operation)) {
                    // Created without being shown so that confirmCheckSign's dismiss calls have a
                    // dialog to act on.
                    if (mDlgConfirmOrder == null) {
                        mDlgConfirmOrder = new OrderInfoDialog(mContext);
                    }
                    confirmCheckSign();
                } else if ("投诉".equals(operation)) {
                    // The complaint screen gets the order id and kind with type 2.
                    Intent intent = new Intent(mContext, TakeOrderActivity.class);
                    intent.putExtra("orderid", order.id);
                    intent.putExtra("order_kind", order.kind);
                    intent.putExtra("type", 2);
                    mContext.startActivity(intent);

                } else if ("评价".equals(operation)) {
                    // The rating dialog returns its text under "result" and the star value under
                    // "star" in the Bundle; both go to GOODS_TRADE_APPRAISE with the order id.
                    if (pingjiaDialog == null) {
                        pingjiaDialog = new OrderPingjiaDialog(mContext);
                    }
                    pingjiaDialog.init("评价", "");
                    pingjiaDialog.initButtonText("放弃", "评价");
                    pingjiaDialog.setOnDialogListener(new OnDialogListener() {

                        @Override
                        public void dialog(Bundle b) {

                            Map<String, Object> params = new HashMap<>();
                            // Reads `order` when the rating is submitted, which is the order last
                            // clicked.
                            params.put("orderid", order.id);
                            String content = b.getString("result");
                            params.put("content", content);
                            float star = b.getFloat("star");
                            params.put("rank", star);
                            CommitPingJia(Constant.URL.GOODS_TRADE_APPRAISE, params, "评价成功", true);

                        }


                        @Override
                        public void cancel(String btnTxt) {

                        }
                    });
                    pingjiaDialog.show();
                } else if ("取消接单".equals(operation)) {
                    // 接单方取消接单
                    cancelPaiDuiReceiverOrder();
                } else if ("再次下单".equals(operation)) {
                    // Ordering again is handed off by a broadcast carrying the order id, then the
                    // hosting activity finishes; the context must be an Activity.
                    Intent intent = new Intent();
                    intent.setAction("com.ixvario.placebangbanorderagain");
                    intent.putExtra("orderid", order.id);
                    mContext.sendBroadcast(intent);
                    ((Activity) mContext).finish();
                } else if ("删除".equals(operation)) {
                    if (mDlgDeleteOrder == null) {
                        mDlgDeleteOrder = new OrderInfoDialog(mContext);
                    }
                    mDlgDeleteOrder.init("删除订单", "确定要删除订单吗?");
                    mDlgDeleteOrder.setButtonText("放弃", "确定删除");
                    // Captured now so both the request id and the row removal use the order whose
                    // delete button opened this dialog.
                    final BangBanOrder deleteTarget = order;
                    mDlgDeleteOrder.setOnDialogListener(new OnDialogListener() {

                        @Override
                        public void dialog(Bundle b) {

                            Map<String, Object> params = new HashMap<>();
                            params.put("orderid", deleteTarget.id);
                            DeleteOrder(Constant.URL.GOODS_ORDER_DELETE, params, "删除成功", deleteTarget);

                        }

                        @Override
                        public void cancel(String btnTxt) {
                            mDlgDeleteOrder.cancel();
                        }
                    });
                    mDlgDeleteOrder.show();
                } else if ("确认排队".equals(operation)) {
                    // Queue confirmation has no dialog and posts at once.
                    PaiDuiConfirm(order.id);
                } else if ("完成排队".equals(operation)) {
                    // Finishing a queue goes through PaiDuiFinishActivity, started for a result
                    // like the express pickup screen.
                    Intent intent = new Intent(mContext, PaiDuiFinishActivity.class);
                    intent.putExtra("orderid", order.id);
                    ((Activity) mContext).startActivityForResult(intent, MyBangBanOrderActivity.REQ_REFRESH_CODE);
                } else if ("确认送达".equals(operation)) {
                    // Arrival and pickup for drivers post straight from the button.
                    ConfirmDriverArrived(order.id);
                } else if ("确认接客".equals(operation)) {
                    DriverConfirmPickup(order.id);
                } else if ("确认打扫".equals(operation)) {

                    // Starting to clean goes through an alert first; its button dismisses the
                    // alert and then posts HomeServiceBeginConfirm.
                    ToastUtils.showAlertDialog(mContext, "捎货提醒您",
                            "请跟客户确认时间和金额，并按其要求完成打扫。", new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    ToastUtils.dismissAlertDialog();
                                    // order.id is read when the alert's button is pressed, not
                                    // when the alert opened.
                                    HomeServiceBeginConfirm(order.id);
                                }
                            });

                } else if ("完成打扫".equals(operation)) {
                    //向后台发送确认完成打扫请求
                    confirmHomeServiceFinish();
                }
            }
        }
    };

    /**
     * Walks up from the clicked view until a view has a tag and returns that tag as the holder. It
     * relies on the row root carrying the holder set in getView and on no view in between holding
     * some other tag.
     */
    private ViewHolder getViewHolder(View view) {
        if (view.getTag() == null) {
            return getViewHolder((View) view.getParent());
        } else {
            return (ViewHolder) view.getTag();
        }
    }

    /**
     * Secondary style: normal background, black text.
     */
    private void setSecondButton(TextView textView) {
        textView.setBackgroundResource(R.drawable.order_item_operation_btn_normal);
        textView.setTextColor(mContext.getResources().getColor(R.color.black));
    }

    /**
     * Primary style: focused background, white text; getView applies one of the two styles to the
     * buttons it shows.
     */
    private void setFirstButton(TextView textView) {
        textView.setBackgroundResource(R.drawable.order_item_operation_btn_focused);
        textView.setTextColor(mContext.getResources().getColor(R.color.white));
    }

    /**
     * Returns 1 when bit `pos` of `value` is set and 0 otherwise, never the raw masked value. For
     * example, value 6 (0b110) with pos 1 gives 6 & 2 = 2, so it returns 1; value 5 (0b101) gives 0.
     */
    private static int calBitValInPos(int value, int pos) {
        // Java uses only the low five bits of an int shift count, so pos should stay between 0 and
        // 31; pos 33 would test the same bit as pos 1.
        int bitVal = value & (1 << pos);
        if (bitVal == 0) {
            return bitVal;
        }
        return 1;
    }
}
