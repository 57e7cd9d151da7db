package com.ixvario.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixvario.TGApplication;

/**
 * Base of the errand screens: each instance sits in TGApplication's activity stack from onCreate
 * to onDestroy. A plain Activity: the screens use request codes above 16 bits (e.g. 99999 for the
 * avatar crop), which a support FragmentActivity refuses.
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Added before any subclass code runs, so currentActivity returns this screen during its
		// own onCreate.
		TGApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		// Removed before super.onDestroy, so the stack never holds an activity whose destruction
		// has finished.
		TGApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

	protected void startActivityByCalss(Class<? extends Activity> cls) {
		startActivity(new Intent(this, cls));
	}
}
