/*
 * Lists saved addresses, splitting each stored address string into a name line and the rest of the
 * address for the two text views of a row.
 */
package com.ixvario.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixvario.R;
import com.ixvario.bean.Address;

import java.util.List;

/**
 * 地址适配器
 * */
public class PaiDuiHistoryAddressAdapter extends Common2Adapter<Address> {
	
	public static final String TAG = "AddressManageAdapter";
	
	private List<Address> mBeans;

	public PaiDuiHistoryAddressAdapter(Context context, List<Address> mDatas) {
		super(context, mDatas);
		this.mBeans = mDatas;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Logs at error level on every call.
		LogUtils.e("HistoryAddressAdapter getView");
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.view_item_paidui_history_address, null);
			holder = new ViewHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// 首行为名称，其余为地址
		Address bean = mDatas.get(position);
		LogUtils.e(TAG + bean.toString());
		// Splits at the first newline, so "Home\nNo.1 Road" shows name Home and address No.1 Road.
		// With no newline the whole string becomes the name and the address is cleared, so a
		// recycled row keeps no old text.
		int index = bean.addr.indexOf("\n");
		if(index != -1){
			holder.tv_name.setText(bean.addr.substring(0, index));
			holder.tv_address.setText(bean.addr.substring(index + 1, bean.addr.length()));
		}else{
			holder.tv_name.setText(bean.addr);
			holder.tv_address.setText("");
		}
		return convertView;
	}
	
	public final class ViewHolder {
		@ViewInject(R.id.tv_name) private TextView tv_name;
	    @ViewInject(R.id.tv_address) private TextView tv_address;
	}
	
}
