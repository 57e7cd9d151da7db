/*
 * Shows cart goods read-only inside an order: the name, the price, the quantity as x followed by
 * num (for example x3), and the chosen standard names as tags. It binds the same ShopCartGoodsInfo
 * fields as the editable cart adapter but has no quantity editor. Rows are reused through a
 * ViewHolder stored as the view's tag.
 */
package com.ixvario.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixvario.R;
import com.ixvario.bean.ShopCartGoodsInfo;
import com.ixvario.utils.Utils;
import com.ixvario.view.TagsLayout;

import java.util.List;

public class ShopCartGoodsInDetailAdapter extends Common2Adapter<ShopCartGoodsInfo> {
    public ShopCartChangeListener mShopCartChangeListener;

    public ShopCartGoodsInDetailAdapter(Context context, List<ShopCartGoodsInfo> mDatas) {
        super(context, mDatas);
    }

    public void setShopCartChangeListener(ShopCartChangeListener shopCartChangeListener) {
        mShopCartChangeListener = shopCartChangeListener;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.view_mall_buy_order_goods_item, null);
            holder = new ViewHolder();
            // Set only on inflation, so a recycled row keeps its first position here, and the
            // value only appears in the log.
            holder.position = position;
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Nothing is bound when the list is empty, and the view is returned as inflated or as it
        // was last bound.
        if (mDatas.size() > 0) {
            LogUtils.e("position=" + position + "holder.position=" + holder.position);
            holder.tv_goods_name.setText(mDatas.get(position).goods_name);
            holder.tv_goods_price.setText(Utils.fen2yuanpre(mDatas.get(position).goods_price));
            holder.tv_order_goods_num.setText("x" + mDatas.get(position).num);
            // A null standard hides the tag view; a non-null array, even an empty one, shows its
            // gsd_name values as tags.
            if (mDatas.get(position).standard != null) {
                String[] strings = new String[mDatas.get(position).standard.length];
                for (int i = 0; i < mDatas.get(position).standard.length; i++) {
                    strings[i] = mDatas.get(position).standard[i].gsd_name;
                }
                holder.ll_attributes_view.setTabs(strings);
                holder.ll_attributes_view.setVisibility(View.VISIBLE);
            } else {
                holder.ll_attributes_view.setVisibility(View.GONE);
            }

        }

        return convertView;
    }

    public ShopCartGoodsInfo getItem(int index) {
        return mDatas.get(index);
    }

    @Override
    public long getItemId(int i) {
        // The item id is the position itself, so ids shift when rows are inserted or removed.
        return i;
    }

    public final class ViewHolder {
        int position;
        @ViewInject(R.id.tv_goods_name)
        private TextView tv_goods_name;
        @ViewInject(R.id.tv_goods_price)
        private TextView tv_goods_price;
        @ViewInject(R.id.tv_order_goods_num)
        private TextView tv_order_goods_num;
        @ViewInject(R.id.ll_attributes_view)
        private TagsLayout ll_attributes_view;

    }

}
