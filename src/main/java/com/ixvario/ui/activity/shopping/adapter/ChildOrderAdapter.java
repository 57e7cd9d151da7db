/*
 * Renders each OrderInfo of an order as a list row with image, name, SKU text, unit price and
 * quantity. Row views are reused through a ViewHolder kept in the view tag, and setList swaps the
 * data and asks the list to redraw.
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

public class ChildOrderAdapter  extends BaseAdapter {
    private Context mContext;
    private List<OrderInfo> list;

    public ChildOrderAdapter(Context context, List<OrderInfo> list){
        this.mContext = context;
        this.list = list;
    }
    /**
     * Keeps the passed reference, not a copy, then notifies observers so the ListView rebuilds its
     * rows.
     */
    public void setList(List<OrderInfo> list) {
        this.list = list;
        notifyDataSetChanged();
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
        // Position serves as the item id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // Only a fresh inflation looks up child views; a reused view returns its holder through
        // getTag.
        if (view==null){
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.act_childe_order_adapter_view,null);
            holder.orderImg = view.findViewById(R.id.orderImg);
            holder.tvTitle = view.findViewById(R.id.tvTitle);
            holder.tvShape = view.findViewById(R.id.tvShape);
            holder.tvPrivce = view.findViewById(R.id.tvPrivce);
            holder.tvYJPrivce = view.findViewById(R.id.tvYJPrivce);
            holder.tvNum = view.findViewById(R.id.tvNum);
            view.setTag(holder);
        }else{
            holder = (ViewHolder) view.getTag();
        }
        OrderInfo info = list.get(i);

        // Images load through displayImgByPicasso here, whereas the exit-money rows use
        // displayImg.
        CommonUtil.displayImgByPicasso(mContext,info.goods_img,holder.orderImg,false);
        holder.tvTitle.setText(info.goods_name);
        holder.tvShape.setText(info.sku_text);
        holder.tvPrivce.setText("¥"+info.goods_price);
        // Quantity is shown with a leading "X " marker, e.g. number "2" appears as "X 2".
        holder.tvNum.setText("X "+info.goods_number);
        // The second price view is hidden on every row, so this adapter never shows it.
        holder.tvYJPrivce.setVisibility(View.GONE);
        return view;
    }
    private class ViewHolder{
        private ImageView orderImg;
        private TextView tvTitle;
        private TextView tvShape;
        private TextView tvPrivce;
        private TextView tvYJPrivce;
        private TextView tvNum;
    }
}
