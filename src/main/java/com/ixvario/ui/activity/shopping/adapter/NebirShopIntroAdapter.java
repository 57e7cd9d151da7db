/*
 * Binds nearby-shop records to a RecyclerView, with logo, name, address, optional average price
 * per person and distance in each item. Tapping an item opens CarefullyProdectActivity with the
 * same extras the list version of this adapter sends. The RecyclerView creates holders through
 * onCreateViewHolder, where MyViewHolder looks up the child views once. It then calls
 * onBindViewHolder for each visible position, reading the list that setList replaces.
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
import com.ixvario.ui.activity.shopping.CarefullyProdectActivity;
import com.ixvario.ui.activity.shopping.moudle.NebiorInfo;
import com.ixvario.ui.activity.shopping.tools.CommonUtil;

import java.util.List;

/**
 * 附近的人段落view
 */

public class NebirShopIntroAdapter extends RecyclerView.Adapter<NebirShopIntroAdapter.MyViewHolder> {
    private Context mContext;
    private List<NebiorInfo> list;

    public NebirShopIntroAdapter(Context mContext, List<NebiorInfo> list) {
        this.mContext = mContext;
        this.list = list;
    }

    /**
     * Replaces the list reference and rebinds everything, because notifyDataSetChanged gives no
     * finer change details.
     */
    public void setList(List<NebiorInfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Called only when no recycled holder is available, so inflation and view lookup happen
        // once per holder, not once per bind.
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.act_nebir_shop_intro_adapter_view, null));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Holders are recycled, so every view that any row may change must be set again here.
        final NebiorInfo info = list.get(position);

        CommonUtil.displayImgByPicasso(mContext, info.logo, holder.img, false);

        //商家名
        holder.tvName.setText(info.shop_name);

        //地址
        holder.tvAddress.setText(info.address);

        //价格
        if (CommonUtil.isEmpty(info.person_avg_expense)) {
            // GONE hides the price and also frees its space when the record has no average
            // expense.
            holder.tvPercent.setVisibility(View.GONE);
        } else {
            // VISIBLE must be restored explicitly, or a holder hidden for an earlier row would
            // stay hidden; for example, an expense of "35" shows "¥35/人".
            holder.tvPercent.setVisibility(View.VISIBLE);
            holder.tvPercent.setText("¥" + info.person_avg_expense+"/人");
        }

        //距离
        holder.tvDistance.setText(info.distance);

        //商家详情
        holder.layoutContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Passes the shop id, shop name and a fixed type "1" to the detail screen.
                intent.putExtra("id", info.shop_id);
                intent.putExtra("title",info.shop_name);
                intent.putExtra("type", "1");
                intent.setClass(mContext, CarefullyProdectActivity.class);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The item count follows the list size, so the list must be non-null before the first
        // layout.
        return list.size();
    }

    /**
     * Holds the view references found once in the constructor.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView img;
        private TextView tvName;
        private TextView tvAddress;
        private TextView tvPercent;
        private TextView tvDistance;
        private LinearLayout layoutContainer;

        public MyViewHolder(View view) {
            super(view);
            img = (ImageView) view.findViewById(R.id.img);
            tvName = (TextView) view.findViewById(R.id.tvName);
            tvAddress = (TextView) view.findViewById(R.id.tvAddress);
            tvPercent = (TextView) view.findViewById(R.id.tvPercent);
            tvDistance = (TextView) view.findViewById(R.id.tvDistance);
            layoutContainer = (LinearLayout) view.findViewById(R.id.layoutContainer);
        }
    }
}
