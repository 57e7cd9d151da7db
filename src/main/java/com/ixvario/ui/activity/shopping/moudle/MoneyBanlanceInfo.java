/*
 * Holds one balance record as strings read from a JSON object. amount and time are copied as text
 * without parsing, so their format is whatever the JSON carries, and absent keys give "" instead
 * of null.
 */
package com.ixvario.ui.activity.shopping.moudle;

import org.json.JSONObject;

public class MoneyBanlanceInfo {

	// ID
	public String id = "";
	// 用户id
	public String uid = "";
	// 数额
	public String amount = "";
	// 类型名
	public String type_name = "";
	// 零钱类型名
	public String balance_name = "";
	// 时间
	public String time = "";
	// 零钱类型
	public String type = "";

	/**
	 * 数据解析
	 * 
	 * @param jsonObj
	 */
	public void parseData(JSONObject jsonObj) {
		id = jsonObj.optString("id");
		uid = jsonObj.optString("uid");
		amount = jsonObj.optString("amount");
		type_name = jsonObj.optString("type_name");
		balance_name = jsonObj.optString("balance_name");
		time = jsonObj.optString("time");
		type = jsonObj.optString("type");
	}
}
