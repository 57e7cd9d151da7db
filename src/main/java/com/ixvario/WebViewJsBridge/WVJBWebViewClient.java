package com.ixvario.WebViewJsBridge;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient for a WVJBWebView: every page of the app's servers that finishes loading gets the
 * bridge's page side, so its handlers can be called from the page.
 */
public class WVJBWebViewClient extends WebViewClient {

	private final WVJBWebView mWebView;

	public WVJBWebViewClient(WVJBWebView webView) {
		mWebView = webView;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if (mWebView.isOwnPage(url)) {
			mWebView.injectBridge();
		}
	}
}
