// Stand-in for the Hyphenate helpdesk (kefu) EaseUI class com.hyphenate.helpdesk.easeui.util.CommonUtils.
package com.hyphenate.helpdesk.easeui.util;

import android.content.Context;

import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.Message;

public class CommonUtils {
	/** The text of a text message; other messages have no digest. */
	public static String getMessageDigest(Message message, Context context) {
		if (message.getType() == Message.Type.TXT && message.body() instanceof EMTextMessageBody) {
			String text = ((EMTextMessageBody) message.body()).getMessage();
			return text == null ? "" : text;
		}
		return "";
	}
}
