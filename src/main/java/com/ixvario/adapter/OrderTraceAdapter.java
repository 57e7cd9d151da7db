/*
 * Renders an order's timeline. Each row maps a numeric event code to a message template, fills in
 * the carrier's name and phone, and shows an optional state label, remark, rating and photo grid.
 * The first row is drawn as the head of the timeline: it gets a distinct dot and a white
 * background, and its connector lines are hidden.
 */
package com.ixvario.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixvario.R;
import com.ixvario.bean.OrderTrace;
import com.ixvario.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单环节适配器
 * */
public class OrderTraceAdapter extends Common2Adapter<OrderTrace> {
	
	/**
	 * Message templates indexed by event code, with slot 0 empty; the placeholder word phone is
	 * replaced by the carrier's name and phone. orderEventsBuy differs only in the accepted,
	 * in-transit and delivered texts and is used for kind 7.
	 */
	private String[] orderEventsSong = {"","提交了订单","取消了订单","完成了付款","捎货人phone已接单，请耐心等待上门取件。","取消了接单","捎货人phone已完成取件，正在派件途中，请准备签收。","捎货人phone已完成派件，请确认签收并评价。","评价","已确认签收。感谢使用捎货，期待再次为您服务！","投诉","追加了感谢费"};
	private String[] orderEventsBuy = {"","提交了订单","取消了订单","完成了付款","捎货人phone已接单，请耐心等待送货上门。","取消了接单","捎货人phone已完成购物，正在派件途中，请准备签收。","捎货人phone已完成送货，请确认签收并评价。","评价","已确认签收。感谢使用捎货，期待再次为您服务！","投诉","追加了感谢费"};
	
