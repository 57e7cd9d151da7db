/*
 * Lets callers override only the ResultListener callbacks they need; the others drop their result,
 * so an onFailure that is not overridden shows nothing.
 */
package com.ixvario.http;

/**
 * ResultListener whose callbacks do nothing unless overridden.
 */
public abstract class SimpleResultListener<T> implements ResultListener<T> {

	@Override
	public void onSuccess(T t) {
	}

	@Override
	public void onSuccess(int code, String info) {
	}

	@Override
	public void onFailure(String message) {
	}

	@Override
	public void onException(String message) {
	}
}
