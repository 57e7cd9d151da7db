/*
 * Holds one header and body pair of extra order information, with a flag telling whether the body
 * is a phone number; the two-argument constructor sets that flag to false.
 */
package com.ixvario.bean;

public class OrderOtherInfoBean {
	public String header;
	public String body;
	public boolean isPhone;//是否为电话号码，请拨号
	
	public OrderOtherInfoBean() {
		super();
	}

	public OrderOtherInfoBean(String header, String body, boolean isPhone) {
		super();
		this.header = header;
		this.body = body;
		this.isPhone = isPhone;
	}
	public OrderOtherInfoBean(String header, String body) {
		this(header, body, false);
	}

	@Override
	public String toString() {
		return "OrderOtherInfoBean [header=" + header + ", body=" + body + "]";
	}
	

}
