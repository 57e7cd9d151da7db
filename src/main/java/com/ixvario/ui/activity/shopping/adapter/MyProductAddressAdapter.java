/*
 * Backs a ListView of saved delivery addresses. Each row shows the full address, the consignee,
 * the phone number and a default-address marker. When a shop id is given, addresses whose
 * apply_current_shop is "false" are grayed and all of their touch areas are disabled; otherwise
 * every row is usable. The set-default and pick-row taps call back into ChoseAddressActivity, so
 * the context must be that activity. Delete opens a confirm dialog, and edit opens the address
 * editor with the whole list and the row index.
 */
package com.ixvario.ui.activity.shopping.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvario.R;
import com.ixvario.ui.activity.shopping.AddEditAddressActivity;
import com.ixvario.ui.activity.shopping.ChoseAddressActivity;
import com.ixvario.ui.activity.shopping.dialog.SubmitDialog;
import com.ixvario.ui.activity.shopping.moudle.AddressInfo;
import com.ixvario.ui.activity.shopping.tools.CommonUtil;

import java.io.Serializable;
import java.util.List;

/**
 * 商品中选择收货地址
 */

public class MyProductAddressAdapter extends BaseAdapter {
    private Context mContext;
    private List<AddressInfo> list;
    /**
     * An empty shopId means every address is shown as usable. A non-empty one turns on the
     * per-address check against apply_current_shop.
     */
    private String shopId;

    public MyProductAddressAdapter(Context context, List<AddressInfo> lists, String shopId) {
        mContext = context;
        list = lists;
        this.shopId = shopId;
    }

