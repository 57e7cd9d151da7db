/*
 * Lists CouponInfo entries on a coupon-picking screen, styling each card from its statusType and
 * its selection icon from its type. Statuses 3, 4 and 5 grey out the card and disable the select
 * area; statuses 1 and 2 use the yellow card with red value text and enable it. Tapping the select
 * area reports the position to the hosting ChoseCouponActivity through setMapInfo. Tapping the
 * look area opens CouponSingelDescriptionActivity with the position and the whole list, so the
 * context must be that activity.
 */
package com.ixvario.ui.activity.shopping.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvario.R;
import com.ixvario.ui.activity.shopping.ChoseCouponActivity;
import com.ixvario.ui.activity.shopping.CouponSingelDescriptionActivity;
import com.ixvario.ui.activity.shopping.moudle.CouponInfo;

import java.io.Serializable;
import java.util.List;

/**
 * 选择优惠卷
 */
public class ChoseCouponAdapter extends RecyclerView.Adapter<ChoseCouponAdapter.MyViewHolder> {

    /**
     * Must be a ChoseCouponActivity, because the select click casts it to one; it also supplies
     * colors and starts the description screen.
     */
    private Context mContext;
    private List<CouponInfo> list;
    public ChoseCouponAdapter(Context context, List<CouponInfo> list){
        this.mContext = context;
        this.list = list;
    }

