/*
 * One event in an order's trace, filled from JSON, with extra comment and top flags.
 */
package com.ixvario.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BangBanOrderTrace {
	public String time;
	public String uid;
	public String creater_mobile;
	public int kind;
	//每条事件的ID
	public String id;
	//事件
	public String event;
	public String img_url;
	//备注
	public String content;
	public String shipper_uid;
	public String shipper_mobile;
	public String name;
	public String phone;
	public String rank;
	public double lat;
	public double lng;
	public boolean comment;
	//用于保存用户是否对评论置顶
	public boolean top;

	public BangBanOrderTrace(){

	}

	/**
	 * Sets only the two flags and leaves every other field at its default.
	 */
	public BangBanOrderTrace(boolean comment, boolean top){
		this.comment = comment;
		this.top = top;
	}

}
