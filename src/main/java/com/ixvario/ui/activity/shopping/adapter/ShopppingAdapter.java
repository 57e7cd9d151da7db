/*
 * Lists the shopping cart as one RecyclerView row per shop group. Each row shows the shop name, an
 * edit/done toggle, a select-all icon and a nested list of goods, which gets a new
 * ShoppingChildAdapter tagged with the row's position. The invalid goods, plus a button to clear
 * them, are drawn under the last group row. Click actions follow the same `type` routing as the
 * child rows. With "0" they send a local "msgNotice" broadcast carrying an action code ("0" edit,
 * "1" select all, "5" clear invalid). With "1" they call the matching ShoppingCartActivity method.
 */
package com.ixvario.ui.activity.shopping.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvario.R;
import com.ixvario.ui.activity.shopping.MyListView;
import com.ixvario.ui.activity.shopping.ShoppingCartActivity;
import com.ixvario.ui.activity.shopping.moudle.InvalidListInfo;
import com.ixvario.ui.activity.shopping.moudle.ShoppingListInfo;
import com.ixvario.ui.activity.shopping.tools.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class ShopppingAdapter extends RecyclerView.Adapter<ShopppingAdapter.MyViewHolder> {

	private List<ShoppingListInfo> list;
	/**
	 * Goods that can no longer be bought, drawn as plain rows beneath the last group rather than
	 * as RecyclerView items.
	 */
	private List<InvalidListInfo> invalidLists;
	/**
	 * childList and childAdapter are overwritten on every bind and so hold the most recently bound
	 * row's values; the click handlers use the per-row final copies taken below instead.
	 */
	private List<ShoppingListInfo> childList;
	private ShoppingChildAdapter childAdapter;
	private Context mContext;
	private String type;
	/**
	 * A single Intent is shared by all rows and re-sent on each click, so extras from earlier
	 * actions remain unless overwritten.
	 */
	private Intent intent;
	public ShopppingAdapter(Context mContext, List<ShoppingListInfo> list,List<InvalidListInfo> invalidLists,String type) {
		this.mContext = mContext;
		this.list = list;
		this.invalidLists=invalidLists;
		this.type=type;
		intent=new Intent();
	}

	/**
	 * 更新列表数据
	 * 
	 * @param list
	 */
	public void setList(List<ShoppingListInfo> list,List<InvalidListInfo> invalidLists) {
		// Swaps both lists and rebinds every row, which also rebuilds the invalid section.
		this.list = list;
		this.invalidLists=invalidLists;
		notifyDataSetChanged();
	}
	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		MyViewHolder holder = new MyViewHolder(LayoutInflater.from(
				mContext).inflate(R.layout.act_shopping_adapter_view, parent,
				false));
		return holder;
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, final int position) {
		final ShoppingListInfo info=list.get(position);
		// Rows whose shop_id equals this literal have their container hidden but still count as an
		// item position.
		if(info.shop_id.equals("我是测试")){
			holder.layoutContainer.setVisibility(View.GONE);
		}else{
			holder.layoutContainer.setVisibility(View.VISIBLE);
		}
		holder.tvName.setText(info.shop_name);
		childList=info.childList;

		// A null or empty child list is replaced by a new empty list, so the child adapter's
		// getCount never sees null; both branches attach a fresh adapter tagged with this row's
		// position.
		if(childList==null||childList.size()==0){
			childList=new ArrayList<ShoppingListInfo>();
			childAdapter=new ShoppingChildAdapter(mContext,childList,""+position,type);
			holder.shopList.setAdapter(childAdapter);
		}else{
			childAdapter=new ShoppingChildAdapter(mContext,childList,""+position,type);
			holder.shopList.setAdapter(childAdapter);
		}

		// Status "0" shows the edit label and any other value shows the finish label.
		if(info.getCurrentStatus().equals("0")){
			holder.tvEdit.setText("编辑");
		}else{
			holder.tvEdit.setText("完成");
		}
		// isSelectAll "0" shows the unselected icon and any other value shows the selected icon.
		if(info.isSelectAll.equals("0")){
			holder.imgSelect.setImageResource(R.drawable.shopping_unselect);
		}else{
			holder.imgSelect.setImageResource(R.drawable.shopping_select);
		}
		// Final per-row copies, so the edit handler refreshes this row's child adapter even after
		// later binds replace the fields.
		final ShoppingChildAdapter adapter=childAdapter;
		final List<ShoppingListInfo> rowChildList=childList;
		//编辑
		holder.layoutEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(type.equals("0")) {
					intent.putExtra("position", ""+position);
					intent.putExtra("type","0");
					intent.setAction("msgNotice");
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
					// This uses the child list captured for this row at bind time.
					adapter.setList(rowChildList,""+position);
				}else if(type.equals("1")){
					((ShoppingCartActivity) mContext).chgCurrentList(position);
				}
			}
		});
		//选择状态
		holder.layoutSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(type.equals("0")) {
					intent.putExtra("position", "" + position);
					intent.putExtra("type", "1");
					intent.setAction("msgNotice");
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
				}else if(type.equals("1")){
					((ShoppingCartActivity) mContext).updateAllSelectStatus(position);
				}
			}
		});
		// Holders are recycled, so invalid views added by an earlier bind are cleared first;
		// otherwise they would pile up or appear under the wrong row.
		holder.layoutOvedlView.removeAllViews();
		//失效信息
		if(position==list.size()-1){
			invalidView(holder);
		}else if(list.size()==0&&invalidLists.size()>0){
			invalidView(holder);
		}

		System.out.println(list.size()+"获取到的失效信息数据是"+invalidLists.size()+"=="+position);
	}
	/**
	 * Inflates one row per invalid item into the holder's container and appends a clear button
	 * after the last one; an empty invalid list adds nothing, not even the button.
	 */
	private void invalidView(MyViewHolder holder){
		for(int i=0;i<invalidLists.size();i++) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.act_overdue_adapter_view, null);
			holder.layoutOvedlView.addView(view);
			ImageView imgShop = (ImageView) view.findViewById(R.id.imgShop1);
			TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
			TextView tvShape=(TextView)view.findViewById(R.id.tvShape1);
			TextView tvPrivce=(TextView)view.findViewById(R.id.tvPrivce);
			TextView tvNum=(TextView)view.findViewById(R.id.tvNum);
			CommonUtil.displayImg(mContext,invalidLists.get(i).goods_img,imgShop,false);
			tvTitle.setText(invalidLists.get(i).goods_name);
			tvShape.setText(invalidLists.get(i).sku_text);
			tvPrivce.setText("¥"+invalidLists.get(i).goods_price);
			tvNum.setText("X"+invalidLists.get(i).goods_number);
			if(i==invalidLists.size()-1){
				View clearView = LayoutInflater.from(mContext).inflate(R.layout.clear_oved_order_view, null);
				TextView tvClear = (TextView) clearView.findViewById(R.id.tvClear);
				holder.layoutOvedlView.addView(clearView);
				tvClear.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Type "0" broadcasts action code "5" with no position, since clearing
						// applies to all invalid items; type "1" calls deleteInvalidListInfo.
						if(type.equals("0")) {
							intent.putExtra("type","5");
							intent.setAction("msgNotice");
							LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
						}else if(type.equals("1")){
							((ShoppingCartActivity) mContext).deleteInvalidListInfo();
						}
					}
				});
			}
		}
	}

	@Override
	public int getItemCount() {
		// Counts only shop groups; invalid items live inside the last row and add no positions.
		return list.size();
	}

	/**
	 * Looks up every child view once, when the holder is created, and reuses them on each bind.
	 */
	class MyViewHolder extends RecyclerView.ViewHolder {
		private RelativeLayout layoutSelect;
		private ImageView imgSelect;
		private RelativeLayout layoutEdit;
		private TextView tvEdit;
		private TextView tvName;
		private MyListView shopList;
		private LinearLayout layoutOvedlView;
		private LinearLayout layoutContainer;
		public MyViewHolder(View itemView) {
			super(itemView);
			layoutSelect=(RelativeLayout)itemView.findViewById(R.id.layoutSelect);
			imgSelect=(ImageView)itemView.findViewById(R.id.imgSelect);
			layoutEdit=(RelativeLayout)itemView.findViewById(R.id.layoutEdit);
			tvEdit=(TextView)itemView.findViewById(R.id.tvEdit);
			tvName=(TextView)itemView.findViewById(R.id.tvName);
			shopList=(MyListView)itemView.findViewById(R.id.shopList);
			layoutOvedlView=(LinearLayout)itemView.findViewById(R.id.layoutOvedlView);
			layoutContainer=(LinearLayout)itemView.findViewById(R.id.layoutContainer);
		}
	}
}
