/*
 * Lists saved Address entries, showing each one's name, phone and an address line built from its
 * area and detailed addr. Rows reuse an xUtils-injected ViewHolder stored in the view tag. Each
 * bind logs the call and the bean's toString.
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

public class HistoryAddressAdapter extends Common2Adapter<Address> {
    public static final String TAG = "AddressManageAdapter";
    private List<Address> mBeans;

    public HistoryAddressAdapter(Context context, List<Address> mBeans) {
        super(context, mBeans);
        this.mBeans = mBeans;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LogUtils.e("HistoryAddressAdapter getView");
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.view_item_history_address, null);
            holder = new ViewHolder();
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Address bean = mDatas.get(position);
        LogUtils.e(TAG + bean.toString());

        holder.tv_name.setText(bean.name);
        holder.tv_phone.setText(bean.phone);
        // The area alone is set first, so it stays as the address line when addr is null or empty.
        holder.tv_address.setText(bean.area);

        String addr = bean.addr;
        if (addr != null && addr.length() > 0) {
            // Every "|" is removed before joining. For area "A" and addr "Road|12" the line reads
            // "A Road12"; an addr without "|" is appended unchanged after a single space.
            if (addr.contains("|")){
                String s=addr.replace("|","");
                holder.tv_address.setText(bean.area+" "+s);
            }else {
                holder.tv_address.setText(bean.area+" "+bean.addr);
            }
        }

        return convertView;
    }

    public final class ViewHolder {
        @ViewInject(value = R.id.tv_name)
        private TextView tv_name;
        @ViewInject(value = R.id.tv_address)
        private TextView tv_address;

        @ViewInject(value = R.id.tv_phone)
        private TextView tv_phone;
    }
}
