package com.ixvario.listener;

import android.os.Bundle;

/**
 * Result of a dialog: dialog() on confirm (with the dialog's data, possibly null), cancel() on
 * cancel.
 */
public interface OnDialogListener {

	void dialog(Bundle bundle);

	/**
	 * Cancel gets a text from the dialog rather than a Bundle.
	 */
	void cancel(String result);
}
