/*
 * Two arrays of items, common and recommend, filled from JSON.
 */
package com.ixvario.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BangBanBean {
	public BangBanItemBean[] common;
	public BangBanItemBean[] recommend;
}
