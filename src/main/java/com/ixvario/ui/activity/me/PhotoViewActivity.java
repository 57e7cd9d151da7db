/*
 * Full-screen image viewer that pages through the URLs in the "photos" extra. It starts at the
 * page given by "index" and keeps a position label such as "2/5" up to date. Each page is a plain
 * ImageView filled by ImageLoaderUtils, and tapping any image closes the viewer.
 */
package com.ixvario.ui.activity.me;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixvario.R;
import com.ixvario.adapter.HackyViewPager;
import com.ixvario.base.BaseActivity;
import com.ixvario.utils.ImageLoaderUtils;

import java.util.ArrayList;

/**
 * 图片浏览：extras "photos"（图片URL列表）和 "index"（先显示的位置），点图片关闭
 */
public class PhotoViewActivity extends BaseActivity {

	@ViewInject(R.id.vp_photo)
	private HackyViewPager vp_photo;
	@ViewInject(R.id.tv_photo_index)
	private TextView tv_photo_index;

	private ArrayList<String> mPhotos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_view);
		ViewUtils.inject(this);

		// A missing extra becomes an empty list, so the pager shows no pages.
		mPhotos = getIntent().getStringArrayListExtra("photos");
		if (mPhotos == null) {
			mPhotos = new ArrayList<String>();
		}
		int index = getIntent().getIntExtra("index", 0);

		vp_photo.setAdapter(new PhotoPagerAdapter());
		vp_photo.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
		// The page-change listener only reports later page changes, so the label for the first
		// page is set directly here.
		vp_photo.setCurrentItem(index);
		showIndex(index);
	}

	private void showIndex(int position) {
		// The position is zero-based and shown one-based: position 1 of 5 photos reads "2/5".
		tv_photo_index.setText((position + 1) + "/" + mPhotos.size());
	}

	private class PhotoPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mPhotos.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A new view is built for each page. The view is both added to the container and
			// returned as the page key, which is why isViewFromObject compares by identity and
			// destroyItem removes the key itself.
			ImageView photo = new ImageView(PhotoViewActivity.this);
			photo.setScaleType(ImageView.ScaleType.FIT_CENTER);
			ImageLoaderUtils.displayImage(mPhotos.get(position), photo, R.drawable.loading_failed_image);
			photo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			container.addView(photo, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return photo;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
