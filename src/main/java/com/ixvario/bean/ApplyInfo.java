/*
 * Jackson data holder for a courier application, with one private field per JSON key and a getter
 * and setter for each. Unknown keys are ignored, so extra server fields do not stop parsing.
 */
package com.ixvario.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The user's courier application and its review state.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ApplyInfo {
	/** 申请id, "0" when the user has not applied */
	private String apply_id;
	/** 审核状态: 1 reviewing, 3 rejected */
	private String status;
	/** 审核回复 */
	private String remark;
	private String realname;
	/** 紧急联系人 */
	private String contact;
	private String phone;
	/** 身份证号 */
	private String idcard;
	/** 身份证正面照 url */
	private String idcard_front;
	/** 身份证反面照 url */
	private String idcard_back;
	/** 行驶证照 url */
	private String vehicle_license;
	/** 驾驶证照 url */
	private String driver_license;
	/** 配送方式 */
	private SendWayBean sendway;

	/**
	 * The id is a string, so test the "not applied" case with equals("0"), not with a numeric
	 * comparison.
	 */
	public String getApply_id() {
		return apply_id;
	}

	public void setApply_id(String apply_id) {
		this.apply_id = apply_id;
	}

	/**
	 * Returned as the server sent it; this class does not check the code against the values listed
	 * on the field.
	 */
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getIdcard() {
		return idcard;
	}

	public void setIdcard(String idcard) {
		this.idcard = idcard;
	}

	public String getIdcard_front() {
		return idcard_front;
	}

	public void setIdcard_front(String idcard_front) {
		this.idcard_front = idcard_front;
	}

	public String getIdcard_back() {
		return idcard_back;
	}

	public void setIdcard_back(String idcard_back) {
		this.idcard_back = idcard_back;
	}

	public String getVehicle_license() {
		return vehicle_license;
	}

	public void setVehicle_license(String vehicle_license) {
		this.vehicle_license = vehicle_license;
	}

	public String getDriver_license() {
		return driver_license;
	}

	public void setDriver_license(String driver_license) {
		this.driver_license = driver_license;
	}

	/**
	 * Parsed by Jackson from the nested sendway object; it stays null when the key is absent.
	 */
	public SendWayBean getSendway() {
		return sendway;
	}

	public void setSendway(SendWayBean sendway) {
		this.sendway = sendway;
	}
}
