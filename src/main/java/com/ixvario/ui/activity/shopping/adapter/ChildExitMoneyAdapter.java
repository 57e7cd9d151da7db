/*
 * Shows one row per OrderInfo with product image, name, unit price and quantity, plus a line total
 * computed from price times quantity. Row views are reused through a ViewHolder stored in the
 * view's tag, so inflation and view lookups happen once per row view.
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
import com.ixvario.ui.activity.shopping.moudle.OrderInfo;
import com.ixvario.ui.activity.shopping.tools.CommonUtil;

import java.util.List;

public class ChildExitMoneyAdapter extends BaseAdapter {
    private Context mContext;
    private List<OrderInfo> list;
    public ChildExitMoneyAdapter(Context context,List<OrderInfo> list){
        this.mContext = context;
        this.list = list;
    }
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // A null convertView means there is no row to reuse; otherwise its tag holds the holder
        // created in this branch.
        if (view==null){
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.act_childe_exit_money_adapter_view,null);
            holder.imgProduct = view.findViewById(R.id.imgProduct);
            holder.tvShopIntro = view.findViewById(R.id.tvShopIntro);
            holder.tvPrivce = view.findViewById(R.id.tvPrivce);
            holder.tvNum = view.findViewById(R.id.tvNum);
            holder.tvTotal = view.findViewById(R.id.tvTotal);
            view.setTag(holder);
        }else{
            holder = (ViewHolder) view.getTag();
        }
        OrderInfo info = list.get(i);

        CommonUtil.displayImg(mContext,info.goods_img,holder.imgProduct,false);
        holder.tvShopIntro.setText(info.goods_name);
        holder.tvPrivce.setText("¥"+info.goods_price);
        holder.tvNum.setText("X" + info.goods_number);
        // If either price or quantity is empty per CommonUtil.isEmpty, the total shows a pending
        // label instead of a number.
        if(CommonUtil.isEmpty(info.goods_price)||CommonUtil.isEmpty(info.goods_number)){
            holder.tvTotal.setText("合计：待定");
        }else{
            // Both strings are parsed as doubles and multiplied, e.g. "12.5" and "3" give 37.5,
            // which formatTwo turns into the shown text; a non-numeric string makes parseDouble
            // throw NumberFormatException.
            Double total = Double.parseDouble(info.goods_price) * Double.parseDouble(info.goods_number);
            holder.tvTotal.setText("合计：¥"+CommonUtil.formatTwo(total));
        }


        return view;
    }
    private class ViewHolder{
        private ImageView imgProduct;
        private TextView tvShopIntro,tvPrivce,tvNum,tvTotal;
    }
}