    /**
     * Swaps in a new list reference and rebinds all rows, so selection changes made by the
     * activity become visible.
     */
    public void setList(List<CouponInfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // A single holder type serves every coupon; all state differences are applied in
        // onBindViewHolder.
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.act_chose_coupton_adapter_view,null));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        // Each status branch below sets the same backgrounds, enabled state, focusability and text
        // colors, so a recycled card from another status loses its old look.
        final CouponInfo info = list.get(position);
        // 优惠卷（1-30天到期 2-临近到期 3-兑换优惠卷 4-失效优惠卷 5-不可兑换卷）
        if(info.statusType.equals("3")){
            // Status 3 greys both containers and all text, disables selection and shows the
            // default-select icon.
            holder.layoutContainer.setBackgroundResource(R.drawable.coupon_unuse_back);
            holder.layoutChildContainer.setBackgroundResource(R.drawable.coupon_unuse_back);
            holder.layoutSelect.setEnabled(false);
            holder.layoutSelect.setFocusable(false);
            holder.imgSelect.setImageResource(R.drawable.shopping_defaultselect);
            holder.tvPrivce.setTextColor(mContext.getResources().getColor(R.color.text_gray));
            holder.tv_description.setTextColor(mContext.getResources().getColor(R.color.text_gray));
            holder.tvPriceDescription.setTextColor(mContext.getResources().getColor(R.color.text_gray));
            holder.tvTime.setTextColor(mContext.getResources().getColor(R.color.text_gray));
            holder.tvDollor.setTextColor(mContext.getResources().getColor(R.color.text_gray));
            holder.tvVisible.setBackgroundResource(R.drawable.look_destric_unuse_back);
        }else if(info.statusType.equals("4")){
            holder.layoutContainer.setBackgroundResource(R.drawable.coupon_unuse_back);
            holder.layoutChildContainer.setBackgroundResource(R.drawable.coupon_unuse_back);
            holder.layoutSelect.setEnabled(false);
            holder.layoutSelect.setFocusable(false);
            // Status 4 differs from 3 and 5 only in showing the unselected icon, and the type
            // check below can still replace that icon.
            holder.imgSelect.setImageResource(R.drawable.shopping_unselect);
            holder.tvPrivce.setTextColor(mContext.getResources().getColor(R.color.text_gray));
            holder.tv_description.setTextColor(mContext.getResources().getColor(R.color.text_gray));
            holder.tvPriceDescription.setTextColor(mContext.getResources().getColor(R.color.text_gray));
            holder.tvTime.setTextColor(mContext.getResources().getColor(R.color.text_gray));
            holder.tvDollor.setTextColor(mContext.getResources().getColor(R.color.text_gray));
            holder.tvVisible.setBackgroundResource(R.drawable.look_destric_unuse_back);
        }else if(info.statusType.equals("5")){
            holder.layoutContainer.setBackgroundResource(R.drawable.coupon_unuse_back);
            holder.layoutChildContainer.setBackgroundResource(R.drawable.coupon_unuse_back);
            holder.layoutSelect.setEnabled(false);
            holder.layoutSelect.setFocusable(false);
            holder.imgSelect.setImageResource(R.drawable.shopping_defaultselect);
            holder.tvPrivce.setTextColor(mContext.getResources().getColor(R.color.text_gray));
            holder.tv_description.setTextColor(mContext.getResources().getColor(R.color.text_gray));
            holder.tvPriceDescription.setTextColor(mContext.getResources().getColor(R.color.text_gray));
            holder.tvTime.setTextColor(mContext.getResources().getColor(R.color.text_gray));
            holder.tvDollor.setTextColor(mContext.getResources().getColor(R.color.text_gray));
            holder.tvVisible.setBackgroundResource(R.drawable.look_destric_unuse_back);
        }else if(info.statusType.equals("1")||info.statusType.equals("2")){
            // Statuses 1 and 2 make the card selectable and highlight value text in red; the
            // select icon is left entirely to the type check that follows.
            holder.layoutContainer.setBackgroundResource(R.drawable.coupon_yellow_back);
            holder.layoutChildContainer.setBackgroundResource(R.drawable.coupon_yellow_back);
            holder.layoutSelect.setEnabled(true);
            holder.layoutSelect.setFocusable(true);
            holder.tvPrivce.setTextColor(mContext.getResources().getColor(R.color.red));
            holder.tv_description.setTextColor(mContext.getResources().getColor(R.color.text_gray));
            holder.tvPriceDescription.setTextColor(mContext.getResources().getColor(R.color.black));
            holder.tvTime.setTextColor(mContext.getResources().getColor(R.color.text_gray));
            holder.tvDollor.setTextColor(mContext.getResources().getColor(R.color.red));
            holder.tvVisible.setBackgroundResource(R.drawable.look_destric_back);
        }
        // Runs after the status styling and overrides the icon: type "0" shows unselected, except
        // statuses 3 and 5 keep default-select; type "1" shows selected whatever the status. Any
        // other type leaves the icon set by the status branch.
        if(info.type.equals("0")){
            holder.imgSelect.setImageResource(R.drawable.shopping_unselect);
            if(info.statusType.equals("3")||info.statusType.equals("5")){
                holder.imgSelect.setImageResource(R.drawable.shopping_defaultselect);
            }
        }else if(info.type.equals("1")){
            holder.imgSelect.setImageResource(R.drawable.shopping_select);
        }


        // voucher_value appears twice: bare in the large value view and with a coupon suffix in
        // the price description.
        holder.tvPrivce.setText(info.voucher_value);

        // Builds the minimum-spend line from use_limit, e.g. "100" yields text saying the coupon
        // is usable on orders of 100 yuan or more.
        holder.tv_description.setText("满"+info.use_limit+"元可用");
        holder.tvPriceDescription.setText(info.voucher_value+"元优惠券");
        // Only the part before the first space of each timestamp is shown, joined by a separator;
        // a value with no space is shown whole.
        holder.tvTime.setText(info.start_time.split(" ")[0]+"至"+info.end_time.split(" ")[0]);


        // This check reads status, a separate field from the statusType that drives styling; only
        // status "1" or "2" opens the description screen, and other coupons ignore the tap.
        holder.layoutLookCoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(info.status.equals("1")||info.status.equals("2")){
                    Intent intent = new Intent();
                    // The position goes out as a String extra and the whole list is cast to
                    // Serializable, so the list object must implement it or the cast throws
                    // ClassCastException.
                    intent.putExtra("pos",position+"");
                    intent.putExtra("list",(Serializable)list);
                    intent.setClass(mContext, CouponSingelDescriptionActivity.class);
                    mContext.startActivity(intent);
                }

            }
        });
        // Selection is decided by the activity, which receives the bind-time position. Select
        // areas disabled by statuses 3 to 5 do not deliver touch clicks.
        holder.layoutSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ChoseCouponActivity)mContext).setMapInfo(position);

            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout layoutLookCoupon;
        private RelativeLayout layoutSelect;
        private ImageView imgSelect;
        private TextView tvPrivce;
        private TextView tv_description;
        private TextView tvPriceDescription;
        private TextView tvTime;
        private ImageView imgUnuser;
        private TextView tvVisible;
        private TextView tvDollor;
        private LinearLayout layoutContainer;
        private LinearLayout layoutChildContainer;
        public MyViewHolder(View itemView) {
            super(itemView);
            layoutLookCoupon = itemView.findViewById(R.id.layoutLookCoupon);
            layoutSelect = itemView.findViewById(R.id.layoutSelect);
            imgSelect = itemView.findViewById(R.id.imgSelect);
            tvPrivce = itemView.findViewById(R.id.tvPrivce);
            tv_description = itemView.findViewById(R.id.tv_description);
            tvPriceDescription = itemView.findViewById(R.id.tvPriceDescription);
            tvTime = itemView.findViewById(R.id.tvTime);
            imgUnuser = itemView.findViewById(R.id.imgUnuser);
            tvVisible = itemView.findViewById(R.id.tvVisible);
            tvDollor = itemView.findViewById(R.id.tvDollor);
            layoutContainer = itemView.findViewById(R.id.layoutContainer);
            layoutChildContainer = itemView.findViewById(R.id.layoutChildContainer);
        }
    }
}
