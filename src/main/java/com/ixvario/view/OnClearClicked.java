package com.ixvario.view;

/**
 * Tap on the clear button of AutoCompleteTextViewWithClearButton.
 */
public interface OnClearClicked {
	/**
	 * Takes no arguments, so the listener has to know which field it cleared.
	 */
	void onClick();
}
