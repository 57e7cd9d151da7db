/*
 * Extends the HX SDK helper by keeping a newest-first list of activities, supplying its own model,
 * and offering four static loaders that fetch order details and show them in popups. Each loader
 * POSTs an order id and the application's current latitude and longitude to its own endpoint. When
 * the parsed result is non-null, it shows the matching popup on the application's current activity
 * through runOnUiThread. Only the typed onSuccess acts: raw-response, failure and exception
 * callbacks do nothing, so a failed request shows nothing. logout wraps the caller's callback so
 * the model's database is closed before success is passed on.
 */
package com.ixvario;

import android.app.Activity;
import android.content.Context;

import com.hyphenate.EMCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.ixvario.applib.controller.HXSDKHelper;
import com.ixvario.applib.model.HXNotifier;
import com.ixvario.applib.model.HXSDKModel;
import com.ixvario.bean.DriverOrderDetail;
import com.ixvario.bean.ExpressOrderDetail;
import com.ixvario.bean.OrderDetail;
import com.ixvario.bean.PaiDuiOrderDetail;
import com.ixvario.http.RequestApi;
import com.ixvario.http.SimpleResultListener;
import com.ixvario.utils.Constant;
import com.ixvario.widget.NewDriverOrderPopupWindow;
import com.ixvario.widget.NewExpressOrderPopupWindow;
import com.ixvario.widget.NewOrderPopupWindow;
import com.ixvario.widget.NewPaiDuiOrderPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 环信的SDKHelper
 * 
 */

public class TGHXSDKHelper extends HXSDKHelper {

	private static final String TAG = "TGHXSDKHelper";
	/**
	 * 消息/主动⑦看单/我的商品cell 发生变化
	 */
	public static final String ORDER_STATUS_CHANGED_ACTION = "ORDER_CHNANGED_ACTION";

	/**
	 * Ordered newest first, since pushActivity inserts at index 0 and skips activities already
	 * present, so no activity appears twice.
	 */
	private List<Activity> activityList = new ArrayList<Activity>();

	/**
	 * Inserts only when the activity is absent, so pushing it again leaves its position unchanged;
	 * push A, push B gives [B, A], and pushing A again still gives [B, A].
	 */
	public void pushActivity(Activity activity) {
		if (!activityList.contains(activity)) {
			activityList.add(0, activity);
		}
	}

	/**
	 * Removes by equals; an activity that was never pushed is a no-op.
	 */
	public void popActivity(Activity activity) {
		activityList.remove(activity);
	}

