/*
 * Lists address search results in a popup ListView. Results come in a map keyed by position
 * strings, and each value is a map of "address", "lat" and "lng". Each row shows the address.
 * Tapping a row passes the address and coordinates back to the host via setDetailAddress, so the
 * Context given to the constructor must be an AddEditAddressActivity or the click's cast throws
 * ClassCastException.
 */
package com.ixvario.ui.activity.shopping.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvario.R;
import com.ixvario.ui.activity.shopping.AddEditAddressActivity;

import java.util.HashMap;

/**
 * 搜索地址adapter
 */

public class SearchPopAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Positions are looked up as "" + position while the count is size(), so the keys must be "0"
     * to size-1 with no gaps; with a missing key, getView would get null and throw when reading
     * the address.
     */
    private HashMap<String, HashMap<String, String>> map;

    public SearchPopAdapter(Context mContext, HashMap<String, HashMap<String, String>> map) {
        this.mContext = mContext;
        this.map = map;
    }

    /**
     * Replaces the map reference and refreshes the popup list.
     */
    public void setMap(HashMap<String, HashMap<String, String>> map) {
        this.map = map;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return map.size();
    }

    @Override
    public Object getItem(int position) {
        // Converts the int position to its string key, so position 2 reads key "2".
        return map.get("" + position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.act_pop_search_adapter_view, null);
            holder.layoutContainer = (LinearLayout) convertView.findViewById(R.id.layoutContainer);
            holder.tvCityAddress = (TextView) convertView.findViewById(R.id.tvCityAddress);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();
        // The entry is final so the click listener captures this row's address and coordinates;
        // the listener is replaced on each bind.
        final HashMap<String, String> info = map.get("" + position);
        //地址
        holder.tvCityAddress.setText(info.get("address"));

        //详细地址
        holder.layoutContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AddEditAddressActivity) mContext).setDetailAddress(info.get("address"),
                        info.get("lat"), info.get("lng"));
            }
        });

        // Returns the bound row, whether it was newly inflated or reused.
        return convertView;
    }

    /**
     * Holds the address text and the clickable container of a row.
     */
    private class ViewHolder {
        private TextView tvCityAddress;
        private LinearLayout layoutContainer;
    }
}
