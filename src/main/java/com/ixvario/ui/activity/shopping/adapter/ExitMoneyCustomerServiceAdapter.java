/*
 * Backs a RecyclerView of refund requests, one card per shop order. Each card shows its goods in a
 * nested ChildExitMoneyAdapter list, a status label, a totals line and a cancel button. The button
 * opens a SubmitDialog for that request's rl_id, sized to the screen width minus a margin and
 * centered. Screen size is read by casting the context to ExitMoneyActivity, so the adapter must
 * be created with that activity. setList replaces the data and redraws every card.
 */
package com.ixvario.ui.activity.shopping.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvario.R;
import com.ixvario.ui.activity.shopping.ExitMoneyActivity;
import com.ixvario.ui.activity.shopping.MyListView;
import com.ixvario.ui.activity.shopping.dialog.SubmitDialog;
import com.ixvario.ui.activity.shopping.moudle.OrderInfo;
import com.ixvario.ui.activity.shopping.tools.CommonUtil;

import java.util.List;

public class ExitMoneyCustomerServiceAdapter extends RecyclerView.Adapter<ExitMoneyCustomerServiceAdapter.MyViewHolder> {
    private Context mContext;
    private List<OrderInfo> list;

    public ExitMoneyCustomerServiceAdapter(Context mContext, List<OrderInfo> list) {
        this.mContext = mContext;
        this.list = list;
    }

    public void setList(List<OrderInfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated with a null parent, so the layout params on its XML root are not
        // applied; onBindViewHolder sets the container's width itself.
        MyViewHolder holder = new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.act_exit_service_adapter_view, null));
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final OrderInfo info = list.get(position);
        DisplayMetrics dm = new DisplayMetrics();
        ((ExitMoneyActivity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
        // On every bind the container is set to the full screen width in pixels, e.g. 1080 on a
        // 1080-pixel-wide display, and its height wraps its content.
        int width = dm.widthPixels;
        ViewGroup.LayoutParams para = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        holder.layoutContainer.setLayoutParams(para);
        holder.tvCancelMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each tap. Its width is the screen width less 60dp in
                // pixels, e.g. 1080 - 180 = 900 at a density of 3.
                SubmitDialog dialog = new SubmitDialog(mContext, "0",info.rl_id);
                Window dialogWindow = dialog.getWindow();
                DisplayMetrics dm = new DisplayMetrics();
                ((ExitMoneyActivity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
                dialogWindow.setLayout(dm.widthPixels - CommonUtil.dp2px(mContext, 60), ViewGroup.LayoutParams.WRAP_CONTENT); // 宽度为屏幕宽度的一定数值

                dialogWindow.setGravity(Gravity.CENTER); // 显示在中间
                dialog.showDialog();
            }
        });
        ChildExitMoneyAdapter childExitMoneyAdapter = new ChildExitMoneyAdapter(mContext, info.goodsList);
        holder.childListView.setAdapter(childExitMoneyAdapter);
        holder.tvName.setText(info.shop_name);
        // Status codes 1 to 5 map to applying, approved, rejected, closed and refunded labels; any
        // other value leaves the label's earlier text in place.
        if (info.support_status.equals("1")) {
            holder.tvStatus.setText("退款申请中");
        } else if (info.support_status.equals("2")) {
            holder.tvStatus.setText("同意申请退款");
        } else if (info.support_status.equals("3")) {
            holder.tvStatus.setText("申请被驳回");
        } else if (info.support_status.equals("4")) {
            holder.tvStatus.setText("关闭退款申请");
        } else if (info.support_status.equals("5")) {
            holder.tvStatus.setText("退款完成");
        }
        // The cancel button is hidden only for status 4 and shown for every other value, including
        // 5.
        if (info.support_status.equals("4")) {
            holder.tvCancelMoney.setVisibility(View.GONE);
        } else {
            holder.tvCancelMoney.setVisibility(View.VISIBLE);
        }
        // The goods count is the number of entries in goodsList, not a sum of quantities; amount
        // and shipping_fee are shown exactly as given.
        holder.tvTotals.setText("共" + info.goodsList.size() + "件商品 合计：¥" + info.amount+"（含运费¥"+info.shipping_fee+"）");
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName, tvStatus, tvCancelMoney,tvTotals;
        private LinearLayout layoutContainer;
        private MyListView childListView;

        public MyViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            tvStatus = (TextView) itemView.findViewById(R.id.tvStatus);
            tvCancelMoney = (TextView) itemView.findViewById(R.id.tvCancelMoney);
            layoutContainer = (LinearLayout) itemView.findViewById(R.id.layoutContainer);
            childListView = (MyListView) itemView.findViewById(R.id.childListView);
            tvTotals = (TextView) itemView.findViewById(R.id.tvTotals);
        }
    }
}
