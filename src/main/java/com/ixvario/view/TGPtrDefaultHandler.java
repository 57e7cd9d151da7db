package com.ixvario.view;

import android.os.Build;
import android.view.View;
import android.widget.AbsListView;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * Only the pull check is supplied here; subclasses provide the rest of PtrHandler.
 */
public abstract class TGPtrDefaultHandler implements PtrHandler {

    /**
     * Default implement for check can perform pull to refresh
     */
    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return checkContentCanBePulledDown(frame, content, header);
    }

    /**
     * Default implement for check if the content can be pulled down,
     * 当content 通过scroll往上或往下滚动时的判断，
     * 比如一般用户往下拉刷新，就是content已经拉到头时，不能再scroll，此时就可以开始进行下来的刷新操作。
     *
     * @param frame   PtrFrameLayout
     * @param content content view
     * @param header  header view
     * @return true if content view cannot scroll up, or it will return false;
     */
    public static boolean checkContentCanBePulledDown(PtrFrameLayout frame, View content, View header) {
        // Refresh is allowed only when the content is at its top; frame and header are not
        // consulted.
        return !canChildScrollUp(content);
    }

    /**
     * Check if a view can scroll up
     *
     * @param view AbsListView WebView or TextView
     * @return true if can scroll up
     */
    public static boolean canChildScrollUp(View view) {
        // canScrollVertically is not available below API 14, so scroll state is read by hand.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (view instanceof AbsListView) {
                final AbsListView absListView = (AbsListView) view;
                // A list with no children counts as at its top.
                return absListView.getChildCount() > 0
                        && (absListView.getFirstVisiblePosition() > 0 || absListView
                        .getChildAt(0).getTop() < absListView.getPaddingTop());
            } else {
                return view.getScrollY() > 0;
            }
        } else {
            // -1 asks whether the view can scroll toward its top.
            return view.canScrollVertically(-1);
        }
    }
}
