/*
 * Texts are copied into mTexts, and the mNext runnable, posted on the view's handler, advances
 * mIndex and reposts itself every INTERVAL ms. Rotation runs only with two or more texts and only
 * while attached: attach restarts it, detach removes it, and each start first removes any pending
 * post so only one chain runs.
 */
package com.ixvario.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.util.ArrayList;

/**
 * One-line notice that shows its texts in turn, each sliding up into place every three seconds.
 */
public class TextSwitcherView extends TextSwitcher implements ViewSwitcher.ViewFactory {

	private static final long INTERVAL = 3000;
	private final ArrayList<String> mTexts = new ArrayList<String>();
	private int mIndex;

	private final Runnable mNext = new Runnable() {
		@Override
		public void run() {
			// Wraps to the first text: with three texts, index 2 moves to 0.
			mIndex = (mIndex + 1) % mTexts.size();
			setText(mTexts.get(mIndex));
			postDelayed(this, INTERVAL);
		}
	};

	public TextSwitcherView(Context context) {
		this(context, null);
	}

	public TextSwitcherView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFactory(this);
		// New text slides in from one view height below and the old text leaves one height
		// upwards, 400 ms each.
		setInAnimation(slide(1f, 0f));
		setOutAnimation(slide(0f, -1f));
	}

	private static Animation slide(float fromY, float toY) {
		TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
		anim.setDuration(400);
		return anim;
	}

	@Override
	public View makeView() {
		TextView tv = new TextView(getContext());
		tv.setSingleLine(true);
		tv.setEllipsize(TextUtils.TruncateAt.END);
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		tv.setTextColor(Color.parseColor("#333333"));
		tv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		return tv;
	}

	/** Sets the texts to show in turn, starting with the first. */
	public void setTexts(ArrayList<String> texts) {
		removeCallbacks(mNext);
		mTexts.clear();
		if (texts != null) {
			mTexts.addAll(texts);
		}
		mIndex = 0;
		// setCurrentText shows the first text at once without the slide animation; an empty or
		// null list shows an empty line.
		setCurrentText(mTexts.isEmpty() ? "" : mTexts.get(0));
		// When detached, onAttachedToWindow starts the rotation instead.
		if (mTexts.size() > 1 && isAttachedToWindow()) {
			postDelayed(mNext, INTERVAL);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		removeCallbacks(mNext);
		if (mTexts.size() > 1) {
			postDelayed(mNext, INTERVAL);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(mNext);
		super.onDetachedFromWindow();
	}
}
