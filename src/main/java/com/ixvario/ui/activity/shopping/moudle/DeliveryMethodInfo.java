package com.ixvario.ui.activity.shopping.moudle;

import org.json.JSONObject;

/**
 * Delivery option; show is "1" or "0" as a string and must be compared as text.
 */
public class DeliveryMethodInfo {
	// 是否显示 1是 0 否
	public String show = "";
	// 配送方式ID
	public String id = "";
	// 描述
	public String des = "";

	/**
	 * 数据解析
	 * 
	 * @param jsonObj
	 */
	public void parseData(JSONObject jsonObj) {
		show = jsonObj.optString("show");
		id = jsonObj.optString("id");
		des = jsonObj.optString("des");
	}

}
