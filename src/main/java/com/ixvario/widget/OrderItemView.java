/*
 * A compound view for an order's sender or receiver, showing either a prompt with an icon or a
 * name, phone, area and address block. setOnClick makes the row open AddressManageEditActivity for
 * a result under the caller's request code. The host activity must forward its onActivityResult
 * here, where the returned Address parcel is stored and shown. fillSendAddress and
 * fillReceiverAddress build an Address from an OrderDetail and use the same fillData path, while
 * setText switches back to the prompt state.
 */
package com.ixvario.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvario.R;
import com.ixvario.bean.Address;
import com.ixvario.bean.OrderDetail;
import com.ixvario.ui.activity.me.AddressManageEditActivity;

public class OrderItemView extends LinearLayout {
	// <com.ixvario.widget.OrderItemView
	// android:layout_width="match_parent"
	// android:layout_height="wrap_content" />

	private RelativeLayout rl_order;
	private TextView tv_address_notice_info;
	private ImageView iv_address_select;
	private TextView tv_address_user;
	private TextView tv_address_userphone;
	private TextView tv_address, tv_address2;
	private ImageView iv_address_flag;
	/**
	 * Last address stored by fillData or onActivityResult; null until one of them runs.
	 */
	private Address address;

	public static final int REQ_ORDER_SEND = 15;
	public static final int REQ_ORDER_RECEIVER = 16;
	/**
	 * Used both as the extra key sent with its own value and as the key of the Address parcel read
	 * back in onActivityResult.
	 */
	public static final String ORDER_ADDRESS = "order_address";

	public OrderItemView(Context context) {
		super(context);
		init();
	}

	public OrderItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// The layout is inflated without attaching, then its views are looked up and the whole
		// tree is added as one child.
		View inflate = LayoutInflater.from(getContext()).inflate(R.layout.order_item, this, false);
		initView(inflate);
		this.addView(inflate);
	}

	private void initView(View view) {
		rl_order = (RelativeLayout) view.findViewById(R.id.rl_order);
		tv_address_notice_info = (TextView) view.findViewById(R.id.tv_address_notice_info);
		iv_address_select = (ImageView) view.findViewById(R.id.iv_address_select);
		tv_address_user = (TextView) view.findViewById(R.id.tv_address_user);
		tv_address_userphone = (TextView) view.findViewById(R.id.tv_address_userphone);

		tv_address = (TextView) view.findViewById(R.id.tv_address);
		tv_address2 = (TextView) view.findViewById(R.id.tv_address2);
		iv_address_flag = (ImageView) view.findViewById(R.id.iv_address_flag);
	}

	/**
	 * Needs an Activity because startActivityForResult delivers the result to that activity, which
	 * must pass it on to onActivityResult here.
	 */
	public void setOnClick(final Activity context, final int requestCode) {
		rl_order.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AddressManageEditActivity.class);
				intent.putExtra(ORDER_ADDRESS, ORDER_ADDRESS);
				context.startActivityForResult(intent, requestCode);
			}
		});
	}

	public void setText(String info, int resId) {
		tv_address_notice_info.setText(info);
		iv_address_select.setImageResource(resId);

		tv_address_user.setVisibility(View.GONE);
		tv_address_userphone.setVisibility(View.GONE);
		tv_address.setVisibility(View.GONE);
		tv_address2.setVisibility(View.GONE);
		tv_address_notice_info.setVisibility(View.VISIBLE);

	}

	public Address getAddress() {
		return address;
	}

	/**
	 * requestCode and resultCode are not checked, so any non-null intent replaces the address and
	 * shows the detail rows, with null if the extra is absent.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			Address address = data.getParcelableExtra(ORDER_ADDRESS);
			this.address = address;
			fillData(address);
		}

	}

	/**
	 * Visibility switches before the null check, so a null address shows the detail rows with
	 * whatever text they held before.
	 */
	public void fillData(Address address) {
		tv_address_user.setVisibility(View.VISIBLE);
		tv_address_userphone.setVisibility(View.VISIBLE);
		tv_address.setVisibility(View.VISIBLE);
		tv_address2.setVisibility(View.VISIBLE);
		tv_address_notice_info.setVisibility(View.GONE);

		this.address = address;
		if (address != null) {

			tv_address_user.setText(address.name);
			tv_address_userphone.setText(address.phone);
			tv_address.setText(address.area);
			tv_address2.setText(address.addr);
		}
	}

	public Address fillReceiverAddress(OrderDetail orderDetail) {

		// A new Address is built on each call; the returned object is the same one stored in the
		// address field.
		Address address = new Address();
		address.name = orderDetail.receiver_realname;
		address.phone = orderDetail.receiver_telephone;
		address.area = orderDetail.receiver_region_area;
		address.addr = orderDetail.receiver_address;
		fillData(address);
		return address;

	}

	public Address fillSendAddress(OrderDetail orderDetail) {

		Address address = new Address();
		address.name = orderDetail.sender_realname;
		address.phone = orderDetail.sender_telephone;
		address.area = orderDetail.sender_region_area;
		address.addr = orderDetail.sender_address;

		fillData(address);
		return address;
	}
}
