/*
 * Lists Coupon rows, styling each one by the adapter-wide stat and by the coupon's type. The
 * title, use and description texts come from maps keyed by type, built from CouponWords. Stat 1
 * uses a colour and icon set per type, while stats 2 and 3 grey the row out. When isSelect is
 * true, each row shows a checked or unchecked image according to coupon.select. Rows with a
 * description get a collapsible section that a click toggles, and the open state is kept in the
 * row's ViewHolder.
 */
package com.ixvario.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixvario.R;
import com.ixvario.bean.Coupon;
import com.ixvario.bean.CouponWords;
import com.ixvario.utils.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: CouponAdapter
 */
public class CouponAdapter extends com.ixvario.adapter.Common2Adapter<Coupon> {
    /**
     * Type codes compared with coupon.type to choose the colour and icon set when stat is 1.
     */
    private static final int COUPON_TYPE_ALL = 1;//全场优惠券
    private static final int COUPON_TYPE_MALL = 2;//商城优惠券
    private static final int COUPON_TYPE_SHAOHUO = 3;//捎货优惠券
    /**
     * Picks the styling branch in getView: 1 gives type-coloured rows, 2 and 3 give grey rows, and
     * any other value skips the styling switch.
     */
    private int stat;
    private boolean isSelect = false;
    private ArrayList<CouponWords> mCouponWords;
    /**
     * These three maps are keyed by the CouponWords id as a string, and getView looks them up with
     * String.valueOf(coupon.type), so word ids are matched against coupon type codes. Only the
     * five-argument constructor fills them; with the other constructors they stay empty and every
     * lookup returns null.
     */
    private Map<String, String> mMapTitle = new HashMap<>();
    private Map<String, String> mMapUse = new HashMap<>();
    private Map<String, String> mMapDescription = new HashMap<>();

    /**
     * Delegates with isSelect false and no coupon words.
     */
    public CouponAdapter(Context context, List<Coupon> mDatas, int stat) {
        this(context, mDatas, stat, false);
    }

    public CouponAdapter(Context context, List<Coupon> mDatas, int stat, boolean isSelect) {
        super(context, mDatas);
        this.stat = stat;
        this.isSelect = isSelect;
    }

