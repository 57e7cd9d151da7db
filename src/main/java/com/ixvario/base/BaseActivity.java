package com.ixvario.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.ixvario.TGApplication;

/**
 * Base of the errand screens: each instance sits in TGApplication's activity stack from onCreate
 * to onDestroy.
 */
public class BaseActivity extends AppCompatActivity {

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

	protected void startActivityByCalss(Class<? extends Activity> cls) {
		startActivity(new Intent(this, cls));
	}
}
