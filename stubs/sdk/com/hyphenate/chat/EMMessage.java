// Stand-in for the Hyphenate (EaseMob) IM SDK class com.hyphenate.chat.EMMessage: a message kept in memory with its body
// and attributes. Every message is made as a helpdesk Message, so the IM and the helpdesk APIs see the same store.
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Only text and command messages can be made here, because Type has just TXT and CMD; the real
 * SDK's EMMessage.Type also has image, voice, video, location and file types.
 */
public class EMMessage {

	public enum Type {
		TXT, CMD
	}

	public enum Direct {
		SEND, RECEIVE
	}

	private static final AtomicLong ids = new AtomicLong();

	private final Type type;
	private final Direct direct;
	private EMMessageBody body;
	private String from;
	private String to;
	private String msgId;
	private long msgTime;
	private boolean unread;
	private final Map<String, Object> attributes = new HashMap<String, Object>();

	EMMessage(Type type, Direct direct) {
		this.type = type;
		this.direct = direct;
		this.msgTime = System.currentTimeMillis();
		this.msgId = msgTime + "-" + ids.incrementAndGet();
		this.unread = direct == Direct.RECEIVE;
		String user = EMClient.getInstance().getCurrentUser();
		if (direct == Direct.SEND) {
			from = user;
		} else {
			to = user;
		}
	}

	public static EMMessage createSendMessage(Type type) {
		return new Message(type, Direct.SEND);
	}

	public static EMMessage createReceiveMessage(Type type) {
		return new Message(type, Direct.RECEIVE);
	}

	public static EMMessage createTxtSendMessage(String content, String to) {
		EMMessage message = createSendMessage(Type.TXT);
		message.addBody(new EMTextMessageBody(content));
		message.setTo(to);
		return message;
	}

	public void addBody(EMMessageBody body) {
		this.body = body;
	}

	public EMMessageBody getBody() {
		return body;
	}

	public Type getType() {
		return type;
	}

	public Direct direct() {
		return direct;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getMsgId() {
		return msgId;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public boolean isUnread() {
		return unread;
	}

	public void setUnread(boolean unread) {
		this.unread = unread;
	}

	/** The other party: the sender of a received message, the receiver of a sent one. */
	public String conversationId() {
		return direct == Direct.RECEIVE ? from : to;
	}

	public void setAttribute(String key, String value) {
		attributes.put(key, value);
	}

	public void setAttribute(String key, int value) {
		attributes.put(key, value);
	}

	public void setAttribute(String key, long value) {
		attributes.put(key, value);
	}

	public void setAttribute(String key, boolean value) {
		attributes.put(key, value);
	}

	public void setAttribute(String key, JSONObject value) {
		attributes.put(key, value);
	}

	private Object attribute(String key) throws HyphenateException {
		Object value = attributes.get(key);
		if (value == null) {
			throw new HyphenateException("attribute " + key + " not found");
		}
		return value;
	}

	public String getStringAttribute(String key) throws HyphenateException {
		return String.valueOf(attribute(key));
	}

	public String getStringAttribute(String key, String defaultValue) {
		Object value = attributes.get(key);
		return value == null ? defaultValue : String.valueOf(value);
	}

	public int getIntAttribute(String key) throws HyphenateException {
		Object value = attribute(key);
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		try {
			return Integer.parseInt(String.valueOf(value).trim());
		} catch (NumberFormatException e) {
			throw new HyphenateException("attribute " + key + " is not an int");
		}
	}

	public int getIntAttribute(String key, int defaultValue) {
		try {
			return getIntAttribute(key);
		} catch (HyphenateException e) {
			return defaultValue;
		}
	}

	public JSONObject getJSONObjectAttribute(String key) throws HyphenateException {
		Object value = attribute(key);
		if (value instanceof JSONObject) {
			return (JSONObject) value;
		}
		try {
			return new JSONObject(String.valueOf(value));
		} catch (JSONException e) {
			throw new HyphenateException("attribute " + key + " is not a JSON object");
		}
	}

	@Override
	public String toString() {
		return "msg{from:" + from + ", to:" + to + ", id:" + msgId + ", type:" + type + ", body:" + body + "}";
	}
}
