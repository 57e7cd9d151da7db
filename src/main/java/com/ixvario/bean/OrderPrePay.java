/*
 * Holds pre-payment data parsed from JSON with unknown keys ignored, including balance, voucher
 * amounts and a nested switch for the app payment channels.
 */
package com.ixvario.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderPrePay {

	public int balance;
	public int voucher_amount;
	public int use_voucher_amount;
	
	public int count;
	public int amount;
	public PaySwitch pay_switch;
	public String id;
	public class PaySwitch{
		public int app_alipay;
		public int app_wxpay;
	}
}
