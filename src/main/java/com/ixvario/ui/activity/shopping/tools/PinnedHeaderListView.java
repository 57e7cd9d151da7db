/*
 * Draws one extra header view over the rows of a ListView, placing it again after every layout
 * pass. setPinnedHeaderView stores the view, onMeasure and onLayout size and place it, and
 * controlPinnedHeader asks a PinnedHeaderAdapter whether to hide it, fix it at the top or shift it
 * upward. That call also sets mHeaderVisible, which dispatchDraw reads to paint the header after
 * the rows. Nothing happens unless both a header view and an adapter of that interface are
 * present.
 */
package com.ixvario.ui.activity.shopping.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that keeps a section header pinned at its top; the adapter tells per first visible
 * row whether the header is hidden, fixed, or being pushed up by the next section.
 */
public class PinnedHeaderListView extends ListView {

	/**
	 * These values must match what getPinnedHeaderState returns; any other value leaves
	 * mHeaderVisible and the header position as they were.
	 */
	private static final int PINNED_HEADER_GONE = 0;
	private static final int PINNED_HEADER_VISIBLE = 1;
	private static final int PINNED_HEADER_PUSHED_UP = 2;

	private View mHeaderView;
	private boolean mHeaderVisible;

	public PinnedHeaderListView(Context context) {
		super(context);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The view drawn pinned at the top; the adapter fills it in configurePinnedHeader. */
	public void setPinnedHeaderView(View view) {
		mHeaderView = view;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			// Measured with the list's own specs so that its measured width and height are ready
			// when onLayout places it.
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mHeaderView != null) {
			mHeaderView.layout(0, 0, mHeaderView.getMeasuredWidth(), mHeaderView.getMeasuredHeight());
			// Runs after super.onLayout so that child 0, whose bottom drives the pushed-up offset,
			// is already in place.
			controlPinnedHeader(getFirstVisiblePosition());
		}
	}

	public void controlPinnedHeader(int position) {
		ListAdapter adapter = getAdapter();
		if (mHeaderView == null || !(adapter instanceof PinnedHeaderAdapter)) {
			return;
		}
		PinnedHeaderAdapter pinnedAdapter = (PinnedHeaderAdapter) adapter;
		// This is the laid-out height, which is 0 until the header has been through layout once.
		int headerHeight = mHeaderView.getHeight();
		switch (pinnedAdapter.getPinnedHeaderState(position)) {
			case PINNED_HEADER_GONE:
				mHeaderVisible = false;
				break;
			case PINNED_HEADER_VISIBLE:
				pinnedAdapter.configurePinnedHeader(mHeaderView, position, 255);
				if (mHeaderView.getTop() != 0) {
					mHeaderView.layout(0, 0, mHeaderView.getMeasuredWidth(), headerHeight);
				}
				mHeaderVisible = true;
				break;
			case PINNED_HEADER_PUSHED_UP:
				View firstView = getChildAt(0);
				int bottom = firstView == null ? headerHeight : firstView.getBottom();
				// Example: a 40 px header with the first row ending at 30 gives y = -10, so the
				// header sits 10 px above the top, and alpha = 255 * 30 / 40 = 191. When the row
				// ends at 40 or lower, y is 0 and alpha is 255. A zero height skips the division.
				int y = bottom < headerHeight ? bottom - headerHeight : 0;
				int alpha = headerHeight == 0 ? 255 : 255 * (headerHeight + y) / headerHeight;
				pinnedAdapter.configurePinnedHeader(mHeaderView, position, alpha);
				// The header is laid out again only when its offset changed, so scroll frames with
				// no movement cost no layout.
				if (mHeaderView.getTop() != y) {
					mHeaderView.layout(0, y, mHeaderView.getMeasuredWidth(), headerHeight + y);
				}
				mHeaderVisible = true;
				break;
		}
		// Triggers dispatchDraw so that the new position, alpha or visibility shows.
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderVisible) {
			// Drawn after the rows so that it covers them.
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}

	public interface PinnedHeaderAdapter {
		/** 0: no header, 1: header fixed at the top, 2: header pushed up by the next section. */
		int getPinnedHeaderState(int position);

		void configurePinnedHeader(View header, int position, int alpha);
	}
}
