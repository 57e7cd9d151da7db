/*
 * Builds and drives a bar of drop-down order filters (status, role, kind, plus a combined filter
 * panel) inside an activity's layout. init looks up the buttons, panels and shared mask view,
 * loads three animations, and has the inner controller fill one item list per filter and bind it
 * to its panel. The controller is the callback target for every panel: it keeps at most one panel
 * open, animates the mask with it, and forwards selection changes to the optional
 * DropDownListener. setSelector and setFilterViewSelectedItem let callers push a selection back
 * into the panels, so init must run first.
 */
package com.ixvario.widget;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ScrollView;

import com.ixvario.R;
import com.ixvario.widget.dropdownmenu.DropdownButton;
import com.ixvario.widget.dropdownmenu.DropdownItemObject;
import com.ixvario.widget.dropdownmenu.DropdownListView;

import java.util.ArrayList;
import java.util.List;

public class DropDownMenuHolder {

	/**
	 * Id of the first "all" entry in every item list; selecting it clears the button highlight in
	 * setSelector.
	 */
	private static final int ID_ALL = 0;
	/**
	 * Status ids equal indexes into ORDER_STATUS, because init gives each status item its array
	 * index as id.
	 */
	public static int order_status_1 = 1;
	public static int order_status_2 = 2;
	public static int order_status_3 = 3;
	public static int order_status_4 = 4;
	public static int order_status_5 = 5;
	public static int order_status_6 = 6;
	public static int order_status_7 = 7;
	/**
	 * Role ids as built in init: entry i > 0 gets 1 << (i - 1), so roles 1 to 4 map to 1, 2, 4 and
	 * 8.
	 */
	public static int order_type_1 = 1;
	public static int order_type_2 = 2;
	public static int order_type_4 = 4;
	public static int order_type_8 = 8;

	/**
	 * The value array and its _TITLE twin must have equal length; init reads both at each index,
	 * and index 0 of the title array is the header label shown while "all" is chosen.
	 */
	public static String[] ORDER_STATUS = new String[] { "全部", "待付款", "待应答", "待取件",
			"待收件", "待确认", "已完成", "已取消" };
	public static String[] ORDER_STATUS_TITLE = new String[] { "状态", "待付款",
			"待应答", "待取件", "待收件", "待确认", "已完成", "已取消" };
	/**
	 * Indexed by status id, 0 to 7, matching ORDER_STATUS.
	 */
	public static String[] ORDER_STATUS_INFOS = new String[] {  "全部状态",
			"",
			"正在等待捎货人应答",
			"将按时取件",
			"正在派件中",
			"请确认签收并评价（否则默认在派件完成24小时后自动确认）",
			"感谢使用捎货，期待再次为您服务！",
			"感谢使用捎货，期待再次为您服务！"};

	public static String[] ORDER_ROLE = new String[] { "全部", "我寄出的", "我收到的",
			"我捎货的", "我代下单的" };
	public static String[] ORDER_ROLE_TITLE = new String[] { "角色", "我寄出的",
			"我收到的", "我捎货的", "我代下单的" };

	public static String[] ORDER_KIND = new String[] { "全部", "帮我送", "帮我买",
			"捎货云商" };
	public static String[] ORDER_KIND_TITLE = new String[] { "订单分类", "帮我送",
			"帮我买", "捎货云商" };

	public static String[] ORDER_TIME = new String[] { "全部", "今天", "最近三天",
			"更早" };
	public static String[] ORDER_TIME_TITLE = new String[] { "下单时间", "今天",
			"最近三天", "更早" };

	DropdownListView dropdownLVOrderStatus;
	DropdownButton dropdownBtnOrderStatus;
	DropdownListView dropdownLVOrderRole;
	DropdownButton dropdownBtnOrderRole;
	DropdownListView dropdownLVOrderKind;
	DropdownButton dropdownBtnOrderKind;
	DropdownFilterView dropdownFVOrderFilter;
	DropdownButton dropdownBtnOrderFilter;

	Animation dropdown_in;
	Animation dropdown_out;
	Animation dropdown_mask_out;
	View mask;

