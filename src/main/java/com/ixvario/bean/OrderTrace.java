/*
 * Holds one progress entry of an order trace, parsed from JSON with unknown keys ignored.
 */
package com.ixvario.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderTrace {
	public  String name;
	public  String img_url;
	public  String rank;
	public  String time;
	public  String content;
	public String  event;
	public String lng;
	public String lat;
	public String phone;
	public boolean comment;//是否收起显示评论
	public int kind;//该进度的状态
	public String uid;
	public String id;
	public boolean top;
	
	
	public OrderTrace() {
		super();
	}


	/**
	 * Builds an entry with only the two display flags, comment and top, set; every other field
	 * keeps its default.
	 */
	public OrderTrace(boolean comment, boolean top) {
		super();
		this.comment = comment;
		this.top = top;
	}

	
}
