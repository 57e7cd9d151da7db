package com.ixvario.WebViewJsBridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.ixvario.ui.activity.shopping.http.Constants;
import com.ixvario.utils.Constant;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * WebView with a JavaScript bridge. Pages call native handlers by name with
 * WebViewJavascriptBridge.callHandler(name, data, callback); the handler gets the data (a
 * JSONObject when the page sent an object) and may answer the page's callback with a string.
 * WVJBWebViewClient installs the page side when a page of the app's own servers finishes loading;
 * calls from any other page are ignored.
 */
public class WVJBWebView extends WebView {

	static final String INTERFACE_NAME = "WVJBInterface";

	/** Page side of the bridge; posts {handlerName, data, callbackId} to the native interface. */
	static final String BRIDGE_JS = "(function(){"
			+ "if(window.WebViewJavascriptBridge){return;}"
			+ "var callbacks={},uid=0;"
			+ "window.WebViewJavascriptBridge={"
			+ "callHandler:function(name,data,cb){"
			+ "if(typeof data==='function'){cb=data;data=null;}"
			+ "var id='';if(cb){id='cb_'+(++uid);callbacks[id]=cb;}"
			+ INTERFACE_NAME + ".notice(JSON.stringify({handlerName:name,data:data===undefined?null:data,callbackId:id}));},"
			+ "_handleResponse:function(id,data){var cb=callbacks[id];if(cb){delete callbacks[id];cb(data);}}};"
			+ "var ready=window.WVJBCallbacks||[];delete window.WVJBCallbacks;"
			+ "for(var i=0;i<ready.length;i++){ready[i](window.WebViewJavascriptBridge);}"
			+ "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');"
			+ "e.bridge=window.WebViewJavascriptBridge;document.dispatchEvent(e);"
			+ "})();";

	private final Map<String, WVJBHandler> mHandlers = new HashMap<String, WVJBHandler>();
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	public WVJBWebView(Context context) {
		super(context);
		init();
	}

	public WVJBWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
	private void init() {
		getSettings().setJavaScriptEnabled(true);
		addJavascriptInterface(new BridgeInterface(), INTERFACE_NAME);
	}

	public void registerHandler(String handlerName, WVJBHandler handler) {
		mHandlers.put(handlerName, handler);
	}

	/** Whether the url is a page of the app's servers (its API host or the mall's). */
	boolean isOwnPage(String url) {
		String host = url == null ? null : Uri.parse(url).getHost();
		return host != null && (host.equals(Uri.parse(Constant.HOST).getHost())
				|| host.equals(Uri.parse(Constants.HOST).getHost()));
	}

	void injectBridge() {
		evaluateJavascript(BRIDGE_JS, null);
	}

	private void dispatch(String message) {
		if (!isOwnPage(getUrl())) {
			return;
		}
		try {
			JSONObject json = new JSONObject(message);
			WVJBHandler handler = mHandlers.get(json.optString("handlerName"));
			if (handler == null) {
				return;
			}
			Object data = json.isNull("data") ? null : json.get("data");
			final String callbackId = json.optString("callbackId");
			handler.request(data, new WVJBResponseCallback() {
				@Override
				public void callback(String response) {
					if (callbackId.length() == 0) {
						return;
					}
					evaluateJavascript("WebViewJavascriptBridge._handleResponse(" + JSONObject.quote(callbackId)
							+ "," + JSONObject.quote(response) + ");", null);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private class BridgeInterface {
		@JavascriptInterface
		public void notice(final String message) {
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					dispatch(message);
				}
			});
		}
	}

	public interface WVJBHandler {
		void request(Object data, WVJBResponseCallback callback);
	}

	public interface WVJBResponseCallback {
		void callback(String data);
	}
}
