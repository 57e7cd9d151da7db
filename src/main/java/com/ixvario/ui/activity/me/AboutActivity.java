/*
 * Shows the about-us screen. It has a back arrow that finishes the activity, a website entry that
 * opens WebViewActivity with a title and URL as extras, and a phone entry that shows a
 * TelephoneCallDialog.
 */
package com.ixvario.ui.activity.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixvario.R;
import com.ixvario.base.BaseActivity;
import com.ixvario.widget.TelephoneCallDialog;

public class AboutActivity extends BaseActivity{
	/**
	 * Holds this activity so the anonymous click listeners can build intents without qualifying
	 * AboutActivity.this.
	 */
	private Context mContext;
	@ViewInject(R.id.about_phone)
	private TextView about_phone;
	@ViewInject(R.id.about_web)
	private TextView about_web;
	@ViewInject(R.id.tv_title_center)
	private TextView tv_title_center;
	@ViewInject(R.id.iv_title_left)
	private ImageView iv_title_left;
	/**
	 * Created once in onCreate and reused for every tap on the phone entry.
	 */
	private TelephoneCallDialog mDlgCall;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus);
		ViewUtils.inject(this);
		mContext = this;
		mDlgCall=new TelephoneCallDialog(AboutActivity.this);
		tv_title_center.setText("关于我们");
		iv_title_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		about_web.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, WebViewActivity.class);
				Bundle bundle = new Bundle();
				// Both values go into one Bundle attached with putExtras, so they arrive as
				// ordinary intent extras.
				bundle.putString("webview_title", "文章详情");
				bundle.putString("webview_url",
							"http://www.company.example");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		about_phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mDlgCall != null) {
					// The number is set after show(), on the dialog that is already visible.
					mDlgCall.show();
					mDlgCall.setPhoneText("400-000-0000");
				}
			}
		});
	}
}
