package com.ixvario.ui.activity.shopping.IM;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Relays customer-service ticket events (from the chat message listener) to the screens that
 * registered for them.
 */
public class ListenerManager {

	public interface IListener {
		void notifyAllActivity(String eventName, JSONObject ticket);
	}

	private static ListenerManager instance;

	private final List<IListener> listeners = new ArrayList<IListener>();

	public static synchronized ListenerManager getInstance() {
		if (instance == null) {
			instance = new ListenerManager();
		}
		return instance;
	}

	public synchronized void registerListener(IListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public synchronized void unRegisterListener(IListener listener) {
		listeners.remove(listener);
	}

	/** Hands the event to every registered listener; ticket may be null. */
	public void sendBroadCast(String eventName, JSONObject ticket) {
		List<IListener> copy;
		synchronized (this) {
			copy = new ArrayList<IListener>(listeners);
		}
		for (IListener listener : copy) {
			listener.notifyAllActivity(eventName, ticket);
		}
	}
}
