/*
 * A WebViewClient that keeps every navigation inside the WebView and logs each page's start and
 * finish URL under the tag silen.
 */
package com.ixvario.ui.activity.shopping.tools;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebPageClient extends WebViewClient {
	protected ProgressDialog hud = null;
	public Context mContext = null;

	public WebPageClient(Context con) {
		mContext = con;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Log.v("silen", "url2 = " + url);
		// Loading the URL here and returning true stops the system from handing the link to
		// another app, so the same view opens it.
		view.loadUrl(url);
		return true;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		Log.v("silen", "onPageStarted = " + url);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		Log.v("silen", "onPageFinished = " + url);
	}
}
