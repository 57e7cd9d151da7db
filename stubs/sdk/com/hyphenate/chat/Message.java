// Stand-in for the Hyphenate helpdesk (kefu) SDK class com.hyphenate.chat.Message. Here it is the one message class
// behind EMMessage too; it adds the helpdesk-style accessors.
package com.hyphenate.chat;

public class Message extends EMMessage {

	Message(Type type, Direct direct) {
		super(type, direct);
	}

	public static Message createTxtSendMessage(String content, String to) {
		return (Message) EMMessage.createTxtSendMessage(content, to);
	}

	public String from() {
		return getFrom();
	}

	public String to() {
		return getTo();
	}

	public String messageId() {
		return getMsgId();
	}

	public EMMessageBody body() {
		return getBody();
	}
}
