package com.ixvario.SafeWebViewBridge;

import com.ixvario.widget.WxShareDialog;

/**
 * What the web pages' bridge shares across the web screens: the WeChat share sheet they opened,
 * cleared when such a screen closes.
 */
public class HostJsScope {

	/**
	 * Static and shared across screens: opening another share sheet replaces the one held here.
	 */
	public static WxShareDialog mWxShareDlg;
}
