/*
 * Backs a RecyclerView of recommended goods, all drawn in the first of the row layout's two
 * styles. Each row shows a name, description, image, member price and a struck-through regular
 * price. Tapping a row opens ProductDetailsActivity with the item's goods_id under the extra "id".
 * setList swaps the list and redraws it.
 */
package com.ixvario.ui.activity.shopping.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvario.R;
import com.ixvario.ui.activity.shopping.ProductDetailsActivity;
import com.ixvario.ui.activity.shopping.moudle.RecommendInfo;
import com.ixvario.ui.activity.shopping.tools.CommonUtil;

import java.util.List;

public class MoreShopAdapter extends RecyclerView.Adapter<MoreShopAdapter.MyViewHolder> {
    private Context mContext;
    private List<RecommendInfo> list;

    public MoreShopAdapter(Context mContext, List<RecommendInfo> list) {
        this.mContext = mContext;
        this.list = list;
    }

    public void setList(List<RecommendInfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated with a null parent, so the layout params on item_choose_rcv's root
        // are not applied.
        MyViewHolder holder = new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_choose_rcv, null));
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Style one is shown and style two hidden on every bind, so a recycled row always ends up
        // in style one and style two never shows through this adapter.
        holder.ll_style_one.setVisibility(View.VISIBLE);
        holder.ll_style_two.setVisibility(View.GONE);
        // Declared final so the click listener below can read this row's goods_id.
        final RecommendInfo info = list.get(position);
        holder.tv_name.setText(info.goods_name);
        holder.tv_content_one.setText(info.describe);
        // Image loading goes through CommonUtil's Picasso helper, with false as the last flag.
        CommonUtil.displayImgByPicasso(mContext, info.goods_thumb, holder.iv, false);   //  商品图片
        holder.tv_vip_money_one.setText("¥" + info.price);    //  会员价
        holder.tv_normal_money_one.setText("¥" + info.purchase_price);   //  普通价
        // setFlags replaces the paint's whole flag set with only the strike-through flag, rather
        // than adding it to the flags already set.
        holder.tv_normal_money_one.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        // The listener is set again on each bind, so a recycled row opens the goods it now shows
        // rather than the goods it showed before.
        holder.layoutContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.putExtra("id",info.goods_id);
                intent.setClass(mContext,ProductDetailsActivity.class);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    class MyViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout ll_style_one, ll_style_two,layoutContainer;
        private TextView tv_name, tv_content_one, tv_vip_money_one, tv_normal_money_one;
        private ImageView iv;

        public MyViewHolder(View itemView) {
            super(itemView);
            layoutContainer = (LinearLayout) itemView.findViewById(R.id.layoutContainer);
            ll_style_one = (LinearLayout) itemView.findViewById(R.id.ll_style_one);
            ll_style_two = (LinearLayout) itemView.findViewById(R.id.ll_style_two);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_content_one = (TextView) itemView.findViewById(R.id.tv_content_one);
            tv_vip_money_one = (TextView) itemView.findViewById(R.id.tv_vip_money_one);
            tv_normal_money_one = (TextView) itemView.findViewById(R.id.tv_normal_money_one);
            iv = (ImageView) itemView.findViewById(R.id.iv);
        }
    }
}
