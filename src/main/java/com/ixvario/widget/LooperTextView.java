package com.ixvario.widget;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * The mall's scrolling notice line; the same view as TextSwitcherView.
 */
public class LooperTextView extends TextSwitcherView {

	public LooperTextView(Context context) {
		super(context);
	}

	public LooperTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTipList(List<String> tips) {
		// Copies into the ArrayList that setTexts takes; null clears the notice.
		setTexts(tips == null ? null : new ArrayList<String>(tips));
	}
}
