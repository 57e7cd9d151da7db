/*
 * A scrollable list of choices behind one DropdownButton, with the selected item held in current.
 * bind rebuilds the rows, reusing existing row and divider views, and tags each row with its item.
 * It selects the first item whose id matches nowStatus, or else the first item, and sets click
 * handlers on the rows and the button. flush redraws each row's text and check mark from current
 * and copies the selected item's title_text onto the button. A row tap sets current, calls flush,
 * hides the container and reports onSelectionChanged only when the selection changed.
 */
package com.ixvario.widget.dropdownmenu;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.ixvario.R;

import java.util.LinkedList;
import java.util.List;

public class DropdownListView extends ScrollView {

	public LinearLayout linearLayout;
	public List<? extends DropdownItemObject> list;
	public DropdownItemObject current;
	public DropdownButton button;

	public DropdownListView(Context context) {
		this(context, null);
	}

	public DropdownListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DropdownListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		View root = LayoutInflater.from(getContext()).inflate(R.layout.dropdown_tab_list, this, true);
		linearLayout = (LinearLayout) root.findViewById(R.id.linearLayout);
	}

	public void flush() {
		int childCount = linearLayout.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View view = linearLayout.getChildAt(i);
			if (view instanceof DropdownListItemView) {
				DropdownListItemView listItem = (DropdownListItemView) view;
				DropdownItemObject data = (DropdownItemObject) listItem.getTag();
				if (data == null) {
					// An untagged row ends the whole pass with return, leaving the rows after it
					// unrefreshed.
					return;
				}

				// Compares by identity, so only the exact object stored in current is shown as
				// checked.
				boolean checked = data == current;
				String suffix = data.getSuffix();
				// A non-empty suffix is appended directly, so text "All" with suffix "(3)" shows
				// "All(3)".
				listItem.bind(TextUtils.isEmpty(suffix) ? data.text : data.text + suffix, checked);

				if (checked) {
					button.setText(data.title_text);
				}
			}
		}
	}

	public void bind(List<? extends DropdownItemObject> list, final DropdownButton button, final Container container, int nowStatus) {
		// Cleared so that a selection from an earlier bind cannot carry over to the new list.
		current = null;
		this.list = list;
		this.button = button;

		// existing child views are reused instead of inflating new ones
		LinkedList<View> divider = new LinkedList<View>();
		LinkedList<DropdownListItemView> item = new LinkedList<DropdownListItemView>();

		int childCount = linearLayout.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View view = linearLayout.getChildAt(i);
			if (view instanceof DropdownListItemView) {
				item.add((DropdownListItemView) view);
			} else {
				divider.add(view);
			}
		}

		// The old children are collected into the two pools before removal, then re-added in list
		// order; any pooled views left over are dropped.
		linearLayout.removeAllViews();

		LayoutInflater inflater = LayoutInflater.from(getContext());

		// Dividers go only between items, so three items give item, divider, item, divider, item.
		boolean first = true;
		for (final DropdownItemObject data : list) {
			if (first) {
				first = false;
			} else {
				View dividerView = divider.poll();
				if (dividerView == null) {
					dividerView = inflater.inflate(R.layout.dropdown_tab_list_divider, linearLayout, false);
				}
				linearLayout.addView(dividerView);
			}

			DropdownListItemView itemView = item.poll();
			if (itemView == null) {
				itemView = (DropdownListItemView) inflater.inflate(R.layout.dropdown_tab_list_item, linearLayout, false);
			}
			itemView.setTag(data);
			itemView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the item from the tag at click time, so the handler follows whatever
					// item the row is currently bound to.
					DropdownItemObject data = (DropdownItemObject) v.getTag();
					if (data == null) {
						return;
					}

					DropdownItemObject old = current;

					current = data;

					flush();

					container.hide();

					// Tapping the already selected row hides the list without sending a selection
					// change.
					if (old != current) {
						container.onSelectionChanged(DropdownListView.this, current);
					}

				}
			});
			linearLayout.addView(itemView);
			// The current == null check makes the first item with a matching id win when ids
			// repeat.
			if (data.id == nowStatus && current == null) {
				current = data;
			}
		}

		// The button's click listener is replaced on every bind; it toggles on this list's own
		// visibility.
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (DropdownListView.this.getVisibility() == View.VISIBLE) {
					container.hide();
				} else {
					container.show(DropdownListView.this);
				}
			}
		});

		// With no id match the first item is selected; an empty list leaves current null, and
		// flush then does not change the button text.
		if (current == null && list.size() > 0) {
			current = list.get(0);
		}

		flush();
	}

	public static interface Container extends DropdownContainer {
		public void onSelectionChanged(DropdownListView dropdownList, DropdownItemObject e);

		public void setSelector(String currentItem, int id);

	}

}
