/*
 * A dialog for writing an order evaluation or complaint. It has a 100-character text box that
 * filters emoji and shows a live counter, plus a star rating. Callers construct it, then call init
 * for the title and optional prefilled text and initButtonText for the labels; a "投诉" title hides
 * the rating bar. The right button requires at least one star and passes the text and rating to
 * the listener without dismissing. The close icon and left button dismiss and report the stored
 * title through cancel, and dismiss is overridden to clear the text.
 */
package com.ixvario.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ixvario.R;
import com.ixvario.listener.OnDialogListener;
import com.ixvario.utils.EditTextUtils;
import com.ixvario.utils.ToastUtils;

/**
 * 订单 客户评价  专用dialog
 */

public class OrderPingjiaDialog extends Dialog implements View.OnClickListener {

	private ImageView iv_close;
	private EditText et_pingjia;
	private TextView tv_edittext_info;
	private TextView tv_confirm;
	private Button btn_left;
	private Button btn_right;
	private TextView tv_title;
	public OnDialogListener onDialogListener;
	private RatingBar comment_ratingBar;

	/**
	 * Must run after the constructor, since it writes to views found in initView. Empty arguments
	 * leave the layout's own text, but title is stored anyway and later passed to cancel.
	 */
	public void init(String titleText, String contentText) {
		title = titleText;
		content = contentText;
		if (!TextUtils.isEmpty(titleText)) {
			tv_title.setText(titleText);
		}
		if (!TextUtils.isEmpty(contentText)) {
			et_pingjia.setText(contentText);
			et_pingjia.setSelection(et_pingjia.length());
		}
		// Nothing here makes the bar visible again, so a later init with another title on the same
		// instance keeps it hidden.
		if("投诉".equals(titleText)){
			comment_ratingBar.setVisibility(View.GONE);
		}
	}

	public OrderPingjiaDialog(Context context) {
		super(context, R.style.custom_dialog);

		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		getWindow().setWindowAnimations(R.style.Theme_Dialog_inout);

		setContentView(R.layout.dialog_order_pingjia);

		initView();
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_edittext_info = (TextView) findViewById(R.id.tv_edittext_info);
		iv_close = (ImageView) findViewById(R.id.iv_close);
		tv_confirm = (TextView) findViewById(R.id.tv_confirm);
		et_pingjia = (EditText) findViewById(R.id.et_pingjia);

		// Filters run in array order; the length filter caps the text at 100 characters.
		InputFilter[] filters = {EditTextUtils.emojiFilter, new InputFilter.LengthFilter(100)};
		et_pingjia.setFilters(filters);


		comment_ratingBar = (RatingBar) findViewById(R.id.comment_ratingBar);
		btn_left = (Button) findViewById(R.id.btn_left);
		btn_right = (Button) findViewById(R.id.btn_right);
		//设置点击事件
		btn_left.setOnClickListener(this);
		btn_right.setOnClickListener(this);
		iv_close.setOnClickListener(this);
		tv_confirm.setOnClickListener(this);

		// The counter label is linked to the field with the same limit of 100 as the length
		// filter.
		EditTextUtils.setOnTextWatcher(et_pingjia, tv_edittext_info, 100, "{0}/100");
	}

	public void initButtonText(String left, String right) {
		btn_left.setText(left);
		btn_right.setText(right);
	}

	private String title;//弹框标题
	private String content;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_close:
			case R.id.btn_left://关闭
				// Dismissing first clears the text, so the listener's cancel sees an empty field.
				this.dismiss();
				if (onDialogListener != null) {
					onDialogListener.cancel(title);
				}
				break;
			case R.id.btn_right:
				// The text is trimmed and may be empty; only the rating is required.
				String pingjia = et_pingjia.getText().toString().trim();
				if (comment_ratingBar.getRating() < 1) {
					ToastUtils.showTextToast(getContext(), "请先选择评价等级");
					return;
				}
				// The dialog stays open after submitting; closing it is left to the listener or
				// the caller.
				if (onDialogListener != null) {//相应接口的实现方法
					Bundle b = new Bundle();
					b.putString("result", pingjia);
					b.putFloat("star", comment_ratingBar.getRating());
					onDialogListener.dialog(b);
				}
				break;
		}
	}


	@Override
	public void dismiss() {
		// Cleared before the real dismiss so the next show starts empty; the rating is not reset.
		et_pingjia.setText("");//清空文本内容
		super.dismiss();
	}

	public void setOnDialogListener(OnDialogListener onDialogListener) {
		this.onDialogListener = onDialogListener;
	}

}
