/*
 * Reads the signed-in user's profile, location and session values from the private
 * SharedPreferences file named by Constants.loginInfo, and each getter returns an empty string
 * when its key was never stored. getInstance records the given context in a static field, which
 * exitClearCache later uses for its toast. exitClearCache wipes the whole file and logs out of the
 * ChatClient session. After that isLogin reports false, because it only checks for a non-empty
 * token.
 */
package com.ixvario.ui.activity.shopping.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.hyphenate.chat.ChatClient;
import com.hyphenate.helpdesk.callback.Callback;
import com.ixvario.ui.activity.shopping.http.Constants;

/**
 * 用户身份验证服务
 */
public class UserService {
	/**
	 * Every getInstance call replaces this, so exitClearCache shows its toast with whichever
	 * context was passed last.
	 */
	private static Context mContext;
	private static UserService instance;
	private SharedPreferences share;
	/**
	 * The editor is taken once at construction and reused, and nothing is written until commit in
	 * exitClearCache.
	 */
	private Editor editor;

	private UserService(Context mContext) {
		share = mContext.getSharedPreferences(Constants.loginInfo,
				mContext.MODE_PRIVATE);
		editor = share.edit();
	}

	public static UserService getInstance(Context mContext) {
		UserService.mContext = mContext;
		return instance == null ? new UserService(mContext) : instance;
	}

	/**
	 * 获取是否第一次使用系统
	 */
	public String isFirstNotice() {
		return share.getString("isNotice", "");
	}

	/**
	 * 获取手机号
	 */
	public String getMobile() {
		return share.getString("mobile", "");
	}

	public String getHeadUrl() {
		return share.getString("headimgurl", "");
	}

	public String getNickName() {
		return share.getString("nickname", "");
	}

	public String getRegionId() {
		return share.getString("regionId", "");
	}

	public String getLocationDescribe() {
		return share.getString("locationDescribe", "");
	}

	public String getAddressDescribe() {
		// The key is the literal getAddressDescribe, so writers must use that exact string.
		return share.getString("getAddressDescribe", "");
	}
	public String getIsLookCoupon() {
		return share.getString("IsLookCoupon", "");
	}
	public String getMyBanlance() {
		return share.getString("MyBanlance", "");
	}

	/** 获取用户的token */
	public String getToken() {
		return share.getString("token", "");
	}

	public String getSex() {
		return share.getString("sex", "");
	}

	public String getSignature() {
		return share.getString("signature", "");
	}

	public String getBirthday() {
		return share.getString("birthday", "");
	}

	/** 获取个人Id */
	public String getUserId() {
		return share.getString("user_id", "");
	}

	/** 获取个人积分 */
	public String getScore() {
		return share.getString("score", "");
	}

	/** 获取定位经度 */
	public String getLongiude() {
		// The key keeps the spelling longiude, as does currentlongiude below, and writers must
		// match it.
		return share.getString("longiude", "");
	}

	/** 获取定位纬度 */
	public String getLatitude() {
		return share.getString("latitude", "");
	}

	/** 获取当前经度 */
	public String getCurrentLongiude() {
		return share.getString("currentlongiude", "");
	}

	/** 获取当前纬度 */
	public String getCurrentLatitude() {
		return share.getString("currentlatitude", "");
	}

	/** 获取所在城市 */
	public String getCurrentCity() {
		return share.getString("city", "");
	}
	/** 获取下一次不更改城市 */
	public String getCurrentNoChangeCity() {
		return share.getString("noChangeCity", "");
	}

	public String getCurrentNoChangeProvice() {
		return share.getString("noChangeProvice", "");
	}

	public String getCurrentNoChangeArea() {
		return share.getString("noChangeArea", "");
	}
	/** 获取微博Token */
	public String getWeiboToken() {
		return share.getString("weiboToken", "");
	}
    public String getAliCountMoney(){
		// Stored under the key threshold.
		return share.getString("threshold","");
	}

	/*获取用户的环信账号*/
	public String getGovIMInfo(){
		return share.getString("IMInfo","");
	}

	/**
	 * 退出,并清除用户的自动登录信息
	 */
	public void exitClearCache(boolean success) {
		// clear removes every key in this file, token included, and commit writes the change
		// synchronously before the chat logout starts.
		editor.clear();
		editor.commit();
		// Only success is logged and errors are ignored, so local data is cleared even if the chat
		// logout fails.
		ChatClient.getInstance().logout(true,new Callback() {
			@Override
			public void onSuccess() {
				System.out.println("环信退出成功");
			}

			@Override
			public void onError(int i, String s) {

			}

			@Override
			public void onProgress(int i, String s) {

			}
		});
		// The success flag only decides whether the toast appears, because clearing and logout
		// happen either way.
		if (success)
			CommonUtil.toast("退出登陆成功", mContext);
	}

	/**
	 * 判断用户是否登陆,true是已经登陆过的
	 */
	public boolean isLogin() {
		if (share.getString("token", "").equals(""))
			return false;
		else
			return true;
	}
}
