/*
 * The contract for the host that shows and hides a dropdown list.
 */
package com.ixvario.widget.dropdownmenu;

import android.widget.ScrollView;

public interface DropdownContainer {
	void show(ScrollView view);

	void hide();
}
