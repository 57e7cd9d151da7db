/*
 * setTabs replaces any existing children with one grey-backed TextView per string, and the parent
 * layout wraps them onto new lines.
 */
package com.ixvario.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.ixvario.ui.activity.shopping.AutoNewLineLayout;

/**
 * Wrapping row of small grey tags (e.g. the chosen goods attributes).
 */
public class TagsLayout extends AutoNewLineLayout {

	public TagsLayout(Context context) {
		super(context);
	}

	public TagsLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTabs(String[] tabs) {
		// Cleared first so repeated calls show only the latest tags.
		removeAllViews();
		// Converts dp to whole pixels rounded to nearest: at density 1.75, 6 dp gives 10.5 + 0.5 =
		// 11 px and 2 dp gives 3.5 + 0.5 = 4 px.
		int padH = (int) (6 * getResources().getDisplayMetrics().density + 0.5f);
		int padV = (int) (2 * getResources().getDisplayMetrics().density + 0.5f);
		for (String tab : tabs) {
			TextView tv = new TextView(getContext());
			tv.setText(tab);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			tv.setTextColor(Color.parseColor("#666666"));
			tv.setBackgroundColor(Color.parseColor("#F0F0F0"));
			tv.setPadding(padH, padV, padH, padV);
			addView(tv);
		}
	}
}
