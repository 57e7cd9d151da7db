/*
 * Fills a ListView with the items of one order, showing each item's image, name, quantity, SKU
 * text and price from an OrderDetailInfo record. Rows are inflated only when ListView passes no
 * reusable view, and their child views are cached in a ViewHolder tag. Quantity is shown with an
 * "X" prefix and price with "¥", so 3 becomes "X3" and 12.5 becomes "¥12.5". setList replaces the
 * backing list and refreshes.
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
import com.ixvario.ui.activity.shopping.moudle.OrderDetailInfo;
import com.ixvario.ui.activity.shopping.tools.CommonUtil;

import java.util.List;

/**
 * 订单详情adapter
 */

public class OrderDeatilAdapter extends BaseAdapter {
    private Context mContext;
    private List<OrderDetailInfo> list;

    public OrderDeatilAdapter(Context mContext, List<OrderDetailInfo> list) {
        this.mContext = mContext;
        this.list = list;
    }

    /**
     * The new list is held by reference, so later changes to it are shown only after another
     * notify.
     */
    public void setList(List<OrderDetailInfo> list) {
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
        // Rows are identified by position alone.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its views are cached only when ListView supplies no view to
        // reuse.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.act_order_detail_adapter_view, null);
            holder.imgOrder = (ImageView) convertView.findViewById(R.id.imgOrder);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.tvNum = (TextView) convertView.findViewById(R.id.tvNum);
            holder.tvType = (TextView) convertView.findViewById(R.id.tvType);
            holder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();
        // Every field is set again on each call because a reused row still shows the text of its
        // last item.
        final OrderDetailInfo info = list.get(position);

        //图片
        CommonUtil.displayImgByPicasso(mContext ,info.goods_img,holder.imgOrder ,false);

        //商品名
        holder.tvTitle.setText(info.goods_name);

        //数量
        holder.tvNum.setText("X"+info.goods_number);

        //商品类型
        holder.tvType.setText(info.sku_text);

        //商品价格
        holder.tvPrice.setText("¥"+info.goods_price);

        return convertView;
    }

    /**
     * Caches the five child views of an item row.
     */
    private class ViewHolder {
        private ImageView imgOrder;
        private TextView tvTitle;
        private TextView tvType;
        private TextView tvNum;
        private TextView tvPrice;
    }
}
