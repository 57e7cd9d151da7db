/*
 * Lists coupons as ListView rows, reusing row views through a ViewHolder stored in each view's
 * tag. Each row shows the coupon value, minimum spend, validity range and count. A tap on the
 * row's look-coupon area is reported only by a broadcast, so the screen showing this list must
 * register a receiver for that action to react to it.
 */
package com.ixvario.ui.activity.shopping.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvario.R;
import com.ixvario.ui.activity.shopping.moudle.CouponInfo;

import java.util.List;

public class CouponDialogAdapter extends BaseAdapter{
    private Context mContext;
    private List<CouponInfo> list;

    public CouponDialogAdapter(Context mContext, List<CouponInfo> list) {
        this.mContext = mContext;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just its index, so ids change when the list changes.
        return position;
    }



    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The holder is built once per inflated view and kept as its tag; a recycled convertView
        // already carries one, so the findViewById lookups run only for new views.
        ViewHolder holder=null;
        if(convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.act_coupon_dialog_adapter_view, null);
            holder.tvPrivce = (TextView) convertView.findViewById(R.id.tvPrivce);
            holder.tv_description = (TextView) convertView.findViewById(R.id.tv_description);
            holder.tvPriceDescription = (TextView) convertView.findViewById(R.id.tvPriceDescription);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
            holder.layoutLookCoupon = (LinearLayout) convertView.findViewById(R.id.layoutLookCoupon);
            holder.tvNum = (TextView) convertView.findViewById(R.id.tvNum);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        CouponInfo info = list.get(position);
        System.out.println(info.voucher_value+"获取到的列表长度是"+list.size());
        holder.tvPrivce.setText(info.voucher_value);
        // Minimum-spend label, e.g. use_limit 100 gives 满100元可用.
        holder.tv_description.setText("满"+info.use_limit+"元可用");
        holder.tvPriceDescription.setText(info.voucher_value+"元优惠券");
        // Only the text before the first space of each timestamp is kept, so "D T" becomes "D";
        // both start_time and end_time must be non-null.
        holder.tvTime.setText(info.start_time.split(" ")[0]+"至"+info.end_time.split(" ")[0] );
        holder.tvNum.setText("X"+info.cont);
        // The listener is attached again on every bind so it carries this row's position; the
        // position extra is sent as a string, and type is always "0".
        holder.layoutLookCoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("position",""+position);
                intent.putExtra("type","0");
                intent.setAction("msgCoupton");
                mContext.sendBroadcast(intent);
            }
        });
        return convertView;
    }
    private class ViewHolder{
        private TextView tvPrivce,tv_description,tvPriceDescription,tvTime,tvNum;
        private LinearLayout layoutLookCoupon;
    }
}
