/*
 * Holds a payment response parsed by Jackson with unknown keys ignored. It includes a nested
 * PayQuery of payment parameters such as sign and sign_type, plus the appid, noncestr, partnerid,
 * prepayid and timestamp values.
 */
package com.ixvario.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Pay {
	public String id;
	public String time;
	public String payid;
	public String pay;
	
	public PayQuery query;
	@JsonIgnoreProperties(ignoreUnknown = true)
	public class PayQuery{
		
		public String total_fee;
		public String subject;
		
		public String body;
		public String it_b_pay;
		public String _input_charset;
		public String partner;
		public String sign_type;
		public String sign;
		
		public String notify_url;
		public String seller_id;
		public String return_url;
		public String service;
		public String payment_type;
		
		public String out_trade_no;

		//服务器给的，其实是微信支付的返回
		
		public String appid,noncestr,partnerid,prepayid,timestamp;
		
		/**
		 * package is a reserved word in Java, so this annotation maps the JSON key package to the
		 * field package2.
		 */
		@JsonProperty("package") 
		public String package2;
		
	}
	
}
