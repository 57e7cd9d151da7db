/*
 * Makes a GridView report the combined height of all its rows rather than a scrollable viewport
 * height, while the width spec from the parent passes through unchanged.
 */
package com.ixvario.ui.activity.shopping;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class MyGridView extends GridView {
 
  public MyGridView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
 
  public MyGridView(Context context) {
    super(context);
  }
 
  public MyGridView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }
 
  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	  // 高度用AT_MOST加极大值测量，使全部条目展开显示
	  int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE>> 2,
	  View.MeasureSpec.AT_MOST);
		// Shifting right by two keeps the size inside the 30 bits a MeasureSpec leaves beside its
		// two mode bits.
		super.onMeasure(widthMeasureSpec, expandSpec);
  }
}
