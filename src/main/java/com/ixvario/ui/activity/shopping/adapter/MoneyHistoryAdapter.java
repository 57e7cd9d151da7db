/*
 * Backs a RecyclerView of balance history entries, each showing a name, amount, type label, time
 * and an icon for the direction of the change. setList replaces the whole list and redraws it.
 * View lookups happen once, in MyViewHolder's constructor.
 */
package com.ixvario.ui.activity.shopping.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvario.R;
import com.ixvario.ui.activity.shopping.moudle.MoneyBanlanceInfo;

import java.util.List;

public class MoneyHistoryAdapter extends RecyclerView.Adapter<MoneyHistoryAdapter.MyViewHolder> {
    private Context mContext;
    private List<MoneyBanlanceInfo> list;

    public MoneyHistoryAdapter(Context mContext, List<MoneyBanlanceInfo> list) {
        this.mContext = mContext;
        this.list = list;
    }

    public void setList(List<MoneyBanlanceInfo> list){
        this.list=list;
        notifyDataSetChanged();
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated with a null parent, so the layout params on the row's XML root are
        // not applied.
        MyViewHolder holder=new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.act_history_money_adapter_view,null));
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        MoneyBanlanceInfo info=list.get(position);
        holder.banlanceName.setText(info.balance_name);
        // Types "2" and "4" get the reduce icon and every other type gets the add icon, e.g. type
        // "3" shows add_pic; type must be non-null.
        if(info.type.equals("2")||info.type.equals("4")){
            holder.imgCode.setImageResource(R.drawable.reduce_pic);
        }else{
            holder.imgCode.setImageResource(R.drawable.add_pic);
        }
        // The amount is shown as the exact string the item holds, with no sign or currency added.
        holder.tvMoney.setText(info.amount);
        holder.typeName.setText(info.type_name);
        holder.tvTime.setText(info.time);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    class MyViewHolder extends RecyclerView.ViewHolder{
        private TextView banlanceName,tvMoney,typeName,tvTime;
        private ImageView imgCode;
        public MyViewHolder(View itemView) {
            super(itemView);
            banlanceName=(TextView) itemView.findViewById(R.id.banlanceName);
            tvMoney=(TextView) itemView.findViewById(R.id.tvMoney);
            typeName=(TextView) itemView.findViewById(R.id.typeName);
            tvTime=(TextView) itemView.findViewById(R.id.tvTime);
            imgCode=(ImageView) itemView.findViewById(R.id.imgCode);
        }
    }
}
