/*
 * Renders each order search result as one line of text. The line holds labelled segments separated
 * by slashes: order id, the person who placed the order, the sender, the receiver and, when
 * present, the carrier. Rows are read from the same list handed to the parent adapter.
 */
package com.ixvario.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixvario.R;
import com.ixvario.bean.OrderSearchResult;

import java.util.List;

/**
 * 订单搜索结果适配器
 * */
public class OrderSearchResultAdapter extends Common2Adapter<OrderSearchResult> {
	
	public static final String TAG = "OrderSearchResultAdapter";
	
	private List<OrderSearchResult> mBeans;
	private boolean open;

	public OrderSearchResultAdapter(Context context, List<OrderSearchResult> mDatas) {
		super(context, mDatas);
		// Holds the same list reference as the parent adapter, so changes to that list show after
		// notifyDataSetChanged.
		this.mBeans = mDatas;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.view_ordersearch_result_item, null);
			holder = new ViewHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		OrderSearchResult bean = mBeans.get(position);
		String text = "";
		text += "运单号: " + bean.order_id;
		text += "/下单人: " + bean.user_name + "(" + bean.mobile + ")";
		text += "/寄: " + bean.sender_realname + "(" + bean.sender_telephone + ")";
		text += "/收: " + bean.receiver_realname + "(" + bean.receiver_telephone + ")";
		// The carrier segment is added only when a carrier phone is present; a null or empty
		// shipping_telephone ends the line at the receiver segment.
		if(!TextUtils.isEmpty(bean.shipping_telephone))
			text += "/捎: " + bean.shipping_name + "(" + bean.shipping_telephone + ")";
		holder.tv_search_result.setText(text);
		
		return convertView;
	}
	
	public final class ViewHolder {
		@ViewInject(R.id.tv_search_result) private TextView tv_search_result;
	}
	
}
