/*
 * Subclasses the JPush message receiver without overriding any callback, so the base class
 * handling applies.
 */
package com.ixvario.service;

import cn.jpush.android.service.JPushMessageReceiver;

public class MyJpushReceiver extends JPushMessageReceiver{
}
