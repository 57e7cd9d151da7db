/*
 * Binds orders to RecyclerView rows. Each row holds a nested goods list, the shop name, a
 * total-price line and two action buttons. The button labels, styles and click targets depend on
 * the order status, "1" to "4". For status "2" they also depend on support_status, which tracks a
 * refund request. Button taps lead to payment, refund, receipt confirmation, cancellation or a
 * phone call to the shop. Tapping a goods item opens the order detail screen. The dialog paths
 * cast the context to MyOrderActivity, so the adapter must be created with that activity.
 */
package com.ixvario.ui.activity.shopping.adapter;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvario.R;
import com.ixvario.ui.activity.shopping.ExitMoneySingleActivity;
import com.ixvario.ui.activity.shopping.MyListView;
import com.ixvario.ui.activity.shopping.MyOrderActivity;
import com.ixvario.ui.activity.shopping.OrderDeatailActivity;
import com.ixvario.ui.activity.shopping.PayOrderActivity;
import com.ixvario.ui.activity.shopping.dialog.SubmitDialog;
import com.ixvario.ui.activity.shopping.moudle.OrderInfo;
import com.ixvario.ui.activity.shopping.tools.CommonUtil;
import com.ixvario.utils.PermissionUtils;

import java.util.List;

/**
 * 全部订单
 */
public class MyOrderAdapter extends RecyclerView.Adapter<MyOrderAdapter.MyViewHolder> {
    private Context mContext;
    /**
     * Orders shown by the rows. getItemCount and onBindViewHolder read it directly, so it must not
     * be null.
     */
    private List<OrderInfo> list;

    public MyOrderAdapter(Context context, List<OrderInfo> lists) {
        mContext = context;
        list = lists;
    }

