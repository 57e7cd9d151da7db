package com.ixvario.view;

import android.content.Context;
import android.util.AttributeSet;

import com.ixvario.ui.activity.shopping.MyListView;

/**
 * ListView that shows all its rows inside a scrolling parent; the same view as MyListView.
 */
public class ListViewNoScroll extends MyListView {

	/**
	 * Both constructors only pass through, so XML and code inflation behave exactly as MyListView.
	 */
	public ListViewNoScroll(Context context) {
		super(context);
	}

	public ListViewNoScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
