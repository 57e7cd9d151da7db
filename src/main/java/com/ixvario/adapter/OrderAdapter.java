/*
 * Builds the rows of an order list and runs the actions that those rows offer. getView picks one
 * of two layouts: orders of kind 7 or 9 use the buy layout, and every other order uses the normal
 * layout. It then fills in the icons, party labels, status text and up to four action buttons.
 * Which buttons appear depends on the order's status and kind, and on which of the order's uid
 * fields matches the user id stored in preferences. One shared click listener finds the tapped row
 * through its view tag, stores that row's order in the field order, and dispatches on the button's
 * text to a dialog, an activity, a broadcast or a network request. The request methods post
 * through RequestApi. On success they change the order's stat or rank, or remove it from mDatas,
 * and then call notifyDataSetChanged so getView redraws the buttons.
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
import com.ixvario.bean.LatLngBean;
import com.ixvario.bean.Order;
import com.ixvario.bean.Wallet;
import com.ixvario.http.RequestApi;
import com.ixvario.http.SimpleResultListener;
import com.ixvario.listener.OnDialogListener;
import com.ixvario.ui.activity.me.MyLookupShipperPositionActivity;
import com.ixvario.ui.activity.me.MyOrderActivity;
import com.ixvario.ui.activity.order.OrderPayActivity;
import com.ixvario.ui.activity.order.ShoppingConfirmActivity;
import com.ixvario.ui.activity.order.TakeOrderActivity;
import com.ixvario.ui.activity.order.TipFeePayActivity;
import com.ixvario.utils.Constant;
import com.ixvario.utils.DateUtils;
import com.ixvario.utils.PreferencesUtils;
import com.ixvario.utils.ToastUtils;
import com.ixvario.utils.Utils;
import com.ixvario.widget.DropDownMenuHolder;
import com.ixvario.widget.OrderInfoDialog;
import com.ixvario.widget.OrderPingjiaDialog;
import com.ixvario.widget.PlayVoiceView;
import com.ixvario.widget.TipFeeDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter over a list of Order objects. mDatas, mInflater and mContext come from Common2Adapter.
 * Dialog fields are created on first use and reused on later clicks, so each click re-inits their
 * text and listener before showing them.
 */
public class OrderAdapter extends Common2Adapter<Order> {
	/**
	 * Codes 1, 2, 4 and 8 are compared by equality against order.type to pick the direction icon.
	 * They are also reused as values of mOrderRoleType to record how the current user relates to
	 * the order.
	 */
	private static final int ORDER_TYPE_JI = 1; // 寄件订单
	private static final int ORDER_TYPE_SHOU = 2;// 收件订单
	private static final int ORDER_TYPE_SHAO = 4; // 扫码（扫一扫）订单
    private static final int ORDER_TYPE_DAI = 8; //帮代发
    /**
     * Chooses how a confirmed or cancelled order is shown. When true, the order stays in the list
     * with its stat changed to 6 or 7. When false, it is removed from mDatas, because it no longer
     * belongs to the filtered list.
     */
    private boolean mAdapterContainsAllStatus = true;//true 为全部订单，fasle 为其他状态订单
	/**
	 * Position of the row whose button was last clicked. It is static, so every adapter instance
	 * shares it. The click listener writes it and immediately uses it to fetch the order.
	 */
	private static int mIntOrderPosition;
	/**
	 * Cancel-order dialog. It is reused, and its message, button labels and listener are rebuilt
	 * on every click because they depend on the clicked order and the user's level.
	 */
	private OrderInfoDialog mDlgCancelOrder;
	private OrderInfoDialog mDlgDeleteOrder;
	/**
	 * Confirm-receipt dialog. It is dismissed by confirmCheckSign in every callback except a null
	 * success payload.
	 */
	private OrderInfoDialog mDlgConfirmOrder;
    /**
     * Confirm-delivery dialog for buy orders. confirmSendBuyOrder dismisses it.
     */
    private OrderInfoDialog mDlgBuyOrderSendConfirm;
	/**
	 * Cancel-acceptance dialog. It is built only after loadWallet gets a wallet back, because its
	 * message shows the wallet's credit and balance.
	 */
	private OrderInfoDialog mDlgCancelReceive;
	/**
	 * Last wallet returned by loadWallet. Its credit and balance fill the cancel-acceptance
	 * message.
	 */
	private Wallet mWallet;
    /**
     * Tip dialog. Its listener is attached once, when it is created, and reads the field order at
     * confirm time, so it acts on the most recently clicked order.
     */
    private TipFeeDialog mDlgTipFee;
	/**
	 * Order of the most recently clicked row. The dialogs and request methods read it after the
	 * click has set it.
	 */
	private Order order;
	private PlayVoiceView mPlayVoiceView;
	private OrderPingjiaDialog pingjiaDialog;
	/**
	 * Status of the row being bound. getView overwrites it for each row, so outside getView it
	 * only holds the last bound row's value.
	 */
	private int mOrderStatus;// 订单状态
	/**
	 * Numeric order.type of the last normal row bound. The buy branch uses a local variable for
	 * this instead.
	 */
	private int mOrderType;// 订单类型 寄件1 还是收件2
	/**
	 * Relation of the current user to the row's order, expressed with the ORDER_TYPE codes. It is
	 * not cleared between rows, so if no rule in getView matches, it keeps the value from the
	 * previous row.
	 */
	private int mOrderRoleType;
	/**
	 * The two view types returned by getItemViewType. They must stay within 0 to
	 * getViewTypeCount() - 1 so ListView recycles each layout only for rows of the same type.
	 */
	private static final int VIEW_TYPE_NORMAL = 0;
	private static final int VIEW_TYPE_BUY = 1;
	/**
	 * Current user's id, read again from preferences on each bind. Every button decision compares
	 * it against order.uid, sender_uid, receiver_uid or shipping_uid.
	 */
	private String mCurrentUID;

	/**
	 * Common base of both holders. It carries only the row position, so the click listener can go
	 * from a tapped button back to mDatas through getViewHolder without knowing the layout.
	 */
	public class ViewHolder {
		public int position;
	}

	public final class BuyViewHolder extends ViewHolder {
        @ViewInject(R.id.iv_order_kind)
		private ImageView iv_order_kind;
		@ViewInject(R.id.iv_order_translate_state)
		private ImageView iv_order_translate_state;
		@ViewInject(R.id.tv_order_desc)
		private TextView tv_order_desc;
		@ViewInject(R.id.tv_receiver_state)
		private TextView tv_receiver_state;
		@ViewInject(R.id.tv_order_number)
		private TextView tv_order_number;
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
		@ViewInject(R.id.tv_goods_name)
		private TextView tv_goods_name;
		@ViewInject(R.id.play_voice_view)
		private PlayVoiceView play_voice_view;

	}

	/**
	 * Holder for my_order_main_item. It adds the sender and receiver labels and the tv_hedan
	 * badge, which the buy layout lacks.
	 */
	public final class NormalViewHolder extends ViewHolder {

        @ViewInject(R.id.iv_order_kind)
        private ImageView iv_order_kind;

		@ViewInject(R.id.iv_order_translate_state)
		private ImageView iv_order_translate_state;

		@ViewInject(R.id.iv_address_flag)
		private ImageView iv_address_flag;

		@ViewInject(R.id.tv_address_user)
		private TextView tv_address_user;
		@ViewInject(R.id.tv_receiver_user)
		private TextView tv_receiver_user;

		@ViewInject(R.id.tv_order_desc)
		private TextView tv_order_desc;

		@ViewInject(R.id.tv_receiver_state)
		private TextView tv_receiver_state;

		@ViewInject(R.id.tv_order_number)
		private TextView tv_order_number;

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

          @ViewInject(R.id.tv_hedan)
        private TextView tv_hedan;
		
		@ViewInject(R.id.tv_yuyue)
		private TextView tv_yuyue;
	}

	public OrderAdapter(Context context, List<Order> datas) {
        super(context, datas);
    }

    /**
     * Chooses the update mode used by confirmCheckSign and cancelOrder. Set it before any confirm
     * or cancel is triggered.
     */
    public void setAdapterContainsAllStatus(boolean adapterContainsAllStatus) {
        mAdapterContainsAllStatus = adapterContainsAllStatus;
    }

