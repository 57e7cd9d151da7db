/*
 * Drag state lives in dispatchTouchEvent: when the content can scroll no further in the finger's
 * direction, the first child is laid out shifted instead of scrolled, with mNormal remembering its
 * resting bounds, and release animates it back to them.
 */
package com.ixvario.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

/**
 * ScrollView whose content can be dragged past its top or bottom edge by half the finger's travel
 * and springs back when released.
 */
public class ReboundScrollView extends ScrollView {

	private View mContent;
	private final Rect mNormal = new Rect();
	private float mLastY;
	private boolean mDragging;

	public ReboundScrollView(Context context) {
		super(context);
	}

	public ReboundScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (getChildCount() > 0) {
			mContent = getChildAt(0);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mContent == null) {
			return super.dispatchTouchEvent(ev);
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				float y = ev.getY();
				// Half the finger's travel since the last event: a 40 px move down shifts the
				// content 20 px.
				int deltaY = (int) ((y - mLastY) / 2);
				mLastY = y;
				boolean atTop = !canScrollVertically(-1);
				boolean atBottom = !canScrollVertically(1);
				int offset = mContent.getTop() - mNormal.top;
				if (mDragging || (atTop && deltaY > 0) || (atBottom && deltaY < 0)) {
					if (!mDragging) {
						// Resting bounds are captured at the start of each drag, so the offset
						// read above from older bounds is replaced by 0.
						mNormal.set(mContent.getLeft(), mContent.getTop(), mContent.getRight(), mContent.getBottom());
						offset = 0;
						mDragging = true;
					}
					int newOffset = offset + deltaY;
					// A drag that moves back past the resting place stops at 0 and ends the drag,
					// so the next move scrolls normally.
					if ((offset > 0 && newOffset < 0) || (offset < 0 && newOffset > 0)) {
						newOffset = 0;
					}
					mContent.layout(mNormal.left, mNormal.top + newOffset, mNormal.right, mNormal.bottom + newOffset);
					if (newOffset == 0) {
						mDragging = false;
					}
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mDragging) {
					// Slides from the current offset to 0 over 200 ms while the child is laid out
					// back at rest, so it appears to spring back.
					TranslateAnimation anim = new TranslateAnimation(0, 0, mContent.getTop() - mNormal.top, 0);
					anim.setDuration(200);
					mContent.startAnimation(anim);
					mContent.layout(mNormal.left, mNormal.top, mNormal.right, mNormal.bottom);
					mDragging = false;
					// Passed on as a cancel so the ScrollView and its children don't treat the
					// release as a fling or a click.
					ev.setAction(MotionEvent.ACTION_CANCEL);
				}
				break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
