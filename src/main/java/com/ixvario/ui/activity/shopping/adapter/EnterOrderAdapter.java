/*
 * Builds the order-confirmation list with one row per shop: totals, delivery method, coupon
 * discount and a nested list of that shop's goods backed by EnterChildOrderAdapter. Tapping a
 * row's coupon area either shows a toast when the shop takes no coupons or starts
 * ChoseCouponActivity for a result. The intent passes the shop's goods total and id, plus the
 * earlier coupon choices read from Constants. The adapter's context must be an EnterOrderActivity,
 * because the result goes back there under REQUEST_CHOSE_VOLUTER_CODE.
 */
package com.ixvario.ui.activity.shopping.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvario.R;
import com.ixvario.ui.activity.shopping.ChoseCouponActivity;
import com.ixvario.ui.activity.shopping.EnterOrderActivity;
import com.ixvario.ui.activity.shopping.MyListView;
import com.ixvario.ui.activity.shopping.http.Constants;
import com.ixvario.ui.activity.shopping.moudle.EnterOrderInfo;
import com.ixvario.ui.activity.shopping.tools.CommonUtil;

import java.util.List;

public class EnterOrderAdapter extends BaseAdapter{
    private Context mContext;
    private List<EnterOrderInfo> list;

    public EnterOrderAdapter(Context mContext, List<EnterOrderInfo> list) {
        this.mContext = mContext;
        this.list = list;
    }

    /**
     * Replaces the backing list reference and asks the list view to redraw every row.
     */
    public void setList(List<EnterOrderInfo> list){
        this.list=list;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder=null;
        if(convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.act_enter_order_adapter_view, null);
            holder.tvShopName = (TextView) convertView.findViewById(R.id.tvShopName);
            holder.shopChildList=(MyListView) convertView.findViewById(R.id.shopChildList);
            holder.tvSendType=(TextView) convertView.findViewById(R.id.tvSendType);
            holder.shopMoney=(TextView) convertView.findViewById(R.id.shopMoney);
            holder.tvYUnFei=(TextView) convertView.findViewById(R.id.tvYUnFei);
            holder.tvShouldTotalMoney=(TextView) convertView.findViewById(R.id.tvShouldTotalMoney);
            holder.etLastWords=(EditText) convertView.findViewById(R.id.etLastWords);
            holder.layoutCoupon=(RelativeLayout) convertView.findViewById(R.id.layoutCoupon);
            holder.tvCouponPrice=(TextView) convertView.findViewById(R.id.tvCouponPrice);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // Declared final so the click listener below reads this row's item.
        final EnterOrderInfo info =list.get(position);
        holder.tvShopName.setText(info.shop_name);
        holder.tvSendType.setText(info.delivery_name);   //配送方式
        holder.shopMoney.setText("¥"+info.goods_count);
        holder.tvYUnFei.setText("¥"+info.shipping_fee_count);
        holder.tvShouldTotalMoney.setText("¥"+info.money_count);
        // The discount is prefixed with ¥-, so a use_voucher_value of 5 shows ¥-5.
        holder.tvCouponPrice.setText("¥-"+info.use_voucher_value);
        // A new child adapter is created on every bind, so a recycled row always shows the goods
        // of the shop it now holds.
        EnterChildOrderAdapter adapter = new EnterChildOrderAdapter(mContext,info.goodsList);
        holder.shopChildList.setAdapter(adapter);
        holder.layoutCoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only "1" opens the coupon chooser and only "0" shows the no-coupon toast; any
                // other value makes the tap do nothing.
                if(info.is_canuse_voucher.equals("1")){
                    Intent intent = new Intent();
                    intent.putExtra("goods_count",info.goods_count);
                    intent.putExtra("use_vouchers", Constants.orderChoseVoluterJson);
                    intent.putExtra("shop_id", info.shop_id);
                    String comparisionType="";
                    String code="";
                    // With use_voucher_value "0" an empty comparisionType is sent and no code; for
                    // any value other than "0" or "1", neither extra is added.
                    if(info.use_voucher_value.equals("0")){
                        comparisionType="";
                        intent.putExtra("comparisionType", comparisionType);
                    }else if(info.use_voucher_value.equals("1")){
                        // Both Constants strings are read as dash-separated groups of
                        // comma-separated fields, with the i-th group of one paired with the i-th
                        // group of the other. For each group whose first field equals this shop
                        // id, comparisionType becomes its first two fields plus a dash, and code
                        // becomes the third field of the paired group; the last match wins. E.g.
                        // with groups "12,7-15,9" and shop id 15, comparisionType is "15,9-". If
                        // no group matches, both stay empty.
                        String allId=Constants.orderChoseVoluterJson;
                        String []shopList=allId.split("-");
                        String allIdMoney = Constants.orderChoseVoluter;
                        String []moneyIdList=allIdMoney.split("-");
                        for(int i=0;i<shopList.length;i++){
                            String []itemList=shopList[i].split(",");
                            String []itemMoneyList=moneyIdList[i].split(",");
                            for(int j=0;j<itemList.length;j++){
                                if(itemList[0].equals(info.shop_id)){
                                    comparisionType=itemList[0]+","+itemList[1]+"-";
                                    code=itemMoneyList[2];
                                }
                            }
                        }
                        intent.putExtra("code", code);
                        intent.putExtra("comparisionType", comparisionType);
                    }
                    intent.setClass(mContext, ChoseCouponActivity.class);
                    ((EnterOrderActivity)mContext).startActivityForResult(intent,EnterOrderActivity.REQUEST_CHOSE_VOLUTER_CODE);
                }else if(info.is_canuse_voucher.equals("0")){
                    CommonUtil.toast("该商家目前不支持使用优惠券",mContext);
                }
            }
        });
        return convertView;
    }
    private class ViewHolder{
        private TextView tvShopName,tvSendType,shopMoney,tvYUnFei,tvShouldTotalMoney,tvCouponPrice;
        private MyListView shopChildList;
        private RelativeLayout layoutCoupon;
        private EditText etLastWords;
    }
}
