/*
 * Shows the goods of one shop group as list rows. Each row shows the name, the spec text, the
 * price, the quantity, an image and a selection icon. A row is in display mode or edit mode; edit
 * mode shows the quantity and delete controls. Clicks on delete, add, reduce and select are routed
 * by `type`. With "0" they go out as a local "msgNotice" broadcast whose "type" extra is an action
 * code. With "1" they call methods on the hosting ShoppingCartActivity directly. `currentId` is
 * set by the parent adapter to the group's position and tags every action, so the receiver knows
 * which group the row belongs to.
 */
package com.ixvario.ui.activity.shopping.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvario.R;
import com.ixvario.ui.activity.shopping.ShoppingCartActivity;
import com.ixvario.ui.activity.shopping.moudle.ShoppingListInfo;
import com.ixvario.ui.activity.shopping.tools.CommonUtil;
import com.ixvario.utils.ToastUtils;

import java.util.List;

public class ShoppingChildAdapter extends BaseAdapter {

	/**
	 * The rows, indexed directly by getCount, getItem and getView, so it must not be null.
	 */
	private List<ShoppingListInfo> list;
	private Context mContext;
	/**
	 * The parent group's position as a string, passed with the add, reduce and select actions.
	 */
	private String currentId;
	/**
	 * "0" routes clicks through broadcasts and "1" through direct activity calls; with any other
	 * value the click handlers do nothing.
	 */
	private String type;
	/**
	 * One Intent is shared by every row and every click and is re-sent each time; extras from an
	 * earlier action stay on it unless a later put overwrites the same key.
	 */
	private Intent intent;
	/**
	 * When type is "1", mContext must be a ShoppingCartActivity, because the click handlers cast
	 * it to that class.
	 */
	public ShoppingChildAdapter(Context mContext, List<ShoppingListInfo> list,String currentId,String type) {
		this.mContext = mContext;
		this.list = list;
		this.currentId=currentId;
		this.type=type;
		intent=new Intent();
	}

