/*
 * Holds two int switches for app payment channels, both 0 unless the parsed JSON sets them.
 */
package com.ixvario.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PayChannelInfo {

	public int app_alipay = 0;
	public int app_wxpay = 0;
}
