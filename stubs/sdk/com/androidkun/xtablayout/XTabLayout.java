// Stand-in for XTabLayout (com.androidkun.xtablayout): a strip of title tabs joined to a ViewPager, with an
// underline that follows the pages; tapping a tab turns the pager to it.
package com.androidkun.xtablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class XTabLayout extends HorizontalScrollView {

	private static final int SELECTED_COLOR = Color.parseColor("#FE9E38");
	private static final int NORMAL_COLOR = Color.parseColor("#666666");

	private final Strip strip;
	private int displayNum;
	private ViewPager viewPager;
	private int selected;
	private float selectedOffset;

	private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			selected = position;
			selectedOffset = positionOffset;
			strip.invalidate();
		}

		@Override
		public void onPageSelected(int position) {
			select(position);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	/**
	 * Only HorizontalScrollView's own attributes are read here, through super; the library's XML
	 * attributes for indicator and text colours are ignored, so the fixed colours above always
	 * apply.
	 */
	public XTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		setFillViewport(true);
		strip = new Strip(context);
		addView(strip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** How many tabs share the visible width; 0 lets each tab take its own width. */
	public void setxTabDisplayNum(int num) {
		displayNum = num;
		requestLayout();
	}

	/** Makes one tab per page of the pager's current adapter, titled by getPageTitle. */
	public void setupWithViewPager(final ViewPager pager) {
		if (viewPager != null) {
			viewPager.removeOnPageChangeListener(pageListener);
		}
		viewPager = pager;
		strip.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			TextView tab = new TextView(getContext());
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			CharSequence title = adapter.getPageTitle(i);
			tab.setText(title == null ? "" : title);
			int pad = dp(12);
			tab.setPadding(pad, 0, pad, 0);
			final int position = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(position);
				}
			});
			strip.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
		}
		pager.addOnPageChangeListener(pageListener);
		select(pager.getCurrentItem());
		requestLayout();
	}

	private void select(int position) {
		selected = position;
		selectedOffset = 0;
		for (int i = 0; i < strip.getChildCount(); i++) {
			((TextView) strip.getChildAt(i)).setTextColor(i == position ? SELECTED_COLOR : NORMAL_COLOR);
		}
		View tab = strip.getChildAt(position);
		if (tab != null) {
			smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
		}
		strip.invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		for (int i = 0; i < strip.getChildCount(); i++) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) strip.getChildAt(i).getLayoutParams();
			if (displayNum > 0 && width > 0) {
				lp.width = width / displayNum;
				lp.weight = 0;
			} else {
				lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
				lp.weight = 1;
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private int dp(int value) {
		return Math.round(value * getResources().getDisplayMetrics().density);
	}

	/** The row of tabs; draws the underline below the selected tab, sliding as the pages scroll. */
	private class Strip extends LinearLayout {
		private final Paint paint = new Paint();

		Strip(Context context) {
			super(context);
			setOrientation(HORIZONTAL);
			setWillNotDraw(false);
			paint.setColor(SELECTED_COLOR);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			View tab = getChildAt(selected);
			if (tab == null) {
				return;
			}
			float left = tab.getLeft();
			float right = tab.getRight();
			View next = getChildAt(selected + 1);
			if (next != null && selectedOffset > 0) {
				left += (next.getLeft() - left) * selectedOffset;
				right += (next.getRight() - right) * selectedOffset;
			}
			canvas.drawRect(left, getHeight() - dp(2), right, getHeight(), paint);
		}
	}
}
