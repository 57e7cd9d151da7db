// Stand-in for the Hyphenate helpdesk (kefu) SDK class com.hyphenate.chat.ChatManager: a view of the IM chat manager's
// in-memory store; its message listeners hear every message that arrives there.
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ChatManager {

	public interface MessageListener {
		void onMessage(List<Message> messages);

		void onCmdMessage(List<Message> messages);

		void onMessageSent();

		void onMessageStatusUpdate();
	}

	private final EMChatManager chatManager;
	private final List<MessageListener> listeners = new CopyOnWriteArrayList<MessageListener>();

	ChatManager(EMChatManager chatManager) {
		this.chatManager = chatManager;
		chatManager.addMessageListener(new EMMessageListener() {
			@Override
			public void onMessageReceived(List<EMMessage> messages) {
				List<Message> list = asMessages(messages);
				for (MessageListener listener : listeners) {
					listener.onMessage(list);
				}
			}

			@Override
			public void onCmdMessageReceived(List<EMMessage> messages) {
				List<Message> list = asMessages(messages);
				for (MessageListener listener : listeners) {
					listener.onCmdMessage(list);
				}
			}
		});
	}

	private static List<Message> asMessages(List<EMMessage> messages) {
		List<Message> list = new ArrayList<Message>();
		for (EMMessage message : messages) {
			list.add((Message) message);
		}
		return list;
	}

	public void addMessageListener(MessageListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeMessageListener(MessageListener listener) {
		listeners.remove(listener);
	}

	public void sendMessage(Message message) {
		chatManager.sendMessage(message);
	}

	public int getUnreadMsgsCount() {
		return chatManager.getUnreadMessageCount();
	}

	/** The conversation with that id, or null when no message has been exchanged with it. */
	public Conversation getConversation(String conversationId) {
		return (Conversation) chatManager.getConversation(conversationId);
	}
}
