// Stand-in for the Hyphenate (EaseMob) IM SDK class com.hyphenate.chat.EMConversation: the messages with one party,
// kept in memory, oldest first.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
	private final String conversationId;
	protected final List<EMMessage> messages = new ArrayList<EMMessage>();

	EMConversation(String conversationId) {
		this.conversationId = conversationId;
	}

	public String conversationId() {
		return conversationId;
	}

	public synchronized List<EMMessage> getAllMessages() {
		return new ArrayList<EMMessage>(messages);
	}

	public synchronized EMMessage getLastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	public synchronized int getUnreadMsgCount() {
		int count = 0;
		for (EMMessage message : messages) {
			if (message.isUnread()) {
				count++;
			}
		}
		return count;
	}

	public synchronized void markAllMessagesAsRead() {
		for (EMMessage message : messages) {
			message.setUnread(false);
		}
	}

	public synchronized EMMessage getMessage(String msgId) {
		for (EMMessage message : messages) {
			if (message.getMsgId().equals(msgId)) {
				return message;
			}
		}
		return null;
	}

	synchronized void appendMessage(EMMessage message) {
		messages.add(message);
	}
}
