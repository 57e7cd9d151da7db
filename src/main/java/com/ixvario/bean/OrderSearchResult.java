/*
 * Holds one order search hit parsed from JSON by Jackson, with unknown keys ignored.
 */
package com.ixvario.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderSearchResult {

	/*{
		kind;int	类型 0未接单，1已接单未取货，2已下单未付款
		order_id;string	订单id
		mobile;string	手机号码
		receiver_realname;string 收货人姓名
		sender_realname;string 发件人姓名
	}*/
	public int kind;
	public String order_id;
	/**
	 * The name and phone fields start as empty strings, so any that are absent from the JSON stay
	 * empty rather than null.
	 */
	public String mobile = "";
	public String receiver_realname = "";
	public String sender_realname = "";
	public String shipping_name = "";
	public String shipping_telephone = "";
	public String sender_telephone = "";
	public String receiver_telephone = "";

	public String user_name = "";

}
