/*
 * Lists shipping methods in a RecyclerView as single-select options, each with a name and a
 * selected or unselected icon. Entries come from a map keyed "0", "1", … with "name" and "type"
 * values. A tap does not change state here: it calls the host ShippingMethodsActivity's chgStatus
 * with the item position. The host is then responsible for updating the map and refreshing through
 * setList.
 */
package com.ixvario.ui.activity.shopping.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvario.R;
import com.ixvario.ui.activity.shopping.ShippingMethodsActivity;

import java.util.HashMap;

/**
 * 配送方式
 */

public class ShippingMethodsAdapter extends RecyclerView.Adapter<ShippingMethodsAdapter.MyViewHolder> {
    private Context mContext;
    /**
     * Keys must be consecutive position strings from "0" to size-1, since getItemCount uses size()
     * and binding looks up "" + position.
     */
    private HashMap<String, HashMap<String, String>> map;

    public ShippingMethodsAdapter(Context mContext, HashMap<String, HashMap<String, String>> map) {
        this.mContext = mContext;
        this.map = map;
    }

    /**
     * Although named setList, it takes the map and triggers a full rebind, which is how a changed
     * selection is redrawn.
     */
    public void setList(HashMap<String, HashMap<String, String>> map) {
        this.map = map;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.act_shipping_methods_adapter_view, null));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // The local variable shadows the field and holds only this position's entry.
        HashMap<String, String> map = this.map.get("" + position);

        holder.tvName.setText(map.get("name"));


        // A type of "0" shows the unselected icon and any other value shows the selected one;
        // every entry must contain "type", or equals is called on null and throws.
        if (map.get("type").equals("0"))
            holder.imgSelect.setImageResource(R.drawable.shopping_unselect);
        else
            holder.imgSelect.setImageResource(R.drawable.shopping_select);


        //选择
        holder.layoutSelect.setOnClickListener(new View.OnClickListener() {
            // The position captured at bind time is sent as is; a full rebind after each map
            // change keeps it current.
            @Override
            public void onClick(View v) {
                ((ShippingMethodsActivity) mContext).chgStatus(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The item count is the number of map entries.
        return map.size();
    }

    /**
     * Holds the clickable row, the name text and the selection icon.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout layoutSelect;
        private TextView tvName;
        private ImageView imgSelect;

        public MyViewHolder(View view) {
            super(view);
            tvName = (TextView) view.findViewById(R.id.tvName);
            layoutSelect = (RelativeLayout) view.findViewById(R.id.layoutSelect);
            imgSelect = (ImageView) view.findViewById(R.id.imgSelect);
        }
    }
}
