// Stand-in for the Hyphenate helpdesk (kefu) SDK class com.hyphenate.chat.Conversation; the same conversation as the
// IM's EMConversation, plus the official account that its messages name.
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

import org.json.JSONObject;

public class Conversation extends EMConversation {

	Conversation(String conversationId) {
		super(conversationId);
	}

	/** The official account named by the latest message carrying weichat.official_account.name, or null. */
	public synchronized OfficialAccount officialAccount() {
		for (int i = messages.size() - 1; i >= 0; i--) {
			JSONObject account;
			try {
				account = messages.get(i).getJSONObjectAttribute("weichat").optJSONObject("official_account");
			} catch (HyphenateException e) {
				continue;
			}
			if (account != null && account.has("name")) {
				return new OfficialAccount(account.optString("name"));
			}
		}
		return null;
	}
}
