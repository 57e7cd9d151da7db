/*
 * Builds an image banner: a ViewPager with one inflated page per Image, each loaded from its path
 * through xUtils BitmapUtils, plus an optional row of dot indicators. It is not a View. Callers
 * construct it and then call initView, which creates the pager and dots and returns the root view
 * to add to a layout. As the pager's page listener, it keeps mCurSel in step with the selected
 * page and marks that page's dot as disabled.
 */
package com.ixvario.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lidroid.xutils.BitmapUtils;
import com.ixvario.R;
import com.ixvario.adapter.HackyViewPager;
import com.ixvario.adapter.ViewPagerAdsAdapter;
import com.ixvario.bean.Image;

import java.util.ArrayList;
import java.util.List;

public class BannerView implements ViewPager.OnPageChangeListener {

    int startx, starty;
    boolean isMove = false;

    private ViewPagerAdsAdapter mPrivilegeAdapter;
    private HackyViewPager mHackViewPager;
    private LinearLayout ll_point;
    private ImageView[] mImageViews;
    private List<Image> mPhotos;
    private BitmapUtils mBitmapUtils;
    /**
     * Index of the selected page, which is also the dot shown as disabled.
     */
    private int mCurSel;
    /**
     * Number of pages; stays 0 when there are no photos.
     */
    private int mViewCount;
    private boolean isHasDot = false;

    /**
     * Returns null until initView has run.
     */
    public HackyViewPager getmHackViewPager() {
        return mHackViewPager;
    }

    public ViewPagerAdsAdapter getAdapter() {
        return mPrivilegeAdapter;
    }

    private LayoutInflater mInflater;
    private List<View> mBanner_Views;
    private ImageView mImageView;
    private Context context;

    public BannerView(Context con, List<Image> photos, boolean isHasDot) {
        // Only stores the inputs; the views are created later in initView.
        mInflater = LayoutInflater.from(con);
        context = con;
        mPhotos = photos;
        this.isHasDot = isHasDot;
        mBitmapUtils = new BitmapUtils(con);
    }

    public View initView() {
        View view = mInflater.inflate(R.layout.wish_photo_viewpager, null);
        mHackViewPager = (HackyViewPager) view.findViewById(R.id.group_viewpager);
        ll_point = (LinearLayout) view.findViewById(R.id.ll_point);
        initViewPage();
        if (isHasDot) {
            initPoint();
        }
        return view;
    }

    private void initViewPage() {
        mBanner_Views = new ArrayList<View>();

        // With no photos, the pager gets no adapter and no listener, mViewCount stays 0, and
        // initPoint draws nothing.
        if (mPhotos == null || mPhotos.size() == 0) {
            return;
        }

        if (mPhotos != null && mPhotos.size() > 0) {
            for (int i = 0; i < mPhotos.size(); i++) {
                View view = mInflater.inflate(R.layout.wish_photo_scan_detail, null);
                mImageView = (ImageView) view.findViewById(R.id.banner_item_image);
                Image photo = mPhotos.get(i);
                // Images load by path into each page's ImageView; mImageView ends up holding the
                // last page's view.
                mBitmapUtils.display(mImageView, photo.path);
                mBanner_Views.add(view);
            }
            mViewCount = mPhotos.size();
        }

        mPrivilegeAdapter = new ViewPagerAdsAdapter(mBanner_Views, mPhotos);
        mHackViewPager.setAdapter(mPrivilegeAdapter);
        mHackViewPager.setOnPageChangeListener(this);

        mCurSel = 0;
    }

    private void initPoint() {
        // A single page gets no dots.
        if (mViewCount <= 1) {
            return;
        }
        mImageViews = new ImageView[mViewCount];
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        param.rightMargin = 15;
        // Clears old dots so that calling initView again does not stack a second row.
        ll_point.removeAllViews();
        for (int i = 0; i < mViewCount; i++) {
            mImageViews[i] = new ImageView(context);
            mImageViews[i].setLayoutParams(param);
            mImageViews[i].setImageResource(R.drawable.point_bg);
            ll_point.addView(mImageViews[i]);
        }

        // The disabled state marks the current dot, starting at page 0.
        mImageViews[mCurSel].setEnabled(false);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        setCurPoint(position);
    }

    private void setCurPoint(int position) {
        // Ignores indexes outside 0..mViewCount-1 and reselection of the current page.
        if (position < 0 || position > mViewCount - 1 || mCurSel == position) {
            return;
        }

        int previous = mCurSel;
        // mCurSel is updated even when there are no dots, so it still tracks the page.
        mCurSel = position;

        if (mImageViews == null)
            return;
        // For example, moving from page 0 to page 2 re-enables dot 0 and disables dot 2.
        mImageViews[previous].setEnabled(true);
        mImageViews[mCurSel].setEnabled(false);
    }

    @Override
    public void onPageScrollStateChanged(int state) {


    }
}
