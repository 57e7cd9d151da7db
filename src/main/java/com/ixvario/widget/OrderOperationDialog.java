/*
 * Drives the action footer of an order-detail screen: it shows and styles the footer buttons,
 * handles their clicks, and talks to the server for each order action. The constructor reads the
 * order's kind and status, and compares the signed-in uid with the order's creator and shipper, to
 * choose which buttons are visible. onClick then takes one of three paths: it opens a confirmation
 * dialog, starts another activity, or posts a request through RequestApi. Several confirmation
 * flows share one OrderInfoDialog, so each click re-initialises its text and listener. Successful
 * requests call back into the host through OrderDetailIntf, which setOrderDetailIntf must register
 * beforehand, or the screen is not refreshed.
 */
package com.ixvario.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvario.R;
import com.ixvario.TGApplication;
import com.ixvario.bean.GoodsInit;
import com.ixvario.bean.Order;
import com.ixvario.bean.OrderDetail;
import com.ixvario.bean.Wallet;
import com.ixvario.http.RequestApi;
import com.ixvario.http.ResultListener;
import com.ixvario.http.SimpleResultListener;
import com.ixvario.listener.OnDialogListener;
import com.ixvario.ui.activity.me.MyCombinedOrderDetailActivity;
import com.ixvario.ui.activity.me.MyOrderActivity;
import com.ixvario.ui.activity.me.MyOrderDetailActivity;
import com.ixvario.ui.activity.order.OrderPayActivity;
import com.ixvario.ui.activity.order.ShipperLocationActivity;
import com.ixvario.ui.activity.order.ShoppingConfirmActivity;
import com.ixvario.ui.activity.order.TakeOrderActivity;
import com.ixvario.ui.activity.order.TipFeePayActivity;
import com.ixvario.utils.Constant;
import com.ixvario.utils.DateUtils;
import com.ixvario.utils.PreferencesUtils;
import com.ixvario.utils.ToastUtils;
import com.ixvario.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Not a dialog itself but a click listener bound to buttons in the host activity's layout; the
 * host must be a MyOrderDetailActivity or a MyCombinedOrderDetailActivity, because several
 * branches cast to those types.
 */
public class OrderOperationDialog implements View.OnClickListener {

	private Activity activity;
	private TelephoneCallDialog mDlgCall;
	private Button btn_receive_order, btn_pay, btn_cancel_order, btn_pickup_order, btn_send_confirm, btn_cancel_receive, btn_contact_shipper, btn_lookup_shipper, btn_get_confirm, btn_complain, btn_pingjia, btn_place_order,
			btn_delete, btn_add_tipFee;
	private LinearLayout ll_order_detail_footer_btns;

	private OrderPingjiaDialog pingjiaDialog;
	/**
	 * The order whose kind, status, ids and amounts feed every visibility decision and request
	 * parameter.
	 */
	private OrderDetail orderDetail;

	private TextView tv_call_phonenum, tv_call_cancel;
	/**
	 * mInfoDialog is shared by the cancel-order, cancel-receive, sign-confirm and delete flows;
	 * each click replaces its text, buttons and listener, so only the most recent flow's listener
	 * fires.
	 */
	private OrderInfoDialog mInfoDialog, mDlgBuyOrderSendConfirm, mReceiveOrderMentionDlg;
	private TipFeeDialog mDlgTipFee;
	/**
	 * Signed-in user's uid from preferences; it is matched against creator_uid and shipping_uid to
	 * decide whether the viewer is the order creator or the shipper.
	 */
	private String mCurrentUID;
	private int mOrderRoleType;
	/**
	 * Numeric form of orderDetail.stat, kept so that click handlers can branch on the same status
	 * the constructor used.
	 */
	private int mOrderStatus;
	/**
	 * Re-entry guards for confirmCheckSign and confirmSendBuyOrder; each is set before the request
	 * and cleared in every callback, so repeated taps while a request is in flight send nothing.
	 */
	private boolean isConfirming = false;
	private boolean isConfirmingBuyOrder = false;
	/**
	 * Refresh callback into the host screen; it stays null until setOrderDetailIntf is called.
	 */
	private OrderDetailIntf mDetailIntf;

