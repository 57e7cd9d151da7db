package com.ixvario.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * Grid manager for a RecyclerView laid out at full height inside a scrolling parent: it wraps all
 * rows and leaves vertical scrolling to the parent.
 */
public class FullyGridLayoutManager extends GridLayoutManager {

	public FullyGridLayoutManager(Context context, int spanCount) {
		super(context, spanCount);
	}

	@Override
	public boolean canScrollVertically() {
		// Returning false lets vertical drags go to the scrolling parent.
		return false;
	}
}
