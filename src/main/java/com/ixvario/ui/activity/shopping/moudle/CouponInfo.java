package com.ixvario.ui.activity.shopping.moudle;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Coupon record; fields start as null, not empty, until parseData runs, unlike most sibling
 * classes.
 */
public class CouponInfo implements Serializable {
	// 抵用券金额
	public String voucher_value;
	// 使用限制
	public String use_limit;
	// 抵用券主键（优惠劵使用时传给接口）
	public String uv_id;
	// 优惠券号
	public String code;
	// 用户uid
	public String uid;
	// 状态1 未使用，2 已使用 ，3 已过期
	public String status;
	// 抵用券类型1 店铺抵用券 ，2 新用户抵用券，3 推广抵用券 ，4 签到抵用券
	public String voucher_type;
	// 使用ip
	public String use_ip;
	// 使用时间
	public String use_time;
	// 开始时间（优惠券有效期）
	public String start_time;
	// 结束时间（优惠券有效期）
	public String end_time;
	// 来源，0 用户抵用券，1 兑换优惠券
	public String source;
	// 生成时间
	public String create_time;
	// 是否已查看过 1 已查看 0 未查看
	public String has_show;
	// 使用条款
	public String cont;
	// status 判断
	public String statusType;

	/**
	 * Local UI flag, not server data; "0" is the starting value.
	 */
	public String type = "0";

	/**
	 * 数据解析
	 * 
	 * @param jsonObj
	 */
	public void parseData(JSONObject jsonObj) {

		voucher_value = jsonObj.optString("voucher_value");
		use_limit = jsonObj.optString("use_limit");
		uv_id = jsonObj.optString("uv_id");
		uid = jsonObj.optString("uid");
		code = jsonObj.optString("code");
		status = jsonObj.optString("status");
		voucher_type = jsonObj.optString("voucher_type");
		use_ip = jsonObj.optString("use_ip");
		use_time = jsonObj.optString("use_time");
		start_time = jsonObj.optString("start_time");
		end_time = jsonObj.optString("end_time");
		source = jsonObj.optString("source");
		create_time = jsonObj.optString("create_time");
		has_show = jsonObj.optString("has_show");
		cont = jsonObj.optString("cont");
		// The JSON "type" key goes into statusType, not into the field named type.
		statusType = jsonObj.optString("type");

		// Every parse resets the flag to "0", so any selection set earlier is lost on re-parse.
		type = "0";
	}

}
