/*
 * Shows order cards in a RecyclerView, with one card per list entry, although the string values
 * themselves are not read. Each bind fills the card's horizontal strip with twelve inflated item
 * views of fixed size. Tapping the card opens OrderDeatailActivity. setList changes only how many
 * cards there are.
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

import com.ixvario.R;
import com.ixvario.ui.activity.shopping.OrderDeatailActivity;
import com.ixvario.ui.activity.shopping.tools.CommonUtil;

import java.util.List;

public class NewMyOrderAdapter extends RecyclerView.Adapter<NewMyOrderAdapter.MyViewHolder> {
    private Context mContext;
    private List<String> list;

    public NewMyOrderAdapter(Context mContext, List<String> list) {
        this.mContext = mContext;
        this.list = list;
    }

    public void setList(List<String> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.act_new_order_adapter_view, null));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Recycled holders still contain the previous bind's children, so without clearing them
        // each rebind would append another twelve.
        holder.layoutHorizontalView.removeAllViews();
        for (int i= 0; i < 12; i++){
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_order_view,null);
            ImageView imgOrder = (ImageView) view.findViewById(R.id.imgOrder);

            // Each item is 70 by 70 dp-converted units with 10 on the left and right, so it takes
            // 90 in width; twelve items make a strip 1080 wide.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(CommonUtil.dp2px(mContext,70),
                    CommonUtil.dp2px(mContext,70));
            params.setMargins(CommonUtil.dp2px(mContext,10),0,
                    CommonUtil.dp2px(mContext,10),0);
            view.setLayoutParams(params);
            // The view is added after its layout params are set, so the LinearLayout measures it
            // at the fixed size.
            holder.layoutHorizontalView.addView(view);
        }

        holder.layoutContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The "type" extra is sent as an empty string.
                intent.putExtra("type","");
                intent.setClass(mContext, OrderDeatailActivity.class);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The card count equals the list size.
        return list.size();
    }

    /**
     * Keeps the strip that is filled on each bind and the container that takes the click.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout layoutHorizontalView;
        private LinearLayout layoutContainer;
        public MyViewHolder(View view) {
            super(view);
            layoutHorizontalView = (LinearLayout) view.findViewById(R.id.layoutHorizontalView);
            layoutContainer = (LinearLayout) view.findViewById(R.id.layoutContainer);
        }
    }

}
