/*
 * Shows a full-width dialog pinned to the bottom of the screen, where the user picks a
 * whole-number tip from 0 to 300 on a wheel that starts at the given default. The constructor sets
 * up the window and then calls initView. initView builds the list of values, attaches the wheel
 * adapter and routes both buttons to onClick. Confirm sends the wheel's current index to the
 * OnDialogListener as the "result" string in a Bundle. Cancel dismisses first and then notifies
 * the listener.
 */
package com.ixvario.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.ixvario.R;
import com.ixvario.listener.OnDialogListener;

import java.util.ArrayList;

import kankan.wheel.widget.ArrayWheelAdapter;
import kankan.wheel.widget.WheelView;

/**
 * 小费金额选择对话框
 */
public class TipFeeDialog extends Dialog implements View.OnClickListener {

	private Context mContext;
	private Button btn_confirm;
	private Button btn_cancel;
	private WheelView wv_tipfeeWheel;
	private ArrayWheelAdapter<String> tipFeeAdapter;
	private ArrayList<String> tipfee_list = new ArrayList<String>();
	private String[] tipfeeArray;
	private String data;
	public OnDialogListener onDialogListener;
	private String mSendway;
	/**
	 * Used directly as a wheel index; because entry i holds the text of i, the index equals the
	 * tip amount.
	 */
	private int defaultValue = 0;

	public TipFeeDialog(Context context,int defaultValue) {
		// 使用自定义的Style
		super(context, R.style.custom_dialog);
		mContext = context;
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		getWindow().setWindowAnimations(R.style.Theme_Dialog_inout);
		setContentView(R.layout.dialog_order_tipfee);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		Point outSize = new Point();
		getWindow().getWindowManager().getDefaultDisplay().getSize(outSize);

		int y = outSize.y;
		int x = outSize.x;
		lp.width = x;
		lp.gravity = Gravity.BOTTOM;
		getWindow().setAttributes(lp);
		
		this.defaultValue = defaultValue;
		// Must run after setContentView, since initView looks up views in the layout set above.
		initView();
	}

	private void initView() {
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		wv_tipfeeWheel = (WheelView) findViewById(R.id.wv_tipfee_list);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);

		if (!TextUtils.isEmpty(data)) {
			mSendway = data;
		}
		
		// Inclusive bound gives 301 entries, "0" to "300", so index 15 shows "15".
		for(int i = 0; i<=300;i++){
			tipfee_list.add(i+"");
		}

		tipfeeArray =  tipfee_list.toArray(new String[tipfee_list.size()]);
		
		tipFeeAdapter = new ArrayWheelAdapter<String>(mContext, tipfeeArray);
		wv_tipfeeWheel.setViewAdapter(tipFeeAdapter);
		wv_tipfeeWheel.setCurrentItem(defaultValue);
		
		btn_confirm.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			this.dismiss();
			if (this.onDialogListener != null) {
				this.onDialogListener.cancel(data);
			}
			break;
		case R.id.btn_confirm:
			if (this.onDialogListener != null) {
				Bundle data = new Bundle();
                // The index is the amount itself, so selecting the row "25" reports "25".
                data.putString("result", wv_tipfeeWheel.getCurrentItem()+"");
				this.onDialogListener.dialog(data);
				// Dismissal sits inside the null check, so with no listener set the confirm tap
				// leaves the dialog open.
				this.dismiss();
			}
			break;
		default:
			break;
		}
	}

	public void setOnDialogListener(OnDialogListener _listener) {
		this.onDialogListener = _listener;
	}

}
