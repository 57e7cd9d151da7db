// Stand-in for the Hyphenate (EaseMob) IM SDK class com.hyphenate.chat.EMChatManager (reached through
// EMClient.chatManager()): conversations and messages kept in memory per signed-in account, and the message listeners.
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
	private final EMClient client;
	private final Map<String, Map<String, EMConversation>> stores = new HashMap<String, Map<String, EMConversation>>();
	private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<EMMessageListener>();

	EMChatManager(EMClient client) {
		this.client = client;
	}

	private synchronized Map<String, EMConversation> store(String owner) {
		String key = owner == null ? "" : owner;
		Map<String, EMConversation> store = stores.get(key);
		if (store == null) {
			store = new LinkedHashMap<String, EMConversation>();
			stores.put(key, store);
		}
		return store;
	}

	/** The signed-in account's conversations by conversation id (the live map; lock it to iterate). */
	public Map<String, EMConversation> getAllConversations() {
		return store(client.getCurrentUser());
	}

	/** Conversations live in memory, so there is nothing to load. */
	public void loadAllConversations() {
	}

	public EMConversation getConversation(String conversationId) {
		Map<String, EMConversation> store = getAllConversations();
		synchronized (store) {
			return store.get(conversationId);
		}
	}

	public EMMessage getMessage(String msgId) {
		Map<String, EMConversation> store = getAllConversations();
		synchronized (store) {
			for (EMConversation conversation : store.values()) {
				EMMessage message = conversation.getMessage(msgId);
				if (message != null) {
					return message;
				}
			}
		}
		return null;
	}

	public int getUnreadMessageCount() {
		int count = 0;
		Map<String, EMConversation> store = getAllConversations();
		synchronized (store) {
			for (EMConversation conversation : store.values()) {
				count += conversation.getUnreadMsgCount();
			}
		}
		return count;
	}

	public void addMessageListener(EMMessageListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeMessageListener(EMMessageListener listener) {
		listeners.remove(listener);
	}

	private void store(String owner, EMMessage message) {
		Map<String, EMConversation> store = store(owner);
		synchronized (store) {
			String id = message.conversationId();
			EMConversation conversation = store.get(id);
			if (conversation == null) {
				conversation = new Conversation(id);
				store.put(id, conversation);
			}
			conversation.appendMessage(message);
		}
	}

	/** Stores a sent message in its conversation. */
	public void sendMessage(EMMessage message) {
		if (message.getFrom() == null) {
			message.setFrom(client.getCurrentUser());
		}
		message.setUnread(false);
		store(message.getFrom(), message);
	}

	/**
	 * Stand-in only (no such call in the real SDK): the entry for an incoming message, in place of the chat server.
	 * A command message is not stored and goes to onCmdMessageReceived; any other message is stored unread in the
	 * conversation with its sender and goes to onMessageReceived. Listeners are called on the calling thread.
	 */
	public void receiveMessage(EMMessage message) {
		List<EMMessage> messages = Collections.singletonList(message);
		if (message.getType() == EMMessage.Type.CMD) {
			for (EMMessageListener listener : listeners) {
				listener.onCmdMessageReceived(messages);
			}
			return;
		}
		store(message.getTo() != null ? message.getTo() : client.getCurrentUser(), message);
		for (EMMessageListener listener : listeners) {
			listener.onMessageReceived(messages);
		}
	}
}
