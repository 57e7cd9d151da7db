/*
 * Dialog with a title, content text and two buttons, inflated from dialog_offduty_error in the
 * constructor. Callers set text with init() and setButtonText() and react through an
 * OnDialogListener. The close icon and left button dismiss the dialog and report cancel with the
 * stored title. The right button reports dialog(null) and leaves the dialog open.
 */
package com.ixvario.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvario.R;
import com.ixvario.listener.OnDialogListener;

public class OffDutyErrorDialog extends Dialog implements View.OnClickListener {

	private TextView tv_title, tv_confirm,tv_content;
	private ImageView iv_close;
	private Button btn_left, btn_right;
	private String title, content;
	private int state = 2;
	public OnDialogListener onDialogListener;

	public OffDutyErrorDialog(Context context) {
		super(context, R.style.custom_dialog);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		getWindow().setWindowAnimations(R.style.Theme_Dialog_inout);
		setContentView(R.layout.dialog_offduty_error);
		initView();
	}

	/**
	 * Null or empty strings are still stored, but leave the layout's default text in place.
	 */
	public void init(String title, String content) {
		this.title = title;
		this.content = content;

		if (!TextUtils.isEmpty(title))
			tv_title.setText(title);
		if (!TextUtils.isEmpty(content))
			tv_content.setText(content);
	}
	public void setButtonText(String left,String right){
		btn_left.setText(left);
		btn_right.setText(right);
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_close = (ImageView) findViewById(R.id.iv_close);
		tv_confirm = (TextView) findViewById(R.id.tv_confirm);
		tv_content = (TextView) findViewById(R.id.tv_content);
		btn_left = (Button) findViewById(R.id.btn_left);
		btn_right = (Button) findViewById(R.id.btn_right);

		btn_left.setOnClickListener(this);
		btn_right.setOnClickListener(this);
		iv_close.setOnClickListener(this);
		tv_confirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_close:
		case R.id.btn_left:
			// Dismissal happens before the callback, so the listener runs after the dialog has
			// started closing; with no listener it just closes.
			dismiss();
			if (null != onDialogListener) {
				onDialogListener.cancel(title);
			}
			break;
		// No dismiss here; a listener that wants the dialog closed must dismiss it itself.
		case R.id.btn_right:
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