    /**
     * Builds the three lookup maps from couponWords, which must not be null because the loop
     * iterates it directly. When two words share an id, the later one overwrites the earlier
     * entry.
     */
    public CouponAdapter(Context context, List<Coupon> mDatas, int stat, boolean isSelect, ArrayList<CouponWords> couponWords) {
        super(context, mDatas);
        this.stat = stat;
        this.isSelect = isSelect;
        this.mCouponWords = couponWords;
        LogUtils.e("CouponAdapter");
        for (CouponWords couponWord : mCouponWords) {
            mMapTitle.put(String.valueOf(couponWord.id), couponWord.title);
            mMapUse.put(String.valueOf(couponWord.id), couponWord.use);
            mMapDescription.put(String.valueOf(couponWord.id), couponWord.description);
            LogUtils.e("couponwords" + couponWord.title + couponWord.use);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Passing the parent with false applies the parent's layout params without attaching
            // the row yet.
            convertView = mInflater.inflate(R.layout.coupon_item, parent, false);
            viewHolder = new ViewHolder();
            ViewUtils.inject(viewHolder, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final Coupon coupon = mDatas.get(position);
        // The styling is chosen by the adapter's stat, not by any per-coupon state.
        switch (stat) {
            case 1:
                switch (coupon.type) {
                    case COUPON_TYPE_ALL:
                        viewHolder.iv_coupon_icon.setBackground(mContext.getResources().getDrawable(R.drawable.coupon_icon_use_all));
                        viewHolder.iv_coupon_title.setBackground(mContext.getResources().getDrawable(R.drawable.coupon_all_title));
                        viewHolder.tv_coupon_money.setTextColor(Color.parseColor("#2EB2EA"));
                        viewHolder.tv_coupon_title.setTextColor(Color.parseColor("#2EB2EA"));
                        viewHolder.tv_money_pre.setTextColor(Color.parseColor("#2EB2EA"));
                        break;
                    case COUPON_TYPE_MALL:
                        viewHolder.iv_coupon_icon.setBackground(mContext.getResources().getDrawable(R.drawable.coupon_icon_use_mall));
                        viewHolder.iv_coupon_title.setBackground(mContext.getResources().getDrawable(R.drawable.coupon_mall_title));
                        viewHolder.tv_coupon_money.setTextColor(Color.parseColor("#3EBA9B"));
                        viewHolder.tv_coupon_title.setTextColor(Color.parseColor("#3EBA9B"));
                        viewHolder.tv_money_pre.setTextColor(Color.parseColor("#3EBA9B"));
                        break;
                    case COUPON_TYPE_SHAOHUO:
                        viewHolder.iv_coupon_icon.setBackground(mContext.getResources().getDrawable(R.drawable.coupon_icon_use_shaohuo));
                        viewHolder.iv_coupon_title.setBackground(mContext.getResources().getDrawable(R.drawable.coupon_shaohuo_title));
                        viewHolder.tv_coupon_money.setTextColor(Color.parseColor("#FF6D6D"));
                        viewHolder.tv_coupon_title.setTextColor(Color.parseColor("#FF6D6D"));
                        viewHolder.tv_money_pre.setTextColor(Color.parseColor("#FF6D6D"));
                        break;
                }
                // These colours are shared by all three usable types. The description is collapsed
                // and the indicator reset on every bind, so a recycled row starts closed.
                viewHolder.tv_coupon_use.setTextColor(Color.parseColor("#000000"));
                viewHolder.tv_coupon_code.setTextColor(Color.parseColor("#858585"));
                viewHolder.tv_coupon_period.setTextColor(Color.parseColor("#858585"));
                viewHolder.tv_description_title.setTextColor(Color.parseColor("#858585"));
                viewHolder.tv_coupon_period.setTextColor(Color.parseColor("#858585"));
                viewHolder.iv_description_indicator.setImageResource(R.drawable.coupon_detail_more);
                viewHolder.tv_detail_description.setVisibility(View.GONE);
                break;
            // Stats 2 and 3 share the same grey scheme, with colour #C1C2C2 on every text.
            case 2:
            case 3:
                viewHolder.iv_coupon_icon.setImageResource(R.drawable.coupon_icon_use_unusable);
                viewHolder.iv_coupon_title.setBackground(mContext.getResources().getDrawable(R.drawable.coupon_unusable_title));
                viewHolder.tv_coupon_code.setTextColor(Color.parseColor("#C1C2C2"));
                viewHolder.tv_coupon_money.setTextColor(Color.parseColor("#C1C2C2"));
                viewHolder.tv_coupon_title.setTextColor(Color.parseColor("#C1C2C2"));
                viewHolder.tv_coupon_period.setTextColor(Color.parseColor("#C1C2C2"));
                viewHolder.tv_coupon_use.setTextColor(Color.parseColor("#C1C2C2"));
                viewHolder.tv_description_title.setTextColor(Color.parseColor("#C1C2C2"));
                viewHolder.tv_money_pre.setTextColor(Color.parseColor("#C1C2C2"));
                viewHolder.iv_description_indicator.setImageResource(R.drawable.coupon_detail_more_unusable);
                viewHolder.tv_detail_description.setTextColor(Color.parseColor("#C1C2C2"));
                viewHolder.tv_detail_description.setVisibility(View.GONE);
                break;
        }
        // In select mode, the check image mirrors coupon.select at bind time.
        if (isSelect) {
            viewHolder.iv_coupon_check.setVisibility(View.VISIBLE);
            if (coupon.select) {
                viewHolder.iv_coupon_check.setImageResource(R.drawable.checked);
            } else {
                viewHolder.iv_coupon_check.setImageResource(R.drawable.unchecked);
            }
        } else {
            // INVISIBLE keeps the check image's space in the layout, so the row's contents do not
            // shift between modes.
            viewHolder.iv_coupon_check.setVisibility(View.INVISIBLE);
        }
        viewHolder.tv_coupon_code.setText(coupon.code);
        // value is in cents; whole amounts show without decimals, others keep the cents, so 1550 shows as 15.5.
        viewHolder.tv_coupon_money.setText(coupon.value % 100 == 0 ? String.valueOf(coupon.value / 100) : String.valueOf(coupon.value / 100.0));
        // The period runs from time to expire, each part formatted by DateUtils.periodDateFormat
        // and joined with "-".
        viewHolder.tv_coupon_period.setText(DateUtils.periodDateFormat(coupon.time) + "-" + DateUtils.periodDateFormat(coupon.expire));
        viewHolder.tv_coupon_title.setText(mMapTitle.get(String.valueOf(coupon.type)));
        viewHolder.tv_coupon_use.setText(mMapUse.get(String.valueOf(coupon.type)));
        // TextUtils.isEmpty treats null as empty, so a type with no description entry hides the
        // section entirely.
        if (!TextUtils.isEmpty(mMapDescription.get(String.valueOf(coupon.type)))) {
            viewHolder.ll_detail_description.setVisibility(View.VISIBLE);
            viewHolder.tv_detail_description.setText(mMapDescription.get(String.valueOf(coupon.type)));
            // A final copy lets the anonymous listener reach this row's holder.
            final ViewHolder holder = viewHolder;
            viewHolder.ll_detail_description.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each click flips the open state. The indicator switches between its "less"
                    // and "more" images, using the grey variants when stat is 2 or 3.
                    if (!holder.tv_description_show) {
                        holder.tv_description_show = true;
                        holder.tv_detail_description.setVisibility(View.VISIBLE);
                        if (stat == 2 || stat == 3) {
                            holder.iv_description_indicator.setImageResource(R.drawable.coupon_detail_less_unusable);
                        } else {
                            holder.iv_description_indicator.setImageResource(R.drawable.coupon_detail_less);
                        }
                    } else {
                        holder.tv_description_show = false;
                        holder.tv_detail_description.setVisibility(View.GONE);
                        if (stat == 2 || stat == 3) {
                            holder.iv_description_indicator.setImageResource(R.drawable.coupon_detail_more_unusable);
                        } else {
                            holder.iv_description_indicator.setImageResource(R.drawable.coupon_detail_more);
                        }
                    }
                }
            });
        } else {
            viewHolder.ll_detail_description.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * ViewUtils.inject fills the annotated fields. tv_description_show is plain state rather than
     * a view.
     */
    public final class ViewHolder {
        @ViewInject(R.id.ll_coupon_bg)
        private LinearLayout ll_coupon_bg;
        @ViewInject(R.id.tv_coupon_money)
        private TextView tv_coupon_money;
        @ViewInject(R.id.tv_coupon_code)
        private TextView tv_coupon_code;
        @ViewInject(R.id.tv_coupon_period)
        private TextView tv_coupon_period;
        @ViewInject(R.id.tv_coupon_use)
        private TextView tv_coupon_use;
        @ViewInject(R.id.tv_coupon_title)
        private TextView tv_coupon_title;
        @ViewInject(R.id.tv_money_pre)
        private TextView tv_money_pre;
        @ViewInject(R.id.ll_detail_description)
        private LinearLayout ll_detail_description;
        @ViewInject(R.id.tv_detail_description)
        private TextView tv_detail_description;
        @ViewInject(R.id.tv_description_title)
        private TextView tv_description_title;
        @ViewInject(R.id.iv_coupon_check)
        public ImageView iv_coupon_check;
        @ViewInject(R.id.iv_coupon_use)
        private ImageView iv_coupon_icon;
        @ViewInject(R.id.iv_coupon_title)
        private ImageView iv_coupon_title;
        @ViewInject(R.id.iv_description_indicator)
        private ImageView iv_description_indicator;
        /**
         * This open flag lives in the holder, so it belongs to the recycled row view and not to a
         * particular coupon.
         */
        private boolean tv_description_show = false;
    }
}
