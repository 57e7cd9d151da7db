/*
 * Shows remark options as toggle chips, several of which can be chosen at once. Each row's chosen
 * flag is kept in a vector parallel to the data list. Chosen rows get the focused background and
 * orange text; the others get the normal background and gray text.
 */
package com.ixvario.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixvario.R;

import java.util.List;
import java.util.Vector;

/**
 * 备注适配器
 * */
public class RemarkItemAdapter extends Common2Adapter<String> {

	private int lastPosition = -1;
	
	private Vector<Boolean> vector;
	
	public RemarkItemAdapter(Context context, List<String> mDatas) {
		super(context, mDatas);
		// Creates one false flag per item present at construction; a row added later has no flag,
		// and elementAt throws for it.
		vector = new Vector<Boolean>();
		for(int i = 0; i < mDatas.size(); i++){
			vector.add(false);
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.view_remark_list_item, null);
			holder = new ViewHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		String bean = mDatas.get(position);
		
		if(vector.elementAt(position)){
			holder.rb_item.setBackground(mContext.getResources().getDrawable(R.drawable.goods_item_select_focused));
			holder.rb_item.setTextColor(Color.rgb(254, 158, 56));
		}else{
			holder.rb_item.setBackground(mContext.getResources().getDrawable(R.drawable.goods_item_select_normal));
			holder.rb_item.setTextColor(Color.rgb(133, 133, 133));
		}
		
		holder.rb_item.setText(bean);
		return convertView;
	}
	
	public void changeState(int position){
		// Flips only this row, so tapping 1 then 3 leaves both chosen, and tapping 3 again leaves
		// only 1.
		vector.setElementAt(!vector.elementAt(position), position);
		notifyDataSetChanged();
	}
	
	public boolean getSelectStatus(int position){
		return vector.elementAt(position);
	}
	
	public void clearSelectStatus(){
		// Resets only the row recorded in lastPosition, then marks that no row is recorded.
		if(lastPosition != -1){
			vector.setElementAt(false, lastPosition);
			lastPosition = -1;
		}
	}
	
	public final class ViewHolder {
		@ViewInject(R.id.rb_item) private TextView rb_item;
	}

}
