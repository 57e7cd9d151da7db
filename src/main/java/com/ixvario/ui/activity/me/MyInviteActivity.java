/*
 * Shows an invite web page in a bridged WebView, first probing the URL with a plain HTTP request
 * and loading it only on a 200 response, otherwise showing an error view with a reload button. The
 * page can call two registered native handlers: one opens a WeChat share dialog from its title,
 * link and description, the other opens the invite list screen. The back arrow and system back
 * both step back through web history before finishing, and the static HostJsScope share dialog
 * reference is cleared when leaving.
 */
package com.ixvario.ui.activity.me;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixvario.R;
import com.ixvario.SafeWebViewBridge.HostJsScope;
import com.ixvario.WebViewJsBridge.WVJBWebView;
import com.ixvario.WebViewJsBridge.WVJBWebViewClient;
import com.ixvario.base.BaseActivity;
import com.ixvario.utils.ToastUtils;
import com.ixvario.utils.Utils;
import com.ixvario.widget.WxShareDialog;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邀请好友H5页面
 */
public class MyInviteActivity extends BaseActivity {

	/**
	 * The view fields are filled by ViewUtils.inject in onCreate and are null before that call.
	 */
	@ViewInject(R.id.iv_title_left)
	private ImageView iv_title_left;

	@ViewInject(R.id.tv_title_left2)
	private TextView tv_title_left2;

	@ViewInject(R.id.tv_title_center)
	private TextView tv_title_center;

	@ViewInject(R.id.webView)
	private WVJBWebView mWebView;

	@ViewInject(R.id.online_error)
	private LinearLayout mErrorView;

	@ViewInject(R.id.tv_reload)
	private TextView tv_reload;

	/**
	 * Read from the intent; if the URL stays null or empty, checkWebViewUrl returns and nothing is
	 * loaded.
	 */
	private String webview_url = "";
	private String webview_title = "";

	private Context mContext;
	private WebSettings mWebSettings;

	public WxShareDialog mWxShareDlg;

	@Override
	public void onBackPressed() {
		// Routes system back through the arrow's listener, so both share the
		// history-back-then-finish behaviour.
		iv_title_left.callOnClick();
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_my_invite);
		ViewUtils.inject(this);

		// 设置标题
		Intent intent = getIntent();
		webview_title = intent.getStringExtra("webview_title");
		webview_url = intent.getStringExtra("webview_url");

		if (!TextUtils.isEmpty(webview_title)) {
			tv_title_center.setText(webview_title);
		} else {
			tv_title_center.setText("文章详情");
		}