    /**
     * Replaces the list reference and asks the ListView to redraw all rows.
     */
    public void setList(List<AddressInfo> list) {
        this.list = list;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as its id, so ids change when the list changes.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // The layout is inflated and its views looked up only when no view is recycled. The holder
        // is stored in the view's tag and read back when convertView is reused.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.act_my_address_adapter_view, null);
            holder.layoutEdit = (LinearLayout) convertView.findViewById(R.id.layoutEdit);
            holder.tvAddress = (TextView) convertView.findViewById(R.id.tvAddress);
            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            holder.tvPhone = (TextView) convertView.findViewById(R.id.tvPhone);
            holder.imgStatus = (ImageView) convertView.findViewById(R.id.imgStatus);
            holder.layoutSetDefault = (LinearLayout) convertView.findViewById(R.id.layoutSetDefault);
            holder.layoutDelete = (LinearLayout) convertView.findViewById(R.id.layoutDelete);
            holder.layoutContainer = (LinearLayout) convertView.findViewById(R.id.layoutContainer);
            holder.tvT1 = (TextView) convertView.findViewById(R.id.tvT1);
            holder.tvT2 = (TextView) convertView.findViewById(R.id.tvT2);
            holder.tvT3 = (TextView) convertView.findViewById(R.id.tvT3);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final AddressInfo info = list.get(position);
        // The address fields are joined with no separators between them, so spacing must already
        // be in the data if it is wanted.
        holder.tvAddress.setText(info.province_name + "" + info.city_name + "" + info.district_name + "" + info.address + info.building);
        holder.tvName.setText(info.consignee);
        holder.tvPhone.setText(info.mobile);
        // is_default "0" shows the plain icon; any other value shows the selected icon.
        holder.imgStatus.setImageResource(info.is_default.equals("0") ? R.drawable.add_address : R.drawable.add_address_select);

        if (!CommonUtil.isEmpty(shopId)) {//表示是商品的进入,商品是有具体店铺的
            // apply_current_shop is compared as the text "false" or "true", not as a boolean.
            if (info.apply_current_shop.equals("false")) {
                // Disabled layouts do not deliver clicks, so the listeners set below never fire
                // for this row. The gray text marks the row as unusable.
                holder.layoutContainer.setEnabled(false);
                holder.layoutContainer.setFocusable(false);
                holder.layoutSetDefault.setEnabled(false);
                holder.layoutSetDefault.setFocusable(false);
                holder.layoutEdit.setEnabled(false);
                holder.layoutEdit.setFocusable(false);
                holder.layoutDelete.setEnabled(false);
                holder.layoutDelete.setFocusable(false);
                holder.tvAddress.setTextColor(mContext.getResources().getColor(R.color.text_gray));
                holder.tvName.setTextColor(mContext.getResources().getColor(R.color.text_gray));
                holder.tvPhone.setTextColor(mContext.getResources().getColor(R.color.text_gray));
                holder.tvT1.setTextColor(mContext.getResources().getColor(R.color.text_gray));
                holder.tvT2.setTextColor(mContext.getResources().getColor(R.color.text_gray));
                holder.tvT3.setTextColor(mContext.getResources().getColor(R.color.text_gray));

            } else if (info.apply_current_shop.equals("true")) {
                // Every view's state is restored explicitly because this row view may have been
                // grayed while showing another address.
                holder.layoutContainer.setEnabled(true);
                holder.layoutContainer.setFocusable(true);
                holder.layoutSetDefault.setEnabled(true);
                holder.layoutSetDefault.setFocusable(true);
                holder.layoutEdit.setEnabled(true);
                holder.layoutEdit.setFocusable(true);
                holder.layoutDelete.setEnabled(true);
                holder.layoutDelete.setFocusable(true);
                holder.tvAddress.setTextColor(mContext.getResources().getColor(R.color.text_dark));
                holder.tvName.setTextColor(mContext.getResources().getColor(R.color.text_dark));
                holder.tvPhone.setTextColor(mContext.getResources().getColor(R.color.text_dark));
                holder.tvT1.setTextColor(mContext.getResources().getColor(R.color.text_dark));
                holder.tvT2.setTextColor(mContext.getResources().getColor(R.color.text_dark));
                holder.tvT3.setTextColor(mContext.getResources().getColor(R.color.text_dark));
            }
        } else {//不带店铺ID进入,购物车进入,地址管理进入,外卖进入!所有地址肯定能用,只能设置默认或者删除,还可以修改
            // Without a shop id, every address can be picked, edited, deleted or set as default.
            holder.layoutContainer.setEnabled(true);
            holder.layoutContainer.setFocusable(true);
            holder.layoutSetDefault.setEnabled(true);
            holder.layoutSetDefault.setFocusable(true);
            holder.layoutEdit.setEnabled(true);
            holder.layoutEdit.setFocusable(true);
            holder.layoutDelete.setEnabled(true);
            holder.layoutDelete.setFocusable(true);
            holder.tvAddress.setTextColor(mContext.getResources().getColor(R.color.text_dark));
            holder.tvName.setTextColor(mContext.getResources().getColor(R.color.text_dark));
            holder.tvPhone.setTextColor(mContext.getResources().getColor(R.color.text_dark));
            holder.tvT1.setTextColor(mContext.getResources().getColor(R.color.text_dark));
            holder.tvT2.setTextColor(mContext.getResources().getColor(R.color.text_dark));
            holder.tvT3.setTextColor(mContext.getResources().getColor(R.color.text_dark));
        }

        // Listeners are replaced on every bind, so each one captures the address now shown in the
        // reused row.
        holder.layoutSetDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ChoseAddressActivity) mContext).setDefaultAdress(info.ua_id);
            }
        });
        holder.layoutDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Code "2" is the dialog mode for deleting the address with this ua_id. The dialog
                // width is the screen width minus 60dp.
                SubmitDialog dialog = new SubmitDialog(mContext, "2", info.ua_id);
                Window window = dialog.getWindow();
                DisplayMetrics dm = new DisplayMetrics();
                ((ChoseAddressActivity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
                window.setLayout(dm.widthPixels - CommonUtil.dp2px(mContext, 60), LinearLayout.LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.CENTER);
                dialog.showDialog();
            }
        });

        holder.layoutEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Type "1" opens the editor in edit mode. The editor gets the index as a string
                // together with the whole list, so it can look up this address.
                Intent intent = new Intent();
                intent.putExtra("type", "1");//修改
                intent.putExtra("pos", position + "");
                intent.putExtra("list", (Serializable) list);
                intent.setClass(mContext, AddEditAddressActivity.class);
                mContext.startActivity(intent);
            }
        });
        // A tap on the row hands its position back to the activity as the chosen address.
        holder.layoutContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ChoseAddressActivity) mContext).setAddressResult(position);
            }
        });
        return convertView;
    }

    /**
     * Holds the row's views so getView can skip the lookups when a view is recycled.
     */
    private class ViewHolder {
        private TextView tvAddress;
        private TextView tvName;
        private TextView tvPhone;
        private ImageView imgStatus;
        private LinearLayout layoutSetDefault;
        private LinearLayout layoutEdit;
        private LinearLayout layoutDelete;
        private LinearLayout layoutContainer;
        private TextView tvT1;
        private TextView tvT2;
        private TextView tvT3;

    }
}