	public OrderTraceAdapter(Context context, List<OrderTrace> mDatas) {
		super(context, mDatas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.order_trace_item, null);
			holder = new ViewHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		OrderTrace bean = mDatas.get(position);
		// The event string is parsed to an int that indexes the template arrays directly, so it
		// must lie between 0 and 11; a non-numeric value throws here, outside the later try block.
		int tag = Integer.valueOf(bean.event);
		// Hidden by default because a recycled row may have shown it for an earlier code-8 row;
		// only code 8 turns it back on.
		holder.comment_ratingBar.setVisibility(View.GONE);
		
		if(position == 0){
			holder.iv_order_trace_dot.setImageResource(R.drawable.dot_top);
			holder.ll_order.setBackgroundColor(Color.WHITE);
			holder.tv_order_trace_line.setVisibility(View.INVISIBLE);
			holder.tv_order_trace_vline_top.setVisibility(View.INVISIBLE);
		}else{
			holder.iv_order_trace_dot.setImageResource(R.drawable.dot);
			holder.ll_order.setBackground(null);
			holder.tv_order_trace_line.setVisibility(View.VISIBLE);
			holder.tv_order_trace_vline_top.setVisibility(View.VISIBLE);
		}
		
		//判断显示那个事件
		String text = "";
		// Kind 7 selects the second template set; every other kind uses the first.
		if(bean.kind == 7)
			text = orderEventsBuy[tag];
		else
			text = orderEventsSong[tag];

		String shipping_name = bean.name + "(" + bean.phone + ")";
		
		// For these codes a template containing the placeholder gets the carrier's details filled
		// in; otherwise the actor's name is prefixed. For example, code 1 for a user named A shows
		// A, a space, then the code-1 text.
		if(tag == 1 || tag == 3 || tag == 4 || tag == 9 || tag == 5 || tag == 11){
			if(text.contains("phone")){
				String str = text.replace("phone", shipping_name);
				holder.tv_order_trace_title.setText(str);
			}else{
				holder.tv_order_trace_title.setText(bean.name + " " + text);
			}
			holder.tv_order_trace_remark.setVisibility(View.GONE);
			holder.tv_order_trace_state.setVisibility(View.GONE);
		}else if(tag == 2){	
			// For code 2, the event's own content replaces the templated title when it is
			// non-empty.
			if(!TextUtils.isEmpty(bean.content)){
				holder.tv_order_trace_title.setText(bean.content);
			}else{
				holder.tv_order_trace_title.setText(bean.name + " " + text);
			}
			holder.tv_order_trace_remark.setVisibility(View.GONE);
			holder.tv_order_trace_state.setVisibility(View.GONE);
		}else{
			// Codes 6 and 7 fill the carrier into the title, hide the remark and label the state
			// view as pickup or dispatch.
			if(tag == 6 || tag == 7){
				if(text.contains("phone")){
					String str = text.replace("phone", shipping_name);
					holder.tv_order_trace_title.setText(str);
				}
				holder.tv_order_trace_remark.setVisibility(View.GONE);
				if (tag == 6) {
					holder.tv_order_trace_state.setText("取件");
				} else if (tag == 7) {
					holder.tv_order_trace_state.setText("派件");
				}
			}else if(tag == 8){
				holder.tv_order_trace_title.setText(bean.name + " " + "发表了评价");
				holder.comment_ratingBar.setVisibility(View.VISIBLE);
				// The rating is applied only when rank is a non-empty string; Float.valueOf throws
				// on text that is not a number.
				if(bean.rank != null && bean.rank.length() > 0)
					holder.comment_ratingBar.setRating(Float.valueOf(bean.rank));
				if(TextUtils.isEmpty(bean.content)){
					holder.tv_order_trace_remark.setVisibility(View.GONE);
				}else{
					holder.tv_order_trace_remark.setText(bean.content);
					holder.tv_order_trace_remark.setVisibility(View.VISIBLE);
				}
				holder.tv_order_trace_state.setVisibility(View.GONE);
			}else if(tag == 10){
				holder.tv_order_trace_title.setText(bean.name + " " + "发表了投诉");
				holder.comment_ratingBar.setVisibility(View.GONE);
				if(TextUtils.isEmpty(bean.content)){
					holder.tv_order_trace_remark.setVisibility(View.GONE);
				}else{
					holder.tv_order_trace_remark.setText(bean.content);
					holder.tv_order_trace_remark.setVisibility(View.VISIBLE);
				}
				holder.tv_order_trace_state.setVisibility(View.GONE);
			}
		}
		
		//显示时间
		try {
			// Drops the last three characters of the time, so "08:15:45" becomes "08:15"; a string
			// shorter than three characters throws, and the catch shows the raw time instead.
			holder.tv_order_trace_date.setText(bean.time.substring(0, bean.time.length() - 3));
			
			if(bean.img_url != null && bean.img_url.length() > 0){
				List<String> paths = new ArrayList<String>();
				// A comma-separated img_url becomes one path per part; a single URL becomes a
				// one-element list.
				if(bean.img_url.contains(",")){
					String[] ps = bean.img_url.split(",");
					for(String p : ps)
						paths.add(p);
				}else{
					paths.add(bean.img_url);
				}
				holder.gv_order_trace_pictures.setAdapter(new ImageNetAdapter(mContext, paths, width - DensityUtil.dip2px(mContext, 70)));
				holder.gv_order_trace_pictures.setVisibility(View.VISIBLE);
			}else{
				holder.gv_order_trace_pictures.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			// Any exception in the date or image steps lands here and shows the full time string;
			// if it came from the image steps, this overwrites the trimmed date already set.
			holder.tv_order_trace_date.setText(bean.time);
		}
		
		
		return convertView;
	}
	
	public final class ViewHolder {
		@ViewInject(R.id.ll_order) private LinearLayout ll_order;
		@ViewInject(R.id.iv_order_trace_dot) private ImageView iv_order_trace_dot;
		@ViewInject(R.id.tv_order_trace_vline_top) private TextView tv_order_trace_vline_top;
		@ViewInject(R.id.tv_order_trace_line) private TextView tv_order_trace_line;
		@ViewInject(R.id.ll_order_trace_info) private LinearLayout ll_order_trace_info;
		@ViewInject(R.id.tv_order_trace_title) private TextView tv_order_trace_title;
		@ViewInject(R.id.tv_order_trace_state) private TextView tv_order_trace_state;
		@ViewInject(R.id.tv_order_trace_remark) private TextView tv_order_trace_remark;
		@ViewInject(R.id.gv_order_trace_pictures) private GridView gv_order_trace_pictures;
		@ViewInject(R.id.tv_order_trace_date) private TextView tv_order_trace_date;
		@ViewInject(R.id.comment_ratingBar) private RatingBar comment_ratingBar;
	}

}
