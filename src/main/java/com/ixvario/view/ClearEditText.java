/*
 * Shows a clear icon in the right compound slot only while focused and non-empty, recomputing it
 * on each text and focus change; an ACTION_UP over the icon empties the text. It also wraps the
 * input connection so each commitText or finishComposingText from the input method notifies the
 * finish-composing listener after the text is applied.
 */
package com.ixvario.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

import com.ixvario.R;

/**
 * EditText with a clear icon on the right while it has focus and text; tapping the icon empties
 * it. The finish-composing listener hears when the input method ends a composition (commits
 * text), which is when callers read the final text.
 */
public class ClearEditText extends EditText {

	private Drawable mClearDrawable;
	private OnFinishComposingListener mFinishComposingListener;

	public ClearEditText(Context context) {
		super(context);
		init();
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Uses a right drawable given in XML if present, else delete_selector; bounds must be set
		// because setCompoundDrawables draws with the drawable's own bounds.
		mClearDrawable = getCompoundDrawables()[2];
		if (mClearDrawable == null) {
			mClearDrawable = getResources().getDrawable(R.drawable.delete_selector);
		}
		mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
		updateClearIcon();
	}

	private void updateClearIcon() {
		Drawable[] cd = getCompoundDrawables();
		// Slot 2 is the right one; the other three are passed back unchanged so left, top and
		// bottom drawables survive, and the setter runs only when the slot actually changes.
		Drawable right = isFocused() && !TextUtils.isEmpty(getText()) ? mClearDrawable : null;
		if (cd[2] != right) {
			setCompoundDrawables(cd[0], cd[1], right, cd[3]);
		}
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// The EditText constructor can call onTextChanged before init has set mClearDrawable,
		// hence the null check.
		if (mClearDrawable != null) {
			updateClearIcon();
		}
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		updateClearIcon();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The hit strip is the icon's width just inside the right padding; e.g. width 300, padding
		// 10 and icon 40 make any x above 250 a clear tap.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getPaddingRight() - mClearDrawable.getIntrinsicWidth()) {
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		InputConnection target = super.onCreateInputConnection(outAttrs);
		if (target == null) {
			return null;
		}
		// Each notification follows the super call, so the listener sees the committed text.
		return new InputConnectionWrapper(target, true) {
			@Override
			public boolean commitText(CharSequence text, int newCursorPosition) {
				boolean result = super.commitText(text, newCursorPosition);
				notifyFinishComposing();
				return result;
			}

			@Override
			public boolean finishComposingText() {
				boolean result = super.finishComposingText();
				notifyFinishComposing();
				return result;
			}
		};
	}

	private void notifyFinishComposing() {
		if (mFinishComposingListener != null) {
			mFinishComposingListener.finishComposing();
		}
	}

	public void setOnFinishComposingListener(OnFinishComposingListener listener) {
		mFinishComposingListener = listener;
	}

	public interface OnFinishComposingListener {
		void finishComposing();
	}
}
