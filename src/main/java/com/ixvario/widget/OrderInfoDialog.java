package com.ixvario.widget;

import android.content.Context;

/**
 * Two-button order confirm dialog (title, message, left/right buttons); the same dialog as
 * OffDutyErrorDialog: close and left dismiss and report cancel, right reports dialog(null) and
 * leaves closing to the listener.
 */
public class OrderInfoDialog extends OffDutyErrorDialog {

	/**
	 * Adds nothing; layout and button behaviour are those of OffDutyErrorDialog.
	 */
	public OrderInfoDialog(Context context) {
		super(context);
	}
}
