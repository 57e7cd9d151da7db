// Stand-in for the Hyphenate helpdesk (kefu) SDK class com.hyphenate.helpdesk.model.MessageHelper: reads the helpdesk
// data that a message carries in its "weichat" JSON attribute ({"agent":{"nickname","avatar"}, "event":{...}}).
package com.hyphenate.helpdesk.model;

import com.hyphenate.chat.Message;
import com.hyphenate.exceptions.HyphenateException;

import org.json.JSONObject;

public class MessageHelper {

	private static JSONObject weichat(Message message) {
		try {
			return message.getJSONObjectAttribute("weichat");
		} catch (HyphenateException e) {
			return null;
		}
	}

	public static AgentInfo getAgentInfo(Message message) {
		JSONObject weichat = weichat(message);
		JSONObject agent = weichat == null ? null : weichat.optJSONObject("agent");
		if (agent == null) {
			return null;
		}
		return new AgentInfo(agent.optString("nickname", null), agent.optString("avatar", null));
	}

	/** A helpdesk notification is a message whose weichat attribute carries an event. */
	public static boolean isNotificationMessage(Message message) {
		JSONObject weichat = weichat(message);
		return weichat != null && weichat.has("event");
	}
}
