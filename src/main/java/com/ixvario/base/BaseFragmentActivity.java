package com.ixvario.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.ixvario.TGApplication;

/**
 * Base of the screens that host support fragments; registered in TGApplication's activity stack
 * while alive.
 */
public class BaseFragmentActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TGApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		TGApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

	protected int dp2px(Context context, float dpValue) {
		// Adding 0.5 before truncation rounds to the nearest pixel; for example, 10dp at density
		// 2.75 is 27.5 and becomes 28.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
