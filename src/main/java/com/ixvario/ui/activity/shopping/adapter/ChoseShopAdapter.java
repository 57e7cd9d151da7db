/*
 * Shows a RecyclerView of ShopChose products in the same item_choose_rcv card used by other
 * product lists, with image, name, description, member price and a struck-through purchase price.
 * Tapping a card starts ProductDetailsActivity with the product id, and setList replaces the data
 * and rebinds all rows.
 */
package com.ixvario.ui.activity.shopping.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvario.R;
import com.ixvario.ui.activity.shopping.ProductDetailsActivity;
import com.ixvario.ui.activity.shopping.moudle.ShopChose;
import com.ixvario.ui.activity.shopping.tools.CommonUtil;

import java.util.List;

/**
 * 热销商品列表
 */
public class ChoseShopAdapter extends RecyclerView.Adapter<ChoseShopAdapter.MyViewHolder> {

    private Context mContext;
    private List<ShopChose> list;

    /**
     * The context inflates rows and starts the details activity.
     */
    public ChoseShopAdapter(Context context,List<ShopChose> list){
        this.mContext = context;
        this.list = list;
    }
    /**
     * Keeps the given list reference and redraws every row.
     */
    public void setList(List<ShopChose> list) {
        this.list = list;
        notifyDataSetChanged();
    }
    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_choose_rcv,null));

    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // Style one is forced visible and style two hidden on every bind, because holders are
        // reused across positions.
        holder.ll_style_one.setVisibility(View.VISIBLE);
        holder.ll_style_two.setVisibility(View.GONE);
        // Both original-price views get the strike-through flag, though only the style-one view is
        // filled and shown.
        holder.tv_normal_money_one.getPaint().setFlags (Paint. STRIKE_THRU_TEXT_FLAG);
        holder.tv_normal_money_two.getPaint().setFlags (Paint. STRIKE_THRU_TEXT_FLAG);
        final ShopChose info = list.get(position);
        // Loads the img field through displayImg with no default-drawable branch here, unlike
        // CarefullyProductAdapter, which picks shopping_default for empty image fields.
        CommonUtil.displayImg(mContext,info.img,holder.iv,false);
        holder.tv_name.setText(info.goods_name);
        holder.tv_content_one.setText(info.describe);
        // Raw price strings follow the yuan sign, so "59.9" shows as "¥59.9".
        holder.tv_vip_money_one.setText("¥"+info.price);
        holder.tv_normal_money_one.setText("¥"+info.purchase_price);
        // The click sends ShopChose.id under the "id" key, the same key CarefullyProductAdapter
        // fills from goods_id, so ProductDetailsActivity reads one extra from either list.
        holder.layoutContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("id",info.id);
                intent.setClass(mContext, ProductDetailsActivity.class);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holds the card views found once per inflated item; tv_normal_money_two is kept so its
     * strike-through flag can be set on each bind.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout ll_style_one;
        private LinearLayout ll_style_two;
        private TextView tv_normal_money_one;
        private TextView tv_normal_money_two;
        private LinearLayout layoutContainer;
        private ImageView iv ;
        private TextView tv_name;
        private TextView tv_content_one;
        private TextView tv_vip_money_one;

        public MyViewHolder(View itemView) {
            super(itemView);
            ll_style_one = itemView.findViewById(R.id.ll_style_one);
            ll_style_two = itemView.findViewById(R.id.ll_style_two);
            tv_normal_money_one = itemView.findViewById(R.id.tv_normal_money_one);
            tv_normal_money_two = itemView.findViewById(R.id.tv_normal_money_two);
            layoutContainer = itemView.findViewById(R.id.layoutContainer);
            iv = itemView.findViewById(R.id.iv);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_content_one = itemView.findViewById(R.id.tv_content_one);
            tv_vip_money_one = itemView.findViewById(R.id.tv_vip_money_one);


        }
    }
}
