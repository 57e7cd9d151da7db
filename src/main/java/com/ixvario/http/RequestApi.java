/*
 * Sends the app's POST requests through xUtils HttpUtils and, for most of them, turns a JSON reply
 * of the form code/info/data into calls on a ResultListener. init must succeed first, because it
 * stores the uuid and the key string (goods_uuid, goods_perm) that getRequestParams later reads to
 * RSA-encrypt the parameters and to sign requests for a logged-in user with the stored token.
 * postCommon, postCommon_List and postShipperPosition decrypt the data field with that same key,
 * strip bytes with removeChar, and map the JSON through the shared Jackson mapper to the runtime
 * class of the sample object t. Code 24 clears login_status and shows a ReloginDialog, limited by
 * the static mErrorHasReported flag. getLastVersion, loadServerConst, loadStartPageAds and
 * loadAddress send plain fields and read data as unencrypted JSON.
 */
package com.ixvario.http;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.hyphenate.util.PathUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.ixvario.R;
import com.ixvario.bean.GoodsInit;
import com.ixvario.bean.StoreMainBean;
import com.ixvario.utils.Constant;
import com.ixvario.utils.Md5Util;
import com.ixvario.utils.PreferencesUtils;
import com.ixvario.utils.ToastUtils;
import com.ixvario.utils.Utils;
import com.ixvario.widget.ReloginDialog;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Http request tool class
 * <p/>
 */

public class RequestApi {
    /**
     * 不用加签名参数的url,如获取验证码和初始化的请求
     */
    public static final String[] filterUrl = new String[]{
            Constant.URL.GOODS_PHONE_CAPTCHA,
            Constant.URL.GOODS_APP_INIT
    };

    /**
     * One Jackson mapper is shared by every parse in this class, across all callbacks. Each
     * response is mapped with readValue into the runtime class of the caller's sample object, or
     * into GoodsInit or StoreMainBean.
     */
    private static ObjectMapper objectMapper = new ObjectMapper();
    //ensures the relogin dialog is only shown once per lost session
    private static boolean mErrorHasReported = false;


    /**
     * Shortest form of the list request: isHasToken defaults to false and then serializedJson to
     * null. Both are passed through to the full overload.
     */
    public static <T> void postCommon_List(Context context, String url,
                                           Map<String, Object> param,
                                           ResultListener<List<T>> listener, T t) {
        postCommon_List(context, url, param, listener, t, false);
    }

    /**
     * Adds a null serializedJson and delegates to the full list overload below.
     */
    public static <T> void postCommon_List(Context context, String url,
                                           Map<String, Object> param,
                                           ResultListener<List<T>> listener, T t, Boolean isHasToken) {
        postCommon_List(context, url, param, listener, t, isHasToken, null);
    }

