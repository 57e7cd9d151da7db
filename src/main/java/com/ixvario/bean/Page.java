/*
 * Keeps string paging cursors with a fixed page size of "10". reset and refresh both set from and
 * last to "0", while loadMore moves from to the given value and sets last back to "0".
 */
package com.ixvario.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Page {
	public Page(){
		this.reset();
	}
	public void reset(){
		this.from = "0";
		this.last = "0";
	}
	public void loadMore(String data){
		this.from = data;
		this.last = "0";
	}
	public void refresh(){
		this.last = "0";
		this.from = "0";
	}
	public String size = "10";
	public String last;
	public String from;

}
