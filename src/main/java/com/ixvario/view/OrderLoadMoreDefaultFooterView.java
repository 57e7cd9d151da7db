package com.ixvario.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The order lists' load-more footer; the same footer as TGLoadMoreDefaultFooterView.
 */
public class OrderLoadMoreDefaultFooterView extends TGLoadMoreDefaultFooterView {

	/**
	 * Constructors only pass through; look and load states all come from
	 * TGLoadMoreDefaultFooterView.
	 */
	public OrderLoadMoreDefaultFooterView(Context context) {
		super(context);
	}

	public OrderLoadMoreDefaultFooterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
