/*
 * A full-screen popup that hosts a CascadingMenuView built from a list of AddressModel provinces.
 * The menu reports a selection, as a map of AddressModel values, to an inner listener. That
 * listener forwards it to the listener set from outside and then closes the popup. Closing
 * restores the hosting window's alpha to 1, so the context must be an Activity.
 */
package com.ixvario.view;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.ixvario.bean.AddressModel;

import java.util.ArrayList;
import java.util.Map;

public class CascadingMenuPopWindow extends PopupWindow {

	private Context context;
	private CascadingMenuView cascadingMenuView;
	private CascadingMenuViewOnSelectListener menuViewOnSelectListener;
	ArrayList<AddressModel> provices;
	
	public CascadingMenuPopWindow(Context context,ArrayList<AddressModel> provices) {
		super(context);
		this.context = context;
		this.provices=provices;
		init();
	}

	/**
	 * 设置级联菜单选择后的接口
	 * 
	 * @param menuViewOnSelectListener
	 */
	public void setMenuViewOnSelectListener(
			CascadingMenuViewOnSelectListener menuViewOnSelectListener) {
		this.menuViewOnSelectListener = menuViewOnSelectListener;
	}

	/**
	 * 初始化
	 */
	public void init() {
		// Calling init again builds a fresh menu view and replaces the content.
		cascadingMenuView = new CascadingMenuView(context,provices);
		setContentView(cascadingMenuView);
		setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		setHeight(WindowManager.LayoutParams.MATCH_PARENT);
		setOutsideTouchable(true);
		setFocusable(true);
		setTouchable(true);

		cascadingMenuView
				.setCascadingMenuViewOnSelectListener(new MCascadingMenuViewOnSelectListener());

	}

	@Override
	public void dismiss() {
		// The cast fails unless the popup was created with an Activity context.
		WindowManager.LayoutParams params = ((Activity) context).getWindow()
				.getAttributes();
		// Resets the window to fully opaque on every dismissal.
		params.alpha = 1f;
		((Activity) context).getWindow().setAttributes(params);
		super.dismiss();
	}

	/**
	 * 级联菜单选择监听
	 * 
	 */
	public interface CascadingMenuViewOnSelectListener {
		public void getValue(Map<String, AddressModel> result);
	}

	class MCascadingMenuViewOnSelectListener implements
			CascadingMenuViewOnSelectListener {

		@Override
		public void getValue(Map<String, AddressModel> result) {
			// Without an outside listener, the selection is dropped and the popup stays open.
			if (menuViewOnSelectListener != null) {
				menuViewOnSelectListener.getValue(result);
				dismiss();
			}
		}

	}

}
