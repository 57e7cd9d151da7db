/*
 * Gives a ViewPager one ImageView for each best-goods entry, loads that entry's main image with
 * Picasso, and opens ProductDetailsActivity on a tap. instantiateItem creates each page and
 * destroyItem removes it. The ImageView itself is the page key, and isViewFromObject checks it by
 * identity.
 */
package com.ixvario.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.ixvario.bean.StoreMainBean;
import com.ixvario.ui.activity.shopping.ProductDetailsActivity;

import java.util.List;

/**
 * 商城首页轮播图PagerAdapter
 */

public class StoreMainViewPagerAdapter extends PagerAdapter {

    private List<StoreMainBean.BestGoods> bestGoodsList;
    private Context mContext;

    public StoreMainViewPagerAdapter(Context mContext, List<StoreMainBean.BestGoods> bestGoodsList) {
        this.bestGoodsList = bestGoodsList;
        this.mContext = mContext;

    }

    @Override
    public int getCount() {
        // A null list gives zero pages, so instantiateItem is never asked for one.
        return bestGoodsList == null ? 0 : bestGoodsList.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final StoreMainBean.BestGoods bestGoods = bestGoodsList.get(position);
        ImageView bestGoodsImage = new ImageView(mContext);
        bestGoodsImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Picasso.with(mContext).load(
                bestGoods.getGoods_main_image()).into(
                bestGoodsImage);

        bestGoodsImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext,ProductDetailsActivity.class));
            }
        });

        // The page is added to the container and the same view is returned, which is what lets
        // isViewFromObject and destroyItem match it.
        container.addView(bestGoodsImage);
        return bestGoodsImage;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
