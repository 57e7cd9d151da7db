/*
 * Makes a ListView measure to the total height of its rows instead of a single visible viewport,
 * keeping the width spec the parent supplies.
 */
package com.ixvario.ui.activity.shopping;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 重写的listview，用于处理在scrollview中只会显示一行的问题
 * 
 */
public class MyListView extends ListView {
  // 以下为重写构造方法
  public MyListView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }
 
  public MyListView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
 
  public MyListView(Context context) {
    super(context);
  }
 
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    /**
     * 获取listview的高度：int最大值右移2位，然后使用AT_MOST
     * */
    int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE>> 2,
        View.MeasureSpec.AT_MOST);
    // The parent's height spec is discarded, so any height limit the parent imposes is ignored and
    // only the rows' combined height, capped at that shifted maximum, decides the result.
    super.onMeasure(widthMeasureSpec, expandSpec);
  }
}
