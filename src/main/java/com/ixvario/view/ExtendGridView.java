package com.ixvario.view;

import android.content.Context;
import android.util.AttributeSet;

import com.ixvario.ui.activity.shopping.MyGridView;

/**
 * GridView that shows all its rows inside a scrolling parent; the same view as MyGridView.
 */
public class ExtendGridView extends MyGridView {

	/**
	 * Adds only constructors; all behaviour comes from MyGridView.
	 */
	public ExtendGridView(Context context) {
		super(context);
	}

	public ExtendGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