    /**
     * 重新设置adapter的数据
     */
    public void setList(List<OrderInfo> list) {
        // Swaps the reference without copying it; notifyDataSetChanged rebinds every visible row.
        this.list = list;
        this.notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.act_order_adapter_view, null));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final OrderInfo info = list.get(position);
        // A new ChildOrderAdapter is built on every bind, so a recycled row always shows the goods
        // of the order now bound to it.
        ChildOrderAdapter childOrderAdapter = new ChildOrderAdapter(mContext, info.goodsList);
        holder.childListView.setAdapter(childOrderAdapter);
        holder.tvName.setText(info.shop_name);
        // For example, amount "58" and shipping_fee "6" give "合计：¥58（含运费¥6）".
        holder.tvTotalPrice.setText("合计：¥" + info.amount + "（含运费¥" + info.shipping_fee + "）");
        // Each branch sets the right button's text, background, color and enabled state, so a
        // recycled holder does not keep the previous order's look.
        if (info.status.equals("1")) {//待付款
            holder.tvStatus.setText("等待买家付款");
            holder.tvRight.setText("付款");
            holder.tvLeft.setText("取消订单");
            holder.tvRight.setVisibility(View.VISIBLE);
            holder.tvLeft.setVisibility(View.VISIBLE);

            // A bordered background, red text and enabled, focusable state mark the button as
            // tappable.
            holder.tvRight.setBackgroundResource(R.drawable.pay_order_back);
            holder.tvRight.setTextColor(mContext.getResources().getColor(R.color.red));
            holder.tvRight.setFocusable(true);
            holder.tvRight.setEnabled(true);

        } else if (info.status.equals("2")) {//待发货
            holder.tvStatus.setText("买家已付款");
            // support_status "0" or "4" offers a refund. Codes "1", "2", "3" and "5" only show the
            // refund's progress.
            if (info.support_status.equals("0") || info.support_status.equals("4")) {
                holder.tvRight.setText("退款");

                holder.tvRight.setBackgroundResource(R.drawable.pay_order_back);
                holder.tvRight.setTextColor(mContext.getResources().getColor(R.color.red));
                holder.tvRight.setFocusable(true);
                holder.tvRight.setEnabled(true);
            } else if (info.support_status.equals("1")) {
                holder.tvRight.setText("退款申请中");

                // The disabled button gets a transparent background. Because it is not enabled,
                // its click listener does not fire.
                holder.tvRight.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
                holder.tvRight.setTextColor(mContext.getResources().getColor(R.color.back_red));
                holder.tvRight.setFocusable(false);
                holder.tvRight.setEnabled(false);
            } else if (info.support_status.equals("2")) {
                holder.tvRight.setText("同意申请退款");

                holder.tvRight.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
                holder.tvRight.setTextColor(mContext.getResources().getColor(R.color.back_red));
                holder.tvRight.setFocusable(false);
                holder.tvRight.setEnabled(false);
            } else if (info.support_status.equals("3")) {
                holder.tvRight.setText("申请被驳回");

                holder.tvRight.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
                holder.tvRight.setTextColor(mContext.getResources().getColor(R.color.back_red));
                holder.tvRight.setFocusable(false);
                holder.tvRight.setEnabled(false);
            } else if (info.support_status.equals("5")) {
                holder.tvRight.setText("退款完成");

                holder.tvRight.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
                holder.tvRight.setTextColor(mContext.getResources().getColor(R.color.back_red));
                holder.tvRight.setFocusable(false);
                holder.tvRight.setEnabled(false);
            }
            // Whatever the refund state, the left button offers contact with the shop for paid
            // orders.
            holder.tvLeft.setText("联系商家");
            holder.tvRight.setVisibility(View.VISIBLE);
            holder.tvLeft.setVisibility(View.VISIBLE);

        } else if (info.status.equals("3")) {//待收货
            holder.tvStatus.setText("商家已发货");
            holder.tvRight.setText("确认收货");
            holder.tvLeft.setText("联系商家");
            holder.tvRight.setVisibility(View.VISIBLE);
            holder.tvLeft.setVisibility(View.VISIBLE);

            holder.tvRight.setBackgroundResource(R.drawable.pay_order_back);
            holder.tvRight.setTextColor(mContext.getResources().getColor(R.color.red));
            holder.tvRight.setFocusable(true);
            holder.tvRight.setEnabled(true);

        } else if (info.status.equals("4")) {//已收货，交易完成
            holder.tvStatus.setText("交易完成");
            // A completed order hides both buttons. The lines below still restore the enabled
            // style so the holder is ready for reuse.
            holder.tvRight.setVisibility(View.GONE);
            holder.tvLeft.setVisibility(View.GONE);

            holder.tvRight.setBackgroundResource(R.drawable.pay_order_back);
            holder.tvRight.setTextColor(mContext.getResources().getColor(R.color.red));
            holder.tvRight.setFocusable(true);
            holder.tvRight.setEnabled(true);
        }

        // The target is chosen by status at click time: "2" opens the refund screen, "3" opens a
        // confirm-receipt dialog and "1" opens the payment screen. Each gets the order id.
        holder.tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (info.status.equals("2")) {//代发货
                    Intent intent = new Intent();
                    intent.putExtra("order_id", info.order_id);
                    intent.setClass(mContext, ExitMoneySingleActivity.class);
                    mContext.startActivity(intent);

                } else if (info.status.equals("3")) {//待收货
                    // Code "1" is the dialog mode used for confirming receipt of this order id.
                    SubmitDialog dialog = new SubmitDialog(mContext, "1", info.order_id);
                    Window window = dialog.getWindow();
                    // The dialog width is the screen width minus 60dp. For example, if dp2px
                    // returns 180 on a 1080-pixel-wide screen, the dialog is 900 pixels wide.
                    DisplayMetrics dm = new DisplayMetrics();
                    ((MyOrderActivity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
                    window.setLayout(dm.widthPixels - CommonUtil.dp2px(mContext, 60), LinearLayout.LayoutParams.WRAP_CONTENT);
                    // The dialog is centered before it is shown.
                    window.setGravity(Gravity.CENTER);
                    dialog.showDialog();
                } else if (info.status.equals("1")) {//待付款
                    Intent intent = new Intent();
                    intent.putExtra("order_id", info.order_id);
                    intent.setClass(mContext, PayOrderActivity.class);
                    mContext.startActivity(intent);
                }
            }
        });

        holder.tvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (info.status.equals("1")) {//待付款
                    // Code "99" is the dialog mode used for cancelling an unpaid order.
                    SubmitDialog dialog = new SubmitDialog(mContext, "99", info.order_id);
                    Window window = dialog.getWindow();
                    DisplayMetrics dm = new DisplayMetrics();
                    ((MyOrderActivity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
                    window.setLayout(dm.widthPixels - CommonUtil.dp2px(mContext, 60), LinearLayout.LayoutParams.WRAP_CONTENT);
                    window.setGravity(Gravity.CENTER);
                    dialog.showDialog();

                } else {
                    // ACTION_DIAL with a "tel:" URI opens the dialer with the shop's number filled
                    // in.
                    Intent intents = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + info.shop_phone));
                    int permission = ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE);
                    // Without CALL_PHONE permission, the code asks for it through PermissionUtils
                    // and returns without dialing, so the user must tap again after granting it.
                    if (permission != PackageManager.PERMISSION_GRANTED) {
                        PermissionUtils.checkCallPhonePermission(mContext);
                        return;
                    }
                    mContext.startActivity(intents);
                }

            }

        });

        // Any goods item opens the order detail screen. The type extra maps status "1" to "1", "2"
        // or "3" to "0" and "4" to "2"; any other status adds no type extra.
        holder.childListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                if (info.status.equals("1")) {
                    intent.putExtra("type", "1");//代付款
                } else if (info.status.equals("2") || info.status.equals("3")) {
                    intent.putExtra("type", "0");//代发货或者待收货
                } else if (info.status.equals("4")) {
                    intent.putExtra("type", "2");//交易完成
                }
                // The order id is the same for every item in this row's goods list.
                intent.putExtra("order_id", info.order_id);
                intent.setClass(mContext, OrderDeatailActivity.class);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Shows a dialog with only a positive button labelled okstr. Back and outside touches are
     * blocked, so the dialog closes only when that button is pressed.
     */
    public static void showMessageOkCancel(Context context, String message, String okstr, String cancelstr, DialogInterface.OnClickListener okListener) {
        AlertDialog dialog = new AlertDialog.Builder(context).setMessage(message).setPositiveButton(okstr, okListener).create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public int getItemCount() {
        // Returns one row per order; the goods items are counted by each row's own child adapter.
        return list.size();
    }

    /**
     * Caches the row's views so each bind only sets their values.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvStatus;
        private TextView tvRight;
        private TextView tvLeft;
        private MyListView childListView;
        private TextView tvName;
        private TextView tvTotalPrice;

        public MyViewHolder(View view) {
            super(view);
            tvStatus = (TextView) view.findViewById(R.id.tvStatus);
            tvRight = (TextView) view.findViewById(R.id.tvRight);
            tvLeft = (TextView) view.findViewById(R.id.tvLeft);
            childListView = (MyListView) view.findViewById(R.id.childListView);
            tvName = (TextView) view.findViewById(R.id.tvName);
            tvTotalPrice = (TextView) view.findViewById(R.id.tvTotalPrice);

        }
    }
}
