/*
 * Single-button message dialog: the constructor inflates dialog_one_button_info and wires the
 * button, init() sets the message, and a tap reports dialog(null) to the listener without
 * dismissing the dialog.
 */
package com.ixvario.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixvario.R;
import com.ixvario.listener.OnDialogListener;

public class OneButtonInfoDialog extends Dialog implements View.OnClickListener {

	private TextView tv_info;
	private Button btn_ok;
	private String info;
	public OnDialogListener onDialogListener;

	/**
	 * Works only after construction, which has already looked up tv_info; a null or empty text
	 * keeps the layout's default.
	 */
	public void init( String info) {
		this.info = info;

		if (!TextUtils.isEmpty(info))
			tv_info.setText(info);
	}

	public void setButtonText(String left) {
		btn_ok.setText(left);
	}

	public OneButtonInfoDialog(Context context) {
		super(context, R.style.custom_dialog);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		getWindow().setWindowAnimations(R.style.Theme_Dialog_inout);
		setContentView(R.layout.dialog_one_button_info);
		initView();
	}

	private void initView() {
		tv_info = (TextView) findViewById(R.id.tv_info);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Does not dismiss; with no listener set, the tap has no effect.
		case R.id.btn_ok:
			if (null != onDialogListener) {
				onDialogListener.dialog(null);
			}
			break;
		}
	}

	public void setOnDialogListener(OnDialogListener onDialogListener) {
		this.onDialogListener = onDialogListener;
	}

}