	/**
	 * Created with the holder, but its panels and lists exist only after init.
	 */
	private DropdownButtonsController dropdownButtonsController = new DropdownButtonsController();
	
	/**
	 * Every view id must be in the activity's layout; a missing one leaves a null field and fails
	 * on first use.
	 */
	public void init(Activity activity){
		mask = activity.findViewById(R.id.mask);
		dropdownBtnOrderRole = (DropdownButton) activity
				.findViewById(R.id.dropdownBtnOrderRole);
		dropdownBtnOrderStatus = (DropdownButton) activity
				.findViewById(R.id.dropdownBtnOrderStatus);
		dropdownBtnOrderKind = (DropdownButton) activity
				.findViewById(R.id.dropdownBtnOrderKind);
		dropdownBtnOrderFilter = (DropdownButton) activity
				.findViewById(R.id.dropdownBtnOrderFilter);

		dropdownLVOrderRole = (DropdownListView) activity
				.findViewById(R.id.dropdownLVOrderRole);
		dropdownLVOrderStatus = (DropdownListView) activity
				.findViewById(R.id.dropdownLVOrderStatus);
		dropdownLVOrderKind = (DropdownListView) activity
				.findViewById(R.id.dropdownLVOrderKind);
		dropdownFVOrderFilter = (DropdownFilterView) activity
				.findViewById(R.id.dropdownFVOrderFilter);

		dropdown_in = AnimationUtils.loadAnimation(activity,
				R.anim.dropdown_in);
		dropdown_out = AnimationUtils.loadAnimation(activity,
				R.anim.dropdown_out);
		dropdown_mask_out = AnimationUtils.loadAnimation(activity,
				R.anim.dropdown_mask_out);

		// Runs after the views and animations are assigned, since the controller binds the panels
		// and sets a listener on dropdown_mask_out.
		dropdownButtonsController.init();
		
		// Tapping the dimmed mask outside an open panel closes it.
		mask.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dropdownButtonsController.hide();
			}
		});
		dropdownButtonsController.flushCounts();
	}

	/**
	 * Shared container for all four panels; currentDropdownView is the one open panel, or null
	 * when none is.
	 */
	private class DropdownButtonsController implements DropdownListView.Container,
			DropdownFilterView.Container {

		private List<DropdownItemObject> datasetOrderRole = new ArrayList<DropdownItemObject>();
		private List<DropdownItemObject> datasetOrderStauts = new ArrayList<DropdownItemObject>();
		private List<DropdownItemObject> datasetOrderKind = new ArrayList<DropdownItemObject>();
		private List<DropdownItemObject> datasetOrderTime = new ArrayList<DropdownItemObject>();

		/**
		 * Either a DropdownListView or a DropdownFilterView; show and hide cast by that rule to
		 * reach its button.
		 */
		private ScrollView currentDropdownView;

		@Override
		public void show(ScrollView view) {
			// Opening a panel while another is open hides the old one at once with GONE, unlike
			// hide, so only the new panel is visible.
			if (currentDropdownView != null) {
				currentDropdownView.clearAnimation();
				currentDropdownView.startAnimation(dropdown_out);
				currentDropdownView.setVisibility(View.GONE);

				if (currentDropdownView instanceof DropdownListView) {
					((DropdownListView) currentDropdownView).button
							.setChecked(false);
				} else {
					((DropdownFilterView) currentDropdownView).button
							.setChecked(false);
				}
			}
			currentDropdownView = view;
			mask.clearAnimation();
			// The mask becomes visible with the panel and stays so until reset runs after the mask
			// fade-out.
			mask.setVisibility(View.VISIBLE);
			currentDropdownView.clearAnimation();
			currentDropdownView.startAnimation(dropdown_in);
			currentDropdownView.setVisibility(View.VISIBLE);
			if (view instanceof DropdownListView) {
				((DropdownListView) currentDropdownView).button
						.setChecked(true);
			} else {
				((DropdownFilterView) currentDropdownView).button
						.setChecked(true);
			}
		}

		@Override
		public void hide() {
			// Hides through animation only; the panel and mask are set GONE later, when
			// dropdown_mask_out ends and reset runs.
			if (currentDropdownView != null) {
				currentDropdownView.clearAnimation();
				currentDropdownView.startAnimation(dropdown_out);

				if (currentDropdownView instanceof DropdownListView) {
					((DropdownListView) currentDropdownView).button
							.setChecked(false);
				} else {
					((DropdownFilterView) currentDropdownView).button
							.setChecked(false);
				}

				mask.clearAnimation();
				mask.startAnimation(dropdown_mask_out);

			}
			// Cleared even when nothing was open, so the mask animation listener sees the closed
			// state.
			currentDropdownView = null;
		}

		/**
		 * Hard reset with no animation: every panel and the mask go GONE and any running animation
		 * is cleared.
		 */
		void reset() {
			dropdownLVOrderRole.setVisibility(View.GONE);
			dropdownLVOrderStatus.setVisibility(View.GONE);
			dropdownLVOrderKind.setVisibility(View.GONE);
			dropdownFVOrderFilter.setVisibility(View.GONE);
			mask.setVisibility(View.GONE);
			dropdownLVOrderStatus.clearAnimation();
			dropdownLVOrderRole.clearAnimation();
			dropdownLVOrderKind.clearAnimation();
			dropdownFVOrderFilter.clearAnimation();
			mask.clearAnimation();
		}

		/**
		 * Must run once; a second call appends another copy of every item, while the lookup loops
		 * below only scan the first copies.
		 */
		void init() {
			reset();
			for (int i = 0; i < ORDER_ROLE.length; i++) {
				// roles are bit flags; "all" is 0
				int roleId = 0;
				if (i == 0) {
					roleId = 0;
				} else {
					// For example i = 3 gives 1 << 2 = 4.
					roleId = 1 << (i - 1);
				}
				datasetOrderRole
						.add(new DropdownItemObject(ORDER_ROLE_TITLE[i],
								ORDER_ROLE[i], roleId, roleId + ""));
			}
			dropdownLVOrderRole.bind(datasetOrderRole, dropdownBtnOrderRole,
					this, ID_ALL);

			for (int i = 0; i < ORDER_STATUS.length; i++) {
				datasetOrderStauts.add(new DropdownItemObject(
						ORDER_STATUS_TITLE[i], ORDER_STATUS[i], i, i + ""));
			}
			dropdownLVOrderStatus.bind(datasetOrderStauts, dropdownBtnOrderStatus,
					this, ID_ALL);

			for (int i = 0; i < ORDER_KIND.length; i++) {
				datasetOrderKind.add(new DropdownItemObject(
						ORDER_KIND_TITLE[i], ORDER_KIND[i], i, i + ""));
			}
			dropdownLVOrderKind.bind(datasetOrderKind, dropdownBtnOrderKind,
					this, ID_ALL);

			for (int i = 0; i < ORDER_TIME.length; i++) {
				datasetOrderTime.add(new DropdownItemObject(
						ORDER_TIME_TITLE[i], ORDER_TIME[i], i, i + ""));
			}

			// The filter panel shares the same item objects as the three list panels, plus a time
			// list used nowhere else.
			dropdownFVOrderFilter.bind(datasetOrderStauts, datasetOrderRole,
					datasetOrderKind, datasetOrderTime, dropdownBtnOrderFilter,
					this);

			dropdown_mask_out.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Skips reset if a panel was opened again before the fade-out ended, so the
					// new panel stays visible.
					if (currentDropdownView == null) {
						reset();
					}
				}
			});
		}

		/**
		 * Refreshes the three list panels only; the filter panel is not flushed here.
		 */
		public void flushCounts() {
			dropdownLVOrderRole.flush();
			dropdownLVOrderStatus.flush();
			dropdownLVOrderKind.flush();
		}

		@Override
		public void onSelectionChanged(DropdownListView dropdownListView,
				DropdownItemObject selected) {
			// Listener is null until setDropDownListener is called; selections are then ignored.
			if (listener != null) {
				listener.onSelectionChanged(dropdownListView, selected);
			}
		}

		@Override
		public void setSelector(String selector, int type) {
			if (type == 0) {
				// selector must hold a decimal id, or Integer.valueOf throws
				// NumberFormatException; an id not in the list changes nothing.
				int status = Integer.valueOf(selector);
				for (int i = 0; i < ORDER_STATUS.length; i++) {
					DropdownItemObject item = datasetOrderStauts.get(i);
					if (item.id == status) {
						dropdownLVOrderStatus.current = item;
						dropdownLVOrderStatus.flush();
						// A chosen "all" entry clears the highlight, so the button looks
						// unfiltered.
						if (item.id != DropDownMenuHolder.ID_ALL) {
							dropdownBtnOrderStatus.setTextHighLight(true);
						} else {
							dropdownBtnOrderStatus.setTextHighLight(false);
						}
						break;
					}
				}
			} else if (type == 1) {
				// For roles the selector is the bit value, not the position: "4" picks the third
				// role.
				int status = Integer.valueOf(selector);
				for (int i = 0; i < ORDER_ROLE.length; i++) {
					DropdownItemObject item = datasetOrderRole.get(i);
					if (item.id == status) {
						dropdownLVOrderRole.current = item;
						dropdownLVOrderRole.flush();
						if (item.id != DropDownMenuHolder.ID_ALL) {
							dropdownBtnOrderRole.setTextHighLight(true);
						} else {
							dropdownBtnOrderRole.setTextHighLight(false);
						}
						break;
					}
				}
			} else {
				// The same lookup applied to the kind list.
				int status = Integer.valueOf(selector);
				for (int i = 0; i < ORDER_KIND.length; i++) {
					DropdownItemObject item = datasetOrderKind.get(i);
					if (item.id == status) {
						dropdownLVOrderKind.current = item;
						dropdownLVOrderKind.flush();
						if (item.id != DropDownMenuHolder.ID_ALL) {
							dropdownBtnOrderKind.setTextHighLight(true);
						} else {
							dropdownBtnOrderKind.setTextHighLight(false);
						}
						break;
					}
				}
			}
		}
		
		@Override
		public void onFilterViewSelectionChanged(DropdownItemObject status,
				DropdownItemObject role, DropdownItemObject kind,
				DropdownItemObject time) {
			if (listener != null) {
				listener.onFilterViewSelectionChanged(status, role, kind, time);
			}
		}

		@Override
		public void setFilterViewSelectedItem(int status, int role, int kind) {

			// Each lookup keeps the filter panel's previous item when no id matches; the time
			// selection is not touched here.
			for (DropdownItemObject item : datasetOrderStauts) {
				if (item.id == status) {
					dropdownFVOrderFilter.mCurrentStatus = item;
					break;
				}
			}
			for (DropdownItemObject item : datasetOrderRole) {
				if (item.id == role) {
					dropdownFVOrderFilter.mCurrentRole = item;
					break;
				}
			}
			for (DropdownItemObject item : datasetOrderKind) {
				if (item.id == kind) {
					dropdownFVOrderFilter.mCurrentKind = item;
					break;
				}
			}
			// Called once after all three fields are set so the panel redraws a consistent
			// selection.
			dropdownFVOrderFilter.setCurrentSelected();
		}

	}
	
	/**
	 * Optional; the controller checks it for null before each call.
	 */
	private DropDownListener listener;
	
	public void setDropDownListener(DropDownListener listener){
		this.listener = listener;
	}

	/**
	 * Requires init to have run, since the lookup reads the filled item lists by index.
	 */
	public void setSelector(String selector, int type) {
		dropdownButtonsController.setSelector(selector, type);
	}
	
	public void setFilterViewSelectedItem(int status, int role, int kind) {
		dropdownButtonsController.setFilterViewSelectedItem(status, role, kind);
	}	

	/**
	 * Receives selections from a single list panel, or all four values at once from the combined
	 * filter panel.
	 */
	public interface DropDownListener{
		void onSelectionChanged(DropdownListView dropdownListView,
				DropdownItemObject selected);
		
		void onFilterViewSelectionChanged(DropdownItemObject status,
				DropdownItemObject role, DropdownItemObject kind,
				DropdownItemObject time);
	}
}
