/*
 * Wraps an OkHttpClient and sends form-encoded POST requests asynchronously. Results arrive
 * through the supplied OkHttp Callback on a background thread, so UI changes made there must be
 * moved to the main thread.
 */
package com.ixvario.ui.activity.shopping.http;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Http请求的工具类
 */

public class HttpUtil {

    private OkHttpClient client;

    private static HttpUtil instance;

    private HttpUtil() {
        client = new OkHttpClient();
    }

    public static HttpUtil getInstance() {

        if (instance == null) {
            return new HttpUtil();
        } else {
            return instance;
        }
    }

    /**
     * 发送post请求
     */
    public void post(String url, FormBody.Builder builder, Callback callback) {
        // Builds the form body from the builder on each call; Request.Builder.url throws
        // IllegalArgumentException for a URL that is not http or https.
        Request request = new Request.Builder()
                .url(url)
                .post(builder.build())
                .build();
        Call call = client.newCall(request);
        // Returns at once without blocking the caller.
        call.enqueue(callback);
    }
}
