/*
 * Shows a full-width, bottom-anchored dialog with one wheel of five fixed delivery options.
 * Confirm puts the label at the wheel's position into a Bundle under the key "result" and passes
 * it to OnDialogListener.dialog. Cancel dismisses the dialog and hands the constructor's data
 * string back through cancel. Confirm with no listener set leaves the dialog open.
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

import kankan.wheel.widget.ArrayWheelAdapter;
import kankan.wheel.widget.WheelView;

/**
 *  物流方式
 */
 
public class DeliveryMethodDialog extends Dialog implements
		View.OnClickListener {

	private WheelView wv_deliveryMethod;
	private Button btn_confirm, btn_cancel;
	/**
	 * This array backs both the wheel adapter and the confirm lookup, so its order defines the
	 * positions the wheel reports.
	 */
	private String DeliveryMethodList[] = { "不限","公交","电动车", "轿车","货车" },deliverymethod; 
	private Context mContext;
	private String data;
	public OnDialogListener onDialogListener;
	private ArrayWheelAdapter<String> deliveryMethodAdapter ;

	public void setOnDialogListener(OnDialogListener onDialogListener) {
		this.onDialogListener = onDialogListener;
	}

	/**
	 * data is kept for the cancel callback and is copied to deliverymethod in initView when it is
	 * non-empty.
	 */
	public DeliveryMethodDialog(Context context, String data) {
		super(context, R.style.custom_dialog);
		this.mContext = context;
		this.data = data;
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		getWindow().setWindowAnimations(R.style.Theme_Dialog_inout);
		setContentView(R.layout.dialog_delivery_method);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		Point p = new Point();
		getWindow().getWindowManager().getDefaultDisplay().getSize(p);  //获得屏幕大小
		int width = p.x;
		int height = p.y;
		params.width = width;
		params.gravity = Gravity.BOTTOM;
		getWindow().setAttributes(params);
		initView();
	}

	private void initView() {
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		wv_deliveryMethod = (WheelView) findViewById(R.id.wv_delivery_method);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		// 如果已有配送方式，作为默认值
		if (!TextUtils.isEmpty(data))
			deliverymethod = data;
		deliveryMethodAdapter = new ArrayWheelAdapter<String>(mContext, DeliveryMethodList);
		wv_deliveryMethod.setViewAdapter(deliveryMethodAdapter);
		
		btn_confirm.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			if (null != onDialogListener) {
				Bundle bundle = new Bundle();
				int deliveryMethodPosition = wv_deliveryMethod.getCurrentItem();
				// This is the same array as the adapter's, so the position maps straight to the
				// label shown.
				bundle.putString("result", DeliveryMethodList[deliveryMethodPosition]);
				onDialogListener.dialog(bundle);
				dismiss();
			}
			break;
		case R.id.btn_cancel:
			// The dialog is dismissed before the listener runs, and cancel receives data exactly
			// as it was passed in.
			dismiss();
			if (null != onDialogListener)
				onDialogListener.cancel(data);
			break;
		default:
			break;
		}
	}
}
