/*
 * Binds a list of CarefullyShopInfo products into the item_choose_rcv card of a RecyclerView,
 * showing name, description, member price and a struck-through purchase price. The type string
 * fixed at construction picks which image field feeds the thumbnail. Tapping a card opens
 * ProductDetailsActivity with the product's goods_id. setList swaps the backing list and triggers
 * a full rebind.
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
import com.ixvario.ui.activity.shopping.moudle.CarefullyShopInfo;
import com.ixvario.ui.activity.shopping.tools.CommonUtil;

import java.util.List;

/**
 * 精选、热销商品列表
 */
public class CarefullyProductAdapter extends RecyclerView.Adapter<CarefullyProductAdapter.MyViewHolder> {

    /**
     * Used both to inflate item layouts and to start the details activity, so it must be a context
     * that can start activities.
     */
    private Context mContext;
    private List<CarefullyShopInfo> list;
    /**
     * Compared with "0" and "1" on every bind: "0" loads goods_thumb and "1" loads goods_img_sub
     * as the card image.
     */
    private String type;
    public CarefullyProductAdapter(Context context, List<CarefullyShopInfo> list, String type){
        this.mContext = context;
        this.list = list;
        this.type = type;
    }
    /**
     * Keeps the passed list reference rather than a copy, then redraws every visible row, so later
     * edits to that list appear after the next notify.
     */
    public void setList(List<CarefullyShopInfo> list) {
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
        // Every bind forces layout style one visible and style two gone, because a recycled holder
        // may come from any earlier row.
        holder.ll_style_one.setVisibility(View.VISIBLE);
        holder.ll_style_two.setVisibility(View.GONE);
        final CarefullyShopInfo info = list.get(position);
        holder.tv_name.setText(info.goods_name);
        holder.tv_content_one.setText(info.describe);
        // Prices are shown as the raw strings after the yuan sign with no formatting, e.g. price
        // "99" appears as "¥99".
        holder.tv_vip_money_one.setText("¥"+info.price);
        holder.tv_normal_money_one.setText("¥"+info.purchase_price);
        // Crosses out the purchase price so it reads as the original price beside the member
        // price.
        holder.tv_normal_money_one.getPaint().setFlags (Paint. STRIKE_THRU_TEXT_FLAG);
        if(type.equals("0")){
            // An empty image field falls back to the shopping_default drawable instead of a
            // network load through Picasso.
            if(CommonUtil.isEmpty(info.goods_thumb)){
                holder.iv.setImageResource(R.drawable.shopping_default);
            }else{
                CommonUtil.displayImgByPicasso(mContext,info.goods_thumb,holder.iv,false);
            }
        }else if(type.equals("1")){
            if(CommonUtil.isEmpty(info.goods_img_sub)){
                holder.iv.setImageResource(R.drawable.shopping_default);
            }else{
                CommonUtil.displayImgByPicasso(mContext,info.goods_img_sub,holder.iv,false);
            }
        }
        // The listener captures this bind's info, so a click opens details for the product bound
        // here; rebinding a reused holder installs a new listener for the new row.
        holder.layoutContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("id",info.goods_id);
                intent.setClass(mContext, ProductDetailsActivity.class);
                mContext.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        // Size of whatever list was last supplied; the list must not be null.
        return list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout layoutContainer;
        private LinearLayout ll_style_one;
        private LinearLayout ll_style_two;
        private ImageView iv;
        private TextView tv_vip_money_one;
        private TextView tv_normal_money_one;
        private TextView tv_content_one;
        private TextView tv_name;
        public MyViewHolder(View itemView) {
            super(itemView);
            layoutContainer = itemView.findViewById(R.id.layoutContainer);
            ll_style_one = itemView.findViewById(R.id.ll_style_one);
            ll_style_two = itemView.findViewById(R.id.ll_style_two);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_content_one = itemView.findViewById(R.id.tv_content_one);
            tv_vip_money_one = itemView.findViewById(R.id.tv_vip_money_one);
            tv_normal_money_one = itemView.findViewById(R.id.tv_normal_money_one);
            iv = itemView.findViewById(R.id.iv);

        }
    }
}
