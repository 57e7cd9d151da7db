package com.ixvario.listener;

/**
 * Callback with one result value.
 */
public abstract class HandleCallbackSimple<T> {

	/**
	 * Gets the single result value. There is no failure callback.
	 */
	public abstract void onSuccess(T value);
}
