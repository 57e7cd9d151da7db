/*
 * Holds one delivery address as strings copied from a JSON object by parseData. Every field starts
 * as an empty string, so an instance read before or without parsing gives "" rather than null. It
 * is Serializable, so it can be passed along as a whole object.
 */
package com.ixvario.ui.activity.shopping.moudle;

import java.io.Serializable;

import org.json.JSONObject;

public class AddressInfo implements Serializable {

	// ua_id
	public String ua_id = "";
	// 收件人姓名
	public String consignee = "";
	// 省份ID
	public String province = "";
	// 城市ID
	public String city = "";
	// 地区ID
	public String district = "";
	// 地址
	public String address = "";
	// 手机号
	public String mobile = "";
	// 小区名字
	public String building = "";
	// 是否默认地址 1是 0否
	public String is_default = "";
	// 省份名字
	public String province_name = "";
	// 城市名字
	public String city_name = "";
	// 地区名字
	public String district_name = "";
	// 纬度
	public String lat = "";
	// 经度
	public String lng = "";

	public String apply_current_shop = "";

	/**
	 * 数据解析
	 * 
	 * @param jsonObj
	 */
	public void parseData(JSONObject jsonObj) {
		// optString returns an empty string for a missing key and the text form of a non-string
		// value, so a numeric id such as 12 is stored as "12".
		ua_id = jsonObj.optString("ua_id");
		consignee = jsonObj.optString("consignee");
		province = jsonObj.optString("province");
		city = jsonObj.optString("city");
		district = jsonObj.optString("district");
		address = jsonObj.optString("address");
		mobile = jsonObj.optString("mobile");
		building = jsonObj.optString("building");
		is_default = jsonObj.optString("is_default");
		province_name = jsonObj.optString("province_name");
		city_name = jsonObj.optString("city_name");
		district_name = jsonObj.optString("district_name");
		apply_current_shop = jsonObj.optString("apply_current_shop");
		lat = jsonObj.optString("lat");
		lng = jsonObj.optString("lng");

		apply_current_shop = jsonObj.optString("apply_current_shop");

	}
}
