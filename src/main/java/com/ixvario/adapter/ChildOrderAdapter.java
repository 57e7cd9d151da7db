/*
 * Renders each child order of a combined order as a row showing delivery distance, a status label,
 * the receiver address numbered from 1, goods name, insured value and optional content. The
 * context must be a MyCombinedOrderDetailActivity, because getView casts it to read
 * mOrderRoleType. That role, together with the order's stat, decides which action buttons appear.
 * The deliver button starts TakeOrderActivity for a result with REQ_REFRESH_CODE, so the host
 * activity hears back when that screen returns.
 */
package com.ixvario.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixvario.R;
import com.ixvario.bean.OrderDetail;
import com.ixvario.ui.activity.me.MyCombinedOrderDetailActivity;
import com.ixvario.ui.activity.order.TakeOrderActivity;
import com.ixvario.utils.Utils;

import java.util.List;

/**
 * @ClassName: ChildOrderAdapter
 */
public class ChildOrderAdapter extends com.ixvario.adapter.Common2Adapter<OrderDetail> {
    /**
     * This holds the same list reference given to super, and getView reads rows from it, so
     * changes made to that list are seen here.
     */
    private List<OrderDetail> mChildOrders;

    public ChildOrderAdapter(Context context, List<OrderDetail> beans, int type) {
        super(context, beans, type);
        this.mChildOrders = beans;
        // getView casts this context both to Activity and to MyCombinedOrderDetailActivity.
        this.mContext = context;
    }

    /**
     * The holder is a field and is overwritten on every getView call. The click listeners below
     * capture childOrder, not the holder.
     */
    ViewHolder holder;
    private Context mContext;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_view_child_order, null);
            holder = new ViewHolder();
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final OrderDetail childOrder = mChildOrders.get(position);
        // The distance goes through Utils.distanceFormat and is wrapped in fixed text with a "km"
        // suffix.
        holder.tv_order_distance.setText("配送距离:" + Utils.distanceFormat(childOrder.distance) + "km");
        int stat = childOrder.stat;
        // Status codes map to labels: 5 gets a label shown in red, 6 and 7 get their own labels,
        // and any other stat clears the text.
        if (stat == 5) {
            holder.tv_order_status.setText("待确认");
            holder.tv_order_status.setTextColor(mContext.getResources().getColor(R.color.red));
        } else if (stat == 6) {
            holder.tv_order_status.setText("己完成");
        } else if (stat == 7) {
            holder.tv_order_status.setText("己取消");
        } else {
            holder.tv_order_status.setText("");
        }
        // The deliver button appears only when the order's stat is 4 and the host's role type is
        // 4.
        if (stat == 4 && ((MyCombinedOrderDetailActivity) mContext).mOrderRoleType == 4) {
            holder.btn_deliver.setVisibility(View.VISIBLE);
            holder.btn_deliver.setText("确认派件");
            holder.btn_deliver.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, TakeOrderActivity.class);
                    // The target screen receives the child order id under "orderid" and the fixed
                    // value 1 under "type".
                    intent.putExtra("orderid", childOrder.id);
                    intent.putExtra("type", 1);
                    ((Activity) mContext).startActivityForResult(intent, MyCombinedOrderDetailActivity.REQ_REFRESH_CODE);
                }
            });
        } else {
            holder.btn_deliver.setVisibility(View.GONE);
        }
        // The reorder button appears only for stat 6 or 7 when the role type is 8 or 1.
        if ((stat == 6 || stat == 7) && (((MyCombinedOrderDetailActivity) mContext).mOrderRoleType == 8 || ((MyCombinedOrderDetailActivity) mContext).mOrderRoleType == 1)) {
            holder.btn_place_order_again.setVisibility(View.VISIBLE);
            holder.btn_place_order_again.setText("再次下单");
            holder.btn_place_order_again.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        } else {
            holder.btn_place_order_again.setVisibility(View.GONE);
        }
        // The address is prefixed with its one-based position, so position 0 shows "(1)".
        holder.tv_receiver_address.setText("(" + String.valueOf(position + 1) + ")" + childOrder.receiver_address);
        holder.tv_goods_name.setText(childOrder.item_name);
        // The insured value is formatted by Utils.fen2yuanpre and shown in parentheses.
        holder.tv_insurance.setText("(" + Utils.fen2yuanpre(childOrder.insure_value) + ")");
        // content is trimmed before the check, so whitespace-only content also hides the block.
        // content must be non-null here, because trim is called on it directly.
        if (TextUtils.isEmpty(childOrder.content.trim())) {
            holder.ll_order_content.setVisibility(View.GONE);
        } else {
            holder.ll_order_content.setVisibility(View.VISIBLE);
            holder.tv_order_content.setText(childOrder.content);
        }
        return convertView;
    }

    public final class ViewHolder {
        @ViewInject(R.id.tv_order_distance)
        private TextView tv_order_distance;
        @ViewInject(R.id.tv_order_status)
        private TextView tv_order_status;
        @ViewInject(R.id.btn_deliver)
        private Button btn_deliver;
        @ViewInject(R.id.btn_place_order_again)
        private Button btn_place_order_again;
        @ViewInject(R.id.child_order_number)
        private TextView tv_child_order_number;
        @ViewInject(R.id.tv_receiver_address)
        private TextView tv_receiver_address;
        @ViewInject(R.id.tv_goods_name)
        private TextView tv_goods_name;
        @ViewInject(R.id.tv_insurance)
        private TextView tv_insurance;
        @ViewInject(R.id.ll_order_info)
        private LinearLayout ll_order_info;
        @ViewInject(R.id.ll_order_content)
        private LinearLayout ll_order_content;
        @ViewInject(R.id.tv_order_content)
        private TextView tv_order_content;
    }

}
