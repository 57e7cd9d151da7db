/*
 * A full-width dialog anchored to the bottom of the screen, where the user enters a declared value
 * in yuan and sees the insurance fee recomputed as they type. The minimum, maximum, rate and vouch
 * limit are read from preferences into static fields. The minimum and maximum are stored in cents
 * and converted to yuan. These limits feed both the rules text and calculateResult. A text watcher
 * calls calculateResult, which calls setText to store insure_fee and draw the coloured fee label.
 * On confirm, the typed amount and insure_fee are converted to cents and passed to the
 * OnDialogListener; cancel dismisses and notifies the same listener.
 */
package com.ixvario.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.ixvario.R;
import com.ixvario.listener.OnDialogListener;
import com.ixvario.utils.PreferencesUtils;
import com.ixvario.utils.ToastUtils;

import java.text.DecimalFormat;

/**
 * 保价界面(填写保价的费用)
 */

public class OrderInsuranceDialog extends Dialog implements View.OnClickListener {

	private Button btn_confirm;
	private Button btn_cancel;

	private LinearLayout rl_saveprice_e;
	private EditText et_saveprice_price;
	private TextView tv_saveprice_title;
	private TextView tv_saveprice_tips;
	private TextView tv_saveprice_info;
	private ImageView iv_saveprice_close;

	/**
	 * Gets a Bundle from dialog() on confirm and a fixed string from cancel() on the cancel
	 * button; it may be null, and both calls are guarded.
	 */
	public OnDialogListener onDialogListener;
	// define constants
	private static int INSURE_MIN;//对应common_const_insure_min
	/**
	 * The limits are static, so each new dialog overwrites them for every instance. After the
	 * constructor, INSURE_MIN and INSURE_MAX hold yuan, while INSURE_RATE stays a plain fraction
	 * such as 0.005, not a percentage.
	 */
	private static int INSURE_MAX;//对应common_const_insure_max
	private static float INSURE_VOUCH_MAX;//对应common_const_vouch_max
	private static float INSURE_RATE;//对应common_const_insure_rate

	// 默认的小数点位数
	private static final int DECIMAL_DIGITS = 0;
	/**
	 * Initial amount in cents; initView divides it by 100 with integer division, so 123456 shows
	 * as 1234.
	 */
	private int data;
	/**
	 * Last fee written by setText, in yuan; confirm rounds it to cents.
	 */
	private double insure_fee;

	/**
	 * The limits are loaded before initView because the rules text and the first calculateResult
	 * both read them.
	 */
	public OrderInsuranceDialog(Context context, int data) {
		super(context, R.style.custom_dialog);
		this.data = data;

		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		getWindow().setWindowAnimations(R.style.Theme_Dialog_inout);

		setContentView(R.layout.dialog_order_saveprice);
		// The defaults apply only when a key is absent; the stored values are in cents.
		INSURE_MIN = PreferencesUtils.getInt(context, "common_const_insure_min", 20000);
		INSURE_MAX = PreferencesUtils.getInt(context, "common_const_insure_max", 1000000);
		INSURE_RATE = PreferencesUtils.getFloat(context, "common_const_insure_rate", 0.005f);
		INSURE_VOUCH_MAX = PreferencesUtils.getFloat(context, "common_const_vouch_max", 0.5f);
		//单位转化为元
		INSURE_MAX = INSURE_MAX / 100;
		// Integer division truncates, so a stored 20050 becomes 200 and the default 1000000
		// becomes 10000.
		INSURE_MIN = INSURE_MIN / 100;
		setCancelable(true);
		setCanceledOnTouchOutside(true);

		//获取窗口对象及参数对象
		WindowManager.LayoutParams lp = getWindow().getAttributes();

		Point outSize = new Point();
		// Only the display width is applied, making the dialog as wide as the screen.
		getWindow().getWindowManager().getDefaultDisplay().getSize(outSize);
		int width = outSize.x;
		int height = outSize.y;
		//设置对话框宽度为屏幕宽度
		lp.width = width;
		//设置对话框的位置
		lp.gravity = Gravity.BOTTOM;
		// The edited LayoutParams take effect only once they are written back with setAttributes.
		getWindow().setAttributes(lp);

		initView();
	}

	private void initView() {
		tv_saveprice_title = (TextView) findViewById(R.id.tv_saveprice_title);
		rl_saveprice_e = (LinearLayout) findViewById(R.id.rl_saveprice_e);
		et_saveprice_price = (EditText) findViewById(R.id.et_saveprice_price);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		tv_saveprice_info = (TextView) findViewById(R.id.tv_saveprice_info);
		tv_saveprice_tips = (TextView) findViewById(R.id.tv_saveprice_tips);

		// 关联数据
		String saveprice_tips = getContext().getResources().getString(R.string.insurance_rules);
		// "#.##" keeps up to two decimals and drops trailing zeros, so a rate of 0.005 becomes 0.5
		// and 0.0125 becomes 1.25 for the percentage in the rules text.
		DecimalFormat decimalFormat = new DecimalFormat("#.##");
		float val = INSURE_RATE * 100;
		String insure_rate = decimalFormat.format(val);
		// The insurance_rules format string takes its arguments in the order min, min, rate
		// percentage, max.
		tv_saveprice_tips.setText(String.format(saveprice_tips, INSURE_MIN, INSURE_MIN, insure_rate, INSURE_MAX));

		btn_cancel.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);

