/*
 * Shows nearby shops in a ListView, one row per NebiorInfo record, with logo, shop name,
 * description and distance. Tapping a row's container opens CarefullyProdectActivity for that
 * shop. getView inflates a row only when no recycled view is passed in, and keeps its child views
 * in a ViewHolder stored as the view's tag so later binds skip the lookups. getCount, getItem and
 * getView all read the same list field, which setList replaces, so that list must never be null.
 */
package com.ixvario.ui.activity.shopping.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvario.R;
import com.ixvario.ui.activity.shopping.CarefullyProdectActivity;
import com.ixvario.ui.activity.shopping.moudle.NebiorInfo;
import com.ixvario.ui.activity.shopping.tools.CommonUtil;

import java.util.List;

/**
 * 附近的人adapter
 */

public class NebirAdapter extends BaseAdapter {
    /**
     * Used to inflate rows, load logos and start the shop activity.
     */
    private Context mContext;
    private List<NebiorInfo> list;

    public NebirAdapter(Context mContext, List<NebiorInfo> list) {
        this.mContext = mContext;
        this.list = list;
    }

    /**
     * Swaps in the new list reference without copying it, then notifies so the ListView asks
     * getCount again and rebinds visible rows.
     */
    public void setList(List<NebiorInfo> list) {
        this.list = list;
        notifyDataSetChanged();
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
        // The position is the id, so ids change meaning whenever setList changes the order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no row can be reused, so the layout is inflated and its views
        // are looked up once here.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.act_nebir_adapter_view, null);
            holder.imgNeibor = (ImageView) convertView.findViewById(R.id.imgNeibor);
            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            holder.tvIntro = (TextView) convertView.findViewById(R.id.tvIntro);
            holder.layoutContainer = (LinearLayout) convertView.findViewById(R.id.layoutContainer);
            holder.tvDistance = (TextView) convertView.findViewById(R.id.tvDistance);
            convertView.setTag(holder);
        } else
        holder = (ViewHolder) convertView.getTag();
        // The record is final so the click listener below can capture it; a new listener is set on
        // every bind, so a recycled row never keeps the previous row's shop.
        final NebiorInfo info = list.get(position);

        CommonUtil.displayImgByPicasso(mContext,info.logo,holder.imgNeibor,false);

        holder.tvName.setText(info.shop_name);

        //商家介绍
        holder.tvIntro.setText(CommonUtil.isEmpty(info.describe)?"":info.describe);

        //距离
        holder.tvDistance.setText(info.distance);

        //商家信息
        holder.layoutContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The extras carry the shop id and name as the target's "id" and "title", plus a
                // fixed "type" of "1".
                intent.putExtra("id", info.shop_id);
                intent.putExtra("title",info.shop_name);
                intent.putExtra("type", "1");
                intent.setClass(mContext, CarefullyProdectActivity.class);
                mContext.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Caches one row's child views so getView avoids findViewById on reuse.
     */
    private class ViewHolder {
        private ImageView imgNeibor;
        private TextView tvName;
        private TextView tvIntro;
        private TextView tvDistance;
        private LinearLayout layoutContainer;
    }
}
