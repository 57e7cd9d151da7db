/*
 * A ViewGroup that places its visible children in rows from left to right, wrapping to a new row
 * when the next child would pass the right edge. onMeasure and onLayout apply the same wrapping
 * rule, so rows break at the same children in both passes when the final width matches the
 * measured one. Children marked GONE take no space and add no gap.
 */
package com.ixvario.ui.activity.shopping;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and starts a new line when the next child does not fit,
 * with an 8dp gap between children and between lines.
 */
public class AutoNewLineLayout extends ViewGroup {

	/**
	 * The 8dp gap in pixels, rounded to the nearest value: at density 2.0, 8 × 2.0 + 0.5 = 16.5,
	 * which truncates to 16.
	 */
	private final int mSpacing;

	public AutoNewLineLayout(Context context) {
		this(context, null);
	}

	public AutoNewLineLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSpacing = (int) (8 * getResources().getDisplayMetrics().density + 0.5f);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		// With an UNSPECIFIED width there is no limit, so every child stays on one row.
		int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: widthSize - getPaddingLeft() - getPaddingRight();
		int lineWidth = 0;
		int lineHeight = 0;
		int usedWidth = 0;
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int cw = child.getMeasuredWidth();
			int ch = child.getMeasuredHeight();
			// A row wraps only when it already has a child, so a child wider than the row still
			// goes on an empty row by itself. Example: with a limit of 300, a gap of 16 and 200
			// used, a child 100 wide gives 316 > 300 and starts a new row.
			if (lineWidth > 0 && lineWidth + mSpacing + cw > maxLineWidth) {
				height += lineHeight + mSpacing;
				lineWidth = 0;
				lineHeight = 0;
			}
			// The gap is added only between children, never before the first child of a row.
			lineWidth += (lineWidth > 0 ? mSpacing : 0) + cw;
			lineHeight = Math.max(lineHeight, ch);
			usedWidth = Math.max(usedWidth, lineWidth);
		}
		// The last row's height is added with no gap after it, plus the vertical padding.
		height += lineHeight + getPaddingTop() + getPaddingBottom();
		// An EXACTLY width uses the given size; otherwise the width is the widest row plus the
		// horizontal padding, capped at the given size for AT_MOST.
		int width = widthMode == MeasureSpec.EXACTLY ? widthSize : usedWidth + getPaddingLeft() + getPaddingRight();
		if (widthMode == MeasureSpec.AT_MOST) {
			width = Math.min(width, widthSize);
		}
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The wrap test here matches the one in onMeasure: x already includes the gap after the
		// previous child, so x + cw > maxRight is the same test as lineWidth + mSpacing + cw >
		// maxLineWidth.
		int maxRight = r - l - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int cw = child.getMeasuredWidth();
			int ch = child.getMeasuredHeight();
			if (x > getPaddingLeft() && x + cw > maxRight) {
				x = getPaddingLeft();
				y += lineHeight + mSpacing;
				lineHeight = 0;
			}
			child.layout(x, y, x + cw, y + ch);
			// The gap is added after every child and only checked when the next child is placed,
			// so a trailing gap never pushes a row to wrap.
			x += cw + mSpacing;
			lineHeight = Math.max(lineHeight, ch);
		}
	}
}
