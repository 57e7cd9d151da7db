/*
 * Base class for popups whose subclasses fill in three hooks. Only the constructor taking a
 * content view, width and height stores mContentView. It also makes the window focusable,
 * touchable and dismissable from outside, then calls initStyle, initViews and initEvents in that
 * order.
 */
package com.ixvario.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.PopupWindow;

public abstract class BasePopupWindow extends PopupWindow {
    protected View mContentView;

    public BasePopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BasePopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BasePopupWindow(Context context) {
        super(context);
    }

    public BasePopupWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
    }

    public BasePopupWindow(View contentView, int width, int height) {

        super(contentView, width, height, true);
        this.mContentView=contentView;
        setFocusable(true);
        setOutsideTouchable(true);
        // The hooks run inside the constructor, before any subclass field initializers. They
        // should not rely on subclass fields that are assigned in their declarations.
        initStyle();
        // 背景透明，目的响应back键
        setBackgroundDrawable(new ColorDrawable());
        setTouchable(true);
        initViews(mContentView.getContext());
        initEvents();
    }

    public BasePopupWindow(View contentView) {
        super(contentView);
    }

    public BasePopupWindow(int width, int height) {
        super(width, height);
    }

    public BasePopupWindow() {
    }

    public abstract void initStyle();

    public abstract void initViews(Context mContext);

    public abstract void initEvents();

    /**
     * Looks up the view inside mContentView, which only the constructor taking a content view,
     * width and height sets.
     */
    public View findViewById(int id) {
        return mContentView.findViewById(id);
    }

}