	/**
	 * Fetches driver order details for orderId and shows them in a popup over the current
	 * activity. The request carries the id plus the application's latitude and longitude.
	 */
	public static void loadDriverData(final String orderId) {
		// Only exceptions raised while this method runs are caught; they are printed and dropped,
		// so the caller gets no signal that the request was not started.
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("id", orderId);
			// Coordinates are read once, when the request is built, not when the response arrives.
			params.put("lat", TGApplication.getInstance().getLatitude());
			params.put("lng", TGApplication.getInstance().getLongitude());
			RequestApi.postCommon(
					TGHXSDKHelper.getInstance().getAppContext(),
					Constant.URL.GOODS_HELPDO_DRIVER_INFO,
					params,
					new SimpleResultListener<DriverOrderDetail>() {

						@Override
						public void onSuccess(final DriverOrderDetail obj) {
							// A null parsed result shows no popup.
							if (obj != null) {
								LogUtils.e("OrderId =" + obj.id);

								// Posting to the activity's UI thread lets the popup be created on
								// the main thread whatever thread the callback runs on;
								// currentActivity is read again inside run, so the popup attaches
								// to whichever activity is current when the runnable executes.
								TGApplication
										.getInstance()
										.currentActivity()
										.runOnUiThread(new Runnable() {

													@Override
													public void run() {
														LogUtils.e("activity = "
																+ TGApplication
																		.getInstance()
																		.currentActivity()
																		.getClass()
																		.getName());
														NewDriverOrderPopupWindow
																.show(TGApplication
																		.getInstance()
																		.currentActivity(),
																		obj);
													}
												});

							}
						}

						// The raw status-code variant, failure and exception callbacks are empty,
						// so errors leave no visible trace.
						@Override
						public void onSuccess(int statusCode, String response) {

						}

						@Override
						public void onFailure(String response) {

						}

						@Override
						public void onException(String response) {

						}
					}, new DriverOrderDetail());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same flow as loadDriverData, but uses the express info endpoint, ExpressOrderDetail and
	 * NewExpressOrderPopupWindow.
	 */
	public static void loadExpressData(final String orderId) {
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("id", orderId);
			params.put("lat", TGApplication.getInstance().getLatitude());
			params.put("lng", TGApplication.getInstance().getLongitude());
			RequestApi.postCommon(
					TGHXSDKHelper.getInstance().getAppContext(),
					Constant.URL.GOODS_HELPDO_EXPRESS_INFO,
					params,
					new SimpleResultListener<ExpressOrderDetail>() {

						@Override
						public void onSuccess(final ExpressOrderDetail obj) {
							if (obj != null) {
								LogUtils.e("OrderId =" + obj.id);

								TGApplication
										.getInstance()
										.currentActivity()
										.runOnUiThread(new Runnable() {

											@Override
											public void run() {
												LogUtils.e("activity = "
														+ TGApplication
																.getInstance()
																.currentActivity()
																.getClass()
																.getName());
												NewExpressOrderPopupWindow
														.show(TGApplication
																.getInstance()
																.currentActivity(),
																obj);
											}
										});

							}
						}

						@Override
						public void onSuccess(int statusCode, String response) {

						}

						@Override
						public void onFailure(String response) {

						}

						@Override
						public void onException(String response) {

						}
					}, new ExpressOrderDetail());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same flow for the queued-order endpoint and NewPaiDuiOrderPopupWindow; it is the only loader
	 * that also sends a version field.
	 */
	public static void loadPaiDuiData(final String orderId) {
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("id", orderId);
			params.put("version", "3.2");
			params.put("lat", TGApplication.getInstance().getLatitude());
			params.put("lng", TGApplication.getInstance().getLongitude());
			RequestApi.postCommon(
					TGHXSDKHelper.getInstance().getAppContext(),
					Constant.URL.GOODS_HELPDO_ORDER_INFO,
					params,
					new SimpleResultListener<PaiDuiOrderDetail>() {

						@Override
						public void onSuccess(final PaiDuiOrderDetail obj) {
							if (obj != null) {
								LogUtils.e("OrderId =" + obj.id);

								TGApplication
										.getInstance()
										.currentActivity()
										.runOnUiThread(new Runnable() {

											@Override
											public void run() {
												LogUtils.e("activity = "
														+ TGApplication
																.getInstance()
																.currentActivity()
																.getClass()
																.getName());
												NewPaiDuiOrderPopupWindow
														.show(TGApplication
																.getInstance()
																.currentActivity(),
																obj);
											}
										});

							}
						}

						@Override
						public void onSuccess(int statusCode, String response) {

						}

						@Override
						public void onFailure(String response) {

						}

						@Override
						public void onException(String response) {

						}
					}, new PaiDuiOrderDetail());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same flow for the general GOODS_ORDER_INFO endpoint, parsed as OrderDetail and shown in
	 * NewOrderPopupWindow.
	 */
	public static void loadData(final String orderId) {
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("id", orderId);
			params.put("lat", TGApplication.getInstance().getLatitude());
			params.put("lng", TGApplication.getInstance().getLongitude());
			RequestApi.postCommon(
					TGHXSDKHelper.getInstance().getAppContext(),
					Constant.URL.GOODS_ORDER_INFO,
					params,
					new SimpleResultListener<OrderDetail>() {

						@Override
						public void onSuccess(final OrderDetail obj) {
							if (obj != null) {
								LogUtils.e("OrderId =" + obj.id);

								TGApplication
										.getInstance()
										.currentActivity()
										.runOnUiThread(new Runnable() {

													@Override
													public void run() {
														LogUtils.e("activity = "
																+ TGApplication
																		.getInstance()
																		.currentActivity()
																		.getClass()
																		.getName());
														NewOrderPopupWindow
																.show(TGApplication
																		.getInstance()
																		.currentActivity(),
																		obj);
													}
												});

							}
						}

						@Override
						public void onSuccess(int statusCode, String response) {

						}

						@Override
						public void onFailure(String response) {

						}

						@Override
						public void onException(String response) {

						}
					}, new OrderDetail());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns a TGHXSDKModel, which is the type getModel casts hxModel to.
	 */
	@Override
	protected HXSDKModel createModel() {
		return new TGHXSDKModel(appContext);
	}

	/**
	 * Delegates unchanged to the base notifier.
	 */
	@Override
	public HXNotifier getNotifier() {
		return super.getNotifier();
	}

	/**
	 * Empty hook that initListener runs after the base listeners are set up; subclasses can
	 * override it to add their own.
	 */
	protected void initEventListener() {

	}

	/**
	 * Base listeners are registered first so that anything added in initEventListener comes after
	 * them.
	 */
	@Override
	protected void initListener() {
		super.initListener();
		initEventListener();
	}

	/**
	 * Throws ClassCastException if hxModel holds anything other than a TGHXSDKModel.
	 */
	@Override
	public TGHXSDKModel getModel() {
		return (TGHXSDKModel) hxModel;
	}

	/**
	 * Synchronized so that concurrent initialisations on this helper run one at a time; the work
	 * itself is done by the base class.
	 */
	@Override
	synchronized public boolean onInit(Context context) {
		return super.onInit(context);
	}

	/**
	 * 退出
	 * 
	 * @param unbindDeviceToken
	 *            是否解绑设备deviceToken
	 * @param callback
	 */
	@Override
	public void logout(final boolean unbindDeviceToken, final EMCallBack callback) {
		// The caller's callback is wrapped so that local cleanup runs before success is reported.
		super.logout(unbindDeviceToken, new EMCallBack() {

			@Override
			public void onSuccess() {
				// The database is closed only on success; on error it stays open.
				TGHXSDKHelper.this.getModel().closeDB();

				// A null callback is allowed; each forwarding step checks it.
				if (callback != null) {
					callback.onSuccess();
				}
			}

			@Override
			public void onError(int code, String message) {
				if (callback != null) {
					callback.onError(code, message);
				}
			}

			@Override
			public void onProgress(int progress, String status) {
				if (callback != null) {
					callback.onProgress(progress, status);
				}
			}

		});
	}

}
