/*
 * Subclasses the JPush common service without adding or overriding any behaviour.
 */
package com.ixvario.service;

import cn.jpush.android.service.JCommonService;

public class MyJGService extends JCommonService {
}
