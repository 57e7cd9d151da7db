/*
 * Binds order goods into rows of view_mall_buy_order_goods_item, using the inflater and data list
 * from Common2Adapter. Each row shows the goods name, the price formatted by Utils.fen2yuanpre and
 * the quantity prefixed with "x". It also fills a TagsLayout with the gsd_name of every standard
 * entry.
 */
package com.ixvario.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixvario.R;
import com.ixvario.bean.OrderDetailGoodsInfo;
import com.ixvario.utils.Utils;
import com.ixvario.view.TagsLayout;

import java.util.List;

/**
 * 订单详情 商品列表
 */
public class OrderDetailGoodsInfoAdapter extends Common2Adapter<OrderDetailGoodsInfo> {

    public OrderDetailGoodsInfoAdapter(Context context, List<OrderDetailGoodsInfo> datas) {
        super(context, datas);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.view_mall_buy_order_goods_item, null);
            holder = new ViewHolder();
            // Recorded only when the holder is created; a reused holder keeps the position of the
            // row it was first made for.
            holder.position = position;
            // ViewUtils.inject fills the holder's @ViewInject fields from the inflated view by id.
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // With an empty list nothing is bound and the view is returned as inflated.
        if (mDatas.size() > 0) {
            holder.tv_goods_name.setText(mDatas.get(position).name);
            holder.tv_goods_price.setText(Utils.fen2yuanpre(mDatas.get(position).price));
            // Example: a number of 3 is shown as x3.
            holder.tv_order_goods_num.setText("x" + mDatas.get(position).number);
            // A null standard array hides the tag row, which also hides tags left on a recycled
            // row. An empty array still shows the row, with no tags.
            if (mDatas.get(position).standard !=null){
                String[] standardNames = new String[mDatas.get(position).standard.length];
                for (int i =0 ;i<mDatas.get(position).standard.length;i++){
                    standardNames[i]=mDatas.get(position).standard[i].gsd_name;
                }
                holder.ll_attributes_view.setTabs(standardNames);
                holder.ll_attributes_view.setVisibility(View.VISIBLE);
            }else {
                holder.ll_attributes_view.setVisibility(View.GONE);
            }

        }
        return convertView;
    }

    @Override
    public OrderDetailGoodsInfo getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public final class ViewHolder {
        int position; //位置

        @ViewInject(R.id.tv_goods_name)
        private TextView tv_goods_name;

        @ViewInject(R.id.ll_attributes_view)
        private TagsLayout ll_attributes_view;

        @ViewInject(R.id.tv_goods_price)
        private TextView tv_goods_price;

        @ViewInject(R.id.tv_order_goods_num)
        private TextView tv_order_goods_num;
    }
}
