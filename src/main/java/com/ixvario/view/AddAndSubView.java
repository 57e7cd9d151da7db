/*
 * Exposes AmountView's stepper through setNum and OnNumChangeListener, which forward to setAmount
 * and an adapted OnAmountChangeListener.
 */
package com.ixvario.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The -/+ number stepper; the same control as AmountView under the names its callers use.
 */
public class AddAndSubView extends AmountView {

	public AddAndSubView(Context context) {
		super(context);
	}

	public AddAndSubView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setNum(int num) {
		setAmount(num);
	}

	public void setOnNumChangeListener(final OnNumChangeListener listener) {
		// Replaces any amount listener set earlier; the listener must not be null, since the
		// adapter calls it without a check.
		setOnAmountChangeListener(new OnAmountChangeListener() {
			@Override
			public void onAmountChange(View view, int amount) {
				listener.onNumChange(view, amount);
			}
		});
	}

	public interface OnNumChangeListener {
		void onNumChange(View view, int num);
	}
}
