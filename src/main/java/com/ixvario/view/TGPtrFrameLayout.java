/*
 * Installs the classic header in every constructor, so inflated and code-built instances behave
 * alike.
 */
package com.ixvario.view;

import android.content.Context;
import android.util.AttributeSet;

import in.srain.cube.views.ptr.PtrClassicDefaultHeader;
import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * Pull-to-refresh frame with the classic arrow/text header; its single layout child is the
 * content.
 */
public class TGPtrFrameLayout extends PtrFrameLayout {

	public TGPtrFrameLayout(Context context) {
		super(context);
		initHeader();
	}

	public TGPtrFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHeader();
	}

	public TGPtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initHeader();
	}

	private void initHeader() {
		PtrClassicDefaultHeader header = new PtrClassicDefaultHeader(getContext());
		setHeaderView(header);
		// Registering the header as a UI handler feeds it the pull and refresh states that update
		// its arrow and text; setHeaderView alone only places it.
		addPtrUIHandler(header);
	}
}
