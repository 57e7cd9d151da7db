// Stand-in for the Hyphenate helpdesk (kefu) SDK class com.hyphenate.chat.OfficialAccount.
package com.hyphenate.chat;

public class OfficialAccount {
	private final String name;

	OfficialAccount(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
