/*
 * Two counters for an order list, filled from JSON through the setters, with unknown properties
 * ignored.
 */
package com.ixvario.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AdditionalInfoInOrderList {
	/**
	 * Both stay 0 when the JSON leaves them out.
	 */
	private int wait_do_num = 0;
	private int leave_cancel_time = 0;
	
	public void setLeave_cancel_time(int leave_cancel_time) {
		this.leave_cancel_time = leave_cancel_time;
	}
	
	public int getLeave_cancel_time() {
		return leave_cancel_time;
	}
	
	public void setWait_do_num(int wait_do_num) {
		this.wait_do_num = wait_do_num;
	}

	public int getWait_do_num() {
		return wait_do_num;
	}
}
