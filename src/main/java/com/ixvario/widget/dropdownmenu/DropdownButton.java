/*
 * A tab-style header button for a dropdown menu, built by inflating a layout with a label and a
 * bottom line into itself. setText and setTextHighLight change the label. setChecked swaps the
 * right-hand arrow icon and text color between the open and closed states.
 */
package com.ixvario.widget.dropdownmenu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvario.R;

public class DropdownButton extends RelativeLayout {

	TextView textView;
	View bottomLine;

	/**
	 * All constructors chain to the three-argument one, so init runs exactly once whether the view
	 * is built in code or from XML.
	 */
	public DropdownButton(Context context) {
		this(context, null);
	}

	public DropdownButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DropdownButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		// With attachToRoot set to true the layout is added into this view, so the label and line
		// are looked up inside the button itself.
		View root = LayoutInflater.from(getContext()).inflate(R.layout.dropdown_tab_button, this, true);
		textView = (TextView) root.findViewById(R.id.textView);
		bottomLine = root.findViewById(R.id.bottomLine);
	}

	public void setText(CharSequence text) {
		textView.setText(text);
	}

	public void setTextHighLight(boolean textHighLight) {
		if (textHighLight) {
			textView.setTextColor(getResources().getColor(R.color.main_color));
		} else {
			textView.setTextColor(getResources().getColor(R.color.black));
		}
	}

	public void setChecked(boolean checked) {

		Drawable ic_dropdown_normal = getResources().getDrawable(R.drawable.ic_dropdown_normal);
		Drawable right = null;
		if (checked) {
			right = getResources().getDrawable(R.drawable.ic_dropdown_actived);
			textView.setTextColor(getResources().getColor(R.color.main_color));
			bottomLine.setVisibility(View.GONE);
		} else {
			right = getResources().getDrawable(R.drawable.ic_dropdown_normal);
			textView.setTextColor(getResources().getColor(R.color.normal_font_color));
			bottomLine.setVisibility(View.GONE);
		}
		// Puts the arrow to the right of the text at its natural size and clears the other three
		// sides.
		textView.setCompoundDrawablesWithIntrinsicBounds(null, null, right, null);
	}

}
