/*
 * Binds a list of coupon records to RecyclerView rows. Each row shows the coupon's value, its
 * minimum-spend text and its start-to-end dates. Rows with status "3" or "4" are grayed and show a
 * marker image. Tapping a row with status "1" or "2" opens a detail screen, which receives the
 * whole list and the tapped index. setList swaps in a new list and redraws every row; getItemCount
 * and onBindViewHolder read that list directly, so it must not be null.
 */
package com.ixvario.ui.activity.shopping.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvario.R;
import com.ixvario.ui.activity.shopping.CouponSingelDescriptionActivity;
import com.ixvario.ui.activity.shopping.moudle.CouponInfo;

import java.io.Serializable;
import java.util.List;

/**
 * 我的优惠卷
 */

public class MyCouponAdapter extends RecyclerView.Adapter<MyCouponAdapter.MyViewHolder> {
    private Context mContext;
    /**
     * The same list object is handed to the detail screen as a Serializable extra, together with
     * the tapped index.
     */
    private List<CouponInfo> list;

    public MyCouponAdapter(Context context, List<CouponInfo> lists) {
        mContext = context;
        list = lists;
    }

    /**
     * Only the reference is replaced; notifyDataSetChanged then makes the RecyclerView rebind
     * every visible row from the new list.
     */
    public void setList(List<CouponInfo> list) {
        this.list = list;
        this.notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.act_mycoupon_adapter_view, null));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // info and position are final so the click listener below can use this row's values when
        // the tap happens.
        final CouponInfo info = list.get(position);
        holder.tvPrivce.setText(info.voucher_value);
        // Builds the minimum-spend label from use_limit; for example, use_limit "100" gives
        // "满100元可用".
        holder.tv_description.setText("满" + info.use_limit + "元可用");
        holder.tvPriceDescription.setText(info.voucher_value + "元优惠券");
        // Each split on a space keeps only the text before the first space. A value holding a date
        // and a time therefore shows only its date part, and the two parts are joined by "至".
        holder.tvTime.setText(info.start_time.split(" ")[0] + "至" + info.end_time.split(" ")[0]);
        holder.layoutLookCoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only statuses "1" and "2" open the detail screen; a tap on any other status does
                // nothing.
                if (info.status.equals("1") || info.status.equals("2")) {
                    Intent intent = new Intent();
                    // The index is sent as a string, so the receiving screen must parse it before
                    // indexing into the list extra.
                    intent.putExtra("pos", position + "");
                    intent.putExtra("list", (Serializable) list);
                    intent.setClass(mContext, CouponSingelDescriptionActivity.class);
                    mContext.startActivity(intent);
                }
            }
        });

        // Both branches set the visibility and color of every view. Holders are recycled, so
        // without the else branch a reused row could keep the gray look of an earlier coupon.
        if (info.status.equals("3") || info.status.equals("4")) {
            holder.imgUnuser.setVisibility(View.VISIBLE);
            holder.tvVisible.setVisibility(View.GONE);
            holder.tvPrivce.setTextColor(mContext.getResources().getColor(R.color.text_gray));
            holder.tv_description.setTextColor(mContext.getResources().getColor(R.color.text_gray));
            holder.tvPriceDescription.setTextColor(mContext.getResources().getColor(R.color.text_gray));
            holder.tvTime.setTextColor(mContext.getResources().getColor(R.color.text_gray));
            holder.tvDollor.setTextColor(mContext.getResources().getColor(R.color.text_gray));
        } else {
            holder.imgUnuser.setVisibility(View.GONE);
            holder.tvVisible.setVisibility(View.VISIBLE);
            holder.tvPrivce.setTextColor(mContext.getResources().getColor(R.color.red));
            holder.tv_description.setTextColor(mContext.getResources().getColor(R.color.text_gray));
            holder.tvPriceDescription.setTextColor(mContext.getResources().getColor(R.color.black));
            holder.tvTime.setTextColor(mContext.getResources().getColor(R.color.text_gray));
            holder.tvDollor.setTextColor(mContext.getResources().getColor(R.color.red));
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up the row's views once at creation so each bind only sets their values.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvDollor;
        private TextView tvPrivce;
        private TextView tv_description;
        private TextView tvNum;
        private TextView tvPriceDescription;
        private TextView tvTime;
        private LinearLayout layoutLookCoupon;
        private ImageView imgUnuser;
        private TextView tvVisible;

        public MyViewHolder(View view) {
            super(view);
            tvPrivce = (TextView) view.findViewById(R.id.tvPrivce);
            tv_description = (TextView) view.findViewById(R.id.tv_description);
            tvPriceDescription = (TextView) view.findViewById(R.id.tvPriceDescription);
            tvTime = (TextView) view.findViewById(R.id.tvTime);
            layoutLookCoupon = (LinearLayout) view.findViewById(R.id.layoutLookCoupon);
            imgUnuser = (ImageView) view.findViewById(R.id.imgUnuser);
            tvVisible = (TextView) view.findViewById(R.id.tvVisible);
            tvDollor = (TextView) view.findViewById(R.id.tvDollor);
            tvNum = (TextView) view.findViewById(R.id.tvNum);
        }
    }
}
