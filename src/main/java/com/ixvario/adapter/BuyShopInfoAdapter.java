/*
 * Binds a list of BuyGoodsShopInfo into rows inflated from view_buy_shop_item, showing each shop's
 * logo, name, estimated delivery time, address, distance and a cart-count badge. Recycled rows are
 * reused through a ViewHolder whose view fields are filled by xUtils annotation injection. Only
 * one view type exists, because getViewTypeCount returns 1 and getItemViewType returns 1 for every
 * position, so each type switch takes case 1.
 */
package com.ixvario.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixvario.R;
import com.ixvario.bean.BuyGoodsShopInfo;
import com.ixvario.utils.DateUtils;
import com.ixvario.utils.ImageLoaderUtils;
import com.ixvario.utils.Utils;

import java.util.List;

/**
 * @ClassName: BuyShopInfoAdapter
 */
public class BuyShopInfoAdapter extends com.ixvario.adapter.Common2Adapter<BuyGoodsShopInfo> {

    private BuyGoodsShopInfo shopInfo;
    private static int mIntOrderPosition;

    public BuyShopInfoAdapter(Context context, List<BuyGoodsShopInfo> mDatas) {
        super(context, mDatas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every position reports type 1, so a new row is always inflated in case 1. The holder is
        // stored as the row's tag, so a recycled convertView can hand it back later.
        int type = getItemViewType(position);
        ViewHolder viewhodler = null;
        if (convertView == null) {
            switch (type) {
                case 1: {
                    convertView = mInflater.inflate(R.layout.view_buy_shop_item, null);
                    viewhodler = new ViewHolder();
                    convertView.setTag(viewhodler);
                    ViewUtils.inject(viewhodler, convertView);
                }
            }

        } else {
            viewhodler = (ViewHolder) convertView.getTag();
        }
        BuyGoodsShopInfo itembean = getItem(position);

        // The badge is shown only for a nonzero cart count. Its visibility is set on every bind
        // because a recycled row keeps whatever visibility the previous item left.
        if (itembean.numInShopCarts != 0) {
            viewhodler.tv_num_in_shopcart.setVisibility(View.VISIBLE);
            viewhodler.tv_num_in_shopcart.setText(itembean.numInShopCarts + "");
        } else {
            viewhodler.tv_num_in_shopcart.setVisibility(View.GONE);
        }
        switch (type) {
            case 1:
                ImageLoaderUtils.displayImage(itembean.logo, viewhodler.iv_shop_logo, R.drawable.shop_default_img);
                viewhodler.tv_shop_name.setText(itembean.shop_name);
                // The estimated minutes are formatted by DateUtils.minute2HourFormat, and fixed
                // text is then appended.
                viewhodler.tv_estimate_minutes.setText(DateUtils.minute2HourFormat(itembean.estimate_minute) + "送达");
                viewhodler.tv_shop_address.setText(itembean.address);
                // The distance is turned into a String before Utils.distanceFormat gets it, and
                // the result is wrapped in fixed text with a "km" suffix.
                viewhodler.tv_shop_distance.setText("距您" + Utils.distanceFormat(String.valueOf(itembean.distance)) + "km");
                break;
        }
        return convertView;
    }

    /**
     * Walks up from the given view through its parents, recursing until a view carries a tag, and
     * returns that tag as the row's ViewHolder.
     */
    private ViewHolder getViewHolder(View convertView) {
        if (convertView.getTag() == null) {
            View parent = (View) convertView.getParent();
            return getViewHolder(parent);
        }
        return (ViewHolder) convertView.getTag();
    }

    public class ViewHolder {
        @ViewInject(R.id.iv_shop_logo)
        private ImageView iv_shop_logo;
        @ViewInject(R.id.tv_shop_name)
        private TextView tv_shop_name;
        @ViewInject(R.id.tv_estimate_minutes)
        private TextView tv_estimate_minutes;
        @ViewInject(R.id.tv_shop_address)
        private TextView tv_shop_address;
        @ViewInject(R.id.tv_shop_distance)
        private TextView tv_shop_distance;
        @ViewInject(R.id.tv_num_in_shopcart)
        private TextView tv_num_in_shopcart;

    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    /**
     * The position is the id, so an item's id changes whenever the list order changes.
     */
    @Override
    public long getItemId(int position) {

        return position;
    }
}
