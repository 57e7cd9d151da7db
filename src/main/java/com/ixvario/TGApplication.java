package com.ixvario;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.baidu.mapapi.SDKInitializer;
import com.ixvario.bean.OpenCityModel;
import com.ixvario.ui.activity.shopping.IM.servicer.DemoHelper;
import com.ixvario.utils.AppLaunchMode;

import cn.jpush.android.api.JPushInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * App-wide singleton: last known position, open-city cache, the activity stack that the base
 * activities fill, and the hand-off of a WeChat pay to WXPayEntryActivity.
 */
public class TGApplication extends Application {

	/**
	 * Set in onCreate; getInstance returns null until the application object has been created.
	 */
	private static TGApplication instance;

	/** The guide is shown at most once per process. */
	public static boolean GuideHasShowed = false;

	public List<OpenCityModel> mListOpenCity = new ArrayList<OpenCityModel>();

	/**
	 * Latitude and longitude both read 0.0 until a position has been set.
	 */
	private double latitude;
	private double longitude;

	/**
	 * Holds each BaseActivity and BaseFragmentActivity from its onCreate to its onDestroy; the
	 * last element is the newest one.
	 */
	private final Stack<Activity> activityStack = new Stack<Activity>();

	// WeChat pay hand-off
	private String weixinAppid;
	private String weixinPayAmount;
	private boolean weixinPayInWebView;
	/** sent to the result screen as "create_order" */
	public boolean weixinPayForm;
	public String weixinPayOrderId;
	public int weiXinPayOrderKind;

	public static TGApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before the SDK setup below, so anything those calls reach through getInstance
		// already sees this instance.
		instance = this;
		SDKInitializer.initialize(this);
		new TGHXSDKHelper().onInit(this);
		DemoHelper.getInstance().init(this);
		JPushInterface.init(this);
		AppLaunchMode.getThis().markAppLaunchMode(this);
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/** The activity added last, or null when none is open. */
	public Activity currentActivity() {
		return activityStack.isEmpty() ? null : activityStack.lastElement();
	}

	/** Finishes every open activity of the given class. */
	public void finishActivity(Class<?> cls) {
		// Walks a copy because the loop removes from the stack while iterating; it matches the
		// exact class only, not subclasses.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			if (activity.getClass().equals(cls)) {
				activityStack.remove(activity);
				activity.finish();
			}
		}
	}

	public void finishAllActivity() {
		// Walks a copy so finishing cannot disturb the iteration; activities already finishing are
		// skipped.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		// Emptied at once, because finished activities only leave the stack later, when their
		// onDestroy runs.
		activityStack.clear();
	}

	public void appExit(Context context) {
		finishAllActivity();
		// The process is killed right after the finish requests, so those activities' onDestroy
		// may never run.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public String getWeixinAppid() {
		return weixinAppid;
	}

	public void setWeixinAppid(String weixinAppid) {
		this.weixinAppid = weixinAppid;
	}

	public String getWeixinPayAmount() {
		return weixinPayAmount;
	}

	public void setWeixinPayAmount(String weixinPayAmount) {
		this.weixinPayAmount = weixinPayAmount;
	}

	public boolean getWeixinPayInWebView() {
		return weixinPayInWebView;
	}

	public void setWeixinPayInWebView(boolean weixinPayInWebView) {
		this.weixinPayInWebView = weixinPayInWebView;
	}
}
