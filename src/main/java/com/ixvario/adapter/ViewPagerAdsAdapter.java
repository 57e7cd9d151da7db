/*
 * Pages a ViewPager through prebuilt banner views and reports a tap on a page's banner image,
 * together with the matching Image, to an OnPageClickListener. mViewList supplies the pages and
 * their count, and mBannerList supplies the data for a tap, looked up by the same position. A
 * listener set after the pages exist still receives taps, because each click handler reads the
 * field at click time.
 */
package com.ixvario.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.ixvario.R;
import com.ixvario.bean.Image;

import java.util.List;

/**
 *
 * 轮播图PagerAdapter
 */

public class ViewPagerAdsAdapter extends PagerAdapter{
    private List<View> mViewList;
    private OnPageClickListener listener;
    private List<Image> mBannerList;
    public ViewPagerAdsAdapter(List<View> views, List<Image> mBannerList) {
        this.mViewList = views;
        this.mBannerList = mBannerList;

    }

    @Override
    public int getCount() {
        // The page count follows the view list, not the banner list.
        if (mViewList != null) {
            return mViewList.size();
        }
        return 0;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the stored view at this position, which is the same view that instantiateItem
        // returned as the page key.
        container.removeView(mViewList.get(position));
    }

    @Override
    public Object instantiateItem(View container, final int position) {
        View view = mViewList.get(position);
        try {
            if (container == null) {
                return null;
            }
            ((ViewPager) container).addView(view, 0);
            //防止轮播没有数据 可能产生的ArrayOutofBount 异常
            if(null != mBannerList && mBannerList.size() > 0){
                // Click handlers are attached only when banner data exists; with an empty banner
                // list the pages still show but ignore taps.
                view.findViewById(R.id.banner_item_image).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each handler captures its page position and looks up the banner by that
                        // same index in mBannerList.
                        if (listener != null)
                            listener.onClick(mBannerList.get(position), position);

                    }
                });
            }

        }catch (Exception e){
            // Any exception is printed and the view is still returned as the page key.
            e.printStackTrace();
        }


        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public void setOnPageClickListener(OnPageClickListener onPageClickListener) {
        this.listener = onPageClickListener;
    }

    /**
     * Callback for banner taps; it receives the Image at the tapped position and that position.
     */
    public interface OnPageClickListener {

        void onClick(Image ad, int position);
    }

}