	/**
	 * Precondition: the host's layout must contain every footer button id and
	 * ll_order_detail_footer_btns. isCombined selects which host class the role type is read from.
	 */
	public OrderOperationDialog(Activity activity, OrderDetail detail, boolean isCombined) {
		orderDetail = detail;
		this.activity = activity;
		btn_receive_order = (Button) activity.findViewById(R.id.btn_receive_order);
		btn_pay = (Button) this.activity.findViewById(R.id.btn_pay);
		btn_cancel_order = (Button) this.activity.findViewById(R.id.btn_cancel_order);
		btn_pickup_order = (Button) this.activity.findViewById(R.id.btn_pickup_order);
		btn_send_confirm = (Button) this.activity.findViewById(R.id.btn_send_confirm);
		btn_cancel_receive = (Button) this.activity.findViewById(R.id.btn_cancel_receive);
		btn_contact_shipper = (Button) this.activity.findViewById(R.id.btn_contact_shipper);
		btn_lookup_shipper = (Button) this.activity.findViewById(R.id.btn_lookup_shipper);
		btn_get_confirm = (Button) this.activity.findViewById(R.id.btn_get_confirm);
		btn_complain = (Button) this.activity.findViewById(R.id.btn_complain);
		btn_pingjia = (Button) this.activity.findViewById(R.id.btn_pingjia);
		btn_place_order = (Button) this.activity.findViewById(R.id.btn_place_order);
		btn_delete = (Button) this.activity.findViewById(R.id.btn_delete);
		btn_add_tipFee = (Button) activity.findViewById(R.id.btn_add_tipFee);

		// stat arrives as a string and is parsed once here; all later status checks compare
		// against this int.
		mOrderStatus = Integer.valueOf(orderDetail.stat);
		// Combined hosts supply only the role type, while single-order hosts also supply their
		// call dialog.
		if(isCombined){
			mOrderRoleType = ((MyCombinedOrderDetailActivity) activity).mOrderRoleType;
		}else{
			mOrderRoleType = ((MyOrderDetailActivity) activity).mOrderRoleType;
			mDlgCall = ((MyOrderDetailActivity) activity).mDlgCall;

		}

		// Every button starts hidden, so the branches below only have to reveal the ones that
		// apply; a path that reveals nothing leaves an empty footer unless it calls invisible().
		btn_receive_order.setVisibility(View.GONE);
		btn_pickup_order.setVisibility(View.GONE);
		btn_pay.setVisibility(View.GONE);
		btn_cancel_order.setVisibility(View.GONE);
		btn_send_confirm.setVisibility(View.GONE);
		btn_cancel_receive.setVisibility(View.GONE);
		btn_contact_shipper.setVisibility(View.GONE);
		btn_lookup_shipper.setVisibility(View.GONE);
		btn_get_confirm.setVisibility(View.GONE);
		btn_complain.setVisibility(View.GONE);
		btn_pingjia.setVisibility(View.GONE);
		btn_place_order.setVisibility(View.GONE);
		btn_delete.setVisibility(View.GONE);
		btn_add_tipFee.setVisibility(View.GONE);

		ll_order_detail_footer_btns = (LinearLayout)activity. findViewById(R.id.ll_order_detail_footer_btns);
		mCurrentUID = PreferencesUtils.getString(this.activity, "goods_uid");
		System.out.println("order_status:" + mOrderStatus + " role_type: " + mOrderRoleType);
		// Kind 2 orders use a reduced rule set: at status 4 the shipper sees send-confirm, at
		// statuses 6 and 7 the creator sees place-again, and any other status hides the whole
		// footer.
		if (detail.kind == 2) {
			if (mOrderStatus == 4 && mCurrentUID.equals(detail.shipping_uid)) {
				btn_send_confirm.setVisibility(View.VISIBLE);
			} else if (mOrderStatus == 6 || mOrderStatus == 7) {
				/**
				 * 再次下单
				 */
				if (mCurrentUID.equals(detail.creator_uid)) {
					btn_place_order.setVisibility(View.VISIBLE);
					setFirstButton(btn_place_order);
				}
			} else
				invisible();
		} else {
			// Status 1 gives the creator pay plus cancel, with cancel left out for kind 6. Anyone
			// else viewing a status-1 order gets no footer.
			if (mOrderStatus == 1 || mOrderStatus == 2) {
				if (mOrderStatus == 1) {
					if (mCurrentUID.equals(detail.creator_uid)) {
						btn_pay.setVisibility(View.VISIBLE);
						if (detail.kind != 6) {
							btn_cancel_order.setVisibility(View.VISIBLE);
							setSecondButton(btn_cancel_order);
						}
					} else
						invisible();

				} else if (mOrderStatus == 2) {
					if (mCurrentUID.equals(detail.creator_uid)) {
						if (detail.kind != 6) {

							// 是否有增加小费的提示
							if (detail.tip_notice == 1) { // 是
								btn_add_tipFee.setVisibility(View.VISIBLE);
								setFirstButton(btn_add_tipFee);
							} else
								btn_add_tipFee.setVisibility(View.GONE);

							btn_cancel_order.setVisibility(View.VISIBLE);
							setSecondButton(btn_cancel_order);
						}
					} else {
						// Only viewers with role type 4 may accept someone else's status-2 order.
						// On a combined screen the label carries the child count; for example,
						// child_nums 3 gives "接3单".
						if (mOrderRoleType == 4) {
							if(isCombined){
								btn_receive_order.setText("接"+detail.child_nums+"单");
							}else{
								btn_receive_order.setText("接单");
							}
							btn_receive_order.setVisibility(View.VISIBLE);
							setFirstButton(btn_receive_order);
						} else
							invisible();
					}
				}
			} else if (mOrderStatus == 3 || mOrderStatus == 4) {
				// The shipper path is checked before the creator path, so a viewer who matches
				// both uids gets the shipper buttons.
				if (mCurrentUID.equals(detail.shipping_uid)) {
					/**
					 * 收货员
					 */
					if (mOrderStatus == 3) {
						// The label chosen here is read back in onClick to decide between the
						// shopping-confirm screen (kind 7) and the pickup flow, so the two must
						// stay in step.
						if (detail.kind == 7) {
							btn_pickup_order.setText("确认购物");
						} else
							btn_pickup_order.setText("确认取件");
						btn_pickup_order.setVisibility(View.VISIBLE);
						btn_cancel_receive.setVisibility(View.VISIBLE);
						setFirstButton(btn_pickup_order);
						setSecondButton(btn_cancel_receive);
					} else if (mOrderStatus == 4) {
						// For kind 1, a shipper at status 4 gets no send-confirm button and the
						// footer is hidden.
						if (detail.kind != 1) {
							if (detail.kind == 7) {
								btn_send_confirm.setText("确认送达");
							} else {
								btn_send_confirm.setText("确认派件");
							}
							btn_send_confirm.setVisibility(View.VISIBLE);
							setFirstButton(btn_send_confirm);
						} else
							invisible();
					}
				} else {
					// A non-shipper always gets the contact-shipper button at statuses 3 and 4.
					// Only the creator at status 3 can also cancel, and not for kinds 6 or 7.
					if (mOrderStatus == 3 && mCurrentUID.equals(detail.creator_uid)) {
						if(detail.kind != 6 && detail.kind != 7){
							btn_cancel_order.setVisibility(View.VISIBLE);
							setSecondButton(btn_cancel_order);
						}
					}
					// 联系快递员
					btn_contact_shipper.setVisibility(View.VISIBLE);
					setFirstButton(btn_contact_shipper);
				}
			} else if (mOrderStatus == 5 || mOrderStatus == 6 || mOrderStatus == 7) {
				// Statuses 5 to 7 show buttons only to the creator. Status 5 offers sign-confirm
				// and complain; statuses 6 and 7 offer combinations of review, complain,
				// place-again and delete, depending on rank and kind.
				if (mCurrentUID.equals(detail.creator_uid)) {
					/**
					 * 下单人
					 */
					if (mOrderStatus == 5) {
						// 确认签收
						btn_get_confirm.setVisibility(View.VISIBLE);
						setFirstButton(btn_get_confirm);
						// 投诉
						btn_complain.setVisibility(View.VISIBLE);
						setSecondButton(btn_complain);
					} else if (mOrderStatus == 6) {
						// When rank is 1, no review button is shown. Otherwise review is offered
						// next to complain.
						if (detail.rank == 1) {
							// 这两类订单不能再次下单
							if (detail.kind == 1 || detail.kind == 6) {
								// 投诉
								btn_complain.setVisibility(View.VISIBLE);
								if (detail.kind != 2) {
									btn_delete.setVisibility(View.VISIBLE);
									setSecondButton(btn_delete);
								}
								setSecondButton(btn_complain);
							} else {
								btn_complain.setVisibility(View.VISIBLE);
								btn_place_order.setVisibility(View.VISIBLE);
								if (detail.kind != 2) {
									btn_delete.setVisibility(View.VISIBLE);
									setSecondButton(btn_delete);
								}
								setSecondButton(btn_complain);
								setFirstButton(btn_place_order);
							}
						} else {
							// 这两类订单不能再次下单
							if (detail.kind == 1 || detail.kind == 6) {
								// 评价
								btn_pingjia.setVisibility(View.VISIBLE);
								// 投诉
								btn_complain.setVisibility(View.VISIBLE);
								btn_delete.setVisibility(View.VISIBLE);
								setSecondButton(btn_pingjia);
								setSecondButton(btn_complain);
								if (detail.kind != 2) {
									btn_delete.setVisibility(View.VISIBLE);
									setSecondButton(btn_delete);
								}
							} else {
								// 评价
								btn_pingjia.setVisibility(View.VISIBLE);
								// 投诉
								btn_complain.setVisibility(View.VISIBLE);
								// 再次下单
								btn_place_order.setVisibility(View.VISIBLE);
								// setFirstButton and setSecondButton only restyle a button, so
								// calling them in any order is harmless; each button keeps the
								// style of the last call made on it.
								setFirstButton(btn_place_order);
								setSecondButton(btn_complain);
								setSecondButton(btn_pingjia);
								if (detail.kind != 2) {
									btn_delete.setVisibility(View.VISIBLE);
									setSecondButton(btn_delete);
								}
							}
						}
					} else if (mOrderStatus == 7) {
						// 这两类订单不能再次下单
						if (detail.kind == 1 || detail.kind == 6) {
							if (detail.kind != 2) {
								btn_delete.setVisibility(View.VISIBLE);
								setSecondButton(btn_delete);
							}
						} else {
							btn_place_order.setVisibility(View.VISIBLE);
							setFirstButton(btn_place_order);
							if (detail.kind != 2) {
								btn_delete.setVisibility(View.VISIBLE);
								setSecondButton(btn_delete);
							}
						}
					}
				} else {
					// Viewers who neither created nor carry the order see no footer at statuses 5
					// to 7.
					invisible();
				}
			}
		}

		// Listeners go on every button, hidden or not; hidden buttons simply cannot be tapped.
		btn_receive_order.setOnClickListener(this);
		btn_pickup_order.setOnClickListener(this);
		btn_pay.setOnClickListener(this);
		btn_cancel_order.setOnClickListener(this);
		btn_send_confirm.setOnClickListener(this);
		btn_cancel_receive.setOnClickListener(this);
		btn_contact_shipper.setOnClickListener(this);
		btn_lookup_shipper.setOnClickListener(this);
		btn_get_confirm.setOnClickListener(this);
		btn_complain.setOnClickListener(this);
		btn_pingjia.setOnClickListener(this);
		btn_place_order.setOnClickListener(this);
		btn_delete.setOnClickListener(this);
		btn_add_tipFee.setOnClickListener(this);
		// These dialogs are created once per screen and reused; the more specialised dialogs
		// further down are created lazily on first use.
		mInfoDialog = new OrderInfoDialog(this.activity);
		pingjiaDialog = new OrderPingjiaDialog(this.activity);
		// A call dialog bound to this activity replaces any one taken from the host, so the later
		// null checks find a dialog after construction.
		mDlgCall = new TelephoneCallDialog(this.activity);
	}

