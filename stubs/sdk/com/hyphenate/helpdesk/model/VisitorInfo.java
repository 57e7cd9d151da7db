// Stand-in for the Hyphenate helpdesk (kefu) SDK class com.hyphenate.helpdesk.model.VisitorInfo: the visitor's
// details handed to the customer-service chat.
package com.hyphenate.helpdesk.model;

import java.io.Serializable;

public class VisitorInfo implements Serializable {
	private String name;
	private String nickName;
	private String qq;
	private String phone;
	private String companyName;
	private String description;
	private String email;

	public VisitorInfo name(String name) {
		this.name = name;
		return this;
	}

	public VisitorInfo nickName(String nickName) {
		this.nickName = nickName;
		return this;
	}

	public VisitorInfo qq(String qq) {
		this.qq = qq;
		return this;
	}

	public VisitorInfo phone(String phone) {
		this.phone = phone;
		return this;
	}

	public VisitorInfo companyName(String companyName) {
		this.companyName = companyName;
		return this;
	}

	public VisitorInfo description(String description) {
		this.description = description;
		return this;
	}

	public VisitorInfo email(String email) {
		this.email = email;
		return this;
	}
}
