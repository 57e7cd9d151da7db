/*
 * Shows the guide images in a swipeable pager and leads into MainActivity. The pager adapter
 * builds one full-screen ImageView per entry of GUIDE_PAGES, a page-change listener shows the
 * start button only on the last page, and tapping the button opens MainActivity and finishes this
 * screen so Back does not return to the guide.
 */
package com.ixvario;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvario.base.BaseActivity;

/**
 * 引导页：首次安装或更新后由TGWelcomeActivity打开，翻完引导图后进入MainActivity
 */
public class TGGuideActivity extends BaseActivity {

	/**
	 * The last index decides where the start button appears, so with these three pages it shows at
	 * position 2.
	 */
	private static final int[] GUIDE_PAGES = {R.drawable.guide_page_1, R.drawable.guide_page_2,
			R.drawable.guide_page_3};

	@ViewInject(R.id.vp_guide)
	private ViewPager vp_guide;

	@ViewInject(R.id.btn_guide_start)
	private Button btn_guide_start;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		// Must follow setContentView, because the injected fields are looked up in the inflated
		// layout.
		ViewUtils.inject(this);

		vp_guide.setAdapter(new GuidePagerAdapter());
		vp_guide.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// 最后一页才显示“立即体验”
				btn_guide_start.setVisibility(position == GUIDE_PAGES.length - 1 ? View.VISIBLE : View.GONE);
			}
		});
		// onPageSelected does not fire for the initial page, so the button is hidden here
		// explicitly.
		btn_guide_start.setVisibility(View.GONE);
	}

	@OnClick({R.id.btn_guide_start})
	public void onClick(View v) {
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	private class GuidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return GUIDE_PAGES.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so identity is the match.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView page = new ImageView(TGGuideActivity.this);
			page.setScaleType(ImageView.ScaleType.CENTER_CROP);
			page.setImageResource(GUIDE_PAGES[position]);
			container.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
