/*
 * Sets up a WebView for zoomable pages that fit the viewport, with JavaScript, DOM storage and app
 * cache turned on. It then attaches a WebPageClient so links open in the same view, and loads the
 * URL.
 */
package com.ixvario.ui.activity.shopping.tools;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class WebLoadView {
 
	/**
	 * Each loadWeb call replaces these, so they hold the client and settings of the most recent
	 * call.
	 */
	public WebPageClient webPageClient;
	public WebSettings webSettings;
 
	public void loadWeb(Context mContext,WebView webView,String url){
		webPageClient = new WebPageClient(mContext);
		webSettings = webView.getSettings();//设置浏览器属性
		webSettings.setSupportZoom(true);  //支持缩放
		webSettings.setBuiltInZoomControls(false); //不使用内置的缩放机制
		webSettings.setDisplayZoomControls(false); //隐藏原生的缩放控件
		webSettings.setUseWideViewPort(true);  //支持viewport
		webSettings.setLoadWithOverviewMode(true);  //使用Overview模式加载页面
		webSettings.setAppCacheEnabled(true);
	    webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
	    webSettings.setDomStorageEnabled(true);
		webSettings.setJavaScriptEnabled(true);
		webView.setWebViewClient(webPageClient);
		webView.loadUrl(url);
	}
 
}
