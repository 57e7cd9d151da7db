package com.ixvario.http;

/**
 * Callback of every RequestApi call.
 */
public interface ResultListener<T> {

	/** code 0: the decoded data */
	void onSuccess(T t);

	/** any other code the server answers, with its info text */
	void onSuccess(int code, String info);

	/** no network or the request failed */
	void onFailure(String message);

	/** the answer could not be read */
	void onException(String message);
}