		//设置默认值
		int total_amount = data/ 100;
		// The default is written before the watcher is attached, so this setText does not reach
		// afterTextChanged; calculateResult is called directly to show the initial fee.
		et_saveprice_price.setText(String.valueOf(total_amount));
		et_saveprice_price.setSelection(et_saveprice_price.length());//保持光标尾
		calculateResult(total_amount);
		//输入框输入数值 换算出结果
		et_saveprice_price.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				try {
					// Any leading zero clears the whole field, so values like "0" or "05" cannot
					// stay. The nested setText("") runs this watcher again with empty text, which
					// the length check below skips.
					if (s.toString().startsWith("0")) {
						et_saveprice_price.setText("");
						et_saveprice_price.setSelection(0);
						return;
					}
					// An empty field keeps the previous fee and insuredValue.
					if (s.length() > 0) {
						// Text that does not parse, such as ".", throws here; the catch swallows
						// it and the last fee stays on screen.
						double amount = Double.valueOf(s.toString());
						calculateResult(amount);
					}
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		});

	}


	/* 计算最后结果 */
	private double insuredValue = 0;
	/**
	 * Recomputes the fee: anything above the minimum is charged at INSURE_RATE. With min 200, rate
	 * 0.005 and amount 1200, the fee is 0.005 × 1000 = 5.00 yuan. insuredValue keeps the raw amount
	 * before clamping.
	 */
	private void calculateResult(double amount) {
		insuredValue = amount;
		//保价限额修改
		if(amount>INSURE_MAX){
			amount = INSURE_MAX;
			// For a double, amount+"" gives text like "10000.0". Writing it back fires the watcher
			// synchronously, which recalculates from the clamped amount.
			et_saveprice_price.setText(amount+"");
			ToastUtils.showTextToast(getContext(), "保价费用上限为"+INSURE_MAX+"元");
		}

		// At or below the minimum the fee is zero; with min 200, an amount of 150 shows 0.00.
		if(amount<=INSURE_MIN){
			setText(0);
		}else{
			setText(INSURE_RATE*(amount-INSURE_MIN));//统计保价费用
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.btn_cancel:
				this.dismiss();
				if (onDialogListener != null) {
					onDialogListener.cancel("cancled");
				}
				break;
			case R.id.btn_confirm:
				// insuredValue still holds the typed amount, so an over-limit entry blocks confirm
				// even after the field was clamped.
				if(insuredValue>INSURE_MAX){
					ToastUtils.showTextToast(getContext(),"保价费最多为"+String.valueOf(INSURE_MAX)+"元");
					return;
				}
				if (onDialogListener != null) {//相应接口的实现方法
					Bundle b = new Bundle();
					// The field text is in yuan and converted to cents with rounding, so "1234.5"
					// gives 123450 and an empty field gives 0. Clamped text such as "10000.0" also
					// parses.
					String amount = et_saveprice_price.getText().toString().trim();
					double doubleData = amount.length()==0?0:Double.valueOf(amount);
					int amountData = (int)Math.round(doubleData*100);

					b.putInt("result", amountData);
					// The fee is multiplied by 100 and rounded, so 5.004 is stored as 500.
					b.putInt("insure_fee", (int)Math.round(insure_fee*100));//保费费用保存为元
					onDialogListener.dialog(b);
				}
				// The listener runs while the dialog is still showing; it is dismissed afterwards.
				this.dismiss();
				break;
		}
	}

	public void setOnDialogListener(OnDialogListener onDialogListener) {
		this.onDialogListener = onDialogListener;
	}
	
	/**
	 * Formats the fee to two decimals and colours the label in three spans: the first five
	 * characters (the label before the number) black, the digits red, and the final "元" black. For
	 * 5.0 the text "保价费用：5.00元" has length 10, so red covers indices 5 to 8.
	 */
	public void setText(double amount){
		insure_fee = amount;
		String value = String.format("%.2f",amount);
		tv_saveprice_info.setText("保价费用："+value+"元");
		String price=tv_saveprice_info.getText().toString();
		
		int length=price.length();
		
		SpannableStringBuilder builder = new SpannableStringBuilder(price);
		
		ForegroundColorSpan redSpan = new ForegroundColorSpan(getContext().getResources().getColor(R.color.red));
		ForegroundColorSpan blackSpan = new ForegroundColorSpan(getContext().getResources().getColor(R.color.black));
		
		builder.setSpan(blackSpan, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
        builder.setSpan(redSpan, 5, length-1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        
        builder.setSpan(blackSpan, length-1, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        
        tv_saveprice_info.setText(builder);
	}

	/**
	 * When the existing text already contains a dot, diff is the digit count after the dot plus
	 * one, minus DECIMAL_DIGITS. A positive diff trims that many characters from the end of the
	 * inserted text; otherwise null keeps the input as typed.
	 */
	InputFilter lengthfilter = new InputFilter() {
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			if ("".equals(source.toString())) {
				return null;
			}
			String dValue = dest.toString();
			String[] splitArray = dValue.split("\\.");
			if (splitArray.length > 1) {
				String dotValue = splitArray[1];
				int diff = dotValue.length() + 1 - DECIMAL_DIGITS;
				if (diff > 0) {
					LogUtils.e(""+source.subSequence(start, end - diff));
					return source.subSequence(start, end - diff);
				}
			}
			return null;
		}
	};


}