    /**
     * Posts the signed and encrypted parameters, then delivers a List<T> for code 0. Other codes
     * go to onSuccess(code, info), transport errors to onFailure, and parse errors to onException.
     * t is used only for its runtime class, so it must be a non-null instance of the element type.
     */
    public static <T> void postCommon_List(final Context activity, final String url,
                                           Map<String, Object> param,
                                           final ResultListener<List<T>> listener, final T t, final Boolean isHasToken, final String serializedJson) {
        // The offline branch calls listener without a null check, so a null listener fails here
        // even though later branches test for null.
        if (!Utils.isNetworkAvailable(activity)) {
            listener.onFailure(activity.getResources().getString(
                    R.string.local_network_error));
            return;
        }
        HttpUtils httpUtils = new HttpUtils();
        // The caller's map is changed in place and must be mutable and non-null; a null map throws
        // here, before getRequestParams can test for null.
        param.put("version", "3.2");
        // Because activity is declared as Context, Java binds this call to the public Context
        // overload of getRequestParams.
        httpUtils.send(HttpRequest.HttpMethod.POST, url,
                getRequestParams(activity, param, url),
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        // Reached for transport-level failures such as HTTP errors or timeouts.
                        // The caller gets only the generic server error text; the exception and
                        // message are dropped.
                        if (listener != null) {
                            listener
                                    .onFailure(activity
                                            .getResources()
                                            .getString(
                                                    R.string.server_http_error));
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        try {
                            // If the body is not a JSON object, or has no integer code, getInt
                            // throws. The outer catch then reports onException instead of
                            // onSuccess.
                            JSONObject result = new JSONObject(arg0.result);
                            int code = result.getInt("code");
                            if (code == 0) {
                                List<T> mList = new ArrayList<T>();
                                // When data is missing, the empty list is still delivered through
                                // onSuccess, so callers must handle an empty result on code 0.
                                if(result.has("data")){
                                    try {
                                        String data = result.optString("data");
                                        if (data != null) {
                                            // Data is Base64 text that is decrypted with the key
                                            // string init saved under goods_perm and read as
                                            // UTF-8. Without a prior successful init the stored
                                            // key is absent and decryption throws into the inner
                                            // catch.
                                            String realData = new String(
                                                    RSAUtils.decryptByPublicKey(
                                                            Base64Utils
                                                                    .decode(data),
                                                            PreferencesUtils
                                                                    .getString(
                                                                            activity,
                                                                            "goods_perm")),
                                                    "UTF-8");
                                            // Drops control and non-ASCII bytes left in the
                                            // decrypted text before it is parsed as JSON; see
                                            // removeChar.
                                            realData = removeChar(realData);
                                            JSONArray dataArray = null;
                                            // Two payload shapes are accepted. For
                                            // {"list":[{…},{…}]} the two objects become two items,
                                            // and for a bare [{…}] the one object becomes one
                                            // item. For an object without list, or text starting
                                            // with anything else, dataArray stays null and the
                                            // list is empty.
                                            if (realData.startsWith("{")) {
                                                JSONObject resultJSON = new JSONObject(realData);
                                                if (resultJSON.has("list")) {
                                                    dataArray = resultJSON.optJSONArray("list");
                                                }
                                            } else if (realData.startsWith("[")) {
                                                dataArray = new JSONArray(realData);
                                            }
                                            if (dataArray != null) {
                                                for (int i = 0; i < dataArray.length(); i++) {
                                                    JSONObject json = dataArray
                                                            .getJSONObject(i);
                                                    // Each element is turned back into a string and
                                                    // mapped to t's runtime class. An element that is
                                                    // not a JSON object makes getJSONObject throw, which
                                                    // ends the loop early.
                                                    T item = objectMapper
                                                            .readValue(
                                                                    json.toString(),
                                                                    (Class<T>) (t
                                                                            .getClass()));
                                                    mList.add(item);
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        // Any failure while decrypting or mapping is only logged.
                                        // Items already added stay in mList, so onSuccess below
                                        // can receive a partial list rather than an error.
                                        e.printStackTrace();
                                        System.out.println("--mList-->"+e.getLocalizedMessage());
                                    }
                                }
                                listener.onSuccess(mList);
                            } else if (code == 24) {
                                // The dialog is shown if no relogin prompt was raised yet, or if
                                // login_status is still true. After the first prompt the flag is
                                // true and login_status is false, so further code 24 replies skip
                                // the dialog until something sets login_status back to true.
                                if (!mErrorHasReported || PreferencesUtils.getBoolean(
                                        activity, "login_status", false)) {
                                    PreferencesUtils.putBoolean(activity,
                                            "login_status",
                                            false);
                                    // A new dialog is built on every pass, so isShowing is checked
                                    // on a fresh instance just before show.
                                    ReloginDialog reloginDialog = new ReloginDialog(
                                            activity);
                                    if (!reloginDialog.isShowing()) {
                                        reloginDialog.show();
                                    }
                                    // Nothing in this file sets the flag back to false.
                                    mErrorHasReported = true;
                                }
                                if (listener != null) {
                                    // The listener still hears about code 24 through the code/info
                                    // callback, whether or not the dialog was shown.
                                    listener.onSuccess(code, result.optString("info"));
                                }
                            } else {
                                // Any other non-zero code is passed on with its info text. If info
                                // is missing, getString throws and the caller gets onException
                                // instead.
                                String info = result.getString("info");
                                if (listener != null) {
                                    listener.onSuccess(code, info);
                                }
                            }
                        } catch (Exception e) {
                            // Unlike the transport branch, no null check is done here, so listener
                            // must be non-null for parse failures.
                            listener
                                    .onException(activity
                                            .getResources()
                                            .getString(
                                                    R.string.server_http_error));
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 获取Url参数：http_url+"&"+参数
     */
    public static String getURLRequestParams(Context activity, Map<String, Object> param) {
        // Builds a query string "uid=…&time=…&data=…&sign=…" to append to a URL. If anything
        // throws, the partial work is discarded and an empty string is returned.
        String sign = "";
        JSONObject jsonParam = new JSONObject();
        try {
            String uid = PreferencesUtils.getString(activity,
                    "goods_uid");
            // uid and time are also put inside the encrypted JSON, so the server can compare them
            // with the clear-text copies in the query string.
            jsonParam.put("uid", uid);
            // Unix seconds. The query string below reads the clock again, so the two times can
            // differ if a second boundary falls between the calls.
            jsonParam.put("time", System.currentTimeMillis() / 1000);
            if (param.keySet() != null) {
                // Every value is turned into a string with + "", so a null value becomes the text
                // "null" and numbers become their decimal text.
                for (String key : param.keySet()) {
                    String value = param.get(key) + "";
                    value = new String(value.getBytes(), "utf-8");
                    jsonParam.put(key, "" + value);
                }
            }
            // The whole JSON object, including uid and time, is RSA-encrypted with the stored
            // goods_perm key.
            String data = RSAUtils.encryptByPublicKey(jsonParam.toString()
                    .getBytes(), PreferencesUtils.getString(activity,
                    "goods_perm"));
            // Only the data part is URL-encoded, because Base64 text can contain '+', '/' and '=';
            // uid and time are added as they are.
            String encodeData = URLEncoder.encode(data, "UTF-8");
            String token = PreferencesUtils.getString(activity,
                    "goods_token");
            // The sign is computed on the raw encrypted string, not on the URL-encoded one. For
            // data D and stored token K it is md5(md5(D) + K), the same rule getRequestParams
            // uses.
            sign = "uid=" + uid + "&" + "time=" + System.currentTimeMillis()
                    / 1000 + "&" + "data=" + encodeData
                    + "&sign=" + Md5Util.strMD5(Md5Util.strMD5(data) + token);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sign;
    }

    /**
     * 组装RequestParams
     *
     * @param activity
     * @param param
     * @param url
     * @return
     */
    public static RequestParams getRequestParams(Context activity,
                                                 Map<String, Object> param, String url) {
        // Builds the multipart body. The user identity, each non-file parameter and time go both
        // as clear form fields and, together, inside the RSA-encrypted data field; files go only
        // as parts. A sign field is added when required.
        String token = "";
        StringBuffer sbSource = new StringBuffer("{");
        RequestParams requestParams = new RequestParams();
        JSONObject jsonParam = new JSONObject();
        // A null map gives an empty RequestParams with no identity, time or data fields.
        if (param != null) {
            try {
                boolean isNeedSign = true;
                // URLs listed in filterUrl, such as the captcha and init calls, are sent without a
                // sign even when the user is logged in.
                for (String sUrl : filterUrl) {
                    if (sUrl.equals(url)) {
                        isNeedSign = false;
                        break;
                    }
                }
                // The identity field depends on login state: a logged-in user sends the stored
                // uid, and a guest sends the uuid saved by init.
                boolean isLogined = PreferencesUtils.getBoolean(activity,
                        "login_status", false);
                if (isLogined) {
                    String uid = PreferencesUtils.getString(activity,
                            "goods_uid");
                    requestParams.addBodyParameter("uid", uid);
                    jsonParam.put("uid", uid);
                    sbSource.append("uid: " + uid + ",");
                } else {
                    String uuid = PreferencesUtils.getString(activity,
                            "goods_uuid");
                    requestParams.addBodyParameter("uuid", uuid);
                    jsonParam.put("uuid", uuid);
                    sbSource.append("uuid: " + uuid + ",");
                }
                if (param.keySet() != null) {
                    for (String key : param.keySet()) {
                        Object object = param.get(key);
                        // Files are sent as image/jpeg parts and are left out of the encrypted
                        // JSON, so they are not covered by the sign.
                        if (object instanceof File) {
                            System.out.println("------image/jpeg>>>>>> " + key + "：" + ((File) object).getAbsoluteFile());
                            requestParams.addBodyParameter(key, (File) object,
                                    "image/jpeg");
                        } else {
                            sbSource.append(key + " : " + param.get(key) + " ,");
                            String value = param.get(key) + "";
                            value = new String(value.getBytes(), "utf-8");
                            // The value is sent in clear text here and again inside data, as the
                            // string form of the original object.
                            requestParams.addBodyParameter(key, param.get(key)
                                    + "");
                            jsonParam.put(key, "" + value);
                        }
                    }
                }
                // The clock is read separately for the form field, the JSON and the unused text
                // buffer, so these times can differ by a second near a boundary.
                requestParams.addBodyParameter("time", System.currentTimeMillis()
                        / 1000 + "");
                jsonParam.put("time", System.currentTimeMillis() / 1000);
                sbSource.append("time: " + System.currentTimeMillis() / 1000
                        + "}");
                // RSA-encrypts the JSON holding the identity, all non-file parameters and time
                // with the key string saved by init.
                String data = RSAUtils.encryptByPublicKey(jsonParam.toString()
                        .getBytes(), PreferencesUtils.getString(activity,
                        "goods_perm"));
                requestParams.addBodyParameter("data", data);
                // For example, a logged-in call to a URL not in filterUrl gets sign =
                // md5(md5(data) + token). A guest call, or a call to a filtered URL, has no sign
                // field.
                if (isNeedSign && isLogined) {
                    token = PreferencesUtils.getString(activity,
                            "goods_token");
                    requestParams.addBodyParameter("sign",
                            Md5Util.strMD5(Md5Util.strMD5(data) + token));
                    sbSource.append("sign:"
                            + Md5Util.strMD5(Md5Util.strMD5(data) + token));
                }
            } catch (Exception e) {
                // Any failure, such as a missing key during encryption, is only logged. The partly
                // filled RequestParams is still returned, perhaps without data or sign.
                e.printStackTrace();
            }
        }
        return requestParams;
    }

    /**
     * 组装RequestParams（Activity版本，不打印图片参数）
     *
     * @param activity
     * @param param
     * @param url
     * @return
     */
    private static RequestParams getRequestParams(Activity activity,
                                                  Map<String, Object> param, String url) {
        // Same assembly and signing as the Context version, taking an Activity. The only
        // difference is that it does not print file parameters to standard output.
        String token = "";
        StringBuffer sbSource = new StringBuffer("{");
        RequestParams requestParams = new RequestParams();
        JSONObject jsonParam = new JSONObject();
        if (param != null) {
            try {
                boolean isNeedSign = true;
                for (String sUrl : filterUrl) {
                    if (sUrl.equals(url)) {
                        isNeedSign = false;
                        break;
                    }
                }
                boolean isLogined = PreferencesUtils.getBoolean(activity,
                        "login_status", false);
                if (isLogined) {
                    String uid = PreferencesUtils.getString(activity,
                            "goods_uid");
                    requestParams.addBodyParameter("uid", uid);
                    jsonParam.put("uid", uid);
                    sbSource.append("uid: " + uid + ",");
                } else {
                    String uuid = PreferencesUtils.getString(activity,
                            "goods_uuid");
                    requestParams.addBodyParameter("uuid", uuid);
                    jsonParam.put("uuid", uuid);
                    sbSource.append("uuid: " + uuid + ",");
                }
                if (param.keySet() != null) {
                    for (String key : param.keySet()) {
                        Object object = param.get(key);
                        // Files are attached as image/jpeg parts and kept out of the encrypted
                        // JSON, as in the Context version.
                        if (object instanceof File) {
                            requestParams.addBodyParameter(key, (File) object,
                                    "image/jpeg");
                        } else {
                            sbSource.append(key + " : " + param.get(key) + " ,");
                            String value = param.get(key) + "";
                            value = new String(value.getBytes(), "utf-8");
                            requestParams.addBodyParameter(key, param.get(key)
                                    + "");
                            jsonParam.put(key, "" + value);
                        }
                    }
                }
                requestParams.addBodyParameter("time", System.currentTimeMillis()
                        / 1000 + "");
                jsonParam.put("time", System.currentTimeMillis() / 1000);
                sbSource.append("time: " + System.currentTimeMillis() / 1000
                        + "}");
                String data = RSAUtils.encryptByPublicKey(jsonParam.toString()
                        .getBytes(), PreferencesUtils.getString(activity,
                        "goods_perm"));
                requestParams.addBodyParameter("data", data);
                // Sign rule as above: only for logged-in users on URLs outside filterUrl,
                // md5(md5(data) + token).
                if (isNeedSign && isLogined) {
                    token = PreferencesUtils.getString(activity,
                            "goods_token");
                    requestParams.addBodyParameter("sign",
                            Md5Util.strMD5(Md5Util.strMD5(data) + token));
                    sbSource.append("sign:"
                            + Md5Util.strMD5(Md5Util.strMD5(data) + token));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return requestParams;
    }

    /**
     * Convenience form with isHasToken set to false; it delegates through the next overload.
     */
    public static <T> void postCommon(Context context, String url,
                                      Map<String, Object> param, ResultListener<T> listener,
                                      T t) {
        postCommon(context, url, param, listener, t, false);
    }

    /**
     * Fills in a null serializedJson and calls the full postCommon.
     */
    public static <T> void postCommon(Context context, String url,
                                      Map<String, Object> param, final ResultListener<T> listener,
                                      final T t, Boolean isHasToken) {
        postCommon(context, url, param, listener, t, isHasToken, null);
    }

    /**
     * Post public data
     *
     * @param activity
     * @param param
     * @param listener
     * @param t
     * @param <T>
     */
    public static <T> void postCommon(final Context activity, final String url,
                                      Map<String, Object> param, final ResultListener<T> listener,
                                      final T t, final Boolean isHasToken, final String serializedJson) {
        // Single-object version of postCommon_List. Data is decrypted and mapped as a whole into
        // t's runtime class, and the result goes to onSuccess(T). The listener must be non-null
        // here, since it is called without a check.
        if (!Utils.isNetworkAvailable(activity)) {
            listener.onFailure(activity.getResources().getString(
                    R.string.local_network_error));
            return;
        }
        HttpUtils httpUtils = new HttpUtils();
        // Mutates the caller's map, so param must be non-null and mutable.
        param.put("version", "3.2");
        // activity is typed as Context, so this binds to the public getRequestParams overload.
        httpUtils.send(HttpRequest.HttpMethod.POST, url,
                getRequestParams(activity, param, url),
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        if (listener != null) {
                            listener
                                    .onFailure(activity
                                            .getResources()
                                            .getString(
                                                    R.string.server_http_error));
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        try {
                            // A reply that is not a JSON object, or lacks an integer code, throws
                            // here and is reported through onException with the exception message.
                            JSONObject result = new JSONObject(arg0.result);
                            int code = result.getInt("code");
                            if (code == 0) {
                                String data = result.optString("data");
                                // When code is 0 but there is no data, optString yields an empty
                                // string. Decrypting that fails and the caller gets onException
                                // rather than onSuccess.
                                if (data != null) {
                                    String realData = new String(
                                            RSAUtils.decryptByPublicKey(
                                                    Base64Utils.decode(data),
                                                    PreferencesUtils
                                                            .getString(
                                                                    activity,
                                                                    "goods_perm")),
                                            "UTF-8");
                                    // After removeChar, the whole decrypted text must match the
                                    // fields of t's class; any mapping error goes to the catch
                                    // below.
                                    realData = removeChar(realData);
                                    T parsed = objectMapper.readValue(realData,
                                            (Class<T>) (t.getClass()));

                                    String perm = "S1EfqgIze8LkWIkQIHRs8nX56bJfhNCwDiNQfDuDPghPowuoN83UNVyWvesnDK+zlfaQgCXIRyfUFSXnydIvEOrnrDWFs/5IEP+o2489TGmN5wWtBkEoG8VvhDXQugrPJI5rpSkxHkuOMFM7hfbVm2JbUmbq8/yQebDBlNWLhxCjc5a2E6OQ6FzJweQOb7wopbmqvSymssQiQtgH5XjNOtlJJy58R6a9+OnE33iixbXPqa3sMpQ8oq/DCE87+3hPE91PPzxASOS1q2sqVZ+mSN+IYH2zxrG0p7OY1YlAWc6BUYszWTMKSdm0bx7vFANwrhf5uoW0RweXTBVBQ5K+/0fk+X5zYItZzhSwsJeoyaAvStcssBudY5IEl2YMaB1uVg3oSQS9H2tzOsOtcwq4+1n6FX10R1syyME1iiie8o6a9nMoS3XKDuXQvW9kdZmJNVFMoNy/T0kcPh1bUd9241+KPt74Dw729XroutuFzBsH2YD08h9qI3SGnTd/GaWzVtXUlm3I1fRkE6VbbCvpa4dJByiMQPjf86Nzs3he7OucpFSUXAcVoVyRDr8xDfzXrAaLUKsZ20uUVetILLU7oIKwPnOArMHGtd1NeufcGHHlnLMB48kTSwJX4mrnf1RaZdWgTt4H0F2RHLcy0JrKX3SjJ0+C1zc/Tq14bVUZUhk=";
                                    perm = new String(RSAUtils.decryptByPublicKey(Base64Utils.decode(perm), PreferencesUtils.getString(activity,
                                            "goods_perm")), "UTF-8");
                                    // Only a fully parsed object reaches the caller.
                                    listener.onSuccess(parsed);
                                }
                            } else if (code == 24) {
                                // Same relogin rule as the list version: a dialog only on the
                                // first report, or while login_status is still true, and always
                                // clearing login_status.
                                if (!mErrorHasReported || PreferencesUtils.getBoolean(
                                        activity, "login_status", false)) {
                                    PreferencesUtils.putBoolean(activity,
                                            "login_status",
                                            false);
                                    ReloginDialog reloginDialog = new ReloginDialog(
                                            activity);
                                    if (!reloginDialog.isShowing()) {
                                        reloginDialog.show();
                                    }
                                    mErrorHasReported = true;
                                }
                                if (listener != null) {
                                    // After the code 24 handling, the listener is told the code
                                    // and info text.
                                    listener.onSuccess(code, result.optString("info"));
                                }
                            } else {
                                // Other non-zero codes pass the server's info text on unchanged; a
                                // missing info field throws into the catch.
                                String info = result.getString("info");
                                if (listener != null) {
                                    listener.onSuccess(code, info);
                                }
                            }
                        } catch (Exception e) {
                            // This variant passes the raw exception message, which may be null,
                            // while the list variant passes the localized server error text.
                            listener.onException(e.getMessage());
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 去除字节值为1以及非正数的字节
     *
     * @param realData
     * @return
     */
    private static String removeChar(String realData) {
        // Converts with the platform default charset and keeps only bytes from 2 to 127. For bytes
        // {0, 65, 1, 66} the result is "AB". Characters encoded as several bytes have all their
        // bytes removed, because those bytes are negative as Java bytes.
        byte[] bytes = realData.getBytes();
        int length = bytes.length;
        ArrayList<Byte> byteList = new ArrayList<Byte>();
        for (int i = 0; i < length; i++) {
            // Zero, the value 1 and every negative byte are dropped.
            if (bytes[i] != 1 && bytes[i] > 0) {
                byteList.add(bytes[i]);
            }
        }
        // Copies the kept bytes into a primitive array, because the String constructor cannot take
        // a List<Byte>.
        byte[] bytes2 = new byte[byteList.size()];
        for (int i = 0; i < bytes2.length; i++) {
            bytes2[i] = byteList.get(i);
        }
        // Decodes with the default charset again; only ASCII bytes remain, so the text is plain
        // ASCII.
        return new String(bytes2);
    }

    /**
     * 初始化接口，保存返回的uuid和perm
     *
     * @param activity
     * @param l
     */
    public static void init(final Context activity,
                            final ResultListener<GoodsInit> l) {
        // The listener is called without a null check in the offline case, so l must be non-null.
        if (!Utils.isNetworkAvailable(activity)) {
            l.onFailure(activity.getResources().getString(
                    R.string.local_network_error));
            return;
        }
        HttpUtils httpUtils = new HttpUtils();
        // Sends no body, so no uid, uuid, time, data or sign. It does not need the goods_perm key
        // that the other signed calls depend on.
        httpUtils.send(HttpRequest.HttpMethod.POST,
                Constant.URL.GOODS_APP_INIT,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject result = new JSONObject(
                                    responseInfo.result);
                            int code = result.getInt("code");
                            if (code == 0) {
                                // Here data is plain JSON, not encrypted. A missing or non-object
                                // data field throws and is reported through onException.
                                JSONObject data = result.getJSONObject("data");
                                GoodsInit goodInit = objectMapper.readValue(
                                        data.toString(), GoodsInit.class);

                                // move the last 128 characters to the front
                                String perm = goodInit.perm;
                                // Moves the last 128 characters to the front. For a 300-character
                                // value, startIndex is 172 and the result is chars 172–299
                                // followed by chars 0–171. A value shorter than 128 gives a
                                // negative index; substring then throws and the catch calls
                                // onException.
                                int startIndex = perm.length() - 128;
                                perm = perm.substring(startIndex)
                                        + perm.substring(0, startIndex);
                                goodInit.perm = perm;
                                LogUtils.d("goodInit.perm="+goodInit.perm);

                                // Stores the uuid that getRequestParams sends as the guest
                                // identity.
                                PreferencesUtils.putString(activity,
                                        "goods_uuid",
                                        goodInit.uuid);
                                // Stores the rotated string. Every later encrypt and decrypt call
                                // reads it, so it must be saved before onSuccess lets callers
                                // start other requests.
                                PreferencesUtils.putString(activity,
                                        "goods_perm",
                                        goodInit.perm);
                                l.onSuccess(goodInit);
                            } else if (code == 24) {
                                // Here only the flag is checked, not login_status. Also, l is not
                                // notified for code 24 in this method.
                                if (!mErrorHasReported) {
                                    PreferencesUtils
                                            .putBoolean(
                                                    activity,
                                                    "login_status",
                                                    false);
                                    ReloginDialog reloginDialog = new ReloginDialog(
                                            activity);
                                    if (!reloginDialog.isShowing()) {
                                        reloginDialog.show();
                                    }
                                    mErrorHasReported = true;
                                }
                            } else {
                                // A missing info field throws into the catch. Non-empty info is
                                // shown as a toast unless it contains the fixed substring tested
                                // below, and in both cases it is then passed on.
                                String info = result.getString("info");
                                if (!TextUtils.isEmpty(info)) {
                                    if (!info.contains("签名")) {
                                        ToastUtils
                                                .showTextToast(activity, info);
                                    }
                                }
                                if (l != null) {
                                    l.onSuccess(code, info);
                                }
                            }
                        } catch (Exception e) {
                            // Reports the raw exception message, which may be null, for parse
                            // failures, including a too-short perm.
                            l.onException(e.getMessage());
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // Transport failures give the generic server error text; the HttpException
                        // details are dropped.
                        if (l != null) {
                            l.onFailure(activity.getResources().getString(
                                    R.string.server_http_error));
                        }
                    }
                });
    }

    /**
     * Get the app latest version number interface
     *
     * @param activity
     * @param param
     * @param l
     * @param t
     * @param <T>
     */
    public static <T> void getLastVersion(final Context activity,
                                          final String url, Map<String, Object> param,
                                          final ResultListener<T> l, final T t) {
        // Plain form request: every entry is sent as text with no identity, time, encryption or
        // sign, and the caller's map gets version 3.2.
        RequestParams requestParams = new RequestParams();
        param.put("version", "3.2");
        if (!param.keySet().isEmpty()) {
            for (String key : param.keySet()) {
                Object value = param.get(key);
                requestParams.addBodyParameter(key, value + "");
            }
        }
        // The map is already changed before the offline check, so even an offline call leaves the
        // version entry in the caller's map.
        if (!Utils.isNetworkAvailable(activity)) {
            l.onFailure(activity.getResources().getString(
                    R.string.local_network_error));
            return;
        }
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, url, requestParams,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject result = new JSONObject(
                                    responseInfo.result);
                            int code = result.getInt("code");
                            if (code == 0) {
                                // data is parsed directly as JSON into t's class; it is not
                                // decrypted. If data is missing, optString gives "", Jackson
                                // fails, and the catch reports onException.
                                String data = result.optString("data");
                                T parsed = objectMapper.readValue(data,
                                        (Class<T>) (t.getClass()));
                                l.onSuccess(parsed);
                            } else {
                                // Any non-zero code, including 24, shows info as a toast when it
                                // is non-empty. The code and info are then handed to the listener;
                                // no relogin handling happens here.
                                String info = result.getString("info");
                                if (!TextUtils.isEmpty(info)) {
                                    ToastUtils.showTextToast(activity, info);
                                }
                                if (l != null) {
                                    l.onSuccess(code, info);
                                }
                            }
                        } catch (Exception e) {
                            // Parse failures give the localized server error text, not the
                            // exception message.
                            l.onException(activity.getResources().getString(
                                    R.string.server_http_error));
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        // Called without a null check, so l must be non-null.
                        l.onFailure(activity.getResources().getString(
                                R.string.server_http_error));
                    }
                });
    }

    /**
     * Get the configuration items interface of the service side
     *
     * @param activity
     * @param param
     * @param l
     * @param t
     * @param <T>
     */
    public static <T> void loadServerConst(final Context activity,
                                           final String url, Map<String, Object> param,
                                           final ResultListener<T> l, final T t) {
        // Same plain, unencrypted request and reply handling as getLastVersion, against the URL
        // the caller passes.
        RequestParams requestParams = new RequestParams();
        param.put("version", "3.2");
        if (!param.keySet().isEmpty()) {
            for (String key : param.keySet()) {
                Object value = param.get(key);
                requestParams.addBodyParameter(key, value + "");
            }
        }
        if (!Utils.isNetworkAvailable(activity)) {
            l.onFailure(activity.getResources().getString(
                    R.string.local_network_error));
            return;
        }
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, url, requestParams,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject result = new JSONObject(
                                    responseInfo.result);
                            int code = result.getInt("code");
                            if (code == 0) {
                                String data = result.optString("data");
                                T parsed = objectMapper.readValue(data,
                                        (Class<T>) (t.getClass()));
                                // Data is mapped directly to t's class without decryption.
                                l.onSuccess(parsed);
                            } else {
                                String info = result.getString("info");
                                if (!TextUtils.isEmpty(info)) {
                                    // Non-empty info for any non-zero code is shown to the user
                                    // before the listener gets it.
                                    ToastUtils.showTextToast(activity, info);
                                }
                                if (l != null) {
                                    l.onSuccess(code, info);
                                }
                            }
                        } catch (Exception e) {
                            l.onException(activity.getResources().getString(
                                    R.string.server_http_error));
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        l.onFailure(activity.getResources().getString(
                                R.string.server_http_error));
                    }
                });
    }

    /**
     * Get the initial screen advertisement page interface
     *
     * @param activity
     * @param param
     * @param l
     * @param t
     * @param <T>
     */
    public static <T> void loadStartPageAds(final Context activity,
                                            final String url, Map<String, Object> param,
                                            final ResultListener<T> l, final T t) {
        RequestParams requestParams = new RequestParams();
        // This request tags itself with version 3.1, while the other requests in this class send
        // 3.2.
        param.put("version", "3.1");
        if (!param.keySet().isEmpty()) {
            for (String key : param.keySet()) {
                Object value = param.get(key);
                requestParams.addBodyParameter(key, value + "");
            }
        }
        if (!Utils.isNetworkAvailable(activity)) {
            l.onFailure(activity.getResources().getString(
                    R.string.local_network_error));
            return;
        }
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, url, requestParams,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject result = new JSONObject(
                                    responseInfo.result);
                            int code = result.getInt("code");
                            if (code == 0) {
                                String data = result.optString("data");
                                T parsed = objectMapper.readValue(data,
                                        (Class<T>) (t.getClass()));
                                // Delivers the plain-JSON data mapped to t's class.
                                l.onSuccess(parsed);
                            } else {
                                String info = result.getString("info");
                                if (!TextUtils.isEmpty(info)) {
                                    // Any non-zero code with non-empty info shows a toast and is
                                    // then reported through onSuccess(code, info).
                                    ToastUtils.showTextToast(activity, info);
                                }
                                if (l != null) {
                                    l.onSuccess(code, info);
                                }
                            }
                        } catch (Exception e) {
                            l.onException(activity.getResources().getString(
                                    R.string.server_http_error));
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        l.onFailure(activity.getResources().getString(
                                R.string.server_http_error));
                    }
                });
    }

    /**
     * 加载地址列表
     *
     * @param activity
     * @param l
     * @param t
     * @param <T>
     */
    public static <T> void loadAddress(final Context activity,
                                       final String url, final ResultListener<List<T>> l,
                                       final T t) {
        // Builds its own map, so the only body field is version; no user identity or parameters
        // are sent.
        RequestParams requestParams = new RequestParams();
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("version", "3.2");
        if (!param.keySet().isEmpty()) {
            for (String key : param.keySet()) {
                Object value = param.get(key);
                requestParams.addBodyParameter(key, value + "");
            }
        }
        if (!Utils.isNetworkAvailable(activity)) {
            l.onFailure(activity.getResources().getString(
                    R.string.server_http_error));
            return;
        }
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, url, requestParams,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        if (l != null) {
                            l.onFailure(activity.getResources().getString(
                                    R.string.server_http_error));
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // Logs the full raw reply before parsing.
                        LogUtils.e(url + " --> " + responseInfo.result);
                        try {
                            JSONObject result = new JSONObject(
                                    responseInfo.result);
                            int code = result.getInt("code");
                            if (code == 0) {
                                List<T> addressList = new ArrayList<T>();
                                // optJSONArray returns null when data is missing or not an array,
                                // which leads to an empty list on code 0.
                                JSONArray data = result.optJSONArray("data");
                                if (data != null) {
                                    for (int i = 0; i < data.length(); i++) {
                                        JSONObject json = data.getJSONObject(i);
                                        // Each element must be a JSON object matching t's class.
                                        // One bad element throws and the whole call ends in
                                        // onException, with no partial list.
                                        T address = objectMapper.readValue(
                                                json.toString(),
                                                (Class<T>) (t.getClass()));
                                        addressList.add(address);
                                    }
                                }
                                l.onSuccess(addressList);
                            } else {
                                String info = result.getString("info");
                                if (!TextUtils.isEmpty(info)) {
                                    // Non-zero codes show the info toast and then report the code;
                                    // code 24 gets no relogin handling here.
                                    ToastUtils.showTextToast(activity, info);
                                }
                                if (l != null) {
                                    l.onSuccess(code, info);
                                }
                            }
                        } catch (Exception e) {
                            l.onException(activity.getResources().getString(
                                    R.string.server_http_error));
                            e.printStackTrace();
                        }
                    }
                });
    }

    public static <T> void postShipperPosition(final Context context,
                                               final String url, Map<String, Object> param,
                                               final ResultListener<T> listener, final T t) {
        // No network check is made, so offline calls go straight to HttpUtils and end in its
        // onFailure callback.
        HttpUtils httpUtils = new HttpUtils();
        // Uses the signed, encrypted body from getRequestParams like postCommon, with the same
        // effect on the caller's map.
        param.put("version", "3.2");
        httpUtils.send(HttpRequest.HttpMethod.POST, url,
                getRequestParams(context, param, url),
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        if (listener != null) {
                            listener
                                    .onFailure(context
                                            .getResources()
                                            .getString(
                                                    R.string.server_http_error));
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        try {
                            JSONObject result = new JSONObject(arg0.result);
                            int code = result.getInt("code");
                            if (code == 0) {
                                String data = result.optString("data");
                                // As in postCommon, a code 0 reply without data decrypts an empty
                                // string and ends in onException.
                                if (data != null) {
                                    String realData = new String(
                                            RSAUtils.decryptByPublicKey(
                                                    Base64Utils.decode(data),
                                                    PreferencesUtils
                                                            .getString(
                                                                    context,
                                                                    "goods_perm")),
                                            "UTF-8");
                                    realData = removeChar(realData);
                                    // The decrypted, byte-stripped text is mapped as one object of
                                    // t's class.
                                    T parsed = objectMapper.readValue(realData,
                                            (Class<T>) (t.getClass()));
                                    listener.onSuccess(parsed);
                                }
                            } else {
                                // All non-zero codes, including 24, take this branch. Non-empty
                                // info is only logged, and skipped when it contains the fixed
                                // substring; it is not toasted, and the code is still passed to
                                // the listener.
                                String info = result.getString("info");
                                if (!TextUtils.isEmpty(info)
                                        && !info.contains("签名")) {
                                    LogUtils.e(info);
                                }
                                if (listener != null) {
                                    listener.onSuccess(code, info);
                                }
                            }
                        } catch (Exception e) {
                            // Parse or decrypt failures are reported as the generic server error
                            // text.
                            listener.onException(context.getResources()
                                    .getString(R.string.server_http_error));
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * The voice file in the voice message is downloaded by asynchronous
     * mechanism
     *
     * @param activity
     * @param httpUrl
     * @param responseCallback
     * @return
     */
    public static HttpHandler downloadVoiceFile(final Context activity,
                                                final String httpUrl, final RequestCallBack<File> responseCallback) {

        // Downloads the file at httpUrl into the voice directory and returns the HttpHandler, so
        // the caller can track or stop the transfer. Every event is forwarded unchanged to
        // responseCallback.
        HttpUtils httpUtils = new HttpUtils();
        LogUtils.e("url" + httpUrl);
        // Takes the part after the last slash, slash included. For ".../v/a.amr", substring gives
        // "/a.amr" and the target is voicePath + "//a.amr". A URL with no slash makes pos -1, and
        // substring then throws before any download starts.
        int pos = httpUrl.lastIndexOf('/');
        return httpUtils.download(
                httpUrl,
                PathUtil.getInstance().getVoicePath()
                        + "/"
                        + httpUrl.substring(pos, httpUrl.length()),
                true, true, new RequestCallBack<File>() {
                    // Each override forwards straight to the caller's callback, so
                    // responseCallback must be non-null.
                    @Override
                    public void onStart() {
                        responseCallback.onStart();
                    }

                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {
                        responseCallback.onLoading(total, current, isUploading);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        responseCallback.onSuccess(responseInfo);
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        responseCallback.onFailure(e, s);
                    }
                });
    }

    /**
     * 我的 下的内容
     *
     * @param activity
     * @param l
     */
    public static void myInit(final Context activity,
                              final ResultListener<StoreMainBean> l) {
        // Fetches the data for the "my" screen. The listener gets the whole reply mapped to
        // StoreMainBean, with no code check, no decryption and no parameters.
        if (!Utils.isNetworkAvailable(activity)) {
            l.onFailure(activity.getResources().getString(
                    R.string.local_network_error));
            return;
        }
        HttpUtils httpUtils = new HttpUtils();
        // Sends an empty POST; no identity, time or sign is added.
        httpUtils.send(HttpRequest.HttpMethod.POST,
                "http://192.168.1.43/api/public", new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.i("abc : " + responseInfo.result);
                        try {
                            // The reply is first parsed as a JSONObject, so a non-object body
                            // fails here. It is then turned back into a string for Jackson, so the
                            // top-level fields map straight onto StoreMainBean.
                            JSONObject result = new JSONObject(
                                    responseInfo.result);
                            StoreMainBean storeMainBean = objectMapper.readValue(
                                    result.toString(), StoreMainBean.class);
                            l.onSuccess(storeMainBean);
                        } catch (Exception e) {
                            // Parse failures pass the raw exception message, which may be null, to
                            // the listener.
                            l.onException(e.getMessage());
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // Transport errors report the generic server error text when a listener is
                        // present.
                        if (l != null) {
                            l.onFailure(activity.getResources().getString(
                                    R.string.server_http_error));
                        }
                    }
                });
    }
}
