/*
 * Feeds a fixed list of ready-made views to a ViewPager; each page's key object is the View
 * itself, attached on instantiate and detached on destroy.
 */
package com.ixvario.ui.activity.shopping.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * ViewPager adapter over ready-made page views (banners, tab pages).
 */
public class MyPagerAdapter extends PagerAdapter {

	private final List<View> mViews;

	public MyPagerAdapter(List<View> views) {
		mViews = views;
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViews.get(position);
		// Detach from any current parent first, since addView throws IllegalStateException for a
		// view that already has one.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
