// Stand-in for the Hyphenate helpdesk (kefu) EaseUI class com.hyphenate.helpdesk.easeui.util.IntentBuilder: builds the
// intent that opens the customer-service chat screen; the values travel as the EXTRA_* extras below.
package com.hyphenate.helpdesk.easeui.util;

import android.content.Context;
import android.content.Intent;

import com.hyphenate.helpdesk.model.VisitorInfo;

public class IntentBuilder {
	public static final String EXTRA_SERVICE_IM_NUMBER = "im_number";
	public static final String EXTRA_TITLE_NAME = "title_name";
	public static final String EXTRA_SHOW_USER_NICK = "show_user_nick";
	public static final String EXTRA_VISITOR_INFO = "visitor_info";

	private final Context context;
	private Class<?> targetClass;
	private String serviceIMNumber;
	private String titleName;
	private boolean showUserNick;
	private VisitorInfo visitorInfo;

	public IntentBuilder(Context context) {
		this.context = context;
	}

	public IntentBuilder setTargetClass(Class<?> targetClass) {
		this.targetClass = targetClass;
		return this;
	}

	public IntentBuilder setServiceIMNumber(String serviceIMNumber) {
		this.serviceIMNumber = serviceIMNumber;
		return this;
	}

	public IntentBuilder setTitleName(String titleName) {
		this.titleName = titleName;
		return this;
	}

	public IntentBuilder setShowUserNick(boolean showUserNick) {
		this.showUserNick = showUserNick;
		return this;
	}

	public IntentBuilder setVisitorInfo(VisitorInfo visitorInfo) {
		this.visitorInfo = visitorInfo;
		return this;
	}

	public Intent build() {
		Intent intent = targetClass != null ? new Intent(context, targetClass) : new Intent();
		intent.putExtra(EXTRA_SERVICE_IM_NUMBER, serviceIMNumber);
		intent.putExtra(EXTRA_TITLE_NAME, titleName);
		intent.putExtra(EXTRA_SHOW_USER_NICK, showUserNick);
		if (visitorInfo != null) {
			intent.putExtra(EXTRA_VISITOR_INFO, visitorInfo);
		}
		return intent;
	}
}
