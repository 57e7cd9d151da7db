package com.ixvario.utils;

import android.view.View;
import android.widget.AbsListView;

public class TGViewUtils {

	/** List or grid cell layout params of the given size (the view's own ones are reused when it has them) */
	public static AbsListView.LayoutParams getAbsLayoutParams(View view, int width, int height) {
		// An existing params object is changed in place, which updates the view's own params;
		// other types get a new object.
		if (view.getLayoutParams() instanceof AbsListView.LayoutParams) {
			AbsListView.LayoutParams params = (AbsListView.LayoutParams) view.getLayoutParams();
			params.width = width;
			params.height = height;
			return params;
		}
		return new AbsListView.LayoutParams(width, height);
	}
}
