/*
 * Binds the header and body pairs of an order's extra info into rows. Bodies of non-phone entries
 * and unmasked phone entries are rendered as HTML. A phone body containing "***" is rebuilt as
 * plain text and does nothing when clicked. Clicking an unmasked phone body pulls the number out
 * of its font tag and shows it in the hosting MyOrderDetailActivity's mDlgCall dialog.
 */
package com.ixvario.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixvario.R;
import com.ixvario.bean.OrderOtherInfoBean;
import com.ixvario.ui.activity.me.MyOrderDetailActivity;

import java.util.List;

/**
 * 订单详情的其他信息列表，电话项点击后弹出拨号框
 */
public class OrderDetailOtherInfoAdapter extends Common2Adapter<OrderOtherInfoBean> {

    public OrderDetailOtherInfoAdapter(Context context, List<OrderOtherInfoBean> datas) {
        super(context, datas);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_view_orderdetail_other_info, null);
            holder = new ViewHolder();
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final OrderOtherInfoBean orderOtherInfo = mDatas.get(position);
        holder.tv_item_header.setText(orderOtherInfo.header);

        if (!orderOtherInfo.isPhone) {
            holder.tv_item_body.setText(Html.fromHtml(orderOtherInfo.body));
            // Clearing the listener stops a handler left on a recycled phone row from firing on a
            // plain row.
            holder.tv_item_body.setOnClickListener(null);
        } else {
            String number = orderOtherInfo.body;
            // Example: the body "Sender(<font>12***34</font>)" gives mobile "12***34", taken from
            // between the first ">" and "</font>". It gives info "Sender", taken from before the
            // first "(". The row then shows "Sender(12***34)" as plain text.
            if (number.contains("***")) {
                int mStart = number.indexOf(">");
                int mEnd = number.indexOf("</font>");
                String mobile = number.substring(mStart + 1, mEnd);
                String mInfo = number.substring(0, number.indexOf("("));
                holder.tv_item_body.setText(mInfo + "(" + mobile + ")");
            } else {
                holder.tv_item_body.setText(Html.fromHtml(orderOtherInfo.body));
            }

            holder.tv_item_body.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The adapter's context must be a MyOrderDetailActivity, or this cast throws
                    // when a phone row is clicked.
                    MyOrderDetailActivity mContext = (MyOrderDetailActivity) OrderDetailOtherInfoAdapter.this.mContext;
                    String number = orderOtherInfo.body;
                    // Masked numbers are not passed on. For an unmasked number, the number must
                    // sit inside a font tag and is extracted as above; nothing happens if the
                    // activity has no mDlgCall.
                    if (!number.contains("***")) {
                        if (mContext.mDlgCall != null) {
                            // The dialog is shown first and its phone text is set after.
                            mContext.mDlgCall.show();
                            int mStart = number.indexOf(">");
                            int mEnd = number.indexOf("</font>");
                            String mobile = number.substring(mStart + 1, mEnd);
                            mContext.mDlgCall.setPhoneText(mobile);
                        }
                    }
                }
            });
        }
        return convertView;
    }

    public final class ViewHolder {
        @ViewInject(R.id.tv_item_header)
        private TextView tv_item_header;
        @ViewInject(R.id.tv_item_body)
        private TextView tv_item_body;
    }
}
