/*
 * Binds a list of unfinished orders to rows and lets the assigned carrier act on them.
 * getItemViewType maps each order's kind to one of five layouts (NORMAL and BUY share one).
 * getView fills that layout, hides all four action buttons, then shows the ones the order's stat
 * allows; most require the stored goods_uid to equal the order's shipping_uid. Every button goes
 * to OperationListener, which finds the row through its ViewHolder position, loads that row into
 * the order field and dispatches on the button's label to a screen, a dialog or a RequestApi POST.
 * The request methods capture order when they send; their callbacks either set that order's stat
 * to "4" or remove it from mDatas, then call notifyDataSetChanged so getView rebuilds the row's
 * buttons.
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
import com.ixvario.MainActivity;
import com.ixvario.R;
import com.ixvario.TGApplication;
import com.ixvario.bean.GoodsInit;
import com.ixvario.bean.Order;
import com.ixvario.bean.Wallet;
import com.ixvario.http.RequestApi;
import com.ixvario.http.SimpleResultListener;
import com.ixvario.listener.OnDialogListener;
import com.ixvario.ui.activity.order.ExpressPickupOrderActivity;
import com.ixvario.ui.activity.order.PaiDuiFinishActivity;
import com.ixvario.ui.activity.order.ShoppingConfirmActivity;
import com.ixvario.ui.activity.order.TakeOrderActivity;
import com.ixvario.utils.Constant;
import com.ixvario.utils.DateUtils;
import com.ixvario.utils.PreferencesUtils;
import com.ixvario.utils.ToastUtils;
import com.ixvario.utils.Utils;
import com.ixvario.widget.BangBanDropDownMenuHolder;
import com.ixvario.widget.DropDownMenuHolder;
import com.ixvario.widget.OneButtonInfoDialog;
import com.ixvario.widget.OrderInfoDialog;
import com.ixvario.widget.PlayVoiceView;
import com.ixvario.widget.TelephoneCallDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotCompletedOrderAdapter extends Common2Adapter<Order> {
	/**
	 * Row picked by the latest button click. Each request method copies it into a local before
	 * sending, so its callback acts on that order even if a later click replaces this field first.
	 */
	private Order order;

	/**
	 * Both dialogs are created on first use and reused; their text and listener are set again
	 * before each show, so a listener from an earlier order is replaced rather than kept.
	 */
	private OrderInfoDialog mDlgCancelReceive, mDlgBuyOrderSendConfirm; // 取消接单提示框、物品送达提示框
	/**
	 * Amounts returned by the GOODS_SHIPPER_AMOUNT request, read only to build the cancel warning
	 * text right after the response arrives.
	 */
	private Wallet mWallet;
	/**
	 * Created on first use by the three pickup confirmations and shared by them; init replaces its
	 * message each time.
	 */
	private OneButtonInfoDialog mLoadErrorInfoDlg; // 加载错误提示框
	private int mOrderType, mOrderStatus;
	private String mCurrentUID;
	/**
	 * View types must run 0 through 5 without gaps, since getViewTypeCount reports 6 and ListView
	 * keeps one recycle pool per value.
	 */
	private final static int VIEW_TYPE_NORMAL = 0, VIEW_TYPE_BUY = 1, VIEW_TYPE_PAIDUI = 2,
			VIEW_TYPE_EXPRESS = 3, VIEW_TYPE_DRIVER = 4, VIEW_TYPE_JIAZHENG = 5;

	private TelephoneCallDialog mDlgCall;
	private static int mIntOrderPosition;
	/**
	 * Matched against the parsed order.type with ==, so only these exact values pick a
	 * translate-state icon; any other value sets no icon.
	 */
	private static final int ORDER_TYPE_JI = 1, ORDER_TYPE_SHOU = 2, ORDER_TYPE_SHAO = 4,
			ORDER_TYPE_DAI = 8;
	private boolean mAdapterContainsAllStatus = true;

	public NotCompletedOrderAdapter(Context context, List<Order> datas) {
		super(context, datas);

		// One call dialog serves every row; each phone field's click shows it and then sets the
		// number from the text currently in that field.
		mDlgCall = new TelephoneCallDialog(context);
	}

	public void setAdapterContainsAllStatus(boolean allStatus) {
		mAdapterContainsAllStatus = allStatus;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the count of VIEW_TYPE_* values, because ListView requires getItemViewType to
		// stay within 0 to 5.
		return 6;
	}

	@Override
	public int getItemViewType(int position) {
		Order order = getItem(position);

		// Kind 7 or 9 gives VIEW_TYPE_BUY (1), kind 10 gives PAIDUI (2), 11 EXPRESS, 12 DRIVER, 13
		// JIAZHENG. Any other kind, such as 0, 1, 2 or 6, falls to NORMAL, whose binding then
		// picks icons and buttons from the raw kind.
		if (order.kind == 7 || order.kind == 9)
			return VIEW_TYPE_BUY;
		else if (order.kind == 10)
			return VIEW_TYPE_PAIDUI;
		else if (order.kind == 11)
			return VIEW_TYPE_EXPRESS;
		else if (order.kind == 12)
			return VIEW_TYPE_DRIVER;
		else if (order.kind == 13)
			return VIEW_TYPE_JIAZHENG;
		else
			return VIEW_TYPE_NORMAL;
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they are not stable: removing an order shifts the id of every row
		// after it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Holds a VIEW_TYPE_* value, not the raw order kind; the raw kind is read again from the
		// order inside the NORMAL/BUY branch.
		int orderKind = getItemViewType(position);
		NormalViewHolder normal_view_holder = null;
		PaiDuiViewHolder paidui_view_holder = null;
		ExpressViewHolder express_view_holder = null;
		DriverViewHolder driver_view_holder = null;
		HomeServiceViewHolder homeServiceHolder = null;
		// A fresh row: inflate the layout for the type, tag the root with a new holder and let
		// ViewUtils.inject fill the holder's annotated fields from that root. This tag is what
		// getViewHolder later climbs to from a clicked button.
		if (convertView == null) {
			if (orderKind == VIEW_TYPE_NORMAL || orderKind == VIEW_TYPE_BUY) {
				convertView = mInflater.inflate(R.layout.not_completed_order_item, null);
				normal_view_holder = new NormalViewHolder();
				convertView.setTag(normal_view_holder);
				ViewUtils.inject(normal_view_holder, convertView);
			} else if (orderKind == VIEW_TYPE_PAIDUI) {
				convertView = mInflater.inflate(R.layout.not_completed_order_item_paidui, null);
				paidui_view_holder = new PaiDuiViewHolder();
				convertView.setTag(paidui_view_holder);
				ViewUtils.inject(paidui_view_holder, convertView);
			} else if (orderKind == VIEW_TYPE_EXPRESS) {
				convertView = mInflater.inflate(R.layout.not_completed_order_item_express, null);
				express_view_holder = new ExpressViewHolder();
				convertView.setTag(express_view_holder);
				ViewUtils.inject(express_view_holder, convertView);
			} else if (orderKind == VIEW_TYPE_DRIVER) {
				convertView = mInflater.inflate(R.layout.not_completed_order_item_driver, null);
				driver_view_holder = new DriverViewHolder();
				convertView.setTag(driver_view_holder);
				ViewUtils.inject(driver_view_holder, convertView);
			} else if (orderKind == VIEW_TYPE_JIAZHENG) {
				convertView = mInflater.inflate(R.layout.not_completed_order_item_home_service,
						null);
				homeServiceHolder = new HomeServiceViewHolder();
				convertView.setTag(homeServiceHolder);
				ViewUtils.inject(homeServiceHolder, convertView);
			}
		} else {
			// The cast holds because ListView only passes back a convertView that this method
			// built for the same view type; NORMAL and BUY share one layout and holder class, so
			// either may reuse the other's row.
			if (orderKind == VIEW_TYPE_NORMAL || orderKind == VIEW_TYPE_BUY)
				normal_view_holder = (NormalViewHolder) convertView.getTag();
			else if (orderKind == VIEW_TYPE_PAIDUI)
				paidui_view_holder = (PaiDuiViewHolder) convertView.getTag();
			else if (orderKind == VIEW_TYPE_EXPRESS)
				express_view_holder = (ExpressViewHolder) convertView.getTag();
			else if (orderKind == VIEW_TYPE_DRIVER)
				driver_view_holder = (DriverViewHolder) convertView.getTag();
			else if (orderKind == VIEW_TYPE_JIAZHENG)
				homeServiceHolder = (HomeServiceViewHolder) convertView.getTag();
		}

		if (orderKind == VIEW_TYPE_NORMAL || orderKind == VIEW_TYPE_BUY) {
			// Refreshed on every bind, since a recycled holder still carries the position of the
			// row it showed before; OperationListener relies on it to find the clicked order.
			normal_view_holder.position = position;

			// The shared mOrderType, mOrderStatus and mCurrentUID fields are overwritten on
			// every bind, so they describe the last row drawn, not the row a click comes from.
			// The row's order is a local here; OperationListener sets the shared order field from
			// the clicked holder's position.
			Order order = mDatas.get(position);
			// Integer.valueOf throws NumberFormatException when type or stat is not a decimal
			// number, which aborts the bind.
			mOrderType = Integer.valueOf(order.type);
			mOrderStatus = Integer.valueOf(order.stat);
			// The current user's id from preferences, compared below with order.shipping_uid; in
			// this layout every action button requires that match.
			mCurrentUID = PreferencesUtils.getString(mContext, "goods_uid");
			// 根据订单类型显示图标
			if (mOrderType == ORDER_TYPE_JI)
				normal_view_holder.iv_order_translate_state.setImageResource(R.drawable.order_send);
			else if (mOrderType == ORDER_TYPE_SHOU)
				normal_view_holder.iv_order_translate_state
						.setImageResource(R.drawable.order_receiver);
			else if (mOrderType == ORDER_TYPE_SHAO)
				normal_view_holder.iv_order_translate_state.setImageResource(R.drawable.order_shao);
			else if (mOrderType == ORDER_TYPE_DAI)
				normal_view_holder.iv_order_translate_state
						.setImageResource(R.drawable.order_replace);

			// Kinds 0 and 6 each get their own kind icon and tv_hedan shows only for kind 1; BUY
			// rows (kinds 7 and 9) share one icon with tv_hedan hidden.
			if (orderKind == VIEW_TYPE_NORMAL) {
				// 根据订单种类显示图标
				if (order.kind == 0) // 帮送
					normal_view_holder.iv_order_kind
							.setImageResource(R.drawable.icon_myorder_bangsong);
				else if (order.kind == 6) // 云送
					normal_view_holder.iv_order_kind
							.setImageResource(R.drawable.icon_myorder_yunshang);

				if (order.kind == 1)
					normal_view_holder.tv_hedan.setVisibility(View.VISIBLE);
				else
					normal_view_holder.tv_hedan.setVisibility(View.GONE);
			} else if (orderKind == VIEW_TYPE_BUY) {
				normal_view_holder.iv_order_kind
						.setImageResource(R.drawable.icon_myorder_bangmai);
				normal_view_holder.tv_hedan.setVisibility(View.GONE);
			}

			normal_view_holder.tv_order_number.setText("运单号: "
					+ Utils.orderNumberFromat(order.id));

			int status = Integer.valueOf(order.stat);
			normal_view_holder.tv_receiver_name.setText(order.receiver);
			normal_view_holder.tv_receiver_phone.setText(order.receiver_telephone);
			// Both branches set the titles every time because NORMAL and BUY rows reuse each
			// other's views; setting them only for BUY would leave the BUY titles on a recycled
			// NORMAL row.
			if (orderKind == VIEW_TYPE_BUY) {
				normal_view_holder.tv_receiver_address_title.setText("送货地:");
				normal_view_holder.tv_sender_address_title.setText("购买地:");
			} else {
				normal_view_holder.tv_receiver_address_title.setText("派件地:");
				normal_view_holder.tv_sender_address_title.setText("取件地:");
			}

			if (!TextUtils.isEmpty(order.receiver_address)) {
				// The bar is escaped because replaceAll takes a regex, in which a bare '|' is
				// alternation and matches the empty string; escaped, "A|B|C" becomes "ABC".
				String addr = order.receiver_address.replaceAll("\\|", "");
				normal_view_holder.tv_receiver_address.setText(addr);
			}
			if (!TextUtils.isEmpty(order.sender_address)) {
				String addr = order.sender_address.replaceAll("\\|", "");
				normal_view_holder.tv_sender_address.setText(addr);
			}
			// stat doubles as an index into DropDownMenuHolder.ORDER_STATUS, so it must lie within
			// that array or the bind throws ArrayIndexOutOfBoundsException; the other layouts
			// index BangBanDropDownMenuHolder.ORDER_STATUS instead.
			normal_view_holder.tv_receiver_state.setText(DropDownMenuHolder.ORDER_STATUS[status]);
			// Drops the last three characters: a time shaped like yyyy-MM-dd HH:mm:ss (19 chars)
			// shows as yyyy-MM-dd HH:mm (16 chars). A string shorter than three characters throws.
			normal_view_holder.tv_order_date.setText(order.time.substring(0,
					order.time.length() - 3));

			// The listener reads the phone text at click time rather than the order seen at bind
			// time, so it always uses what the row is showing.
			final NormalViewHolder finalNormal_view_holder = normal_view_holder;
			normal_view_holder.tv_receiver_phone.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (mDlgCall != null) {
						mDlgCall.show();
						mDlgCall.setPhoneText(finalNormal_view_holder.tv_receiver_phone.getText()
								.toString());
					}
				}
			});

			// A non-empty voice path replaces the goods name with the voice player; unlike the
			// other layouts, this one does not also require voice_duration above zero.
			if (!TextUtils.isEmpty(order.voice)) {
				normal_view_holder.play_voice_view.setVisibility(View.VISIBLE);
				normal_view_holder.tv_goods_name.setVisibility(View.GONE);
				normal_view_holder.play_voice_view.setVoicePathAndLength(order.voice,
						order.voice_duration, (Activity) mContext);
			} else {
				normal_view_holder.tv_goods_name.setText(order.item_name);
				normal_view_holder.tv_goods_name.setVisibility(View.VISIBLE);
				normal_view_holder.play_voice_view.setVisibility(View.GONE);
			}

			// Every bind first shows the bar and hides all four buttons, because a recycled row
			// keeps the buttons and visibility of the order it last showed; the status checks
			// below then reveal only what this order allows.
			normal_view_holder.ll_order_item_operation_btns.setVisibility(View.VISIBLE);
			normal_view_holder.btn_first.setVisibility(View.GONE);
			normal_view_holder.btn_second.setVisibility(View.GONE);
			normal_view_holder.btn_third.setVisibility(View.GONE);
			normal_view_holder.btn_fourth.setVisibility(View.GONE);

			// Status 4 with a matching carrier: kind 7 gets "确认送达" (confirm delivered), kind 1
			// hides the whole button bar, and kind 9, kind 2 and every other kind get "确认派件"
			// (confirm dispatch). A non-matching user sees no buttons.
			if (mOrderStatus == 4) {
				if (mCurrentUID.equals(order.shipping_uid)) {

					if (order.kind == 7) { // 代买
						normal_view_holder.btn_fourth.setVisibility(View.VISIBLE);
						normal_view_holder.btn_fourth.setText("确认送达");
						setFirstButton(normal_view_holder.btn_fourth);
					} else if (order.kind == 9) {
						normal_view_holder.btn_fourth.setVisibility(View.VISIBLE);
						normal_view_holder.btn_fourth.setText("确认派件");
						setFirstButton(normal_view_holder.btn_fourth);
					} else if (order.kind == 2) {
						normal_view_holder.btn_fourth.setVisibility(View.VISIBLE);
						normal_view_holder.btn_fourth.setText("确认派件");
						setFirstButton(normal_view_holder.btn_fourth);
					} else if (order.kind == 1) {
						normal_view_holder.ll_order_item_operation_btns.setVisibility(View.GONE);
					} else {
						normal_view_holder.btn_fourth.setVisibility(View.VISIBLE);
						normal_view_holder.btn_fourth.setText("确认派件");
						setFirstButton(normal_view_holder.btn_fourth);
					}
				}
			}
			// Status 3 with a matching carrier shows two buttons: the third is the pickup action
			// ("确认购物" for kind 7, "确认取件" otherwise) in primary style, the fourth is "取消接单" in
			// secondary style.
			if (mOrderStatus == 3) {
				if (mCurrentUID.equals(order.shipping_uid)) {
					if (order.kind == 7) {
						normal_view_holder.btn_third.setVisibility(View.VISIBLE);
						normal_view_holder.btn_third.setText("确认购物");
					} else {
						normal_view_holder.btn_third.setVisibility(View.VISIBLE);
						normal_view_holder.btn_third.setText("确认取件");
					}
					normal_view_holder.btn_fourth.setVisibility(View.VISIBLE);
					normal_view_holder.btn_fourth.setText("取消接单");
					setFirstButton(normal_view_holder.btn_third);
					setSecondButton(normal_view_holder.btn_fourth);
				}
			}

			// All four buttons share OperationListener, which dispatches on the visible label, so
			// these label strings act as action keys and must match its comparisons exactly.
			normal_view_holder.btn_first.setOnClickListener(OperationListener);
			normal_view_holder.btn_second.setOnClickListener(OperationListener);
			normal_view_holder.btn_third.setOnClickListener(OperationListener);
			normal_view_holder.btn_fourth.setOnClickListener(OperationListener);
		} else if (orderKind == VIEW_TYPE_PAIDUI) {
			paidui_view_holder.position = position;

			Order order = mDatas.get(position);
			mOrderType = Integer.valueOf(order.type);
			mOrderStatus = Integer.valueOf(order.stat);
			mCurrentUID = PreferencesUtils.getString(mContext, "goods_uid");

			paidui_view_holder.tv_order_number.setText("运单号: "
					+ Utils.orderNumberFromat(order.id));

			int status = Integer.valueOf(order.stat);
			// Same range rule as the normal layout, checked against
			// BangBanDropDownMenuHolder.ORDER_STATUS.
			paidui_view_holder.tv_receiver_state.setText(BangBanDropDownMenuHolder.ORDER_STATUS[status]);
			// Shows the start's first 16 characters and the end's characters 11 to 15; for values
			// shaped yyyy-MM-dd HH:mm:ss that reads yyyy-MM-dd HH:mm-HH:mm. Either string shorter
			// than 16 characters throws StringIndexOutOfBoundsException.
			paidui_view_holder.tv_paidui_time.setText(order.queue_start_time.substring(0, 16)
					+ "-" + order.queue_end_time.substring(11, 16));
			paidui_view_holder.tv_service_type.setText(order.item_name);
			paidui_view_holder.tv_paidui_address.setText(order.receiver_address);
			paidui_view_holder.tv_contact_name.setText(order.receiver);
			paidui_view_holder.tv_contact_phone.setText(order.receiver_telephone);
			paidui_view_holder.tv_order_date.setText(order.time.substring(0,
					order.time.length() - 3));

			final PaiDuiViewHolder finalPaidui_view_holder = paidui_view_holder;
			paidui_view_holder.tv_contact_phone.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (mDlgCall != null) {
						mDlgCall.show();
						mDlgCall.setPhoneText(finalPaidui_view_holder.tv_contact_phone.getText()
								.toString());
					}
				}
			});

			paidui_view_holder.ll_order_item_operation_btns.setVisibility(View.VISIBLE);
			paidui_view_holder.btn_first.setVisibility(View.GONE);
			paidui_view_holder.btn_second.setVisibility(View.GONE);
			paidui_view_holder.btn_third.setVisibility(View.GONE);
			paidui_view_holder.btn_fourth.setVisibility(View.GONE);

			// For queue orders status 4 shows "完成排队" without checking shipping_uid, while status 3
			// shows "确认排队" and "取消接单" only to the matching carrier.
			if (mOrderStatus == 4) {
				paidui_view_holder.btn_fourth.setVisibility(View.VISIBLE);
				paidui_view_holder.btn_fourth.setText("完成排队");
				setFirstButton(paidui_view_holder.btn_fourth);
			} else if (mOrderStatus == 3 && mCurrentUID.equals(order.shipping_uid)) {
				paidui_view_holder.btn_third.setVisibility(View.VISIBLE);
				paidui_view_holder.btn_third.setText("确认排队");
				paidui_view_holder.btn_fourth.setVisibility(View.VISIBLE);
				paidui_view_holder.btn_fourth.setText("取消接单");
				setFirstButton(paidui_view_holder.btn_third);
				setSecondButton(paidui_view_holder.btn_fourth);
			}

			paidui_view_holder.btn_first.setOnClickListener(OperationListener);
			paidui_view_holder.btn_second.setOnClickListener(OperationListener);
			paidui_view_holder.btn_third.setOnClickListener(OperationListener);
			paidui_view_holder.btn_fourth.setOnClickListener(OperationListener);
		} else if (orderKind == VIEW_TYPE_EXPRESS) {
			express_view_holder.position = position;

			Order order = mDatas.get(position);
			mOrderType = Integer.valueOf(order.type);
			mOrderStatus = Integer.valueOf(order.stat);
			mCurrentUID = PreferencesUtils.getString(mContext, "goods_uid");

			express_view_holder.tv_order_number.setText("运单号: "
					+ Utils.orderNumberFromat(order.id));

			int status = Integer.valueOf(order.stat);
			express_view_holder.tv_receiver_state.setText(BangBanDropDownMenuHolder.ORDER_STATUS[status]);

			// The voice player is used only when a path exists and voice_duration is positive;
			// otherwise the item name is shown.
			if (!TextUtils.isEmpty(order.voice) && order.voice_duration > 0) {
				express_view_holder.play_voice_view.setVisibility(View.VISIBLE);
				express_view_holder.tv_order_item_name.setVisibility(View.GONE);
				express_view_holder.play_voice_view.setVoicePathAndLength(order.voice,
						order.voice_duration, (Activity) mContext);
			} else {
				express_view_holder.play_voice_view.setVisibility(View.GONE);
				express_view_holder.tv_order_item_name.setVisibility(View.VISIBLE);
				express_view_holder.tv_order_item_name.setText(order.item_name);
			}

			if (!TextUtils.isEmpty(order.sender_address)) {
				String addr = order.sender_address.replaceAll("\\|", "");
				express_view_holder.tv_sender_address.setText(addr);
			}

			express_view_holder.tv_sender_realname.setText(order.sender);
			express_view_holder.tv_express_sender_phone.setText(order.sender_telephone);
			express_view_holder.tv_order_date.setText(order.time.substring(0,
					order.time.length() - 3));

			final ExpressViewHolder finalExpress_view_holder = express_view_holder;
			express_view_holder.tv_express_sender_phone.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (mDlgCall != null) {
						mDlgCall.show();
						mDlgCall.setPhoneText(finalExpress_view_holder.tv_express_sender_phone
								.getText().toString());
					}
				}
			});

			express_view_holder.ll_order_item_operation_btns.setVisibility(View.VISIBLE);
			express_view_holder.btn_first.setVisibility(View.GONE);
			express_view_holder.btn_second.setVisibility(View.GONE);
			express_view_holder.btn_third.setVisibility(View.GONE);
			express_view_holder.btn_fourth.setVisibility(View.GONE);

			// Express status 4 offers no action: the button bar stays visible with all four
			// buttons hidden.
			if (mOrderStatus == 4) {
				// no operation
			} else if (mOrderStatus == 3 && mCurrentUID.equals(order.shipping_uid)) {
				express_view_holder.btn_third.setVisibility(View.VISIBLE);
				express_view_holder.btn_third.setText("确认取件");
				express_view_holder.btn_fourth.setVisibility(View.VISIBLE);
				express_view_holder.btn_fourth.setText("取消接单");
				setFirstButton(express_view_holder.btn_third);
				setSecondButton(express_view_holder.btn_fourth);
			}

			express_view_holder.btn_first.setOnClickListener(OperationListener);
			express_view_holder.btn_second.setOnClickListener(OperationListener);
			express_view_holder.btn_third.setOnClickListener(OperationListener);
			express_view_holder.btn_fourth.setOnClickListener(OperationListener);
		} else if (orderKind == VIEW_TYPE_DRIVER) {
			driver_view_holder.position = position;

			Order order = mDatas.get(position);
			mOrderType = Integer.valueOf(order.type);
			mOrderStatus = Integer.valueOf(order.stat);
			mCurrentUID = PreferencesUtils.getString(mContext, "goods_uid");

			driver_view_holder.tv_order_number.setText("运单号: "
					+ Utils.orderNumberFromat(order.id));

			int status = Integer.valueOf(order.stat);
			driver_view_holder.tv_receiver_state.setText(BangBanDropDownMenuHolder.ORDER_STATUS[status]);

			if (!TextUtils.isEmpty(order.voice) && order.voice_duration > 0) {
				driver_view_holder.play_voice_view.setVisibility(View.VISIBLE);
				driver_view_holder.tv_order_item_name.setVisibility(View.GONE);
				driver_view_holder.play_voice_view.setVoicePathAndLength(order.voice,
						order.voice_duration, (Activity) mContext);
			} else {
				driver_view_holder.play_voice_view.setVisibility(View.GONE);
				driver_view_holder.tv_order_item_name.setVisibility(View.VISIBLE);
				driver_view_holder.tv_order_item_name.setText(order.item_name);
			}

			if (!TextUtils.isEmpty(order.receiver_address)) {
				String addr = order.receiver_address.replaceAll("\\|", "");
				driver_view_holder.tv_receiver_address.setText(addr);
			}

			driver_view_holder.tv_receiver_realname.setText(order.receiver);
			driver_view_holder.tv_receiver_phone.setText(order.receiver_telephone);
			driver_view_holder.tv_order_date.setText(order.time.substring(0,
					order.time.length() - 3));

			final DriverViewHolder finalDriver_view_holder = driver_view_holder;
			driver_view_holder.tv_receiver_phone.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (mDlgCall != null) {
						mDlgCall.show();
						mDlgCall.setPhoneText(finalDriver_view_holder.tv_receiver_phone.getText()
								.toString());
					}
				}
			});

			driver_view_holder.ll_order_item_operation_btns.setVisibility(View.VISIBLE);
			driver_view_holder.btn_first.setVisibility(View.GONE);
			driver_view_holder.btn_second.setVisibility(View.GONE);
			driver_view_holder.btn_third.setVisibility(View.GONE);
			driver_view_holder.btn_fourth.setVisibility(View.GONE);

			// Driver rows: status 4 shows "确认送达" to any user, status 3 shows "确认接客" and "取消接单"
			// only to the matching carrier.
			if (mOrderStatus == 4) {
				driver_view_holder.btn_fourth.setVisibility(View.VISIBLE);
				driver_view_holder.btn_fourth.setText("确认送达");
				setFirstButton(driver_view_holder.btn_fourth);
			} else if (mOrderStatus == 3 && mCurrentUID.equals(order.shipping_uid)) {
				driver_view_holder.btn_third.setVisibility(View.VISIBLE);
				driver_view_holder.btn_third.setText("确认接客");
				driver_view_holder.btn_fourth.setVisibility(View.VISIBLE);
				driver_view_holder.btn_fourth.setText("取消接单");
				setFirstButton(driver_view_holder.btn_third);
				setSecondButton(driver_view_holder.btn_fourth);
			}

			driver_view_holder.btn_first.setOnClickListener(OperationListener);
			driver_view_holder.btn_second.setOnClickListener(OperationListener);
			driver_view_holder.btn_third.setOnClickListener(OperationListener);
			driver_view_holder.btn_fourth.setOnClickListener(OperationListener);
		} else if (orderKind == VIEW_TYPE_JIAZHENG) {
			homeServiceHolder.position = position;

			Order order = mDatas.get(position);
			mOrderType = Integer.valueOf(order.type);
			mOrderStatus = Integer.valueOf(order.stat);
			mCurrentUID = PreferencesUtils.getString(mContext, "goods_uid");

			homeServiceHolder.tv_order_number.setText("运单号: "
					+ Utils.orderNumberFromat(order.id));

			int status = Integer.valueOf(order.stat);
			homeServiceHolder.tv_receiver_state.setText(BangBanDropDownMenuHolder.ORDER_STATUS[status]);

			if (!TextUtils.isEmpty(order.voice) && order.voice_duration > 0) {
				homeServiceHolder.play_voice_view.setVisibility(View.VISIBLE);
				homeServiceHolder.tv_service_item_name.setVisibility(View.GONE);
				homeServiceHolder.play_voice_view.setVoicePathAndLength(order.voice,
						order.voice_duration, (Activity) mContext);
			} else {
				homeServiceHolder.play_voice_view.setVisibility(View.GONE);
				homeServiceHolder.tv_service_item_name.setVisibility(View.VISIBLE);
				homeServiceHolder.tv_service_item_name.setText(order.item_name);
			}

			if (!TextUtils.isEmpty(order.receiver_address)) {
				String addr = order.receiver_address.replaceAll("\\|", "");
				homeServiceHolder.tv_receiver_address.setText(addr);
			}

			homeServiceHolder.tv_receiver_realname.setText(order.receiver);
			homeServiceHolder.tv_receiver_phone.setText(order.receiver_telephone);
			homeServiceHolder.tv_order_date.setText(order.time.substring(0,
					order.time.length() - 3));

			final HomeServiceViewHolder finalHomeSeriverViewHolder = homeServiceHolder;
			homeServiceHolder.tv_receiver_phone.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (mDlgCall != null) {
						mDlgCall.show();
						mDlgCall.setPhoneText(finalHomeSeriverViewHolder.tv_receiver_phone
								.getText().toString());
					}
				}
			});

			homeServiceHolder.ll_order_item_operation_btns.setVisibility(View.VISIBLE);
			homeServiceHolder.btn_first.setVisibility(View.GONE);
			homeServiceHolder.btn_second.setVisibility(View.GONE);
			homeServiceHolder.btn_third.setVisibility(View.GONE);
			homeServiceHolder.btn_fourth.setVisibility(View.GONE);

			// Home-service rows follow the same pattern: status 4 shows "完成打扫" to any user, status
			// 3 shows "确认打扫" and "取消接单" only to the matching carrier.
			if (mOrderStatus == 4) {
				homeServiceHolder.btn_fourth.setVisibility(View.VISIBLE);
				homeServiceHolder.btn_fourth.setText("完成打扫");
				setFirstButton(homeServiceHolder.btn_fourth);
			} else if (mOrderStatus == 3 && mCurrentUID.equals(order.shipping_uid)) {
				homeServiceHolder.btn_third.setVisibility(View.VISIBLE);
				homeServiceHolder.btn_third.setText("确认打扫");
				homeServiceHolder.btn_fourth.setVisibility(View.VISIBLE);
				homeServiceHolder.btn_fourth.setText("取消接单");
				setFirstButton(homeServiceHolder.btn_third);
				setSecondButton(homeServiceHolder.btn_fourth);
			}

			homeServiceHolder.btn_first.setOnClickListener(OperationListener);
			homeServiceHolder.btn_second.setOnClickListener(OperationListener);
			homeServiceHolder.btn_third.setOnClickListener(OperationListener);
			homeServiceHolder.btn_fourth.setOnClickListener(OperationListener);
		}

		return convertView;
	}
	
	/**
	 * Climbs from the clicked view through its parents until one carries a tag, which for these
	 * layouts is the row root holding the ViewHolder. The buttons and any containers between them
	 * and the root must have no tag of their own. A view with no tagged ancestor ends in an
	 * exception once getParent stops returning a View.
	 */
	private ViewHolder getViewHolder(View view){
		if(null == view.getTag()){
			return getViewHolder((View) view.getParent());
		}else{
			return (ViewHolder) view.getTag();
		}
	}

	/**
	 * Handles every action button in every row. It records the row position in the static
	 * mIntOrderPosition and loads that row into the order field, which the request methods
	 * capture when they send, so their callbacks update or remove that order.
	 */
	private View.OnClickListener OperationListener = new View.OnClickListener() {

		// Runs for any of the four buttons in any row type, whatever layout the row uses.
		public void onClick(View v) {

			// Works for every layout because each row holder extends ViewHolder.
			ViewHolder itemHolder = getViewHolder(v);

			// mIntOrderPosition is static, so it is shared by every instance of this adapter. The
			// request callbacks act on the order captured when the request is sent, not this index.
			mIntOrderPosition = itemHolder.position;
			// The order is looked up at click time from the holder's position, which getView
			// refreshes on every bind.
			order = mDatas.get(mIntOrderPosition);

			PreferencesUtils.getInt(mContext, Constant.PrefrencesPt.USER_LEVEL_ID, 0);
			PreferencesUtils.getInt(mContext, Constant.PrefrencesPt.USER_LEAVE_CANCEL_TIME, 0);

			// Only the four action buttons dispatch; their label text, not their id, chooses the
			// action.
			if (v.getId() == R.id.btn_first || v.getId() == R.id.btn_second
					|| v.getId() == R.id.btn_third || v.getId() == R.id.btn_fourth) {
				if (v instanceof TextView) {
					String actionText = String.valueOf(((TextView) v).getText());

					// Queue (10) and express (11) orders show the cancel dialog at once; every
					// other kind first requests the wallet amounts, and the dialog is shown from
					// that response.
					if ("取消接单".equals(actionText)) {
						if (order.kind == 10) {
							cancelPaiDuiReceiverOrder();
						} else if (order.kind == 11) {
							cancelPaiDuiReceiverOrder();
						} else {
							loadWallet(order.id);
						}
					} else if ("确认取件".equals(actionText)) {
						// Express pickups open ExpressPickupOrderActivity directly. Every other
						// kind first shows an alert with the send time limit and opens
						// TakeOrderActivity with type 0 only after the user confirms. Every screen
						// started here uses request code 100, so the host activity receives each
						// result under that one code.
						if(order.kind == 11){
							Intent intent = new Intent(mContext, ExpressPickupOrderActivity.class);
							intent.putExtra("orderid", order.id);
							((Activity) mContext).startActivityForResult(intent, 100);
						}else {
							String message = "取件后请立即联系收件人确认地址和时间。本单取件后请在【"
									+ DateUtils.second2hourFormat(order.send_timeout_seconds) + "】内完成派件。";
							ToastUtils.showAlertDialog(mContext, "捎货提醒您",
									message, new View.OnClickListener() {
										@Override
										public void onClick(View paramView) {
											ToastUtils.dismissAlertDialog();
											// The order field is read when the alert's button is
											// pressed, not when the alert was shown.
											Intent intent = new Intent(mContext,
													TakeOrderActivity.class);
											intent.putExtra("orderid", order.id);
											intent.putExtra("type", 0);
											intent.putExtra("distance",
													String.valueOf(order.distance));
											intent.putExtra("send_timeout_seconds",
													order.send_timeout_seconds);
											LogUtils.e("OrderAdapter send_timeout_seconds"
													+ order.send_timeout_seconds);
											((Activity) mContext).startActivityForResult(intent,
													100);
										}
									});
						}
					} else if ("确认接客".equals(actionText)) {
						ToastUtils.showAlertDialog(mContext, "捎货提醒您",
								"请跟乘客确认目的地和金额，并将其安全送达。",
								new View.OnClickListener() {
									@Override
									public void onClick(View paramView) {
										ToastUtils.dismissAlertDialog();
										DriverPickupConfirm(order.id);
									}
								});
					} else if ("确认排队".equals(actionText)) {
						// Queue confirmation posts immediately, with no alert in between.
						PaiDuiConfirm(order.id);
					} else if ("确认派件".equals(actionText)) {
						// Dispatch reuses TakeOrderActivity with type 1 and the order kind, where
						// pickup passes type 0.
						Intent intent = new Intent(mContext, TakeOrderActivity.class);
						intent.putExtra("orderid", order.id);
						intent.putExtra("order_kind", order.kind);
						intent.putExtra("type", 1);
						((Activity) mContext).startActivityForResult(intent, 100);
					} else if ("完成排队".equals(actionText)) {
						Intent intent = new Intent(mContext, PaiDuiFinishActivity.class);
						intent.putExtra("orderid", order.id);
						((Activity) mContext).startActivityForResult(intent, 100);
					} else if ("确认购物".equals(actionText)) { // 代买
						Intent intent = new Intent(mContext, ShoppingConfirmActivity.class);
						intent.putExtra("orderid", order.id);
						((Activity) mContext).startActivityForResult(intent, 100);
					} else if ("确认送达".equals(actionText)) {
						// 弹出提示框
						if (order.kind == 7) {
							// Only kind 7 normal rows and driver rows (kind 12) show "确认送达", so
							// these two branches cover it: kind 7 asks for confirmation in a
							// reused dialog, kind 12 sends at once.
							if (null == mDlgBuyOrderSendConfirm)
								mDlgBuyOrderSendConfirm = new OrderInfoDialog(mContext);

							// Text and listener are set again on every use; confirmSendBuyOrder
							// reads the order field when the user confirms.
							mDlgBuyOrderSendConfirm.init("捎货提醒您", "是否当面与下单人确认货物，并索取货物费用?");
							mDlgBuyOrderSendConfirm.setButtonText("放弃", "确认");
							mDlgBuyOrderSendConfirm
									.setOnDialogListener(new OnDialogListener() {
										public void dialog(Bundle data) {
											// The dialog closes before the request starts;
											// repeated taps during the request are dropped by the
											// isConfirmingByOrder guard.
											mDlgBuyOrderSendConfirm.dismiss();

											// 调用接口
											confirmSendBuyOrder();
										}

										public void cancel(String data) {
										}
									});
							mDlgBuyOrderSendConfirm.show();
						} else if (order.kind == 12) {
							// 调用接口
							confirmSendBuyOrder();
						}
					} else if("完成打扫".equals(actionText)){
						// Finishing a cleaning order posts at once with no dialog, through the
						// same guarded path as delivery confirmation.
						confirmHomeServiceFinish();
					} else if("确认打扫".equals(actionText)){
						ToastUtils.showAlertDialog(mContext, "捎货提醒您", "请跟客户确认时间和金额，并按其要求完成打扫。", new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								ToastUtils.dismissAlertDialog();
								// HomeServiceBeginConfirm gets the order id as read when the
								// alert's button is pressed.
								HomeServiceBeginConfirm(order.id);
							}
						});
					}
				}
			}
		}
	};

	public void StopVoice() {
	}
	
	/**
	 * Common base so getViewHolder and OperationListener can read the row position whatever the
	 * layout.
	 */
	public class ViewHolder{
		public int position;
	}

	public class NormalViewHolder extends ViewHolder{
		@ViewInject(R.id.iv_order_translate_state)
		private ImageView iv_order_translate_state;
		@ViewInject(R.id.tv_hedan)
		private TextView tv_hedan;
		@ViewInject(R.id.tv_yuyue)
		private TextView tv_yuyue;

		@ViewInject(R.id.tv_order_number)
		private TextView tv_order_number;
		@ViewInject(R.id.tv_receiver_state)
		private TextView tv_receiver_state;
		@ViewInject(R.id.tv_order_date)
		private TextView tv_order_date;
		@ViewInject(R.id.tv_goods_name)
		private TextView tv_goods_name;
		@ViewInject(R.id.tv_receiver_address_title)
		private TextView tv_receiver_address_title;
		@ViewInject(R.id.tv_receiver_address)
		private TextView tv_receiver_address;
		@ViewInject(R.id.tv_receiver_name)
		private TextView tv_receiver_name;
		@ViewInject(R.id.tv_receiver_phone)
		private TextView tv_receiver_phone;

		@ViewInject(R.id.tv_sender_address_title)
		private TextView tv_sender_address_title;
		@ViewInject(R.id.tv_sender_address)
		private TextView tv_sender_address;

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

		@ViewInject(R.id.play_voice_view)
		private PlayVoiceView play_voice_view;
		@ViewInject(R.id.iv_order_kind)
		private ImageView iv_order_kind;
	}
	
	/**
	 * Holder for queue rows (kind 10), inflated from not_completed_order_item_paidui.
	 */
	public class PaiDuiViewHolder extends ViewHolder{
		@ViewInject(R.id.iv_order_translate_state)
		private ImageView iv_order_translate_state;
		@ViewInject(R.id.tv_order_number)
		private TextView tv_order_number;
		@ViewInject(R.id.tv_receiver_state)
		private TextView tv_receiver_state;
		@ViewInject(R.id.tv_order_date)
		private TextView tv_order_date;
		@ViewInject(R.id.tv_paidui_time)
		private TextView tv_paidui_time;
		@ViewInject(R.id.tv_service_type)
		private TextView tv_service_type;
		@ViewInject(R.id.tv_paidui_address)
		private TextView tv_paidui_address;
		@ViewInject(R.id.tv_contact_name)
		private TextView tv_contact_name;
		@ViewInject(R.id.tv_contact_phone)
		private TextView tv_contact_phone;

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
		@ViewInject(R.id.iv_order_kind)
		private ImageView iv_order_kind;
		@ViewInject(R.id.ll_paidui_time)
		private LinearLayout ll_paidui_time;
		@ViewInject(R.id.ll_service_type)
		private LinearLayout ll_service_type;
		@ViewInject(R.id.ll_paidui_address)
		private LinearLayout ll_paidui_address;
		@ViewInject(R.id.ll_contact_info)
		private LinearLayout ll_contact_info;
	}
	
	/**
	 * Holder for express rows (kind 11), inflated from not_completed_order_item_express.
	 */
	public class ExpressViewHolder extends ViewHolder{
		@ViewInject(R.id.iv_order_translate_state)
		private ImageView iv_order_translate_state;
		@ViewInject(R.id.tv_order_number)
		private TextView tv_order_number;
		@ViewInject(R.id.tv_receiver_state)
		private TextView tv_receiver_state;
		@ViewInject(R.id.tv_order_date)
		private TextView tv_order_date;
		@ViewInject(R.id.tv_order_item_name)
		private TextView tv_order_item_name;
		@ViewInject(R.id.tv_sender_address)
		private TextView tv_sender_address;
		@ViewInject(R.id.tv_sender_realname)
		private TextView tv_sender_realname;
		@ViewInject(R.id.tv_express_sender_phone)
		private TextView tv_express_sender_phone;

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
		@ViewInject(R.id.play_voice_view)
		private PlayVoiceView play_voice_view;
		@ViewInject(R.id.iv_order_kind)
		private ImageView iv_order_kind;

		@ViewInject(R.id.ll_contact_info)
		private LinearLayout ll_contact_info;
		@ViewInject(R.id.ll_express_item_name)
		private LinearLayout ll_express_item_name;
		@ViewInject(R.id.ll_sender_realname)
		private LinearLayout ll_sender_realname;
		@ViewInject(R.id.ll_sender_address)
		private LinearLayout ll_sender_address;
	}
	
	/**
	 * Holder for driver rows (kind 12), inflated from not_completed_order_item_driver.
	 */
	public class DriverViewHolder extends ViewHolder{
		@ViewInject(R.id.iv_order_translate_state)
		private ImageView iv_order_translate_state;
		@ViewInject(R.id.tv_order_number)
		private TextView tv_order_number;
		@ViewInject(R.id.tv_receiver_state)
		private TextView tv_receiver_state;
		@ViewInject(R.id.tv_order_date)
		private TextView tv_order_date;
		@ViewInject(R.id.tv_order_item_name)
		private TextView tv_order_item_name;
		@ViewInject(R.id.tv_receiver_address)
		private TextView tv_receiver_address;
		@ViewInject(R.id.tv_receiver_realname)
		private TextView tv_receiver_realname;
		@ViewInject(R.id.tv_receiver_phone)
		private TextView tv_receiver_phone;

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
		@ViewInject(R.id.play_voice_view)
		private PlayVoiceView play_voice_view;
		@ViewInject(R.id.iv_order_kind)
		private ImageView iv_order_kind;

		@ViewInject(R.id.ll_contact_info)
		private LinearLayout ll_contact_info;
		@ViewInject(R.id.ll_driver_item_name)
		private LinearLayout ll_driver_item_name;
		@ViewInject(R.id.ll_receiver_realname)
		private LinearLayout ll_receiver_realname;
		@ViewInject(R.id.ll_receiver_address)
		private LinearLayout ll_receiver_address;
	}
	
	/**
	 * Holder for home-service rows (kind 13), inflated from not_completed_order_item_home_service.
	 */
	public class HomeServiceViewHolder extends ViewHolder{
		@ViewInject(R.id.iv_order_translate_state)
		private ImageView iv_order_translate_state;
		@ViewInject(R.id.tv_order_number)
		private TextView tv_order_number;
		@ViewInject(R.id.tv_receiver_state)
		private TextView tv_receiver_state;
		@ViewInject(R.id.tv_order_date)
		private TextView tv_order_date;
		@ViewInject(R.id.tv_service_item_name)
		private TextView tv_service_item_name;
		@ViewInject(R.id.tv_receiver_address)
		private TextView tv_receiver_address;
		@ViewInject(R.id.tv_receiver_realname)
		private TextView tv_receiver_realname;
		@ViewInject(R.id.tv_receiver_phone)
		private TextView tv_receiver_phone;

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
		@ViewInject(R.id.play_voice_view)
		private PlayVoiceView play_voice_view;
		@ViewInject(R.id.iv_order_kind)
		private ImageView iv_order_kind;

		@ViewInject(R.id.ll_contact_info)
		private LinearLayout ll_contact_info;
		@ViewInject(R.id.ll_service_item_name)
		private LinearLayout ll_service_item_name;
		@ViewInject(R.id.ll_receiver_realname)
		private LinearLayout ll_receiver_realname;
		@ViewInject(R.id.ll_receiver_address)
		private LinearLayout ll_receiver_address;
	}

	/**
	 * Starts a cleaning job. Posts to GOODS_SHIPPER_PICKUP the order id, the app's current
	 * longitude and latitude, the local time as yyyy-MM-dd HH:mm and an empty estimate. On success
	 * the captured order moves to stat "4", after which its row shows "完成打扫".
	 */
	private void HomeServiceBeginConfirm(String orderid) {
		// Captured before the request so the callback updates the order that was clicked even if
		// the order field has changed by then.
		final Order target = order;
		try {
			// A new SimpleDateFormat per call, formatting in the device's default time zone and
			// locale.
			SimpleDateFormat pickSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Date pickCurrentDate = new Date(System.currentTimeMillis());
			String date = pickSdf.format(pickCurrentDate);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("orderid", orderid);
			params.put("lng", TGApplication.getInstance().getLongitude());
			params.put("lat", TGApplication.getInstance().getLatitude());
			params.put("picktime", date);
			params.put("estimate", "");
			RequestApi.postCommon(mContext, Constant.URL.GOODS_SHIPPER_PICKUP, params,
					new SimpleResultListener<GoodsInit>() {
						@Override
						public void onSuccess(GoodsInit result) {
							// Only the local order object changes; the rebind from
							// notifyDataSetChanged replaces the status-3 buttons with the status-4
							// one.
							target.stat = "4";
							ToastUtils.showTextToast(mContext, "确认打扫成功");
							notifyDataSetChanged();
						}

						@Override
						public void onSuccess(int statusCode, String error) {
							if (null == mLoadErrorInfoDlg)
								mLoadErrorInfoDlg = new OneButtonInfoDialog(mContext);

							mLoadErrorInfoDlg.init(error);
							mLoadErrorInfoDlg
									.setOnDialogListener(new OnDialogListener() {
										@Override
										public void dialog(Bundle data) {
											mLoadErrorInfoDlg.dismiss();
										}

										@Override
										public void cancel(String data) {
										}
									});
							mLoadErrorInfoDlg.show();
						}

						@Override
						public void onFailure(String error) {
						}

						@Override
						public void onException(String emsg) {
						}
					}, new GoodsInit());
		} catch (Exception exc) {
			// Exceptions thrown while building or sending the request are only printed; the screen
			// is not told.
			exc.printStackTrace();
		}
	}

	/**
	 * Confirms a passenger pickup with the same endpoint and parameters as
	 * HomeServiceBeginConfirm; on success the order's stat becomes "4", so its row switches to
	 * "确认送达".
	 */
	private void DriverPickupConfirm(String orderid) {
		final Order target = order;
		try {
			SimpleDateFormat pickSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Date pickCurrentDate = new Date(System.currentTimeMillis());
			String date = pickSdf.format(pickCurrentDate);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("orderid", orderid);
			params.put("lng", TGApplication.getInstance().getLongitude());
			params.put("lat", TGApplication.getInstance().getLatitude());
			params.put("picktime", date);
			params.put("estimate", "");
			RequestApi.postCommon(mContext, Constant.URL.GOODS_SHIPPER_PICKUP, params,
					new SimpleResultListener<GoodsInit>() {
						@Override
						public void onSuccess(GoodsInit result) {
							target.stat = "4";
							ToastUtils.showTextToast(mContext, "确认接客成功");
							notifyDataSetChanged();
						}

						@Override
						public void onSuccess(int statusCode, String error) {
							if (null == mLoadErrorInfoDlg)
								mLoadErrorInfoDlg = new OneButtonInfoDialog(mContext);

							mLoadErrorInfoDlg.init(error);
							mLoadErrorInfoDlg
									.setOnDialogListener(new OnDialogListener() {
										@Override
										public void dialog(Bundle data) {
											mLoadErrorInfoDlg.dismiss();
										}

										@Override
										public void cancel(String data) {
										}
									});
							mLoadErrorInfoDlg.show();
						}

						@Override
						public void onFailure(String error) {
						}

						@Override
						public void onException(String emsg) {
						}
					}, new GoodsInit());
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}

	/**
	 * Confirms the start of queueing through GOODS_SHIPPER_PICKUP with the same parameters; on
	 * success stat "4" makes the row offer "完成排队", which opens PaiDuiFinishActivity.
	 */
	private void PaiDuiConfirm(String orderid) {
		final Order target = order;
		try {
			SimpleDateFormat pickSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Date pickCurrentDate = new Date(System.currentTimeMillis());
			String date = pickSdf.format(pickCurrentDate);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("orderid", orderid);
			params.put("lng", TGApplication.getInstance().getLongitude());
			params.put("lat", TGApplication.getInstance().getLatitude());
			params.put("picktime", date);
			params.put("estimate", "");
			RequestApi.postCommon(mContext, Constant.URL.GOODS_SHIPPER_PICKUP, params,
					new SimpleResultListener<GoodsInit>() {
						@Override
						public void onSuccess(GoodsInit result) {
							target.stat = "4";
							ToastUtils.showTextToast(mContext, "确认排队成功");
							notifyDataSetChanged();
						}

						@Override
						public void onSuccess(int statusCode, String error) {
							if (null == mLoadErrorInfoDlg)
								mLoadErrorInfoDlg = new OneButtonInfoDialog(mContext);

							mLoadErrorInfoDlg.init(error);
							mLoadErrorInfoDlg
									.setOnDialogListener(new OnDialogListener() {
										@Override
										public void dialog(Bundle data) {
											mLoadErrorInfoDlg.dismiss();
										}

										@Override
										public void cancel(String data) {
										}
									});
							mLoadErrorInfoDlg.show();
						}

						@Override
						public void onFailure(String error) {
						}

						@Override
						public void onException(String emsg) {
						}
					}, new GoodsInit());
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}

	/**
	 * Shared by confirmHomeServiceFinish and confirmSendBuyOrder: while either request is in
	 * flight, a call to either returns at once. Each of the four callbacks clears it.
	 */
	private boolean isConfirmingByOrder = false;

	/**
	 * Reports a cleaning job finished. Posts the order id, the current time as yyyy-MM-dd HH:mm:ss
	 * and the location to GOODS_SHIPPER_SENDING, and on a non-null result removes the order from
	 * the list.
	 */
	private void confirmHomeServiceFinish() {
		final Order target = order;
		if (isConfirmingByOrder)
			return;

		isConfirmingByOrder = true;

		try {
			Map<String, Object> params = new HashMap<String, Object>();
			SimpleDateFormat dateStrSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date currentDate = new Date(System.currentTimeMillis());
			// order.id here equals target.id, since both are read in the same call before any
			// callback can run.
			params.put("orderid", order.id);
			params.put("sendtime", dateStrSdf.format(currentDate));
			params.put("lng", TGApplication.getInstance().getLongitude());
			params.put("lat", TGApplication.getInstance().getLatitude());
			RequestApi.postCommon(mContext, Constant.URL.GOODS_SHIPPER_SENDING, params,
					new SimpleResultListener<GoodsInit>() {
						@Override
						public void onSuccess(GoodsInit result) {
							isConfirmingByOrder = false;
							// A null result clears the guard but keeps the row and shows nothing.
							if (result != null) {
								ToastUtils.showTextToast(mContext, "确认完成打扫成功");
								// remove(Object) drops the first element equal to target; later
								// rows shift up one position and notifyDataSetChanged rebinds
								// them, refreshing each holder's position.
								mDatas.remove(target);
								notifyDataSetChanged();
							}
						}

						@Override
						public void onSuccess(int statusCode, String error) {
							isConfirmingByOrder = false;
							if (!TextUtils.isEmpty(error))
								ToastUtils.showTextToast(mContext, error);
						}

						@Override
						public void onFailure(String error) {
							isConfirmingByOrder = false;
							ToastUtils.showTextToast(mContext,
									mContext.getResources().getString(R.string.server_http_error));
						}

						@Override
						public void onException(String emsg) {
							isConfirmingByOrder = false;
							ToastUtils.showTextToast(mContext,
									mContext.getResources().getString(R.string.server_http_error));
						}
					}, new GoodsInit());
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}

	/**
	 * Confirms delivery for buy orders (kind 7, after the dialog) and driver orders (kind 12,
	 * directly) through the same GOODS_SHIPPER_SENDING request and guard as
	 * confirmHomeServiceFinish; success removes the order from the list.
	 */
	private void confirmSendBuyOrder() {
		final Order target = order;
		if (isConfirmingByOrder)
			return;

		isConfirmingByOrder = true;

		try {
			Map<String, Object> params = new HashMap<String, Object>();
			SimpleDateFormat dateStrSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date currentDate = new Date(System.currentTimeMillis());
			params.put("orderid", order.id);
			params.put("sendtime", dateStrSdf.format(currentDate));
			params.put("lng", TGApplication.getInstance().getLongitude());
			params.put("lat", TGApplication.getInstance().getLatitude());
			RequestApi.postCommon(mContext, Constant.URL.GOODS_SHIPPER_SENDING, params,
					new SimpleResultListener<GoodsInit>() {
						@Override
						public void onSuccess(GoodsInit result) {
							isConfirmingByOrder = false;
							if (result != null) {
								ToastUtils.showTextToast(mContext, "确认送达成功");
								mDatas.remove(target);
								notifyDataSetChanged();
							}
						}

						@Override
						public void onSuccess(int statusCode, String error) {
							isConfirmingByOrder = false;
							if (!TextUtils.isEmpty(error))
								ToastUtils.showTextToast(mContext, error);
						}

						@Override
						public void onFailure(String error) {
							isConfirmingByOrder = false;
							ToastUtils.showTextToast(mContext,
									mContext.getResources().getString(R.string.server_http_error));
						}

						@Override
						public void onException(String emsg) {
							isConfirmingByOrder = false;
							ToastUtils.showTextToast(mContext,
									mContext.getResources().getString(R.string.server_http_error));
						}
					}, new GoodsInit());
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}

	/**
	 * Builds and shows the cancel dialog for queue and express orders from two preference values
	 * read on each call. userLevel 0 gets the contact-support message. A nonzero level with
	 * cancelTime 0 gets the "free cancels used up" message. Both nonzero get the credit warning.
	 */
	private void cancelPaiDuiReceiverOrder() {

		int userLevel = PreferencesUtils.getInt(mContext, Constant.PrefrencesPt.USER_LEVEL_ID, 0);
		int cancelTime = PreferencesUtils.getInt(mContext, Constant.PrefrencesPt.USER_LEAVE_CANCEL_TIME, 0);

		if (mDlgCancelReceive == null)
			mDlgCancelReceive = new OrderInfoDialog(mContext);

		if (userLevel == 0) {
			mDlgCancelReceive.init("取消接单", "您当前为普通捎货人，请联系客服取消订单");
		} else {
			if (cancelTime == 0) {
				mDlgCancelReceive.init("取消接单", "您当前免费取消接单次数已经用完，请联系客服取消订单");
			} else {
				mDlgCancelReceive.init("取消接单", "取消接单会影响您的信用，请谨慎操作.");
			}
		}

		// Only when both values are nonzero does the confirm button cancel, labelled with the
		// remaining count; cancelTime 3 shows "取消接单(剩3次)". Otherwise it reads "联系客服".
		if (cancelTime != 0 && userLevel != 0) {
			mDlgCancelReceive.setButtonText("我知道了", "取消接单(剩" + cancelTime + "次)");
		} else {
			mDlgCancelReceive.setButtonText("我知道了", "联系客服");
		}

		mDlgCancelReceive.setOnDialogListener(new OnDialogListener() {
			public void dialog(Bundle data) {

				// Mirrors the label choice above. The contact path needs mContext to be a
				// MainActivity or the cast throws; if that activity's mDlgCall is null, nothing
				// happens and this dialog stays open.
				if (userLevel == 0 || cancelTime == 0) { // 需联系客服取消
					MainActivity mainActivity = (MainActivity) mContext;
					if (mainActivity.mDlgCall != null) {
						mDlgCancelReceive.dismiss();
						mainActivity.mDlgCall.show();
						mainActivity.mDlgCall.setPhoneText("4000000000");
					}
				} else {
					cancelReceiverOrder();
				}
			}

			public void cancel(String data) {
			}
		});
		mDlgCancelReceive.show();
	}

	/**
	 * Posts GOODS_SHIPPER_CANCEL with the order id and an empty reason. Reached only from a cancel
	 * dialog's confirm button when both level and remaining count are nonzero.
	 */
	private void cancelReceiverOrder() {
		final Order target = order;
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("orderid", order.id);
			params.put("reason", "");
			RequestApi.postCommon(mContext, Constant.URL.GOODS_SHIPPER_CANCEL, params,
					new SimpleResultListener<GoodsInit>() {
						@Override
						public void onSuccess(GoodsInit result) {
							// With a non-null result the dialog closes and the order leaves the
							// list. The other callbacks close the dialog and keep the row. A null
							// result leaves both open.
							if (result != null) {
								mDlgCancelReceive.dismiss();
								ToastUtils.showTextToast(mContext, "取消接单成功");
								mDatas.remove(target);
								notifyDataSetChanged();
							}
						}

						@Override
						public void onSuccess(int statusCode, String error) {
							if (!TextUtils.isEmpty(error))
								ToastUtils.showTextToast(mContext, error);
							mDlgCancelReceive.dismiss();
						}

						@Override
						public void onFailure(String error) {
							mDlgCancelReceive.dismiss();
						}

						@Override
						public void onException(String emsg) {
							mDlgCancelReceive.dismiss();
						}
					}, new GoodsInit());
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}

	/**
	 * Fetches the amounts tied to the order from GOODS_SHIPPER_AMOUNT, then builds the same cancel
	 * dialog as cancelPaiDuiReceiverOrder, except that the warning for users allowed to cancel
	 * names the credit and frozen balance to be released.
	 */
	private void loadWallet(String orderid) {
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("orderid", orderid);
			RequestApi.postCommon(mContext, Constant.URL.GOODS_SHIPPER_AMOUNT, params,
					new SimpleResultListener<Wallet>() {
						public void onSuccess(Wallet data) {
							if (data != null) {
								mWallet = data;

								// Read when the response arrives, not at click time, so the dialog
								// uses the preference values of that moment.
								int userLevel = PreferencesUtils.getInt(mContext,
										Constant.PrefrencesPt.USER_LEVEL_ID, 0);
								int cancelTime = PreferencesUtils.getInt(mContext,
										Constant.PrefrencesPt.USER_LEAVE_CANCEL_TIME, 0);

								if (mDlgCancelReceive == null)
									mDlgCancelReceive = new OrderInfoDialog(mContext);

								if (userLevel == 0) {
									mDlgCancelReceive.init("取消接单", "您当前为普通捎货人，请联系客服取消订单");
								} else {
									if (cancelTime == 0) {
										mDlgCancelReceive.init("取消接单", "您当前免费取消接单次数已经用完，请联系客服取消订单");
									} else {
										String infoText = "取消接单会影响您的信用，请谨慎操作。您接单时使用的信用额度（"
												+ Utils.fen2yuanpre(mWallet.credit) + "）、冻结的金额（"
												+ Utils.fen2yuanpre(mWallet.balance) + "），都将释放。";
										// The text goes through Html.fromHtml and back to a
										// String, so any HTML markup or entities in it are parsed
										// and only plain text remains.
										mDlgCancelReceive.init("取消接单", Html.fromHtml(infoText)
												.toString());
									}
								}

								if (cancelTime != 0 && userLevel != 0) {
									mDlgCancelReceive.setButtonText("我知道了", "取消接单(剩" + cancelTime
											+ "次)");
								} else {
									mDlgCancelReceive.setButtonText("我知道了", "联系客服");
								}

								mDlgCancelReceive
										.setOnDialogListener(new OnDialogListener() {
											public void dialog(Bundle data) {
												// Same choice as in cancelPaiDuiReceiverOrder,
												// except that this contact path shows the call
												// dialog without dismissing the cancel dialog first.
												if (userLevel == 0 || cancelTime == 0) { // 需联系客服取消
													MainActivity mainActivity = (MainActivity) mContext;
													if (mainActivity.mDlgCall != null) {
														mainActivity.mDlgCall.show();
														mainActivity.mDlgCall.setPhoneText("4000000000");
													}
												} else {
													cancelReceiverOrder();
												}
											}

											public void cancel(String data) {
											}
										});
								mDlgCancelReceive.show();
							}
						}

						// A server message is shown as a toast and no dialog opens; onFailure and
						// onException do nothing.
						public void onSuccess(int statusCode, String error) {
							if (!TextUtils.isEmpty(error))
								ToastUtils.showTextToast(mContext, error);
						}

						public void onFailure(String error) {
						}

						public void onException(String content) {
						}
					}, new Wallet());

		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}

	/**
	 * Secondary style, normal background with black text, applied to "取消接单" when a status shows
	 * two buttons.
	 */
	private void setSecondButton(TextView button) {
		button.setBackgroundResource(R.drawable.order_item_operation_btn_normal);
		button.setTextColor(mContext.getResources().getColor(R.color.black));
	}

	/**
	 * Primary style, focused background with white text, applied to the main action of each
	 * status.
	 */
	private void setFirstButton(TextView button) {
		button.setBackgroundResource(R.drawable.order_item_operation_btn_focused);
		button.setTextColor(mContext.getResources().getColor(R.color.white));
	}

	/**
	 * Returns bit pos of value as 0 or 1. For value 6 (binary 110), pos 1 gives 6 & 2 = 2, so 1;
	 * pos 0 gives 6 & 1 = 0, so 0.
	 */
	private static int calBitValInPos(int value, int pos) {
		// Java masks an int shift distance to its low five bits, so pos 32 tests bit 0; pos 31
		// tests the sign bit, whose mask is negative but still nonzero.
		final int bitVal = value & (0x01 << pos);

		return bitVal == 0 ? bitVal : 1;
	}
}