	/**
	 * 更新列表数据
	 * 
	 * @param list
	 */
	public void setList(List<ShoppingListInfo> list,String currentId) {
		// Replaces both the rows and the group id, then triggers a rebind so the rows and their
		// listeners pick up the new values.
		this.list = list;
		this.currentId=currentId;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item id is simply the row index.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A new row view is inflated and its child views are looked up once; a recycled view
		// reuses the holder stored in its tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.act_shopping_child_adapter_view, null);
			viewHolder.tvTitle = (TextView)convertView.findViewById(R.id.tvTitle);
			viewHolder.tvShape = (TextView)convertView.findViewById(R.id.tvShape);
			viewHolder.tvPrivce = (TextView)convertView.findViewById(R.id.tvPrivce);
			viewHolder.tvNum = (TextView)convertView.findViewById(R.id.tvNum);
			viewHolder.tv_shop_num=(TextView)convertView.findViewById(R.id.tv_shop_num);
			viewHolder.layoutAddReduce=(LinearLayout)convertView.findViewById(R.id.layoutAddReduce);
			viewHolder.layoutDelete=(RelativeLayout)convertView.findViewById(R.id.layoutDelete);
			viewHolder.layout_add=(RelativeLayout)convertView.findViewById(R.id.layout_add);
			viewHolder.layout_reduce=(RelativeLayout)convertView.findViewById(R.id.layout_reduce);
			viewHolder.layoutSelect=(RelativeLayout)convertView.findViewById(R.id.layoutSelect);
			viewHolder.imgSelect=(ImageView)convertView.findViewById(R.id.imgSelect);
			viewHolder.imgShop=(ImageView)convertView.findViewById(R.id.imgShop);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Captured as final so each listener set below acts on the item bound in this pass, not on
		// whatever the recycled view showed earlier.
		final ShoppingListInfo info=list.get(position);
		viewHolder.tvTitle.setText(info.goods_name);
		viewHolder.tvShape.setText(info.sku_text);
		viewHolder.tvPrivce.setText("¥"+info.goods_price);
		viewHolder.tvNum.setText("X"+info.goods_number);
		// goods_number is a numeric string; the add and reduce handlers parse it, so a non-numeric
		// value throws NumberFormatException on click.
		viewHolder.tv_shop_num.setText(info.goods_number);
		CommonUtil.displayImg(mContext,info.goods_img,viewHolder.imgShop,false);
		// "0" means unselected and any other value means selected; a null status would throw here.
		if(info.childSelectStatus.equals("0")){
			viewHolder.imgSelect.setImageResource(R.drawable.shopping_unselect);
		}else{
			viewHolder.imgSelect.setImageResource(R.drawable.shopping_select);
		}


		// Status "0" is display mode: title and spec are shown and the edit controls are hidden;
		// any other value swaps them.
		if(info.childStatus.equals("0")){
			viewHolder.tvTitle.setVisibility(View.VISIBLE);
			viewHolder.tvShape.setVisibility(View.VISIBLE);
			viewHolder.layoutAddReduce.setVisibility(View.GONE);
			viewHolder.layoutDelete.setVisibility(View.GONE);
		}else{
			viewHolder.tvTitle.setVisibility(View.GONE);
			viewHolder.tvShape.setVisibility(View.GONE);
			viewHolder.layoutAddReduce.setVisibility(View.VISIBLE);
			viewHolder.layoutDelete.setVisibility(View.VISIBLE);
		}
	    //删除
		viewHolder.layoutDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Type "0" broadcasts action code "6" with the item's goods, cart and delivery
				// fields; type "1" passes the same fields to getEditShoppingCartInfo.
				if(type.equals("0")) {
					intent.putExtra("goodsId",info.goods_id);
					intent.putExtra("shopNum",info.goods_number);
					intent.putExtra("imgUrl",info.goods_img);
					intent.putExtra("typeIds",info.ssd_ids);
					intent.putExtra("cartId",info.cart_id);
					intent.putExtra("delivery",info.delivery);
					intent.putExtra("type","6");
					intent.setAction("msgNotice");
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
				}else if(type.equals("1")){
					((ShoppingCartActivity) mContext).getEditShoppingCartInfo(info.goods_id,info.goods_img,info.goods_number,info.ssd_ids,info.cart_id,info.delivery);
				}
			}
		});
		//添加数量
		viewHolder.layout_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				  // For example, goods_number "3" gives num 4, which is sent as the string "4"
				  // with action code "2", along with the group id and the row position.
				  int temp=Integer.parseInt(info.goods_number);
				  int num=temp+1;
				System.out.println(info.goods_number+"aaa获取到的减少的数据是"+num);
				if(type.equals("0")) {
					intent.putExtra("currentId", ""+currentId);
					intent.putExtra("position", ""+position);
					intent.putExtra("num", num+"");
					intent.putExtra("type", "2");
					intent.setAction("msgNotice");
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
				}else if(type.equals("1")){
					((ShoppingCartActivity) mContext).updateShopNum(currentId,position,num);
				}

			}
		});
		//减少数量
		viewHolder.layout_reduce.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int temp=Integer.parseInt(info.goods_number);
				int num=temp-1;
				System.out.println(info.goods_number+"获取到的减少的数据是"+num);
				// The decrement is sent only while the current count is above 1. A count of "2"
				// sends 1, while "1" only shows a toast, so the quantity never drops below 1 from
				// here.
				if (Integer.parseInt(info.goods_number) > 1) {
					if(type.equals("0")) {
						intent.putExtra("currentId", ""+currentId);
						intent.putExtra("position", ""+position);
						intent.putExtra("num", num+"");
						intent.putExtra("type", "3");
						intent.setAction("msgNotice");
						LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
					}else if(type.equals("1")){
						((ShoppingCartActivity) mContext).updateShopNum(currentId,position,num);
					}
				} else {
					ToastUtils.showTextToast(mContext,"不能在减了");
				}
			}
		});
		//选择状态
		viewHolder.layoutSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(type.equals("0")) {
					// The select action carries only the group id and row position, under action
					// code "4"; the receiver decides the new state.
					intent.putExtra("currentId", ""+currentId);
					intent.putExtra("position",""+position);
					intent.putExtra("type","4");
					intent.setAction("msgNotice");
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
				}else if(type.equals("1")){
					((ShoppingCartActivity) mContext).updateSelectStatus(currentId,position);
				}

			}
		});
		return convertView;
	}

	/**
	 * Holds the row's child views so recycled rows skip repeated findViewById lookups.
	 */
	private class ViewHolder {
		private TextView tvTitle,tvShape,tvPrivce,tvNum,tv_shop_num;
		private LinearLayout layoutAddReduce;
		private RelativeLayout layoutDelete,layout_add,layout_reduce,layoutSelect;
		private ImageView imgSelect,imgShop;
	}
}