	/**
	 * Hides the whole footer container, not single buttons.
	 */
	private void invisible() {
		ll_order_detail_footer_btns.setVisibility(View.GONE);
	}

	/**
	 * Secondary style: white rounded background with black text.
	 */
	private void setSecondButton(Button button) {
		button.setBackgroundResource(R.drawable.round_button_white_selector);
		button.setTextColor(activity.getResources().getColor(R.color.black));
	}

	/**
	 * Primary style: yellow rounded background with white text.
	 */
	private void setFirstButton(Button button) {
		button.setBackgroundResource(R.drawable.round_button_yellow_selector);
		button.setTextColor(activity.getResources().getColor(R.color.white));
	}

	@Override
	public void onClick(View v) {
		// The membership level is read fresh on every click, so a change saved elsewhere is picked
		// up without rebuilding this object. A missing value counts as 0, which the handlers treat
		// as an ordinary, non-member user.
		int user_level = PreferencesUtils.getInt(activity, Constant.PrefrencesPt.USER_LEVEL_ID, 0);
		switch (v.getId()) {
		case R.id.btn_receive_order:
			showListDialog();

			break;
		case R.id.btn_pay:
			int amount;
			// Kind 2 orders are paid through their parent: the amount comes from the host's
			// parentAmount and the id from orderDetail.parent. This branch casts to
			// MyOrderDetailActivity.
			if (orderDetail.kind == 2) {
				amount = ((MyOrderDetailActivity) activity).parentAmount;
			} else {
				amount = orderDetail.amount;
			}

			Intent intent = new Intent(activity, OrderPayActivity.class);
			intent.putExtra("amount", amount);
			if (orderDetail.kind == 2) {
				intent.putExtra("order_id", orderDetail.parent);
			} else {
				intent.putExtra("order_id", orderDetail.id);
			}
			// Balance and count are passed as the string "0", not as numbers; the "from" extra
			// tells the pay screen which screen opened it.
			intent.putExtra("balance", "0");
			intent.putExtra("count", "0");
			intent.putExtra("order_kind", orderDetail.kind);
			intent.putExtra("from", "MyOrderDetailActivity");
			activity.startActivity(intent);

			break;
		case R.id.btn_cancel_order:

			String strMsg;
			int parentAmount;
			if (orderDetail.kind == 2) {
				parentAmount = ((MyOrderDetailActivity) activity).parentAmount;
			} else {
				parentAmount = orderDetail.amount;
			}

			// USER_TYPE is stored as a string and parsed to an int; bit 1 of it is tested below.
			int usertype = Integer.parseInt(PreferencesUtils.getString(activity, Constant.PrefrencesPt.USER_TYPE, "0"));
			// The message depends on status first. Status 1 gets a plain warning, and status 2
			// adds the refund amount. Later statuses depend on the user-type bit, the membership
			// level and the free cancellations left.
			if (mOrderStatus == 1) {
				strMsg = "取消订单不可撤销，请谨慎操作。";
			} else if (mOrderStatus == 2) {
				strMsg = "取消订单不可撤销，请谨慎操作。" + "您支付的订单费用<font color='#FB6267'>￥" + Utils.fen2yuan(parentAmount) + "</font>，将按原路返回。";
			} else {
				// calBitValInPos(usertype, 1) returns 1 when bit 1 is set; for example, usertype 2
				// or 6 sends the user to customer service.
				if (calBitValInPos(usertype, 1) == 1) {
					strMsg = "您当前为普通用户，请联系客服取消订单";
				} else {
					if (user_level == 0) { // 普通用户(非会员)不能免费取消订单
						strMsg = "您当前为普通用户，请联系客服取消订单。";
					} else {
						if (orderDetail.leave_cancel_time == 0) {
							// 免费取消订单次数用完了
							strMsg = "您当前免费取消订单次数已经用完，请联系客服取消订单。";
						} else {
							strMsg = "取消订单不可撤销，请谨慎操作。" + "您支付的订单费用<font color='#FB6267'>￥" + Utils.fen2yuan(parentAmount) + "</font>，将按原路返回。";
						}
					}
				}
			}

			// The HTML is parsed and turned back into plain text, so the dialog receives the words
			// and amount without the font tag.
			mInfoDialog.init("取消订单", Html.fromHtml(strMsg).toString());

			// The button labels follow the same decision tree as the message, so the confirm label
			// always matches the action the listener will take.
			if (mCurrentUID.equals(orderDetail.creator_uid) && (mOrderStatus == 1 || mOrderStatus == 2)) {
				mInfoDialog.setButtonText("我知道了", "取消订单");
			} else {
				if (calBitValInPos(usertype, 1) == 1) {
					mInfoDialog.setButtonText("我知道了", "联系客服");
				} else {
					if (user_level == 0) { // 普通用户
						mInfoDialog.setButtonText("我知道了", "联系客服");
					} else {
						if (orderDetail.leave_cancel_time == 0) {
							mInfoDialog.setButtonText("我知道了", "联系客服");
						} else {
							// Shows the remaining count in the label; for example,
							// leave_cancel_time 2 gives "取消订单(剩2次)".
							mInfoDialog.setButtonText("我知道了", "取消订单(剩" + orderDetail.leave_cancel_time + "次)");
						}
					}
				}
			}
			mInfoDialog.setOnDialogListener(new OnDialogListener() {
				@Override
				public void dialog(Bundle bundle) {
					// The creator of a status-1 or status-2 order cancels directly, whatever the
					// membership level. Every other case either opens the call dialog or, if a
					// member still has free cancellations, cancels.
					if (mCurrentUID.equals(orderDetail.creator_uid) && (mOrderStatus == 1 || mOrderStatus == 2)) {
						cancelOrder();
					} else {
						if (calBitValInPos(usertype, 1) == 1) {
							if (mDlgCall != null) {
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
				public void cancel(String arg0) {
				}
			});
			mInfoDialog.show();

			break;
		case R.id.btn_pickup_order:
			// Records an analytics event for each tap, before the label is checked.
			MobclickAgent.onEvent(activity, "HOME_4");
			// Dispatch by button text, which the constructor set according to kind.
			if ("确认取件".equals(btn_pickup_order.getText().toString())) {
				int shipper_deliver_order_count = PreferencesUtils.getInt(activity, "shipper_deliver_order_count", 0);
				PreferencesUtils.putInt(activity, "shipper_deliver_order_count", shipper_deliver_order_count);
				String alert_msg = "";
				if (shipper_deliver_order_count == 0) {
					alert_msg = "取件后请立即联系收件人确认地址和时间。本单取件后请在【" + DateUtils.second2hourFormat(orderDetail.send_timeout_seconds) + "】内完成派件。";
				} else {
					alert_msg = "取件后请立即联系收件人确认地址和时间。本单取件后请在【" + DateUtils.second2hourFormat(orderDetail.send_timeout_seconds) + "】内完成派件。";
				}

				// The pickup screen opens only after the user dismisses the reminder. Kind 2
				// passes the parent id, and type 0 marks pickup for TakeOrderActivity.
				ToastUtils.showAlertDialog(activity, "捎货提醒您", alert_msg, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ToastUtils.dismissAlertDialog();

						Intent intent = new Intent(activity, TakeOrderActivity.class);
						if (orderDetail.kind == 2) {
							intent.putExtra("orderid", orderDetail.parent);
						} else {
							intent.putExtra("orderid", orderDetail.id);
						}
						intent.putExtra("type", 0);
						intent.putExtra("distance", orderDetail.distance);
						intent.putExtra("send_timeout_seconds", orderDetail.send_timeout_seconds);
						// Request code 100 is shared with the send-confirm and shopping-confirm
						// screens, so the host's onActivityResult cannot tell them apart by code.
						activity.startActivityForResult(intent, 100);
					}
				});
			} else if ("确认购物".equals(btn_pickup_order.getText().toString())) {
				Intent intent1 = new Intent(activity, ShoppingConfirmActivity.class);
				intent1.putExtra("orderid", orderDetail.id);
				activity.startActivityForResult(intent1, 100);
			}

			break;
		case R.id.btn_send_confirm:
			// Type 1 sends the same TakeOrderActivity into dispatch mode, whereas "确认送达" (kind 7)
			// confirms in place through a dialog.
			if ("确认派件".equals(btn_send_confirm.getText().toString())) {
				Intent intent2 = new Intent(activity, TakeOrderActivity.class);
				intent2.putExtra("orderid", orderDetail.id);
				intent2.putExtra("order_kind", orderDetail.kind);
				intent2.putExtra("type", 1);
				activity.startActivityForResult(intent2, 100);
			} else if ("确认送达".equals(btn_send_confirm.getText().toString())) {
				// Created lazily on the first delivery confirmation and then reused with a fresh
				// listener each time.
				if (mDlgBuyOrderSendConfirm == null)
					mDlgBuyOrderSendConfirm = new OrderInfoDialog(activity);

				mDlgBuyOrderSendConfirm.init("捎货提醒您", "是否当面与下单人确认货物，并索取货物费用?");
				mDlgBuyOrderSendConfirm.setButtonText("放弃", "确认");
				mDlgBuyOrderSendConfirm.setOnDialogListener(new OnDialogListener() {
					@Override
					public void dialog(Bundle bundle) {
						confirmSendBuyOrder();
					}

					@Override
					public void cancel(String arg0) {
					}
				});
				mDlgBuyOrderSendConfirm.show();
			}
			break;
		case R.id.btn_cancel_receive:
			Wallet mWallet;
			// The wallet comes from the combined host for kind 1 and from the single-order host
			// otherwise, so each kind must be opened from the matching activity.
			if (orderDetail.kind == 1) {
				mWallet = ((MyCombinedOrderDetailActivity) activity).mWallet;
			} else {
				mWallet = ((MyOrderDetailActivity) activity).mWallet;
			}

			// The whole cancel-receive flow is skipped until the host has loaded the wallet,
			// because the message quotes its credit and balance.
			if (mWallet == null) {
				return;
			}
			if (user_level == 0) { // 普通用户
				mInfoDialog.init("取消接单", "您当前为普通捎货人，请联系客服取消订单");
			} else {
				if (orderDetail.leave_cancel_time == 0) {
					mInfoDialog.init("取消接单", "您当前免费取消接单次数已经用完，请联系客服取消订单");
				} else {
					String str = "取消接单会影响您的信用，请谨慎操作。您接单时使用的信用额度（" + Utils.fen2yuanpre(mWallet.credit) + "）、冻结的金额（" + Utils.fen2yuanpre(mWallet.balance) + "），都将释放。";
					mInfoDialog.init("取消接单", Html.fromHtml(str).toString());
				}
			}
			// The same two conditions pick both the button label here and the action taken in the
			// listener below.
			if (orderDetail.leave_cancel_time == 0 || user_level == 0) {
				mInfoDialog.setButtonText("我知道了", "联系客服");
			} else {
				mInfoDialog.setButtonText("我知道了", "取消接单(剩" + orderDetail.leave_cancel_time + "次)");
			}
			mInfoDialog.setOnDialogListener(new OnDialogListener() {
				@Override
				public void dialog(Bundle bundle) {
					if (user_level == 0 || orderDetail.leave_cancel_time == 0) {
						if (mDlgCall != null) {
							mDlgCall.show();
							mDlgCall.setPhoneText("4000000000");
						}
					} else {
						cancelReceiverOrder();
					}
				}

				@Override
				public void cancel(String arg0) {
				}
			});
			mInfoDialog.show();
			break;
		case R.id.btn_contact_shipper:
			/**
			 * 联系快递员
			 */
			if (mDlgCall != null) {
				mDlgCall.show();
				// Loads the shipper's mobile into the reusable call dialog after showing it.
				mDlgCall.setPhoneText(orderDetail.shipping_mobile);
			}
			break;
		case R.id.btn_lookup_shipper:
			Intent newIntent = new Intent();
			newIntent.setClass(activity, ShipperLocationActivity.class);
			// The shipper's uid is all the location screen gets; it finds the position itself.
			newIntent.putExtra("SHIPPER_UID", orderDetail.shipping_uid);
			activity.startActivity(newIntent);
			break;
		case R.id.btn_get_confirm:
			// Confirming is irreversible on the server side because it pays the shipper, so it
			// always goes through a two-button dialog.
			mInfoDialog.init("确认签收", Html.fromHtml("确认签收后，捎货费用将直接支付给捎货人，请谨慎操作。").toString());
			mInfoDialog.setButtonText("放弃", "确认签收");
			mInfoDialog.setOnDialogListener(new OnDialogListener() {
				@Override
				public void dialog(Bundle bundle) {
					confirmCheckSign();
				}

				@Override
				public void cancel(String arg0) {
				}
			});
			mInfoDialog.show();
			break;
		case R.id.btn_complain:
			Intent i = new Intent(activity, TakeOrderActivity.class);
			i.putExtra("orderid", orderDetail.id);
			i.putExtra("order_kind", orderDetail.kind);
			// Type 2 opens TakeOrderActivity in complaint mode; request code 10 sets it apart from
			// the code-100 flows.
			i.putExtra("type", 2);
			activity.startActivityForResult(i, 10);
			break;
		case R.id.btn_pingjia:
			pingjiaDialog.init("评价", "");
			pingjiaDialog.initButtonText("放弃", "评价");
			pingjiaDialog.setOnDialogListener(new OnDialogListener() {

				@Override
				public void dialog(Bundle bundle) {
					Map<String, Object> params = new HashMap<String, Object>();
					if (orderDetail.kind == 2) {
						params.put("orderid", orderDetail.parent);
					} else {
						params.put("orderid", orderDetail.id);
					}
					params.put("content", bundle.getString("result"));
					// The rating is sent as a float star value together with the text from the
					// dialog's "result" key. Kind 2 rates the parent order.
					params.put("rank", bundle.getFloat("star"));
					commit(Constant.URL.GOODS_TRADE_APPRAISE, params, "评价成功", true);
				}

				@Override
				public void cancel(String arg0) {

				}
			});
			pingjiaDialog.show();
			break;
		case R.id.btn_place_order:
			// 再次下单
			TGApplication.getInstance().finishActivity(MyOrderActivity.class);
			Intent intent_placeorder = new Intent();
			if (orderDetail.kind == 7 || orderDetail.kind == 9) {
				intent_placeorder.setAction("com.ixvario.placebuyorderagain");
			} else {
				intent_placeorder.setAction("com.ixvario.placeorderagain");
			}
			intent_placeorder.putExtra("orderid", orderDetail.id);
			activity.sendBroadcast(intent_placeorder);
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
					DeleteOrder(Constant.URL.GOODS_ORDER_DELETE, params, "删除成功");
				}

				@Override
				public void cancel(String arg0) {
				}
			});
			mInfoDialog.show();
			break;
		case R.id.btn_add_tipFee:
			// The tip dialog and its listener are created on the first tap only; later taps just
			// show it again if it is not already showing.
			if (mDlgTipFee == null) {
				mDlgTipFee = new TipFeeDialog(activity, 1);
				mDlgTipFee.setOnDialogListener(new OnDialogListener() {
					@Override
					public void dialog(Bundle bundle) {
						String tip = bundle.getString("result");
						// The entered whole amount is scaled by 100 before it goes to the pay
						// screen; for example, "5" becomes 500.
						int tip_fee = Integer.valueOf(tip) * 100;

						Intent intent3 = new Intent(activity, TipFeePayActivity.class);
						intent3.putExtra("order_id", orderDetail.id);
						intent3.putExtra("tip_fee", tip_fee);
						activity.startActivity(intent3);
						activity.finish();
					}

					@Override
					public void cancel(String arg0) {
					}
				});
				mDlgTipFee.show();
			} else if (!mDlgTipFee.isShowing())
				mDlgTipFee.show();
			break;
		default:
			break;
		}
	}

	/**
	 * 取消订单请求 {orderid:,reason:}
	 */
	private void cancelOrder() {
		// Cancels as the creator. Kind 2 cancels through the parent id, and the reason is always
		// sent empty.
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			if (orderDetail.kind == 2) {
				params.put("orderid", orderDetail.parent);
			} else {
				params.put("orderid", orderDetail.id);
			}
			params.put("reason", "");

			RequestApi.postCommon(activity, Constant.URL.GOODS_ORDER_CANCEL, params, new SimpleResultListener<GoodsInit>() {
				@Override
				public void onSuccess(GoodsInit model) {
					// A null model produces neither refresh nor toast, and the dialog stays open.
					if (model != null) {
						onRefresh();
						mInfoDialog.dismiss();
						ToastUtils.showTextToast(activity, "取消订单成功");
					}
				}

				@Override
				public void onSuccess(int status, String failure) {
					if (!TextUtils.isEmpty(failure)) {
						ToastUtils.showTextToast(activity, failure);
					}
					// A status/message reply and every failure path dismiss the shared dialog, so
					// the user is not left on a stale confirmation.
					mInfoDialog.dismiss();
				}

				@Override
				public void onFailure(String failure) {
					ToastUtils.showTextToast(activity, failure);
					mInfoDialog.dismiss();
				}

				@Override
				public void onException(String failure) {
					ToastUtils.showTextToast(activity, failure);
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
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			if (orderDetail.kind == 2) {
				params.put("orderid", orderDetail.parent);
			} else {
				params.put("orderid", orderDetail.id);
			}
			params.put("reason", "");

			// Cancels as the shipper. On a status/message reply the dialog stays open and only the
			// message is shown, and the failure callbacks do nothing.
			RequestApi.postCommon(activity, Constant.URL.GOODS_SHIPPER_CANCEL, params, new SimpleResultListener<GoodsInit>() {
				@Override
				public void onSuccess(GoodsInit model) {
					if (model != null) {
						onRefresh();
						mInfoDialog.dismiss();
						ToastUtils.showTextToast(activity, "接单取消成功");
					}
				}

				@Override
				public void onSuccess(int status, String failure) {
					if (!TextUtils.isEmpty(failure)) {
						ToastUtils.showTextToast(activity, failure);
					}
				}

				@Override
				public void onFailure(String failure) {
				}

				@Override
				public void onException(String failure) {
				}
			}, new GoodsInit());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 确认送达
	 */
	private void confirmSendBuyOrder() {
		// Returns at once while a previous confirmation is pending; the flag is cleared in all
		// four callbacks.
		if (isConfirmingBuyOrder)
			return;
		isConfirmingBuyOrder = true;

		try {
			Map<String, Object> params = new HashMap<String, Object>();
			// The send time is the device's local clock, formatted with seconds, at the moment of
			// the request.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			params.put("orderid", orderDetail.id);
			params.put("sendtime", simpleDateFormat.format(new Date()));
			// The location is whatever the application object last recorded; it is not refreshed
			// here.
			params.put("lng", TGApplication.getInstance().getLongitude());
			params.put("lat", TGApplication.getInstance().getLatitude());

			RequestApi.postCommon(activity, Constant.URL.GOODS_SHIPPER_SENDING, params, new SimpleResultListener<GoodsInit>() {
				@Override
				public void onSuccess(GoodsInit model) {
					isConfirmingBuyOrder = false;
					if (model != null) {
						onRefresh();
						mDlgBuyOrderSendConfirm.dismiss();
						ToastUtils.showTextToast(activity, "确认送达成功");
					}
				}

				@Override
				public void onSuccess(int status, String failure) {
					isConfirmingBuyOrder = false;
					if (!TextUtils.isEmpty(failure)) {
						ToastUtils.showTextToast(activity, failure);
					}
					mDlgBuyOrderSendConfirm.dismiss();
				}

				@Override
				public void onFailure(String failure) {
					isConfirmingBuyOrder = false;
					ToastUtils.showTextToast(activity, failure);
					mDlgBuyOrderSendConfirm.dismiss();
				}

				@Override
				public void onException(String failure) {
					isConfirmingBuyOrder = false;
					ToastUtils.showTextToast(activity, failure);
					mDlgBuyOrderSendConfirm.dismiss();
				}
			}, new GoodsInit());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Signs for the order as the creator, guarded against duplicate taps like confirmSendBuyOrder.
	 * Unlike that method, only a non-null success dismisses the dialog here.
	 */
	private void confirmCheckSign() {
		if (isConfirming)
			return;
		isConfirming = true;

		try {
			Map<String, Object> params = new HashMap<String, Object>();
			if (orderDetail.kind == 2) {
				params.put("orderid", orderDetail.parent);
			} else {
				params.put("orderid", orderDetail.id);
			}
			// Kind 2 signs through the parent id, with an empty content field.
			params.put("content", "");

			RequestApi.postCommon(activity, Constant.URL.GOODS_TRADE_CONFIRM, params, new SimpleResultListener<GoodsInit>() {
				@Override
				public void onSuccess(GoodsInit model) {
					isConfirming = false;
					if (model != null) {
						onRefresh();
						mInfoDialog.dismiss();
						ToastUtils.showTextToast(activity, "确认签收成功");
					}
				}

				@Override
				public void onSuccess(int status, String failure) {
					isConfirming = false;
					if (!TextUtils.isEmpty(failure)) {
						ToastUtils.showTextToast(activity, failure);
					}
				}

				@Override
				public void onFailure(String failure) {
					isConfirming = false;
					ToastUtils.showTextToast(activity, failure);
				}

				@Override
				public void onException(String failure) {
					isConfirming = false;
					ToastUtils.showTextToast(activity, failure);
				}
			}, new GoodsInit());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts params to url, shows info on success and closes the review dialog, so it serves only
	 * the review flow. flag decides whether the host is refreshed first.
	 */
	private void commit(String url, Map<String, Object> params, final String info, final boolean flag) {
		try {
			RequestApi.postCommon(activity, url, params, new SimpleResultListener<GoodsInit>() {
				@Override
				public void onSuccess(GoodsInit model) {
					if (model != null) {
						if (flag)
							onRefresh();
						pingjiaDialog.dismiss();
						ToastUtils.showTextToast(activity, info);
					}
				}

				@Override
				public void onSuccess(int code, String message) {
					if (!TextUtils.isEmpty(message)) {
						ToastUtils.showTextToast(activity, message);
					}
				}

				// Transport failures are swallowed silently; only a server message reaches the
				// user.
				@Override
				public void onFailure(String message) {

				}

				@Override
				public void onException(String message) {

				}
			}, new GoodsInit());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing when no host callback is registered, so requests still work but the screen does
	 * not reload.
	 */
	private void onRefresh() {
		if (mDetailIntf != null) {
			mDetailIntf.onRefresh();
		}
	}

	public void setOrderDetailIntf(OrderDetailIntf intf) {
		mDetailIntf = intf;
	}

	/**
	 * Implemented by the host screen to reload the order after any successful action here.
	 */
	public static interface OrderDetailIntf {
		void onRefresh();
	}

	/**
	 * Builds the accept-order reminder. Kind 7 gets a note about collecting the shopping money
	 * offline; other kinds get the frozen credit and the pickup deadline.
	 */
	public void showListDialog() {
		String strNoti = "";
		if (orderDetail.kind == 7) {
			strNoti = "本单需要线下向下单人索要购物费用，请保留好购物凭证。";
		} else {
			String creditLine = "";
			String creditLineNl = "";
			int frozenCredit = 0;
			// Kind 2 freezes the parent's insurance from the single-order host; other kinds use
			// this order's insure_value.
			if (orderDetail.kind == 2) {
				frozenCredit = ((MyOrderDetailActivity) activity).parentInsurance;
			} else {
				frozenCredit = orderDetail.insure_value;
			}

			creditLine = "本单冻结信用额度【" + Utils.fen2yuan(frozenCredit) + "元】";
			creditLineNl = creditLine + "\n";
			// An all-zero booking_time marks an order with no appointment, which gets the fixed
			// 15-minute pickup text; any other value is shown as a readable time.
			if ("0000-00-00 00:00:00".equals(orderDetail.booking_time)) {
				strNoti = creditLineNl + "本单需在【15分钟】内上门取件";
			} else {
				strNoti = creditLineNl + "本单预约在【" + DateUtils.converTimeToReadable(orderDetail.booking_time) + "】上门取件";
			}
			strNoti = strNoti + "接单后请立即联系寄件人确认时间和地址.";
		}

		// Created lazily on first use; the text and listener are reset on every call.
		if (mReceiveOrderMentionDlg == null)
			mReceiveOrderMentionDlg = new OrderInfoDialog(activity);
		mReceiveOrderMentionDlg.init("捎货提醒您", Html.fromHtml(strNoti).toString());
		mReceiveOrderMentionDlg.setButtonText("放弃", "确认接单");
		mReceiveOrderMentionDlg.setOnDialogListener(new OnDialogListener() {
			@Override
			public void dialog(Bundle bundle) {
				receiveOrder(orderDetail.id);
			}

			@Override
			public void cancel(String arg0) {
			}
		});
		mReceiveOrderMentionDlg.show();
	}

	/**
	 * Accepts the order for the signed-in shipper, sending the current location. Every callback
	 * dismisses the reminder dialog, and only onSuccess with a model refreshes the host.
	 */
	public void receiveOrder(final String id) {
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("orderid", id);
			params.put("lng", TGApplication.getInstance().getLongitude());
			params.put("lat", TGApplication.getInstance().getLatitude());
			RequestApi.postCommon(activity, Constant.URL.GOODS_SHIPPER_ACCEPT, params, new ResultListener<Order>() {
				@Override
				public void onSuccess(Order model) {
					mReceiveOrderMentionDlg.dismiss();
					ToastUtils.showTextToast(activity, "接单成功");
					onRefresh();
				}

				@Override
				public void onSuccess(int status, String failure) {
					mReceiveOrderMentionDlg.dismiss();
					if (!TextUtils.isEmpty(failure)) {
						ToastUtils.showTextToast(activity, failure);
					}
				}

				@Override
				public void onFailure(String failure) {
					mReceiveOrderMentionDlg.dismiss();
					ToastUtils.showTextToast(activity, failure);
				}

				@Override
				public void onException(String failure) {
					mReceiveOrderMentionDlg.dismiss();
					ToastUtils.showTextToast(activity, failure);
				}
			}, new Order());// 解析的实体
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes the order. On success it finishes the host with RESULT_OK so the caller can drop the
	 * entry; server messages are shown, and transport failures are ignored.
	 */
	private void DeleteOrder(String url, Map<String, Object> params, final String info) {
		try {
			RequestApi.postCommon(activity, url, params, new SimpleResultListener<GoodsInit>() {
				@Override
				public void onSuccess(GoodsInit model) {
					ToastUtils.showTextToast(activity, info);
					activity.setResult(Activity.RESULT_OK);
					activity.finish();
				}

				@Override
				public void onSuccess(int code, String message) {
					if (!TextUtils.isEmpty(message)) {
						ToastUtils.showTextToast(activity, message);
					}
				}

				@Override
				public void onFailure(String message) {

				}

				@Override
				public void onException(String message) {

				}
			}, new GoodsInit());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 取 value 在 pos 位上的比特值（0 或 1）
	 */
	private static int calBitValInPos(int value, int pos) {
		// The shift binds tighter than &, so this is value & (1 << pos); for example, value 6
		// (binary 110) with pos 1 gives 2.
		int bit = value & 1 << pos;
		// A non-zero masked bit is mapped to 1, so callers always get 0 or 1; for example, 6 at
		// pos 1 yields 1 and 5 at pos 1 yields 0.
		return bit == 0 ? bit : 1;
	}

}
