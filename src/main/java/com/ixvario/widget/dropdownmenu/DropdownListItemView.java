/*
 * A TextView used as one row of a dropdown list. bind sets the row text and marks the chosen row
 * with a right-side check icon and the main color.
 */
package com.ixvario.widget.dropdownmenu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ixvario.R;

public class DropdownListItemView extends TextView {

	public DropdownListItemView(Context context) {
		this(context, null);
	}

	public DropdownListItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DropdownListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void bind(CharSequence text, boolean checked) {
		setText(text);
		if (checked) {
			Drawable drawable = getResources().getDrawable(R.drawable.ic_task_status_list_check);
			setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
			setTextColor(getResources().getColor(R.color.main_color));
		} else {
			// Unchecked rows clear the icon and color explicitly, because DropdownListView reuses
			// row views and would otherwise show an old check mark.
			setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			setTextColor(getResources().getColor(R.color.normal_font_color));
		}
	}

}
