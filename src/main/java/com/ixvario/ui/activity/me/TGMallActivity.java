/*
 * Shows the web page passed in by the caller, under the caller's title or a default one. The title
 * bar has a back button, a close button, and a right-hand button that opens MyInviteActivity with
 * the same URL. The page loads only when the network is available; otherwise an error view with a
 * reload button replaces the WebView. The back button and the system back key both step back
 * through the web history before they close the screen.
 */
package com.ixvario.ui.activity.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvario.R;
import com.ixvario.WebViewJsBridge.WVJBWebView;
import com.ixvario.WebViewJsBridge.WVJBWebViewClient;
import com.ixvario.base.BaseActivity;
import com.ixvario.utils.ToastUtils;
import com.ixvario.utils.Utils;

/**
 * 邀请有奖：显示MainActivity传来的网页（extras webview_title、webview_url），右上角进入邀请好友页MyInviteActivity
 */
public class TGMallActivity extends BaseActivity {

	@ViewInject(R.id.webView)
	private WVJBWebView mWebView;
	@ViewInject(R.id.iv_title_left)
	private ImageView iv_title_left;
	@ViewInject(R.id.tv_title_left2)
	private TextView tv_title_left2;
	@ViewInject(R.id.tv_title_center)
	private TextView tv_title_center;
	@ViewInject(R.id.tv_title_right)
	private TextView tv_title_right;
	@ViewInject(R.id.online_error)
	private LinearLayout mErrorView;

	private Context mContext;
	private String webview_title;
	private String webview_url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tgmall_invite);
		ViewUtils.inject(this);
		mContext = this;
		webview_title = getIntent().getStringExtra("webview_title");
		webview_url = getIntent().getStringExtra("webview_url");

		// Falls back to the fixed title when no title extra is given.
		tv_title_center.setText(TextUtils.isEmpty(webview_title) ? "邀请有奖" : webview_title);
		tv_title_left2.setVisibility(View.VISIBLE);
		tv_title_right.setVisibility(View.VISIBLE);
		tv_title_right.setText("邀请好友");

		WebSettings settings = mWebView.getSettings();
		// A token is appended to the WebView's default user agent rather than replacing it.
		settings.setUserAgentString(settings.getUserAgentString() + " ishaohuo/1.9");
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		// Pages load through WVJBWebViewClient, which is given the same WebView.
		mWebView.setWebViewClient(new WVJBWebViewClient(mWebView));
		loadPage();
	}

	private void loadPage() {
		// With no URL, nothing is loaded and both views stay as the layout sets them.
		if (TextUtils.isEmpty(webview_url)) {
			return;
		}
		// The network is checked before every load, including reloads from the error view.
		if (Utils.isNetworkAvailable(mContext)) {
			mErrorView.setVisibility(View.GONE);
			mWebView.setVisibility(View.VISIBLE);
			mWebView.loadUrl(webview_url);
		} else {
			ToastUtils.showTextToast(mContext, "网络连接错误,请检查网络");
			mWebView.setVisibility(View.GONE);
			mErrorView.setVisibility(View.VISIBLE);
		}
	}

	@OnClick({R.id.iv_title_left, R.id.tv_title_left2, R.id.tv_title_right, R.id.tv_reload})
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_title_left:
				// 网页可后退时后退，否则关闭
				if (mWebView.canGoBack()) {
					mWebView.goBack();
				} else {
					finish();
				}
				break;
			case R.id.tv_title_left2:
				finish();
				break;
			case R.id.tv_title_right:
				Intent intent = new Intent(mContext, MyInviteActivity.class);
				intent.putExtra("webview_title", "邀请好友");
				// The invite page gets the same URL that this page loaded, with a fixed title.
				intent.putExtra("webview_url", webview_url);
				startActivity(intent);
				break;
			case R.id.tv_reload:
				loadPage();
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// The back key goes through the title back button, so it steps back in the web history
		// before finishing.
		iv_title_left.callOnClick();
	}

	@Override
	protected void onResume() {
		// The WebView is resumed before the activity's super call.
		mWebView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The WebView is destroyed before super.onDestroy.
		mWebView.destroy();
		super.onDestroy();
	}
}