    @Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		Order item = getItem(position);
		if (item.kind == 7 || item.kind == 9) {
			return VIEW_TYPE_BUY;
		} else {
			return VIEW_TYPE_NORMAL;
		}
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position, so ids change when rows are removed.
		return position;
	}

	@Override
	@SuppressWarnings("deprecation")
	public View getView(final int position, View convertView, ViewGroup parent) {
		NormalViewHolder normalViewHolder = null;
		BuyViewHolder buyViewHolder = null;
		int type = getItemViewType(position);
		// ListView passes back a convertView only of the same view type, so its tag is always the
		// holder class that matches type.
		if (convertView != null) {
			switch (type) {
			case VIEW_TYPE_BUY:
				buyViewHolder = (BuyViewHolder) convertView.getTag();
				break;
			case VIEW_TYPE_NORMAL:
				normalViewHolder = (NormalViewHolder) convertView.getTag();
				break;
			default:
				break;
			}
		} else {
			switch (type) {
			case VIEW_TYPE_NORMAL:
				// Inflated without a parent. The holder is stored as the tag before injection, so
				// the tag and the injected fields belong to the same object.
				convertView = mInflater.inflate(R.layout.my_order_main_item,
						null);
				normalViewHolder = new NormalViewHolder();
				convertView.setTag(normalViewHolder);
				ViewUtils.inject(normalViewHolder, convertView);
				break;
			case VIEW_TYPE_BUY:
				convertView = mInflater.inflate(
						R.layout.my_order_main_item_buy, null);
				buyViewHolder = new BuyViewHolder();
				convertView.setTag(buyViewHolder);
				ViewUtils.inject(buyViewHolder, convertView);
				break;
			default:
				break;
			}
		}

		// Only the index is the same as in getItemViewType. From here on, the type chosen above
		// decides which holder is non-null.
		Order order = mDatas.get(position);
		switch (type) {
		case VIEW_TYPE_NORMAL:
			normalViewHolder.position = position;
			// type and stat are strings on Order. Integer.valueOf throws NumberFormatException if
			// either is not numeric.
			mOrderType = Integer.valueOf(order.type);
			mOrderStatus = Integer.valueOf(order.stat);
			mCurrentUID = PreferencesUtils.getString(mContext, "goods_uid");
			// A type outside the four codes sets no icon, so a recycled row keeps the previous
			// row's direction icon.
			if (mOrderType == ORDER_TYPE_JI) {
				normalViewHolder.iv_order_translate_state
						.setImageResource(R.drawable.order_send);
			} else if (mOrderType == ORDER_TYPE_SHOU) {
				normalViewHolder.iv_order_translate_state
						.setImageResource(R.drawable.order_receiver);
			} else if (mOrderType == ORDER_TYPE_SHAO) {
				normalViewHolder.iv_order_translate_state
						.setImageResource(R.drawable.order_shao);
			} else if (mOrderType == ORDER_TYPE_DAI) {
				normalViewHolder.iv_order_translate_state
						.setImageResource(R.drawable.order_replace);
			}
			normalViewHolder.tv_address_user.setText(order.sender);
            // Only kinds 0 and 6 set a kind icon here. Other kinds leave whatever icon the
            // recycled row had.
            if (order.kind == 0) {
                normalViewHolder.iv_order_kind.setImageResource(R.drawable.icon_myorder_bangsong);
            } else if (order.kind == 6) {
                normalViewHolder.iv_order_kind.setImageResource(R.drawable.icon_myorder_yunshang);
            }

            // The tv_hedan badge is shown only for kind 1 and is explicitly hidden for every other
            // kind, so recycled rows do not carry it over.
            if (order.kind == 1) {
                normalViewHolder.tv_hedan.setVisibility(View.VISIBLE);
            } else {
                normalViewHolder.tv_hedan.setVisibility(View.GONE);
            }

			// The first matching rule wins: sender, then receiver, then shipper, then the user who
			// placed the order. A user who is both sender and placer counts as sender.
			if (mCurrentUID.equals(order.sender_uid)) {
				mOrderRoleType = ORDER_TYPE_JI;
			} else if (mCurrentUID.equals(order.receiver_uid)) {
				mOrderRoleType = ORDER_TYPE_SHOU;
			} else if (mCurrentUID.equals(order.shipping_uid)) {
				mOrderRoleType = ORDER_TYPE_SHAO;
			} else if (mCurrentUID.equals(order.uid) && !mCurrentUID.equals(order.sender_uid)) {
                //ORDER_TYPE_DAI 表示这个单子是别人帮助下的
                mOrderRoleType = ORDER_TYPE_DAI;
            } else {
				// No uid matched. The stored user type (default "0") is parsed, and if bit 1 is
				// set the user is treated as the shipper. For example, "2" or "3" gives
				// ORDER_TYPE_SHAO, while "0" or "1" leaves the role unchanged.
				String userType = PreferencesUtils.getString(mContext,
						Constant.PrefrencesPt.USER_TYPE, "0");
				// 当前登录为快递员
				if (userType != null && "null".equals(userType)) {

				} else {
					if (calBitValInPos(Integer.parseInt(userType), 1) == 1) {
						mOrderRoleType = ORDER_TYPE_SHAO;
					}
				}
			}
			// The sender's name is shown when present. Otherwise the sender's telephone is shown,
			// masked only for the shipper role once the order is in status 6 or 7.
			if (!TextUtils.isEmpty(order.sender)) {
				normalViewHolder.tv_address_user.setText(order.sender);
			} else {
				if (mOrderRoleType == ORDER_TYPE_SHAO) {
					if (mOrderStatus == 7
							|| mOrderStatus == 6) {
						String phone = order.sender_telephone;
						if (!TextUtils.isEmpty(phone)) {
							// Masks characters 3 to 6 of the phone. For example, "13800001234" has
							// substring "0000", which becomes "****" to give "138****1234".
							// substring(3, 7) needs at least seven characters.
							normalViewHolder.tv_address_user
									.setText(phone.replace(
											phone.substring(3, 7), "****"));
						} else {
							normalViewHolder.tv_address_user.setText("");
						}
					} else {
						if (!TextUtils.isEmpty(order.sender_telephone)) {
							normalViewHolder.tv_address_user
									.setText(order.sender_telephone);
						} else {
							normalViewHolder.tv_address_user.setText("");
						}
					}
				} else {
					normalViewHolder.tv_address_user
							.setText(order.sender_telephone);
				}
			}
			// Same rules as the sender label. The name comes first, then the receiver's telephone,
			// masked the same way for a shipper once the status is 6 or 7.
			if (!TextUtils.isEmpty(order.receiver)) {
				normalViewHolder.tv_receiver_user.setText(order.receiver);
			} else {
				if (mOrderRoleType == ORDER_TYPE_SHAO) {
					if (mOrderStatus == 7
							|| mOrderStatus == 6) {
						String phone = order.receiver_telephone;
						if (!TextUtils.isEmpty(phone)) {
							normalViewHolder.tv_receiver_user.setText(phone
									.replace(phone.substring(3, 7), "****"));
						} else {
							normalViewHolder.tv_receiver_user.setText("");
						}
					} else {
						normalViewHolder.tv_receiver_user
								.setText(order.receiver_telephone);
					}
				} else {
					normalViewHolder.tv_receiver_user
							.setText(order.receiver_telephone);
				}
			}
			normalViewHolder.tv_order_number.setText(("运单号: ")
					+ Utils.orderNumberFromat(order.id));

			// Description text by status. Status 1 shows the order content, 3 and 4 show the
			// shipper's name and phone, and 2, 5, 6 and 7 index ORDER_STATUS_INFOS by the status
			// number, so that array needs entries up to index 7. Any other status leaves the
			// recycled text in place.
			switch (Integer.valueOf(order.stat)) {
			case 1:
				normalViewHolder.tv_order_desc.setText(order.content);
				break;
			case 3:
				normalViewHolder.tv_order_desc.setText(order.shipper + "("
						+ order.phone + ")将按时取件");
				break;
			case 4:
				normalViewHolder.tv_order_desc.setText(order.shipper + "("
						+ order.phone + ")正在派件中");
				break;
			case 2:
			case 5:
			case 6:
			case 7:
				normalViewHolder.tv_order_desc
						.setText(DropDownMenuHolder.ORDER_STATUS_INFOS[Integer
								.valueOf(order.stat)]);
				break;

			default:
				break;
			}

			// Every status indexes ORDER_STATUS directly. A status beyond that array's length
			// throws ArrayIndexOutOfBoundsException.
			normalViewHolder.tv_receiver_state
					.setText(DropDownMenuHolder.ORDER_STATUS[Integer.valueOf(order.stat)]);

			// Drops the last three characters of order.time, so a time that ends in
			// hours:minutes:seconds shows only hours and minutes. A string shorter than three
			// characters would make substring throw.
			normalViewHolder.tv_order_date.setText(order.time.substring(0,
					order.time.length() - 3));
			// Resets the button bar before any decision: the bar is visible and all four buttons
			// are hidden. Without this reset, a recycled row would keep the previous order's
			// buttons, and each branch below only turns on the buttons it needs.
			normalViewHolder.ll_order_item_operation_btns
					.setVisibility(View.VISIBLE);
			normalViewHolder.btn_first.setVisibility(View.GONE);
			normalViewHolder.btn_second.setVisibility(View.GONE);
			normalViewHolder.btn_third.setVisibility(View.GONE);
			normalViewHolder.btn_fourth.setVisibility(View.GONE);

            // Kind 2 has a single rule. The assigned shipper sees confirm delivery in status 4,
            // and in every other case the whole bar is hidden.
            if (order.kind == 2) {
                if (mOrderStatus == 4 && mCurrentUID.equals(order.shipping_uid)) {
                    normalViewHolder.btn_fourth.setVisibility(View.VISIBLE);
                    normalViewHolder.btn_fourth.setText("确认派件");
                    setFirstButton(normalViewHolder.btn_fourth);
                } else {
                    normalViewHolder.ll_order_item_operation_btns.setVisibility(View.GONE);
                }
            } else {
                // Button choice for the other normal kinds. Labels set here must match the strings
                // OperationListener compares exactly, because the click handler dispatches on the
                // visible text.
                switch (mOrderStatus) {
                    case 1:
                    case 2:
                        // Status 1 (awaiting payment): the user who placed the order gets pay,
                        // plus cancel unless the kind is 6. Anyone else sees no bar.
                        if (mOrderStatus == 1) {
                            // 待支付：下单人显示去支付，取消订单
                            if (mCurrentUID.equals(order.uid)) {
                                normalViewHolder.btn_third.setVisibility(View.VISIBLE);
                                normalViewHolder.btn_third.setText("去支付");
                                if (order.kind != 6) {
                                    normalViewHolder.btn_fourth.setVisibility(View.VISIBLE);
                                    normalViewHolder.btn_fourth.setText("取消订单");
                                    setSecondButton(normalViewHolder.btn_fourth);
                                }
                                setFirstButton(normalViewHolder.btn_third);
                            } else {
                                normalViewHolder.ll_order_item_operation_btns
                                        .setVisibility(View.GONE);
                            }
                        } else if (mCurrentUID.equals(order.uid) && order.kind != 6) {
                            // 待接单：下单人显示加感谢费，取消订单
                            if (order.tip_notice == 1) {
                                normalViewHolder.btn_third.setVisibility(View.VISIBLE);
                                normalViewHolder.btn_third.setText("加感谢费");
                                setFirstButton(normalViewHolder.btn_third);
                            } else {
                                normalViewHolder.btn_third.setVisibility(View.GONE);
                            }
                            normalViewHolder.btn_fourth.setVisibility(View.VISIBLE);
                            normalViewHolder.btn_fourth.setText("取消订单");
                            setSecondButton(normalViewHolder.btn_fourth);
                        }
                        break;
                    case 3:
                    case 4:
                        // Statuses 3 and 4 for the assigned shipper. Status 3 offers confirm
                        // pickup and cancel acceptance. Status 4 offers confirm delivery, except
                        // kind 1, which hides the bar.
                        if (mCurrentUID.equals(order.shipping_uid)) {
                            // 揽货人：确认取件，取消接单 / 确认派件
                            if (mOrderStatus == 3) {
                                normalViewHolder.btn_third
                                        .setVisibility(View.VISIBLE);
                                normalViewHolder.btn_fourth
                                        .setVisibility(View.VISIBLE);
                                normalViewHolder.btn_third.setText("确认取件");
                                normalViewHolder.btn_fourth.setText("取消接单");
                                setFirstButton(normalViewHolder.btn_third);
                                setSecondButton(normalViewHolder.btn_fourth);
                            } else {
                                if (order.kind != 1) {
                                    normalViewHolder.btn_fourth
                                            .setVisibility(View.VISIBLE);
                                    normalViewHolder.btn_fourth.setText("确认派件");
                                    setFirstButton(normalViewHolder.btn_fourth);
                                } else {
                                    normalViewHolder.ll_order_item_operation_btns
                                            .setVisibility(View.GONE);
                                }
                            }
                        } else if (mOrderStatus == 3) {
                            if (mCurrentUID.equals(order.uid)) {
                                normalViewHolder.btn_third.setVisibility(View.VISIBLE);
                                normalViewHolder.btn_third.setText("联系揽货人");
                                if (order.kind != 6) {
                                    normalViewHolder.btn_fourth.setVisibility(View.VISIBLE);
                                    normalViewHolder.btn_fourth.setText("取消订单");
                                    setSecondButton(normalViewHolder.btn_fourth);
                                }

                                setFirstButton(normalViewHolder.btn_third);
                                setSecondButton(normalViewHolder.btn_fourth);
                            } else {
                                normalViewHolder.btn_fourth
                                        .setVisibility(View.VISIBLE);
                                normalViewHolder.btn_fourth.setText("联系揽货人");
                                setFirstButton(normalViewHolder.btn_fourth);
                            }
                        } else {
                            normalViewHolder.btn_third
                                    .setVisibility(View.VISIBLE);
                            normalViewHolder.btn_fourth
                                    .setVisibility(View.VISIBLE);
                            normalViewHolder.btn_third.setText("查看揽货人位置");
                            normalViewHolder.btn_fourth.setText("联系揽货人");
                            setFirstButton(normalViewHolder.btn_third);
                            setSecondButton(normalViewHolder.btn_fourth);
                        }
                        break;
                    case 5: // 下单人 确认签收 投诉
                    case 6:
                    case 7:
                        // Statuses 5 to 7 offer buttons only to the user who placed the order.
                        // Status 5 offers confirm receipt and complain.
                        if (mCurrentUID.equals(order.uid)) {
                            if (mOrderStatus == 5) {
                                normalViewHolder.btn_fourth
                                        .setVisibility(View.VISIBLE);
                                normalViewHolder.btn_third
                                        .setVisibility(View.VISIBLE);
                                normalViewHolder.btn_third.setText("确认签收");
                                normalViewHolder.btn_fourth.setText("投诉");
                                setFirstButton(normalViewHolder.btn_third);
                                setSecondButton(normalViewHolder.btn_fourth);
                            } else if (mOrderStatus == 6) {
                                // A non-zero rank means the order has already been rated
                                // (CommitPingJia sets it to 1), so no rate button appears. Kind 1
                                // then gets complain and delete, and other kinds also get reorder.
                                if (order.rank != 0) {
                                    if (order.kind == 1) {
                                        normalViewHolder.btn_third
                                                .setVisibility(View.VISIBLE);
                                        normalViewHolder.btn_fourth
                                                .setVisibility(View.VISIBLE);
                                        normalViewHolder.btn_third.setText("投诉");
                                        normalViewHolder.btn_fourth.setText("删除");
                                        setSecondButton(normalViewHolder.btn_third);
                                        setSecondButton(normalViewHolder.btn_fourth);
                                    } else {
                                        normalViewHolder.btn_second
                                                .setVisibility(View.VISIBLE);
                                        normalViewHolder.btn_third
                                                .setVisibility(View.VISIBLE);
                                        normalViewHolder.btn_fourth
                                                .setVisibility(View.VISIBLE);
                                        normalViewHolder.btn_second
                                                .setText("再次下单");
                                        normalViewHolder.btn_third.setText("投诉");
                                        normalViewHolder.btn_fourth.setText("删除");
                                        setFirstButton(normalViewHolder.btn_second);
                                        setSecondButton(normalViewHolder.btn_third);
                                        setSecondButton(normalViewHolder.btn_fourth);
                                    }
                                } else if (order.kind != 1 && order.kind != 6) {
                                    normalViewHolder.btn_first
                                            .setVisibility(View.VISIBLE);
                                    normalViewHolder.btn_second
                                            .setVisibility(View.VISIBLE);
                                    normalViewHolder.btn_third
                                            .setVisibility(View.VISIBLE);
                                    normalViewHolder.btn_first
                                            .setText("再次下单");
                                    normalViewHolder.btn_second.setText("评价");
                                    normalViewHolder.btn_third.setText("投诉");
                                    normalViewHolder.btn_fourth
                                            .setVisibility(View.VISIBLE);
                                    normalViewHolder.btn_fourth.setText("删除");
                                    setSecondButton(normalViewHolder.btn_fourth);
                                    setFirstButton(normalViewHolder.btn_first);
                                    setSecondButton(normalViewHolder.btn_second);
                                    setSecondButton(normalViewHolder.btn_third);
                                } else {
                                    normalViewHolder.btn_second
                                            .setVisibility(View.VISIBLE);
                                    normalViewHolder.btn_third
                                            .setVisibility(View.VISIBLE);
                                    normalViewHolder.btn_second
                                            .setText("评价");
                                    normalViewHolder.btn_third
                                            .setText("投诉");
                                    normalViewHolder.btn_fourth
                                            .setVisibility(View.VISIBLE);
                                    normalViewHolder.btn_fourth
                                            .setText("删除");
                                    setSecondButton(normalViewHolder.btn_fourth);
                                    setSecondButton(normalViewHolder.btn_second);
                                    setSecondButton(normalViewHolder.btn_third);
                                }
                            } else if (mOrderStatus == 7) {
                                // Status 7: kinds 1 and 6 can only delete. Other kinds get reorder
                                // as the primary button, plus delete.
                                if (order.kind == 1 || order.kind == 6) {
                                    normalViewHolder.btn_fourth
                                            .setVisibility(View.VISIBLE);
                                    normalViewHolder.btn_fourth.setText("删除");
                                    setSecondButton(normalViewHolder.btn_fourth);

                                } else {
                                    normalViewHolder.btn_third
                                            .setVisibility(View.VISIBLE);
                                    normalViewHolder.btn_third
                                            .setText("再次下单");
                                    normalViewHolder.btn_fourth
                                            .setVisibility(View.VISIBLE);
                                    normalViewHolder.btn_fourth.setText("删除");
                                    setSecondButton(normalViewHolder.btn_fourth);
                                    setFirstButton(normalViewHolder.btn_third);
                                }
                            }

                        } else {
                            normalViewHolder.ll_order_item_operation_btns
                                    .setVisibility(View.GONE);
                        }
                        break;
                    default:
                        break;
                }
            }

			// All four buttons share one listener. Which action runs is decided in
			// OperationListener from the button's current text, not from which button it is.
			normalViewHolder.btn_first.setOnClickListener(OperationListener);
			normalViewHolder.btn_second.setOnClickListener(OperationListener);
			normalViewHolder.btn_third.setOnClickListener(OperationListener);
			normalViewHolder.btn_fourth.setOnClickListener(OperationListener);
			break;

		case VIEW_TYPE_BUY:
			buyViewHolder.position = position;
			// Buy rows keep the type in a local variable. The direction icons follow the same four
			// codes as the normal branch.
			int orderType = Integer.valueOf(order.type);
			mOrderStatus = Integer.valueOf(order.stat);
			mCurrentUID = PreferencesUtils.getString(mContext, "goods_uid");
			if (orderType == ORDER_TYPE_JI) {
				buyViewHolder.iv_order_translate_state
						.setImageResource(R.drawable.order_send);
			} else if (orderType == ORDER_TYPE_SHOU) {
				buyViewHolder.iv_order_translate_state
						.setImageResource(R.drawable.order_receiver);
			} else if (orderType == ORDER_TYPE_SHAO) {
				buyViewHolder.iv_order_translate_state
						.setImageResource(R.drawable.order_shao);
			} else if (orderType == ORDER_TYPE_DAI) {
				buyViewHolder.iv_order_translate_state
						.setImageResource(R.drawable.order_replace);
			}

			buyViewHolder.tv_order_number.setText(("运单号: ")
					+ Utils.orderNumberFromat(order.id));

			switch (Integer.valueOf(order.stat)) {
			case 1:
                // For buy rows, status 1 clears the description instead of showing order.content.
                // The other statuses match the normal branch.
                buyViewHolder.tv_order_desc.setText("");
				break;
			case 3:
				buyViewHolder.tv_order_desc.setText(order.shipper + "("
						+ order.phone + ")将按时取件");
				break;
			case 4:
				buyViewHolder.tv_order_desc.setText(order.shipper + "("
						+ order.phone + ")正在派件中");
				break;
			case 2:
			case 5:
			case 6:
			case 7:
				buyViewHolder.tv_order_desc
						.setText(DropDownMenuHolder.ORDER_STATUS_INFOS[Integer
								.valueOf(order.stat)]);
				break;

			default:
				break;
			}

			buyViewHolder.tv_receiver_state
					.setText(DropDownMenuHolder.ORDER_STATUS[Integer.valueOf(order.stat)]);

			buyViewHolder.tv_order_date.setText(order.time.substring(0,
					order.time.length() - 3));

			// A voice note replaces the item name when order.voice is non-empty. The cast requires
			// mContext to be an Activity, otherwise it throws ClassCastException.
			if (!TextUtils.isEmpty(order.voice)) {
				buyViewHolder.play_voice_view.setVisibility(View.VISIBLE);
				buyViewHolder.tv_goods_name.setVisibility(View.GONE);
				buyViewHolder.play_voice_view.setVoicePathAndLength(order.voice,
						order.voice_duration, (Activity) mContext);
			} else {
				buyViewHolder.tv_goods_name.setText(order.item_name);
				buyViewHolder.tv_goods_name.setVisibility(View.VISIBLE);
				buyViewHolder.play_voice_view.setVisibility(View.GONE);
			}

			// Same reset as in the normal branch: show the bar and hide all four buttons before
			// the status switch picks what to show.
			buyViewHolder.ll_order_item_operation_btns
					.setVisibility(View.VISIBLE);
			buyViewHolder.btn_first.setVisibility(View.GONE);
			buyViewHolder.btn_second.setVisibility(View.GONE);
			buyViewHolder.btn_third.setVisibility(View.GONE);
			buyViewHolder.btn_fourth.setVisibility(View.GONE);
			// The role is worked out by the same ordered rules as in the normal branch.
			if (mCurrentUID.equals(order.sender_uid)) {
				mOrderRoleType = ORDER_TYPE_JI;
			} else if (mCurrentUID.equals(order.receiver_uid)) {
				mOrderRoleType = ORDER_TYPE_SHOU;
			} else if (mCurrentUID.equals(order.shipping_uid)) {
				mOrderRoleType = ORDER_TYPE_SHAO;
			} else if (mCurrentUID.equals(order.uid) && !mCurrentUID.equals(order.sender_uid)) {
                //ORDER_TYPE_DAI 表示这个单子是别人帮助下的
                mOrderRoleType = ORDER_TYPE_DAI;
            } else {
				String userType = PreferencesUtils.getString(mContext,
						Constant.PrefrencesPt.USER_TYPE, "0");
				// 当前登录为快递员
				if (userType != null && "null".equals(userType)) {

				} else {
					if (calBitValInPos(Integer.parseInt(userType), 1) == 1) {
						mOrderRoleType = ORDER_TYPE_SHAO;
					}
				}
			}
			switch (mOrderStatus) {
			// Status 1: the user who placed the order gets pay and cancel. Unlike normal rows,
			// kind is not checked here.
			case 1:// 待支付 去支付 取消订单
				if (mCurrentUID.equals(order.uid)) {
					buyViewHolder.btn_third.setVisibility(View.VISIBLE);
					buyViewHolder.btn_third.setText("去支付");
					buyViewHolder.btn_fourth.setVisibility(View.VISIBLE);
					buyViewHolder.btn_fourth.setText("取消订单");
					setFirstButton(buyViewHolder.btn_third);
					setSecondButton(buyViewHolder.btn_fourth);
				} else {
					buyViewHolder.ll_order_item_operation_btns
							.setVisibility(View.GONE);
				}
				break;
			case 2:// 待接单 加感谢费 取消订单
				// Status 2: the user who placed the order gets tip (when tip_notice is 1) and
				// cancel, unless the kind is 6. The shipper gets an accept button. Anyone else
				// sees an empty bar.
				if (mCurrentUID.equals(order.uid)) {
					if (order.kind != 6) {
						if (order.tip_notice == 1) {
							buyViewHolder.btn_third.setVisibility(View.VISIBLE);
							buyViewHolder.btn_third.setText("加感谢费");
							setFirstButton(buyViewHolder.btn_third);
						} else {
							buyViewHolder.btn_third.setVisibility(View.GONE);
						}
						buyViewHolder.btn_fourth.setVisibility(View.VISIBLE);
						buyViewHolder.btn_fourth.setText("取消订单");
						setSecondButton(buyViewHolder.btn_fourth);
					}
				} else if (mCurrentUID.equals(order.shipping_uid)) {
					buyViewHolder.btn_fourth.setVisibility(View.VISIBLE);
					buyViewHolder.btn_fourth.setText("接单");
					setFirstButton(buyViewHolder.btn_fourth);
				}
				break;
			case 3:
				// Status 3 for the shipper: kind 7 gets confirm purchase, which opens
				// ShoppingConfirmActivity, and kind 9 gets confirm pickup. Other users get
				// contact, plus cancel for every kind except 7.
				if (mCurrentUID.equals(order.shipping_uid)) {
					// 7（购物）---确认购物 9（帮你取）---确认取件
					if (order.kind == 7) {
						buyViewHolder.btn_third.setVisibility(View.VISIBLE);
						buyViewHolder.btn_third.setText("确认购物");
					} else if (order.kind == 9) {
						buyViewHolder.btn_third.setVisibility(View.VISIBLE);
						buyViewHolder.btn_third.setText("确认取件");
					}
					buyViewHolder.btn_fourth.setVisibility(View.VISIBLE);
					buyViewHolder.btn_fourth.setText("取消接单");
					setFirstButton(buyViewHolder.btn_third);
					setSecondButton(buyViewHolder.btn_fourth);
				} else {
					if (order.kind != 7) {
						buyViewHolder.btn_third.setVisibility(View.VISIBLE);
						buyViewHolder.btn_fourth.setVisibility(View.VISIBLE);
						buyViewHolder.btn_third.setText("联系揽货人");
						buyViewHolder.btn_fourth.setText("取消订单");
						setFirstButton(buyViewHolder.btn_third);
						setSecondButton(buyViewHolder.btn_fourth);
					} else {
						buyViewHolder.btn_fourth.setVisibility(View.VISIBLE);
						buyViewHolder.btn_fourth.setText("联系揽货人");
						setFirstButton(buyViewHolder.btn_fourth);
					}
				}
				break;
			case 4:
				// Status 4 for the shipper: kind 7 confirms delivery through a dialog, and kind 9
				// opens TakeOrderActivity. Other users can view the shipper's position or contact
				// the shipper.
				if (mCurrentUID.equals(order.shipping_uid)) {
					// 7（购物）---确认送达 9（帮你取）---确认派件
					if (order.kind == 7) {
						buyViewHolder.btn_fourth.setVisibility(View.VISIBLE);
						buyViewHolder.btn_fourth.setText("确认送达");
						setFirstButton(buyViewHolder.btn_fourth);
					} else if (order.kind == 9) {
						buyViewHolder.btn_fourth.setVisibility(View.VISIBLE);
						buyViewHolder.btn_fourth.setText("确认派件");
						setFirstButton(buyViewHolder.btn_fourth);
					}
				} else {
					buyViewHolder.btn_third.setVisibility(View.VISIBLE);
					buyViewHolder.btn_fourth.setVisibility(View.VISIBLE);
					buyViewHolder.btn_third.setText("查看揽货人位置");
					buyViewHolder.btn_fourth.setText("联系揽货人");
					setFirstButton(buyViewHolder.btn_third);
					setSecondButton(buyViewHolder.btn_fourth);
				}
				break;
			case 5: // 确认签收 投诉
				// Status 5: only the user who placed the order sees confirm receipt and complain.
				// For anyone else the bar is hidden.
				if (mCurrentUID.equals(order.uid)) {
					buyViewHolder.btn_third.setVisibility(View.VISIBLE);
					buyViewHolder.btn_fourth.setVisibility(View.VISIBLE);
					buyViewHolder.btn_third.setText("确认签收");
					buyViewHolder.btn_fourth.setText("投诉");
					setFirstButton(buyViewHolder.btn_third);
					setSecondButton(buyViewHolder.btn_fourth);
				} else {
					buyViewHolder.ll_order_item_operation_btns
							.setVisibility(View.GONE);
				}
				break;
			case 6: // 投诉 评价 删除
				// Status 6: the rate button appears only while rank is 0, that is, before a rating
				// succeeds.
				if (mCurrentUID.equals(order.uid)) {
					if (order.rank != 0) {
						buyViewHolder.btn_second.setVisibility(View.VISIBLE);
						buyViewHolder.btn_third.setVisibility(View.VISIBLE);
						buyViewHolder.btn_fourth.setVisibility(View.VISIBLE);
						buyViewHolder.btn_second.setText("再次下单");
						buyViewHolder.btn_third.setText("投诉");
						buyViewHolder.btn_fourth.setText("删除");
						setFirstButton(buyViewHolder.btn_second);
						setSecondButton(buyViewHolder.btn_third);
						setSecondButton(buyViewHolder.btn_fourth);
					} else {
						buyViewHolder.btn_first.setVisibility(View.VISIBLE);
						buyViewHolder.btn_second.setVisibility(View.VISIBLE);
						buyViewHolder.btn_third.setVisibility(View.VISIBLE);
						buyViewHolder.btn_first.setText("再次下单");
						buyViewHolder.btn_second.setText("评价");
						buyViewHolder.btn_third.setText("投诉");
						buyViewHolder.btn_fourth.setVisibility(View.VISIBLE);
						buyViewHolder.btn_fourth.setText("删除");
						setSecondButton(buyViewHolder.btn_fourth);
						setFirstButton(buyViewHolder.btn_first);
						setSecondButton(buyViewHolder.btn_second);
						setSecondButton(buyViewHolder.btn_third);
					}
				} else {
					buyViewHolder.ll_order_item_operation_btns
							.setVisibility(View.GONE);
				}
				break;
			case 7:
				// Status 7: only the user who placed the order sees reorder and delete.
				if (mCurrentUID.equals(order.uid)) {
					buyViewHolder.btn_third.setVisibility(View.VISIBLE);
					buyViewHolder.btn_third.setText("再次下单");
					buyViewHolder.btn_fourth.setVisibility(View.VISIBLE);
					buyViewHolder.btn_fourth.setText("删除");
					setSecondButton(buyViewHolder.btn_fourth);
					setFirstButton(buyViewHolder.btn_third);
				} else {
					buyViewHolder.ll_order_item_operation_btns
							.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}

			// The same shared listener as the normal rows, so both layouts dispatch through the
			// same label strings.
			buyViewHolder.btn_first.setOnClickListener(OperationListener);
			buyViewHolder.btn_second.setOnClickListener(OperationListener);
			buyViewHolder.btn_third.setOnClickListener(OperationListener);
			buyViewHolder.btn_fourth.setOnClickListener(OperationListener);

		}
		return convertView;
	}
	
	/**
	 * Walks up the parents from the tapped button until it reaches a view with a tag. getView tags
	 * only the row root with its holder, so the first tag found is that row's holder. v must sit
	 * inside a row built by getView.
	 */
	private ViewHolder getViewHolder(View v){
		if(v.getTag() == null){
			return getViewHolder((View) v.getParent());
		}else{
			return (ViewHolder) v.getTag();
		}
	}	
	

	/**
	 * Single click handler for every row button. It resolves the clicked order, then picks an
	 * action by matching the button's text against the labels getView sets. A text that matches no
	 * branch does nothing.
	 */
	private View.OnClickListener OperationListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// All the actions below read `order` as set here at click time. The request methods
			// capture it when they send, so their callbacks update or remove that order even if
			// another row is clicked before a response arrives.
			mIntOrderPosition = getViewHolder(v).position;
			order = mDatas.get(mIntOrderPosition);
			//1、判断是不是信用用户
			int user_level = PreferencesUtils.getInt(mContext, Constant.PrefrencesPt.USER_LEVEL_ID, 0);
			//2、有没有余额取消次数
			int leave_cancel_time = PreferencesUtils.getInt(mContext, Constant.PrefrencesPt.USER_LEAVE_CANCEL_TIME, 0);

			// Ignores any view that is not one of the four row buttons.
			if (v.getId() == R.id.btn_first || v.getId() == R.id.btn_second|| v.getId() == R.id.btn_third
					|| v.getId() == R.id.btn_fourth) {
				if (v instanceof TextView) {
					String name = String.valueOf(((TextView) v).getText());
					// Pay: opens OrderPayActivity with the order's amount and id. Balance and
					// count are passed as the string "0", and "from" tells the screen it was
					// opened from this list.
					if ("去支付".equals(name)) {
						int amount = order.amount;
						Intent oderPayIntent = new Intent(mContext,OrderPayActivity.class);
						oderPayIntent.putExtra("amount", amount);
						oderPayIntent.putExtra("order_id", order.id);
                        oderPayIntent.putExtra("balance",String.valueOf("0"));
                        oderPayIntent.putExtra("count",String.valueOf("0"));
						oderPayIntent.putExtra("from", "OrderList");
						mContext.startActivity(oderPayIntent);
					} else if ("取消订单".equals(name)) {
						// The user type is parsed again here with default "0". Bit 1 of it marks a
						// shipper, as in calBitValInPos.
						int userType= Integer.parseInt(PreferencesUtils.getString(mContext, Constant.PrefrencesPt.USER_TYPE, "0"));
						int amount = order.amount;
						String content;
						// Message selection. The user who placed the order gets a plain warning in
						// status 1, and a warning plus the refund amount in status 2. Everyone
						// else is sent to customer service if they are a shipper, have level 0, or
						// have no free cancellations left. Otherwise they see the refund warning.
						if (mCurrentUID.equals(order.uid) && Integer.valueOf(order.stat) == 1) {
							content = "取消订单不可撤销，请谨慎操作。";
						} else if (mCurrentUID.equals(order.uid) && Integer.valueOf(order.stat) == 2) {
							content = "取消订单不可撤销，请谨慎操作。您支付的订单费用<font color='#FB6267'>"+"￥" + Utils.fen2yuan(amount)+"</font>，将按原路返回。";
						} else {
                            if (calBitValInPos(userType, 1) == 1) {
                                content = "您当前为普通用户，请联系客服取消订单";
                            } else {
								if (user_level == 0) {
                                    content = "您当前为普通用户，请联系客服取消订单。";
								} else {
									if (leave_cancel_time == 0) {
                                    content = "您当前免费取消接单次数已经用完，请联系客服取消订单。";
									} else {
                                    content = "取消订单不可撤销，请谨慎操作。您支付的订单费用<font color='#FB6267'>"
											+ "￥" + Utils.fen2yuan(amount)
											+ "</font>，将按原路返回。";
									}

								}
                            }
						}
						if (mDlgCancelOrder == null) {
							mDlgCancelOrder = new OrderInfoDialog(mContext);
						}
						// Html.fromHtml followed by toString keeps only the text, so the dialog
						// receives the message without the font colour span.
						mDlgCancelOrder.init("取消订单", Html.fromHtml(content)
								.toString());
						// Button labels follow the same decision tree as the message. For example,
						// with two free cancellations left, the confirm button reads "取消订单(剩2次)".
						if (mCurrentUID.equals(order.uid)
								&& (Integer.valueOf(order.stat) == 1 || Integer
										.valueOf(order.stat) == 2)) {
							mDlgCancelOrder.setButtonText("我知道了", "取消订单");
						} else {
                            if (calBitValInPos(userType, 1) == 1) {
                                mDlgCancelOrder.setButtonText("我知道了", "联系客服");
                            } else {

                                if (user_level == 0) {
                                    mDlgCancelOrder.setButtonText("我知道了", "联系客服");
								} else {

									if (leave_cancel_time == 0) {
                                    mDlgCancelOrder.setButtonText("我知道了", "联系客服");
									} else {

                                    mDlgCancelOrder.setButtonText("我知道了", "取消订单(剩"+leave_cancel_time+"次)");
									}

								}

                            }
						}

						// On confirm, the same tree runs again. cancelOrder is called for the
						// placer in status 1 or 2, or for a user with free cancellations left.
						// Otherwise the hosting MyOrderActivity's call dialog opens with a fixed
						// number. The cast assumes mContext is a MyOrderActivity.
						mDlgCancelOrder.setOnDialogListener(new OnDialogListener() {
							@Override
							public void dialog(Bundle bundle) {
                                if (mCurrentUID.equals(order.uid)
                                        && (Integer.valueOf(order.stat) == 1 || Integer
                                        .valueOf(order.stat) == 2)) {
                                    cancelOrder();
                                } else {
                                    if (calBitValInPos(userType, 1) == 1) {
                                        if (mContext instanceof Activity) {
                                            MyOrderActivity myOrderActivity = (MyOrderActivity) mContext;
                                            if (myOrderActivity.mDlgCall != null) {
                                                myOrderActivity.mDlgCall.show();
                                                myOrderActivity.mDlgCall
                                                        .setPhoneText("4000000000");
                                            }
                                        }
									} else {
										if (user_level == 0) {
											if (mContext instanceof Activity) {
												MyOrderActivity myOrderActivity = (MyOrderActivity) mContext;
												if (myOrderActivity.mDlgCall != null) {
													myOrderActivity.mDlgCall.show();
													myOrderActivity.mDlgCall.setPhoneText("4000000000");
												}
											}
										} else {
											if (leave_cancel_time == 0) {
												if (mContext instanceof Activity) {
                                                MyOrderActivity myOrderActivity = (MyOrderActivity) mContext;
													if (myOrderActivity.mDlgCall != null) {
														myOrderActivity.mDlgCall.show();
														myOrderActivity.mDlgCall.setPhoneText("4000000000");
													}
												}
											} else {
												cancelOrder();
											}
										}

                                        }
                                }
                            }

							@Override
							public void cancel(String cancel) {

							}
						});
						mDlgCancelOrder.show();
					} else if ("联系揽货人".equals(name)) {
						MyOrderActivity activities = (MyOrderActivity) mContext;
				    	if (activities.mDlgCall != null) {
							activities.mDlgCall.show();
							activities.mDlgCall.setPhoneText(order.phone);
						}
					} else if ("查看揽货人位置".equals(name)) {
						// Builds the map points. The sender point is added only when both sender
						// coordinates are non-zero, and the shipper and receiver points are always
						// added. So the list holds three points, or two when, for example,
						// sender_lat is 0.
						ArrayList<LatLngBean> latLng = new ArrayList<LatLngBean>();
						if(order.sender_lat != 0 && order.sender_lng != 0){
							latLng.add(new LatLngBean(order.sender_lat,order.sender_lng));
						}
						latLng.add(new LatLngBean(order.shipping_lat,order.shipping_lng));
						latLng.add(new LatLngBean(order.receiver_lat,order.receiver_lng));
						Intent intent = new Intent(mContext,MyLookupShipperPositionActivity.class);
						Bundle bundle = new Bundle();
						bundle.putParcelableArrayList("orderLatLng", latLng);
						bundle.putInt("orderkind", order.kind);
						bundle.putString("shipper_uid", order.shipping_uid);
						intent.putExtras(bundle);
						mContext.startActivity(intent);
						
					} else if ("确认签收".equals(name)) {
						// Confirm receipt: the dialog's confirm button calls confirmCheckSign,
						// which acts on the current order field.
						if (mDlgConfirmOrder == null) {
							mDlgConfirmOrder = new OrderInfoDialog(mContext);
						}
						mDlgConfirmOrder.init("确认签收", Html.fromHtml("确认签收后，揽货费用将直接支付给揽货人，请谨慎操作。")
								.toString());
						mDlgConfirmOrder.setButtonText("放弃", "确认签收");
						mDlgConfirmOrder.setOnDialogListener(new OnDialogListener() {
									@Override
									public void dialog(Bundle bundle) {
										confirmCheckSign();
									}

									@Override
									public void cancel(String cancel) {
									}
								});
						mDlgConfirmOrder.show();

                    } else if ("投诉".equals(name)) {
                        // Complain: opens TakeOrderActivity with type 2. In this file, type 0 is
                        // pickup, 1 is delivery and 2 is complaint.
                        Intent intent = new Intent(mContext, TakeOrderActivity.class);
                        intent.putExtra("orderid", order.id);
                        intent.putExtra("type", 2);
                        mContext.startActivity(intent);
					} else if ("评价".equals(name)) {
						// 评价
						if (pingjiaDialog == null) {
							// Rate: the dialog returns the comment under "result" and the star
							// score under "star". CommitPingJia posts them as content and rank.
							pingjiaDialog = new OrderPingjiaDialog(mContext);
						}
						pingjiaDialog.init("评价", "");
						pingjiaDialog.initButtonText("放弃", "评价");
						pingjiaDialog.setOnDialogListener(new OnDialogListener() {
							@Override
							public void dialog(Bundle bundle) {
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("orderid", order.id);
								map.put("content", bundle.getString("result"));
								float fl = bundle.getFloat("star");
								map.put("rank", fl);
								CommitPingJia(Constant.URL.GOODS_TRADE_APPRAISE, map, "评价成功", true);
							}

							@Override
							public void cancel(String cancel) {

							}

						});
						pingjiaDialog.show();
					} else if ("取消接单".equals(name)) {
                        // Cancel acceptance: the wallet is fetched first, because the dialog shown
                        // afterwards reports the credit and balance that would be released.
                        loadWallet(order.id);
                    } else if ("再次下单".equals(name)) {
                        Intent intent = new Intent();
                        // Reorder: buy kinds 7 and 9 send one broadcast action and all other kinds
                        // another, both carrying the order id. The hosting Activity is then
                        // finished.
                        if (order.kind == 7 || order.kind == 9) {
                            intent.setAction("com.ixvario.placebuyorderagain");
						} else {
                            intent.setAction("com.ixvario.placeorderagain");
                        }
                        intent.putExtra("orderid", order.id);
						mContext.sendBroadcast(intent);
						((Activity)mContext).finish();
					} else if ("删除".equals(name)) {
						if (mDlgDeleteOrder == null) {
							mDlgDeleteOrder = new OrderInfoDialog(mContext);
						}
						mDlgDeleteOrder.init("删除订单", "确定要删除订单吗?");
						mDlgDeleteOrder.setButtonText("放弃", "确定删除");
						// The delete target is captured now, so the request removes the order that
						// was clicked even if the field order changes before the user confirms.
						final Order deleteTarget = order;
						mDlgDeleteOrder.setOnDialogListener(new OnDialogListener() {
							@Override
							public void dialog(Bundle bundle) {
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("orderid", deleteTarget.id);
								DeleteOrder(Constant.URL.GOODS_ORDER_DELETE, map, "删除成功", deleteTarget);
							}

							@Override
							public void cancel(String cancel) {
								mDlgDeleteOrder.cancel();
							}
						});
						mDlgDeleteOrder.show();
					} else if("确认取件".equals(name)) {
						// Confirm pickup: an alert states the delivery time limit, formatted from
						// send_timeout_seconds. Dismissing it opens TakeOrderActivity in pickup
						// mode (type 0), started for a result with
						// MyOrderActivity.REQ_REFRESH_CODE.
						String sendTime = DateUtils.second2hourFormat(order.send_timeout_seconds);
						String message = "取件后请立即联系收件人确认地址和时间。本单取件后请在【"+sendTime+"】内完成派件。";
						ToastUtils.showAlertDialog(mContext, "揽货提醒您", message, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ToastUtils.dismissAlertDialog();
								Intent intent = new Intent(mContext, TakeOrderActivity.class);
								intent.putExtra("orderid", order.id);
								intent.putExtra("type", 0);
								intent.putExtra("distance", String.valueOf(order.distance));
								intent.putExtra("send_timeout_seconds", order.send_timeout_seconds);
								LogUtils.e("OrderAdapter send_timeout_seconds"+order.send_timeout_seconds);
								((Activity)mContext).startActivityForResult(intent, MyOrderActivity.REQ_REFRESH_CODE);
							}
						});
                    } else if ("确认派件".equals(name)) {
                        // Confirm delivery: opens TakeOrderActivity with type 1 and the order
                        // kind, started for a result with the same request code as pickup.
                        Intent intent = new Intent(mContext, TakeOrderActivity.class);
                        intent.putExtra("orderid", order.id);
                        intent.putExtra("order_kind", order.kind);
                        intent.putExtra("type", 1);
						((Activity)mContext).startActivityForResult(intent, MyOrderActivity.REQ_REFRESH_CODE);
                    } else if ("确认购物".equals(name)) {
                        // Confirm purchase for kind 7 buy orders: opens ShoppingConfirmActivity
                        // for a result with the same request code.
                        Intent intent = new Intent(mContext, ShoppingConfirmActivity.class);
                        intent.putExtra("orderid", order.id);
						((Activity)mContext).startActivityForResult(intent, MyOrderActivity.REQ_REFRESH_CODE);
                    } else if ("确认送达".equals(name)) {
                        // Confirm delivery for kind 7 buy orders asks first. The dialog's confirm
                        // button calls confirmSendBuyOrder.
                        if (mDlgBuyOrderSendConfirm == null) {
                            mDlgBuyOrderSendConfirm = new OrderInfoDialog(mContext);
                        }
                        mDlgBuyOrderSendConfirm.init("揽货提醒您",
                                "是否当面与下单人确认货物，并索取货物费用?");
                        mDlgBuyOrderSendConfirm.setButtonText("放弃", "确认");
                        mDlgBuyOrderSendConfirm
                                .setOnDialogListener(new OnDialogListener() {

                                    @Override
                                    public void dialog(Bundle bundle) {
                                        confirmSendBuyOrder();
                                    }

                                    @Override
                                    public void cancel(String cancel) {

                                    }
                                });
                        mDlgBuyOrderSendConfirm.show();
                    } else if ("加感谢费".equals(name)) {
                        // The tip dialog and its listener are created once. Later clicks only show
                        // the dialog again if it is not already showing.
                        if (mDlgTipFee == null) {
                            mDlgTipFee = new TipFeeDialog(mContext, 1);
                            mDlgTipFee.setOnDialogListener(new OnDialogListener() {

                                @Override
                                public void dialog(Bundle bundle) {
                                    // 输入单位为元，换算为分
                                    int tip_fee = Integer
											.valueOf(bundle.getString("result"))*100;
									// Entering 5 gives tip_fee 500. Input that is not a whole
									// number makes Integer.valueOf throw before the activity
									// starts.
									Intent intent = new Intent(mContext, TipFeePayActivity.class);
									intent.putExtra("order_id", order.id);
                                    intent.putExtra("tip_fee", tip_fee);
									mContext.startActivity(intent);
								}

								@Override
								public void cancel(String cancel) {

                                }
                            });
                            mDlgTipFee.show();
                        } else {
                            if (!mDlgTipFee.isShowing()) {
                                mDlgTipFee.show();
                            }
                        }
					}

				}
			}

		}
	};
	/**
	 * Busy flags for confirmSendBuyOrder and confirmCheckSign. Each is set before its request and
	 * cleared in every callback, so repeated taps while a request is in flight return immediately.
	 */
	private boolean isConfirmingByOrder = false;
	private boolean isConfriming = false;

	// 接单--获取余额
	private void loadWallet(final String orderid) {
			try {
				// Asks for the wallet of the order being unaccepted. The cancel-acceptance dialog
				// is built only in the success callback, and only when data is non-null.
				Map<String, Object> params = new HashMap<String, Object>();
			params.put("orderid", orderid);
			RequestApi.postCommon(mContext, Constant.URL.GOODS_SHIPPER_AMOUNT,
					params, new SimpleResultListener<Wallet>() {
						@Override
						public void onSuccess(Wallet datas) {
							if (datas != null) {
								mWallet = datas;
                                // Level and remaining cancellations are read again when the
                                // response arrives, not taken from the click.
                                int user_level = PreferencesUtils.getInt(mContext, Constant.PrefrencesPt.USER_LEVEL_ID, 0);
                                int leave_cancel_time = PreferencesUtils.getInt(mContext, Constant.PrefrencesPt.USER_LEAVE_CANCEL_TIME, 0);
								if (mDlgCancelReceive == null) {
                                mDlgCancelReceive = new OrderInfoDialog(mContext);
								}
                                // Message: level 0 or no free cancellations left sends the user to
                                // customer service. Otherwise the message lists the credit and
                                // frozen balance from the wallet, formatted by Utils.fen2yuanpre.
                                if (user_level==0) {
                                    mDlgCancelReceive.init("取消接单", "您当前为普通揽货人，请联系客服取消订单");
								} else {
									if (leave_cancel_time == 0) {
                                    mDlgCancelReceive.init("取消接单", "您当前免费取消接单次数已经用完，请联系客服取消订单");
									} else {
                                    mDlgCancelReceive.init("取消接单",
																Html
																		.fromHtml(
                                                "取消接单会影响您的信用，请谨慎操作。您接单时使用的信用额度（"
                                                                                        + Utils
                                                                                                .fen2yuanpre(mWallet.credit)
                                                                                        + "）、冻结的金额（"
                                                                                        + Utils
                                                                                                .fen2yuanpre(mWallet.balance)
																								+ "），都将释放。")
																		.toString());
									}
                                }
								// The button labels follow the same test. For example, with three
								// free cancellations left, the confirm button reads "取消接单(剩3次)".
								if (leave_cancel_time==0 || user_level == 0) {
                                mDlgCancelReceive.setButtonText("我知道了", "联系客服");
									} else {
                                    mDlgCancelReceive.setButtonText("我知道了", "取消接单(剩" + leave_cancel_time + "次)");
									}

								mDlgCancelReceive
										.setOnDialogListener(new OnDialogListener() {
											@Override
											public void dialog(Bundle bundle) {
												// Users who cannot cancel get the call dialog of
												// MyOrderActivity, or of MainActivity for any other
												// context. Everyone else goes on to
												// cancelReceiverOrder.
												if (user_level == 0 || leave_cancel_time == 0) {
												if (mContext instanceof MyOrderActivity) {
													MyOrderActivity myOrderActivity = (MyOrderActivity) mContext;
													if(myOrderActivity.mDlgCall != null){
														myOrderActivity.mDlgCall.show();
														myOrderActivity.mDlgCall.setPhoneText("4000000000");
													}
												} else {
													MainActivity mainActivity = (MainActivity) mContext;
													if(mainActivity.mDlgCall != null){
														mainActivity.mDlgCall.show();
														mainActivity.mDlgCall.setPhoneText("4000000000");
													}
												}
												} else {
													cancelReceiverOrder();
												}

											}

											@Override
											public void cancel(String cancel) {

											}
										});
								mDlgCancelReceive.show();
							}

						}

						// Network failure and exception are ignored, so no dialog appears.
						@Override
						public void onFailure(String error) {

						}

						@Override
						public void onSuccess(int errCode, String errMsg) {
							if (!TextUtils.isEmpty(errMsg)) {
								ToastUtils.showTextToast(mContext, errMsg);
							}

						}

						@Override
						public void onException(String message) {

						}
					}, new Wallet());

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

    // 确认送达
    private void confirmSendBuyOrder() {
        // The target is captured before the busy check, so the success callback removes the order
        // that was current when the request was sent.
        final Order target = order;
        //增加锁, 防暴击 防多点
        if (isConfirmingByOrder) {
            return;
        }
        isConfirmingByOrder = true;
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            // Posts the order id, the current device time as "yyyy-MM-dd HH:mm:ss", and the
            // location held by TGApplication.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			params.put("orderid", order.id);
            params.put("sendtime", format.format(new Date()));
            params.put("lng",TGApplication.getInstance().getLongitude());
            params.put("lat",TGApplication.getInstance().getLatitude());

            RequestApi.postCommon(mContext, Constant.URL.GOODS_SHIPPER_SENDING, params,
                    new SimpleResultListener<GoodsInit>() {

                        @Override
                        public void onSuccess(GoodsInit datas) {
                            // The busy flag is cleared first in every callback, so the next tap
                            // can send again. Only a non-null payload removes the row.
                            isConfirmingByOrder = false;
                            if (datas != null) {
                                mDlgBuyOrderSendConfirm.dismiss();
                                ToastUtils.showTextToast(mContext, "确认送达成功");
                                mDatas.remove(target);
                                notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onSuccess(int errCode, String errMsg) {
                            isConfirmingByOrder = false;
                            if (!TextUtils.isEmpty(errMsg)) {
                                ToastUtils.showTextToast(mContext, errMsg);
                            }
                            // Error paths still dismiss the confirm dialog, so the user can retry
                            // from the row.
                            mDlgBuyOrderSendConfirm.dismiss();
                        }

                        @Override
                        public void onFailure(String error) {
                            isConfirmingByOrder = false;
                            ToastUtils.showTextToast(mContext, mContext.getResources()
                                    .getString(R.string.server_http_error));
                            mDlgBuyOrderSendConfirm.dismiss();

                        }

                        @Override
                        public void onException(String message) {
                            isConfirmingByOrder = false;
                            ToastUtils.showTextToast(mContext, mContext.getResources()
                                    .getString(R.string.server_http_error));
                            mDlgBuyOrderSendConfirm.dismiss();
                        }
                    }, new GoodsInit());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	// 接单--取消接单
	private void cancelReceiverOrder() {
		// Sends the cancel-acceptance request with an empty reason. On a non-null success, the
		// order is removed from the list and the dialog dismissed.
		final Order target = order;
			try {
				Map<String, Object> params = new HashMap<String, Object>();
			params.put("orderid", order.id);
			params.put("reason", "");
			RequestApi.postCommon(mContext, Constant.URL.GOODS_SHIPPER_CANCEL,
					params, new SimpleResultListener<GoodsInit>() {

						@Override
						public void onSuccess(GoodsInit datas) {
							if (datas != null) {
								mDlgCancelReceive.dismiss();
								ToastUtils.showTextToast(mContext, "取消接单成功");
								mDatas.remove(target);
								notifyDataSetChanged();
							}

						}

						@Override
						public void onSuccess(int errCode, String errMsg) {
							if (!TextUtils.isEmpty(errMsg)) {
								ToastUtils.showTextToast(mContext, errMsg);
							}

							// Every non-success path also dismisses the dialog, without showing a
							// network error toast.
							mDlgCancelReceive.dismiss();
						}

						@Override
						public void onFailure(String error) {
							mDlgCancelReceive.dismiss();

						}

						@Override
						public void onException(String message) {
							mDlgCancelReceive.dismiss();
						}
					}, new GoodsInit());

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 确认签收
	private void confirmCheckSign() {
		// Confirms receipt of the captured order. Unlike cancelOrder, this path is guarded by
		// isConfriming against repeated taps.
		final Order target = order;
    	if (isConfriming) {
			return;
		}
    	isConfriming = true;
   	 	try {
		    Map<String, Object> params = new HashMap<String, Object>();
			params.put("orderid", order.id);
			params.put("content", "");
			RequestApi.postCommon(mContext, Constant.URL.GOODS_TRADE_CONFIRM,params, new SimpleResultListener<GoodsInit>() {
						@Override
						public void onSuccess(GoodsInit datas) {
							isConfriming = false;
							if (datas != null) {
								mDlgConfirmOrder.dismiss();
                                ToastUtils.showTextToast(mContext, "确认签收成功");
                                // In the all-orders list, the order stays and moves to status 6,
                                // so getView shows the rate, complain and delete buttons. In a
                                // filtered list it is removed instead.
                                if (mAdapterContainsAllStatus) {
                                    target.stat = "6";
                                } else {
                                    mDatas.remove(target);
                                }
								notifyDataSetChanged();
							}

						}

						@Override
						public void onSuccess(int errCode, String errMsg) {
							isConfriming = false;
							if (!TextUtils.isEmpty(errMsg)) {
								ToastUtils.showTextToast(mContext, errMsg);
							}
							mDlgConfirmOrder.dismiss();
						}

						@Override
						public void onFailure(String error) {
							isConfriming = false;
							ToastUtils.showTextToast(mContext, mContext.getResources().getString(R.string.server_http_error));
							mDlgConfirmOrder.dismiss();

						}

						@Override
						public void onException(String message) {
							isConfriming = false;
							ToastUtils.showTextToast(mContext, mContext.getResources().getString(R.string.server_http_error));
							mDlgConfirmOrder.dismiss();
						}
					}, new GoodsInit());

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 删除订单
	private void DeleteOrder(String url, Map<String, Object> map, final String info, final Order target) {
		// Deletes the order passed in as target. Success removes it whether or not data came back,
		// and an error-code reply only shows a toast, leaving the dialog open.
		try {
			RequestApi.postCommon(mContext, url, map, new SimpleResultListener<GoodsInit>() {
						@Override
						public void onSuccess(GoodsInit datas) {
							mDlgDeleteOrder.dismiss();
							mDatas.remove(target);
							notifyDataSetChanged();
                            ToastUtils.showTextToast(mContext, info);
						}

						@Override
						public void onSuccess(int errCode, String errMsg) {
                            if (!TextUtils.isEmpty(errMsg)) {
                                ToastUtils.showTextToast(mContext, errMsg);
                            }
                        }

                        @Override
                        public void onFailure(String error) {

                        }

						@Override
						public void onException(String message) {
						}
					}, new GoodsInit());

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 提交评价信息
	private void CommitPingJia(String url, Map<String, Object> map, final String info, final boolean isFresh) {
		// The captured order is the one rated. Setting its rank to 1 on success makes getView drop
		// the rate button on the next redraw.
		final Order target = order;
		try {
			RequestApi.postCommon(mContext, url, map, new SimpleResultListener<GoodsInit>() {
						@Override
						public void onSuccess(GoodsInit datas) {
							if (datas != null) {
								pingjiaDialog.dismiss();
                                ToastUtils.showTextToast(mContext, info);
                                target.rank = 1;
                                notifyDataSetChanged();
                            }
                        }

						@Override
						public void onSuccess(int errCode, String errMsg) {
							if (!TextUtils.isEmpty(errMsg)) {
								ToastUtils.showTextToast(mContext, errMsg);
							}
						}

						@Override
						public void onException(String message) {

						}

						@Override
						public void onFailure(String error) {

						}
					}, new GoodsInit());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 取消订单，成功后更新适配器
    private void cancelOrder() {
		// Cancels the captured order with an empty reason. Success moves it to status 7 in the
		// all-orders list, or removes it from a filtered list.
		final Order target = order;
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("orderid", order.id);
			params.put("reason", "");
			RequestApi.postCommon(mContext, Constant.URL.GOODS_ORDER_CANCEL,params, new SimpleResultListener<GoodsInit>() {

						@Override
						public void onSuccess(GoodsInit datas) {
							if (datas != null) {
								mDlgCancelOrder.dismiss();
                                if (mAdapterContainsAllStatus) {
                                    target.stat = "7";
								} else {
                                    mDatas.remove(target);
								}
								notifyDataSetChanged();
								ToastUtils.showTextToast(mContext,"取消订单成功");
							}
						}

						@Override
						public void onSuccess(int errCode, String errMsg) {
							if (!TextUtils.isEmpty(errMsg)) {
								ToastUtils.showTextToast(mContext, errMsg);
							}
						}

						@Override
						public void onFailure(String error) {
							// Failures are only logged, and the cancel dialog stays as it was.
							LogUtils.e("failed" + error);
						}

						@Override
						public void onException(String message) {
							LogUtils.e("exception" + message);
						}

					}, new GoodsInit());

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 修改按钮背景颜色
	private void setSecondButton(TextView v) {
		// Plain look for secondary actions: normal background with black text.
		v.setBackgroundResource(R.drawable.order_item_operation_btn_normal);
		v.setTextColor(mContext.getResources().getColor(R.color.black));
	}

	private void setFirstButton(TextView v) {
		// Emphasised look for the primary action: focused background with white text.
		v.setBackgroundResource(R.drawable.order_item_operation_btn_focused);
		v.setTextColor(mContext.getResources().getColor(R.color.white));
	}

	public void StopVoice() {
	}

	/**
	 * Returns 1 when bit number `pos` of `value` is set, otherwise 0. With pos 1 the mask is 1
	 * << 1 = 2, so value 6 (binary 110) gives 1 and value 5 (binary 101) gives 0. Callers use
	 * bit 1 of the stored user type to tell whether the current user is a shipper.
	 */
	private static int calBitValInPos(int value, int pos) {
		int mask = 1 << pos;
		int val = value & mask;
		// Normalising to 1 lets callers compare against 1 whichever bit they test. For example,
		// value 4 at pos 2 gives val 4 but returns 1.
		if (val == 0) {
			return val;
		} else {
			return 1;
		}

	}
}
