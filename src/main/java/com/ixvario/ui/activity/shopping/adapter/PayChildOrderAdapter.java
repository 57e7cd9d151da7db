/*
 * Lists the goods of a child order on the order confirmation screen. Each row shows the image,
 * name, price, SKU text and quantity from a PayChildOrderInfo record. getView reuses rows through
 * a ViewHolder stored as the view's tag and only inflates the layout when none is supplied. Price
 * gets a "¥" prefix and quantity an "X" prefix, so a quantity of 2 shows "X2". The class has no
 * click handling; it only displays data.
 */
package com.ixvario.ui.activity.shopping.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvario.R;
import com.ixvario.ui.activity.shopping.moudle.PayChildOrderInfo;
import com.ixvario.ui.activity.shopping.tools.CommonUtil;

import java.util.List;

/**
 * 订单确认listview adapter
 */

public class PayChildOrderAdapter extends BaseAdapter {
    private Context mContext;
    private List<PayChildOrderInfo> list;

    public PayChildOrderAdapter(Context mContext, List<PayChildOrderInfo> list) {
        this.mContext = mContext;
        this.list = list;
    }

    /**
     * Swaps the list reference and asks the ListView to requery the count and rebind.
     */
    public void setList(List<PayChildOrderInfo> list) {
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
        // The position is the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // This first-use path inflates the row and caches the view lookups in the tag read by the
        // else branch.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.act_child_enter_order_adapter_view, null);
            holder.imgShop = (ImageView) convertView.findViewById(R.id.imgShop);
            holder.tvGoodsName = (TextView) convertView.findViewById(R.id.tvGoodsName);
            holder.tvPrivce = (TextView) convertView.findViewById(R.id.tvPrivce);
            holder.tvGoodsType = (TextView) convertView.findViewById(R.id.tvGoodsType);
            holder.tvGoodsNum = (TextView) convertView.findViewById(R.id.tvGoodsNum);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();
        // The image is loaded on every bind so a reused row does not keep the previous item's
        // picture.
        final PayChildOrderInfo info = list.get(position);
        CommonUtil.displayImgByPicasso(mContext, info.goods_img, holder.imgShop, false);

        //商品名
        holder.tvGoodsName.setText(info.goods_name);

        //商品价格
        holder.tvPrivce.setText("¥" + info.goods_price);

        //商品类型
        holder.tvGoodsType.setText(info.sku_text);

        //商品数量
        holder.tvGoodsNum.setText("X" + info.goods_number);
        // The same row view is returned whether new or reused, so ListView can keep recycling it.
        return convertView;
    }

    /**
     * Caches a row's image and four text views.
     */
    private class ViewHolder {
        private ImageView imgShop;
        private TextView tvGoodsName;
        private TextView tvGoodsType;
        private TextView tvGoodsNum;
        private TextView tvPrivce;
    }
}
