package com.ixvario.utils;

import android.content.Context;

import com.ixvario.bean.UserInfo;
import com.ixvario.utils.Constant.PrefrencesPt;

/**
 * The signed-in user's profile as kept in preferences (PrefrencesPt keys).
 */
public class UserUtils {

	/** gender texts by UserInfo.sex / gender wheel index */
	private static final String[] GENDERS = {"未知", "男", "女"};

	/** Saves the profile fields of a fresh UserInfo. */
	public static void fillUser(Context context, UserInfo user) {
		// Each field is committed on its own, so an interrupted call can leave a partly updated
		// profile.
		PreferencesUtils.putString(context, PrefrencesPt.USER_LOGO, user.avator);
		PreferencesUtils.putString(context, PrefrencesPt.USER_NICKNAME, user.nick);
		PreferencesUtils.putString(context, PrefrencesPt.USER_NAME, user.name);
		PreferencesUtils.putString(context, PrefrencesPt.USER_MOBILEPHONE, user.phone);
		PreferencesUtils.putString(context, PrefrencesPt.USER_SIGNATURE, user.signature);
		PreferencesUtils.putString(context, PrefrencesPt.USER_GENDER,
				user.sex >= 0 && user.sex < GENDERS.length ? GENDERS[user.sex] : GENDERS[0]);
		PreferencesUtils.putString(context, PrefrencesPt.USER_ALIPAY, user.alipay);
		PreferencesUtils.putString(context, PrefrencesPt.USER_WXIPAY, user.wxpay);
		PreferencesUtils.putString(context, PrefrencesPt.USER_UNIONPAY, user.card_no);
		PreferencesUtils.putString(context, PrefrencesPt.USER_CARDPAY_NAME, user.card_payee);
		PreferencesUtils.putInt(context, PrefrencesPt.USER_LEAVE_CANCEL_TIME, user.leave_cancel_time);
	}

	/** The saved gender as a wheel index: 0 unknown, 1 男, 2 女. */
	public static int formatGender(Context context) {
		String gender = PreferencesUtils.getString(context, PrefrencesPt.USER_GENDER, "");
		// Starts at 1, since 0 is already the answer for a missing or unrecognised value.
		for (int i = 1; i < GENDERS.length; i++) {
			if (GENDERS[i].equals(gender)) {
				return i;
			}
		}
		return 0;
	}
}
