/*
 * Compound address row that shows either a prompt, with its icon and notice text taken from XML
 * attributes, or a filled address with name and phone. Callers either let it start
 * PlaceOrderAddressDetailActivity for a result via setOnClick() and forward the result to
 * onActivityResult(), or attach their own listener. fillData() switches between the two display
 * states and keeps the Address currently shown, which getAddress() returns and setOnClick() passes
 * to the editor.
 */
package com.ixvario.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.ixvario.ui.activity.order.PlaceOrderAddressDetailActivity;

public class OrderAddressItemView extends LinearLayout {

	/**
	 * Request codes passed to startActivityForResult and also sent as ADDRESS_TYPE so the editor
	 * can tell sender from receiver.
	 */
	public static final int REQ_ORDER_SEND = 15;
	public static final int REQ_ORDER_RECEIVER = 16;
	public static final String ORDER_ADDRESS = "ORDER_ADDRESS";
	private RelativeLayout rl_address;
	private LinearLayout ll_address;
	private TextView tv_addr, tv_name, tv_phone, tv_address_notice;
	private ImageView iv_address_icon;
	private Address address = null;

	public OrderAddressItemView(Context context) {
		this(context, null);
	}

	public OrderAddressItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		// Inflated without attaching so the styled attributes can be applied first; addView
		// follows at the end of init.
		View v = LayoutInflater.from(getContext()).inflate(R.layout.view_order_address_item, this, false);
		v.isInEditMode();
		initView(v);
		// Index 0 is read as the icon and index 1 as the notice text, following the attribute
		// order in OAIV; an attribute left unset gives null and so an empty icon or text.
		TypedArray t = getContext().obtainStyledAttributes(attrs, R.styleable.OAIV);
		iv_address_icon.setImageDrawable(t.getDrawable(0));
		tv_address_notice.setText(t.getString(1));
		// Recycle must come after the last read from the TypedArray.
		t.recycle();
		addView(v);
	}

	private void initView(View v) {
		rl_address = (RelativeLayout) v.findViewById(R.id.rl_address);
		tv_addr = (TextView) v.findViewById(R.id.tv_addr);
		iv_address_icon = (ImageView) v.findViewById(R.id.iv_address_icon);
		tv_address_notice = (TextView) v.findViewById(R.id.tv_address_notice);

		ll_address = (LinearLayout) v.findViewById(R.id.ll_address);

		tv_name = (TextView) v.findViewById(R.id.tv_name);
		tv_phone = (TextView) v.findViewById(R.id.tv_phone);
	}

	/**
	 * Any request code other than REQ_ORDER_SEND is tagged as receiver; the current address, which
	 * may be null before the first pick, is passed to the editor.
	 */
	public void setOnClick(final Activity activity, final int requestCode) {

		rl_address.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, PlaceOrderAddressDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putParcelable(ORDER_ADDRESS, getAddress());
				if (requestCode == REQ_ORDER_SEND) {
					bundle.putInt("ADDRESS_TYPE", REQ_ORDER_SEND);
				} else {
					bundle.putInt("ADDRESS_TYPE", REQ_ORDER_RECEIVER);
				}
				intent.putExtras(bundle);
				// The result goes to the activity, which has to call this view's onActivityResult
				// for the chosen address to appear.
				activity.startActivityForResult(intent, requestCode);
			}
		});
	}

	public void setOnClickListenerFun(OnClickListener listener) {

		rl_address.setOnClickListener(listener);
	}

	/**
	 * Switches to the prompt look, but keeps the stored address and leaves ll_address as it was.
	 */
	public void setText(String info, int resId) {
		tv_address_notice.setText(info);
		iv_address_icon.setImageResource(resId);
		tv_addr.setVisibility(View.GONE);
		tv_address_notice.setVisibility(View.VISIBLE);
	}

	public Address getAddress() {
		return address;
	}

	/**
	 * Request and result codes are ignored: any non-null data is applied, and if no Address is
	 * stored under ORDER_ADDRESS, fillData(null) resets the view to the prompt.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			Bundle bundle = data.getExtras();
			Address a = bundle.getParcelable(ORDER_ADDRESS);
			fillData(a);
		}
	}

	/**
	 * A null Address clears the stored address and shows the prompt. Otherwise every '|' is
	 * removed from addr, so "A|B" shows as "AB", and empty name or phone fields are shown blank.
	 */
	public void fillData(Address a) {
		if (a == null) {
			tv_address_notice.setVisibility(View.VISIBLE);
			tv_addr.setVisibility(View.GONE);
			ll_address.setVisibility(View.GONE);
			address = null;
			return;
		} else {
			tv_addr.setVisibility(View.VISIBLE);
			tv_address_notice.setVisibility(View.GONE);
			ll_address.setVisibility(View.VISIBLE);
			address = a;
		}
		if (address != null) {
			if (!TextUtils.isEmpty(address.addr)) {
				String addr = address.addr.replaceAll("\\|", "");
				tv_addr.setText(addr);
			} else {
				tv_addr.setText("");
			}
			if (!TextUtils.isEmpty(address.name)) {
				tv_name.setText(address.name);
			} else {
				tv_name.setText("");
			}
			if (!TextUtils.isEmpty(address.phone)) {
				tv_phone.setText(address.phone);
			} else {
				tv_phone.setText("");
			}
		}
	}

	/**
	 * Copies the receiver fields into a new Address, displays it and returns it; area is copied
	 * but not shown by fillData. fillSendAddress does the same for the sender fields.
	 */
	public Address fillReceiverAddress(OrderDetail detail) {
		Address a = new Address();
		a.name = detail.receiver_realname;
		a.phone = detail.receiver_telephone;
		a.area = detail.receiver_region_area;
		a.addr = detail.receiver_address;
		fillData(a);
		return a;
	}

	public Address fillSendAddress(OrderDetail detail) {
		Address a = new Address();
		a.name = detail.sender_realname;
		a.phone = detail.sender_telephone;
		a.area = detail.sender_region_area;
		a.addr = detail.sender_address;
		fillData(a);
		return a;
	}
}
