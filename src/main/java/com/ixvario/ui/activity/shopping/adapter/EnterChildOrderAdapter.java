/*
 * Shows the goods of one shop's order as rows with image, name, price, SKU text and quantity.
 * EnterOrderAdapter builds one of these for each shop row from that shop's goodsList. Row views
 * are recycled through a ViewHolder held in the view's tag. The list is fixed at construction,
 * since there is no setter to replace it.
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
import com.ixvario.ui.activity.shopping.moudle.EnterOrderInfo;
import com.ixvario.ui.activity.shopping.tools.CommonUtil;

import java.util.List;

public class EnterChildOrderAdapter extends BaseAdapter{
    private Context mContext;
    private List<EnterOrderInfo> list;

    public EnterChildOrderAdapter(Context mContext, List<EnterOrderInfo> list) {
        this.mContext = mContext;
        this.list = list;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder=null;
        // A new view does its child lookups once and keeps them in its tag; recycled views reuse
        // that holder.
        if(convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.act_child_enter_order_adapter_view, null);
            holder.imgShop = (ImageView) convertView.findViewById(R.id.imgShop);
            holder.tvGoodsName = (TextView) convertView.findViewById(R.id.tvGoodsName);
            holder.tvPrivce = (TextView) convertView.findViewById(R.id.tvPrivce);
            holder.tvGoodsType = (TextView) convertView.findViewById(R.id.tvGoodsType);
            holder.tvGoodsNum = (TextView) convertView.findViewById(R.id.tvGoodsNum);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        EnterOrderInfo info=list.get(position);
        // Image loading goes through CommonUtil.displayImg with false as the last flag; every text
        // field is set again on each bind, so recycled rows show the current item.
        CommonUtil.displayImg(mContext,info.goods_img,holder.imgShop,false);
        holder.tvGoodsName.setText(info.goods_name);
        holder.tvPrivce.setText("¥"+info.price);
        holder.tvGoodsType.setText(info.sku_text);
        // Quantity is shown as X plus the count, e.g. goods_number 2 gives X2.
        holder.tvGoodsNum.setText("X"+info.goods_number);
        return convertView;
    }
    private class ViewHolder{
        private ImageView imgShop;
        private TextView tvGoodsName,tvPrivce,tvGoodsType,tvGoodsNum;
    }
}
