/*
 * Hosts web pages inside a bridge-enabled WebView and lets those pages open native screens.
 * onCreate reads the title and address from intent extras and tags the user agent. It enables
 * JavaScript, DOM storage, a database under the cache directory and cache-first loading, then
 * attaches a title-tracking chrome client and CustomWebViewClient. A connectivity check and the
 * probe in checkWebViewUrl decide between loading the page and showing the error panel; the reload
 * button and a successful return from the apply-info screen repeat that check. Pages call the
 * onPageAction handler with a target that selects the activity to open.
 */
package com.ixvario.ui.activity.me;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixvario.MainActivity;
import com.ixvario.R;
import com.ixvario.SafeWebViewBridge.HostJsScope;
import com.ixvario.TGApplication;
import com.ixvario.WebViewJsBridge.WVJBWebView;
import com.ixvario.WebViewJsBridge.WVJBWebViewClient;
import com.ixvario.base.BaseActivity;
import com.ixvario.ui.activity.cash.RewardDetailActivity;
import com.ixvario.utils.ActivityUtils;
import com.ixvario.utils.ToastUtils;
import com.ixvario.utils.Utils;
import com.ixvario.widget.TelephoneCallDialog;
import com.ixvario.widget.WxShareDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class WebViewActivity extends BaseActivity {
    @ViewInject(R.id.webView)
    private WVJBWebView mWebView;
    @ViewInject(R.id.iv_title_left)
    private ImageView iv_title_left;
    @ViewInject(R.id.tv_title_center)
    private TextView tv_title_center;
    @ViewInject(R.id.tv_title_left2)
    private TextView tv_title_left2;
    @ViewInject(R.id.online_error)
    private LinearLayout mErrorView;
    @ViewInject(R.id.tv_reload)
    private TextView tv_reload;

    private WebSettings mWebSettings;
    private String webview_title = "";
    private String webview_url = "";
    private boolean mIsErrorPage;
    private Context mContext;
    /**
     * Request code for ApplyInfoActivity; onActivityResult reloads the page only when this code
     * comes back with RESULT_OK.
     */
    private static final int REQ_APPLY_INFO = 1001;
    /**
     * Phone dialog created once in onCreate and reused for every tel: link.
     */
    private TelephoneCallDialog mDlgCall;
    public WxShareDialog mWxShareDlg;

    /**
     * 返回键等同于点击标题栏返回按钮
     */
    @Override
    public void onBackPressed() {
        // Routing the system back key through the title bar button makes it step back through web
        // history before it closes the activity.
        iv_title_left.callOnClick();
    }


    /**
     * Titles reported by the page, newest last; the back button pops this list to restore the
     * previous heading.
     */
    List<String> titles = new ArrayList<>();
    /**
     * Created with the activity but only called after onCreate attaches it, by which time
     * tv_title_center has been injected. Empty titles fall back to the intent title, which may
     * itself be null.
     */
    final WebChromeClient wvcc = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (!TextUtils.isEmpty(title)) {
                String trimmed = title.trim();
                tv_title_center.setText(trimmed);
            } else {
                tv_title_center.setText(webview_title);
            }
            titles.add(title);

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_tgmall);
        ViewUtils.inject(this);
        Intent intent = getIntent();
        webview_title = intent.getStringExtra("webview_title");
        webview_url = intent.getStringExtra("webview_url");
        mDlgCall = new TelephoneCallDialog(mContext);
        // Second title bar button used as a close action: unlike the back button, it finishes at
        // once without stepping through web history.
        tv_title_left2.setText("关闭");
        tv_title_left2.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(webview_title)) {
            tv_title_center.setText(webview_title);
        } else {
            tv_title_center.setText("文章详情");
        }
        //点击返回，返回到上一个html页面，或关闭activity
        iv_title_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // For example, titles [A, B, C] becomes [A, B] and the heading shows B; with one
                // entry the heading is left unchanged.
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                    if (titles.size() > 1) {
                        titles.remove(titles.size() - 1);
                        tv_title_center.setText(titles.get(titles.size() - 1));
                    }
                } else {
                    // Clears the share dialog held in the static HostJsScope field before closing;
                    // onDestroy clears it as well, which covers the close button path.
                    HostJsScope.mWxShareDlg=null;
                    finish();
                }
            }
        });

        tv_title_left2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mErrorView.setVisibility(View.GONE);
        tv_reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isNetworkAvailable(mContext)){
                    checkWebViewUrl(mWebView, webview_url);
                }else {
                    ToastUtils.showTextToast(mContext, "网络连接错误,请检查网络");
                    showErrorPage();
                }

            }
        });


        mWebSettings = mWebView.getSettings();
        // Appends a fixed app token to the stock user agent so that served pages can tell they run
        // inside this app.
        String userAgentString = mWebSettings.getUserAgentString() + " ishaohuo/1.9";
        mWebSettings.setUserAgentString(userAgentString);
        LogUtils.e("UA =" + userAgentString);

        //设置支持JavaScript 脚本
        mWebView.getSettings().setJavaScriptEnabled(true);
        // 启用DOM存储
        mWebView.getSettings().setDomStorageEnabled(true);
        // 启用数据库
        mWebView.getSettings().setDatabaseEnabled(true);
        // Web database files go under the application cache directory.
        String dir = mContext.getApplicationContext().getCacheDir().getAbsolutePath();
        mWebView.getSettings().setDatabasePath(dir);
        //优先使用缓存
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // LOAD_CACHE_ELSE_NETWORK serves cached copies even when they have expired and goes to
            // the network only on a cache miss. The probe in checkWebViewUrl still contacts the
            // network directly.
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        mWebView.setWebChromeClient(wvcc);

        // CustomWebViewClient wraps the same bridge WebView and is set before the first load, so
        // tel: links on that page are handled.
        mWebView.setWebViewClient(new CustomWebViewClient(mWebView));

        if (Utils.isNetworkAvailable(mContext)){
            checkWebViewUrl(mWebView, webview_url);
        }else {
            ToastUtils.showTextToast(mContext, "网络连接错误,请检查网络");
            showErrorPage();
        }

        // Registering after checkWebViewUrl is still in time: the probe result reaches the UI
        // thread only after onCreate returns, so the handler exists before the page loads.
        mWebView.registerHandler("onPageAction", new WVJBWebView.WVJBHandler() {
            @Override
            public void request(Object data, WVJBWebView.WVJBResponseCallback jsCallback) {
                // The JavaScript callback is answered with a fixed string before the data is
                // parsed, so the page gets a reply even if parsing fails.
                jsCallback.callback("Response from testJavaCallback!");
                JSONObject jsonObject = (JSONObject) data;
                try {
                    // getString throws JSONException when title, action or target is absent; that
                    // skips all navigation and only prints the stack trace.
                    String title = jsonObject.getString("title");
                    String action = jsonObject.getString("action");
                    String target = jsonObject.getString("target");
                    String strGps = "title=" + title + "action=" + action + "target=" + target;
                    if ("ViewUploadInfo".equals(target)) {
                        ActivityUtils.startNewIntent(mContext, CheckApplyInfoActivity.class);
                    }else if ("ShippingList".equals(target)){//商品货单
                        // Opens the main screen first, then calls finishAllActivity on the
                        // application instance.
                        startActivityByCalss(MainActivity.class);
                        TGApplication.getInstance().finishAllActivity();
                    }else if ("UploadInfo".equals(target)||"UpdateUploadInfo".equals(target)){//上传资料
                        Intent intent = new Intent(mContext, ApplyInfoActivity.class);
                        // Started for a result so that onActivityResult can reload the page after
                        // the upload screen reports success.
                        WebViewActivity.this.startActivityForResult(intent, REQ_APPLY_INFO);

                    }else if("RewardList".equals(target)){//跳到我的返现详情页
                        Intent intent = new Intent(mContext, RewardDetailActivity.class);
                        WebViewActivity.this.startActivity(intent);
                    }

                    // Targets not matched above open nothing and are only logged.
                    LogUtils.e(strGps);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    protected void onResume() {
        // Resumes the WebView's paused work along with the activity.
        mWebView.onResume();

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before the superclass teardown, and the static share dialog
        // reference is cleared.
        mWebView.destroy();
        HostJsScope.mWxShareDlg=null;
        super.onDestroy();
    }

    protected void showErrorPage() {
        mWebView.setVisibility(View.GONE);
        mErrorView.setVisibility(View.VISIBLE);
        mIsErrorPage = true;
    }

    protected void hideErrorPage() {
        mWebView.setVisibility(View.VISIBLE);
        mErrorView.setVisibility(View.GONE);

    }

    private void checkWebViewUrl(final WebView webView, final String url) {

        // Null or empty addresses skip both the probe and the load.
        if (url != null && !url.equals("")) {
            AsyncTask<String, Void, Integer> task = new AsyncTask<String, Void, Integer>() {
                @Override
                protected Integer doInBackground(String... params) {
                    // -1 stands for an address that cannot be parsed or a connection that throws.
                    int code = -1;
                    try {
                        URL url = new URL(params[0]);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        code = conn.getResponseCode();
                        LogUtils.e("responseCode=" + code);
                    } catch (Exception e) {
                        LogUtils.e("Loading webView error:" + e.getMessage());
                    }
                    return code;
                }

                @Override
                protected void onPostExecute(Integer integer) {
                    // For example, a 403 or -1 shows the error panel; on 200 the WebView is made
                    // visible before loadUrl starts.
                    if (integer != HttpURLConnection.HTTP_OK) {
                        showErrorPage();
                    } else {
                        hideErrorPage();
                        webView.loadUrl(url);
                    }
                }
            };
            task.execute(url);
        }
    }

    /**
     * Bridge client that intercepts tel: links to show the phone dialog and passes every other URL
     * to WVJBWebViewClient.
     */
    public class CustomWebViewClient extends WVJBWebViewClient {

        public CustomWebViewClient(WVJBWebView webView) {
            super(webView);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("tel:")) {
                // Drops the four-character tel: prefix, so "tel:123" gives "123". Returning true
                // keeps the WebView from loading the tel: URL, even when no dialog exists.
                String s = url.substring(4, url.length());
                if (mDlgCall != null) {
                    mDlgCall.show();
                    mDlgCall.setPhoneText(s);
                }
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView webView, String s) {
            super.onPageFinished(webView, s);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            LogUtils.e("onReceivedHttpError");
            super.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the apply-info screen triggers a reload, and it reloads
        // the starting webview_url, not whatever page is currently shown.
        if (requestCode == REQ_APPLY_INFO && resultCode == RESULT_OK) {
            if (Utils.isNetworkAvailable(mContext)){
                checkWebViewUrl(mWebView, webview_url);
            }else {
                ToastUtils.showTextToast(mContext, "网络连接错误,请检查网络");
                showErrorPage();
            }
        }
    }

}
