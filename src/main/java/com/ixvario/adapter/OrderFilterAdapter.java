package com.ixvario.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixvario.R;
import com.ixvario.widget.dropdownmenu.DropdownItemObject;

import java.util.List;
import java.util.Vector;

/**
 * 筛选适配器
 * */
public class OrderFilterAdapter extends Common2Adapter<DropdownItemObject> {

	private int lastPosition = -1;
	
	/**
	 * One flag per item, filled once from the list given to the constructor; it never grows, so
	 * items added later have no flag and getView throws for them.
	 */
	private Vector<Boolean> vector ;
	
	public OrderFilterAdapter(Context context, List<DropdownItemObject> mDatas) {
		super(context, mDatas);
		vector = new Vector<Boolean>();
		for(int i = 0; i < mDatas.size(); i++){
			vector.add(false);
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.view_order_filter_item, null);
			holder = new ViewHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		DropdownItemObject bean = mDatas.get(position);
		
		if(vector.elementAt(position)){
			holder.rb_item.setBackground( mContext.getResources().getDrawable(R.drawable.order_item_operation_btn_focused));
			holder.rb_item.setTextColor(mContext.getResources().getColor(R.color.white));
		}else{
			holder.rb_item.setBackground( mContext.getResources().getDrawable(R.drawable.order_item_operation_btn_normal));
			holder.rb_item.setTextColor(mContext.getResources().getColor(R.color.font_item_hint));
		}
		
		holder.rb_item.setText(bean.text);
		return convertView;
	}
	
	/**
	 * Single choice: clears the previously chosen item, then toggles this one, so the tapped item
	 * always ends chosen. Tapping the chosen item again keeps it chosen: the clear unsets it and the
	 * toggle sets it back. Example: choose 2, then 5, leaves only 5 set; 5 again still leaves 5
	 * set. DropdownFilterView.setCurrentSelected relies on this to re-mark the stored choice.
	 */
	public void changeState(int position){ 
		if(lastPosition != -1)
			vector.setElementAt(false, lastPosition);
		vector.setElementAt(!(vector.elementAt(position)), position);
		lastPosition = position;
		
		notifyDataSetChanged();
	}
	
	public final class ViewHolder {
		@ViewInject(R.id.rb_item) private TextView rb_item;
	}

}