		// 点击“<”按钮，网页可后退时后退，否则返回到上一界面
		iv_title_left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				if (mWebView.canGoBack()) {
					mWebView.goBack();
				} else {
					HostJsScope.mWxShareDlg = null;
					finish();
				}
			}
		});

		// 设置UserAgent
		mWebSettings = mWebView.getSettings();
		// Extends the default user agent with a fixed token; the page sees the combined string on
		// every request.
		String user_agent = mWebSettings.getUserAgentString() + " ishaohuo/1.9";

		mWebSettings.setUserAgentString(user_agent);// 重新设置UA
		LogUtils.e("UA =" + user_agent);

		mWebView.getSettings().setJavaScriptEnabled(true);
		// This client ignores load errors, so failures after the initial probe do not switch to
		// the error view.
		mWebView.setWebViewClient(new CustomWebViewClient(mWebView));

		mErrorView.setVisibility(View.GONE);

		tv_reload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Utils.isNetworkAvailable(mContext)) {
					checkWebViewUrl(mWebView, webview_url);
				} else {
					ToastUtils.showTextToast(mContext, "网络连接错误,请检查网络");
					mErrorView.setVisibility(View.VISIBLE);
					mWebView.setVisibility(View.GONE);
				}

			}
		});

		if (Utils.isNetworkAvailable(mContext)) {
			checkWebViewUrl(mWebView, webview_url);

		} else {
			ToastUtils.showTextToast(mContext, "网络连接错误,请检查网络");
			mErrorView.setVisibility(View.VISIBLE);
			mWebView.setVisibility(View.GONE);

		}

		/*
		 * 网页请求微信分享，参数字段：title 标题，desc 描述，link 分享页面的url，
		 * type 分享类型，imgUrl 分享图标的url，dataUrl 数据链接
		 */
		mWebView.registerHandler("onShareAppMessage", new WVJBWebView.WVJBHandler() {

			@Override
			public void request(Object obj, WVJBWebView.WVJBResponseCallback jsCallback) {
				// Replies to the page before parsing. All six keys must be present, since each get
				// call throws JSONException when a key is missing, which skips the dialog; type,
				// imgUrl and dataUrl are read but not used.
				jsCallback.callback("Response from testJavaCallback!");

				// obj 转 JSONObject
				JSONObject jsObj = (JSONObject) obj;

				try {
					// 分享标题
					String title = jsObj.getString("title");

					// 描述
					String desc = jsObj.getString("desc");

					// 分享页地址
					String link = jsObj.getString("link");

					// 分享类型
					jsObj.getInt("type");

					// 分享图片
					jsObj.getString("imgUrl");

					// 链接地址
					jsObj.getString("dataUrl");

					// The dialog is created on the first share and reused afterwards.
					if (mWxShareDlg == null) {
						mWxShareDlg = new WxShareDialog(mContext);
					}

					mWxShareDlg.setWxTitle(title);
					mWxShareDlg.setWxWebPageUrl(link);
					mWxShareDlg.setWxDescription(desc);
					mWxShareDlg.show();

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});

		// 页面动作
		// Target List
		// InviteList 我的邀请（我已邀请）
		mWebView.registerHandler("onPageAction", new WVJBWebView.WVJBHandler() {

			@Override
			public void request(Object data, WVJBWebView.WVJBResponseCallback jsCallback) {
				jsCallback.callback("Response from testJavaCallback!");

				// obj 转 JSONObject
				JSONObject jsObj = (JSONObject) data;

				String target = "";
				try {
					// 跳转目标
					target = jsObj.getString("target");

					// Only the target "InviteList" does anything; other targets are ignored.
					if ("InviteList".equals(target)) {
						startActivityByCalss(InviteRelationActivity.class);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}

	@Override
	protected void onResume() {
		mWebView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Releases the WebView and clears the static share dialog reference before the activity
		// goes away.
		mWebView.destroy();
		HostJsScope.mWxShareDlg = null;
		super.onDestroy();
	}

	/**
	 * 预判断是否可以进入Web页面，返回200时加载，否则显示错误页面
	 */
	private void checkWebViewUrl(final WebView webView, final String url) {
		// With no URL, the visible views stay as they are.
		if (url == null || url.equals("")) {
			return;
		}
		AsyncTask<String, Void, Integer> task = new AsyncTask<String, Void, Integer>() {
			@Override
			protected Integer doInBackground(String... urls) {
				// Stays -1 if opening the connection or reading the code throws, which, like a
				// 404, leads to the error page.
				int responseCode = -1;
				try {
					URL url = new URL(urls[0]);
					HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
					responseCode = urlConnection.getResponseCode();
					LogUtils.e("responseCode=" + responseCode);
				} catch (Exception e) {
					LogUtils.e("Loading webView error:" + e.getMessage());
				}

				return responseCode;
			}

			@Override
			protected void onPostExecute(Integer result) {
				if (result != HttpURLConnection.HTTP_OK) {
					webView.setVisibility(View.GONE);
					showErrorPage();
				} else {
					// Loads only after a 200, so the page is fetched twice: once by the probe and
					// once by the WebView.
					webView.loadUrl(url);
					hideErrorPage();
				}
			}
		};
		task.execute(url);
	}

	/**
	 * 显示错误页面
	 */
	protected void showErrorPage() {
		mWebView.setVisibility(View.GONE);
		mErrorView.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏错误页面
	 */
	protected void hideErrorPage() {
		mWebView.setVisibility(View.VISIBLE);
		mErrorView.setVisibility(View.GONE);
	}

	/**
	 * 设置WVJBWebViewClient
	 */
	public class CustomWebViewClient extends WVJBWebViewClient {
		public CustomWebViewClient(WVJBWebView webView) {
			super(webView);

		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, String url) {
			return super.shouldOverrideUrlLoading(webView, url);
		}

		/**
		 * Left empty on purpose, so later load errors leave the current view in place.
		 */
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError errorResponse) {
			// 忽略加载错误
		}

	}

}
