/*
 * Wraps the WebView with id webView in the given activity, so it must be built after that
 * activity's layout is set. It turns on JavaScript, keeps every link inside the view and shows
 * page alerts as a native dialog. Each time a page reaches full progress, it passes the string
 * stored by loadMethod to loadUrl and drops it only if setMethod(true) was called. loadContent
 * loads HTML directly and gives every image the screen width in dp.
 */
package com.ixvario.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixvario.R;

/**
 * 自定义webview
 * 
 */
public class Web {


	private WebView mWebView;
	private String method = null;
	private boolean clearMethod;
	private Activity activity;
	public WebView getWebView() {
		return mWebView;
	}

	public Web(Activity activity) {
		this.activity = activity;
		initWebView();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		mWebView = (WebView)activity.findViewById(R.id.webView);
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		WebSettings settings = mWebView.getSettings();
		mWebView.requestFocus();
		settings.setJavaScriptEnabled(true);
		mWebView.setFocusable(true);
		settings.setBuiltInZoomControls(false);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// 页面加载完成后执行待调用的方法
				if (progress >= 100) {
					// With clearMethod false, the same string is loaded again whenever a later
					// page completes.
					if (Web.this.method != null) {
						mWebView.loadUrl(Web.this.method);
					}
					if (clearMethod) {
						Web.this.method = null;
					}
				}
				super.onProgressChanged(view, progress);
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				AlertDialog.Builder b = new AlertDialog.Builder(view
						.getContext());
				b.setMessage(message).setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								result.confirm();
							}
						});
				// Consuming every key, back included, along with setCancelable(false), leaves the
				// button as the only way to close the dialog. The page stays blocked until confirm
				// resumes it.
				b.setOnKeyListener(new AlertDialog.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						return true;
					}
				});
				b.setCancelable(false);
				b.create().show();
				// Returning true tells the WebView that the alert is handled here, so it shows no
				// dialog of its own.
				return true;
			}
		});

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loading the URL in this view keeps the link from going to
				// another app.
				loadUrl(view, url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
		});
	}

	public void loadUrl(String url) {
		loadUrl(mWebView, url);
	}

	private void loadUrl(WebView webview, String url) {
		webview.loadUrl(url);
	}

	public void loadContent(String content) {
		// Null content skips the image change and is passed on unchanged.
		if (content != null) {
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Converts the screen width to dp: 1080 pixels at density 3.0 give 360.
			int width = (int) (dm.widthPixels / dm.density);
			// Adds a width attribute to every "<img" tag. replaceAll reads "<img" as a regex,
			// which has no special characters here.
			content = content.replaceAll("<img",
					"<img width='" + width + "'");
		}
		mWebView.loadDataWithBaseURL("about:blank", content, "text/html",
				"utf-8", null);
	}

	public void loadMethod(String method) {
		// Only stores the string; it runs at the next page completion.
		this.method = method;
	}

	public void setMethod(boolean isClearMethod) {
		this.clearMethod = isClearMethod;
	}

	public boolean canGoBack() {
		// mWebView is null when the layout lacks the webView id, and back navigation then does
		// nothing.
		if (mWebView != null) {
			return mWebView.canGoBack();
		}
		return false;
	}

	public void goBack() {
		if (mWebView != null) {
			mWebView.goBack();
		}
	}

	public void setJavascriptInterface(Object object, String name) {
		mWebView.addJavascriptInterface(object, name);
	}

}
