package com.ixvario.ui.activity.shopping.IM;

import org.json.JSONObject;

/**
 * Receives customer-service ticket events from the chat message listener (DemoHelper). No screen of
 * the app listens for them, so they go no further.
 */
public class ListenerManager {

	private static ListenerManager instance;

	/**
	 * Created on first use. The method is synchronized so concurrent first calls share one
	 * instance.
	 */
	public static synchronized ListenerManager getInstance() {
		if (instance == null) {
			instance = new ListenerManager();
		}
		return instance;
	}

	/** ticket may be null. */
	public void sendBroadCast(String eventName, JSONObject ticket) {
	}
}
