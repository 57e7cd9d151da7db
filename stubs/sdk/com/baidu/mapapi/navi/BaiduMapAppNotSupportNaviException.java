// Stand-in for the Baidu map SDK's BaiduMapAppNotSupportNaviException: thrown when the Baidu Map
// app that should take a route request is missing or too old.
package com.baidu.mapapi.navi;

public class BaiduMapAppNotSupportNaviException extends RuntimeException {
	public BaiduMapAppNotSupportNaviException(String message) {
		super(message);
	}
}
