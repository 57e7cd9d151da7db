/*
 * Shows cart goods rows with name, price, an AmountView for editing the quantity, and tags for the
 * chosen standard names. When the user changes a quantity, the row's listener sums the quantities
 * of every row with the same goods id. It checks the new total against that row's stock_num, then
 * either reverts the view with a stock-shortage toast or passes the new amount to the
 * ShopCartChangeListener. The host must set that listener before any amount is edited, because it
 * is called without a null check.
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
import com.ixvario.utils.ToastUtils;
import com.ixvario.utils.Utils;
import com.ixvario.view.AmountView;
import com.ixvario.view.TagsLayout;

import java.util.List;

public class ShopCartGoodsAdapter extends Common2Adapter<ShopCartGoodsInfo> {
    public ShopCartChangeListener mShopCartChangeListener;

    public ShopCartGoodsAdapter(Context context, List<ShopCartGoodsInfo> mDatas) {
        super(context, mDatas);
    }

    public void setShopCartChangeListener(ShopCartChangeListener shopCartChangeListener) {
        mShopCartChangeListener = shopCartChangeListener;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.view_shopcart_goods_item, null);
            holder = new ViewHolder();
            // Recorded only when the row is inflated and not updated on reuse, so it is logged
            // next to the real position but never used for binding.
            holder.position = position;
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (mDatas.size() > 0) {
            LogUtils.e("position=" + position + "holder.position=" + holder.position);
            holder.tv_goods_name.setText(mDatas.get(position).goods_name);
            holder.tv_goods_price.setText(Utils.fen2yuanpre(mDatas.get(position).goods_price));
            final ViewHolder rowHolder = holder;
            holder.av_edit_num.setGoods_storage(mDatas.get(position).stock_num);
            holder.av_edit_num.setAmount(mDatas.get(position).num);
            // Each bind installs a listener that captures this call's position rather than
            // holder.position.
            holder.av_edit_num.setOnAmountChangeListener(new AmountView.OnAmountChangeListener() {
                @Override
                public void onAmountChange(View amountView, int amount) {
                    int current_buy_num = mDatas.get(position).num;
                    int totalamount = 0;
                    for (ShopCartGoodsInfo mShopCartGoodsInfo : mDatas) {
                        if (mDatas.get(position).id.equals(mShopCartGoodsInfo.id)) {
                            totalamount += mShopCartGoodsInfo.num;
                        }
                    }
                    LogUtils.e("totalamount=" + totalamount + "amount=" + amount + "current_buy_num" + current_buy_num);
                    // Stock is shared by all rows with the same id. With stock 10 and rows of 3
                    // and 4, raising the 3 to 5 gives 7 - 3 + 5 = 9, which is accepted, while
                    // raising it to 7 gives 11 and resets the view to 3.
                    if (mDatas.get(position).stock_num < (totalamount - current_buy_num + amount)) {
                        rowHolder.av_edit_num.setAmount(current_buy_num);
                        ToastUtils.showTextToast(mContext, "库存不足!");
                    } else {
                        mShopCartChangeListener.changeShopCartGoodsAmount(position, amount);
                    }
                }
            });
            // The standard names become tags; a null array hides the tag view, while an empty
            // array shows it with no tags.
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
        // Ids are the row positions.
        return i;
    }

    public final class ViewHolder {
        int position;
        @ViewInject(R.id.tv_goods_name)
        private TextView tv_goods_name;
        @ViewInject(R.id.tv_goods_price)
        private TextView tv_goods_price;
        @ViewInject(R.id.av_edit_num)
        private AmountView av_edit_num;
        @ViewInject(R.id.ll_attributes_view)
        private TagsLayout ll_attributes_view;

    }

}
