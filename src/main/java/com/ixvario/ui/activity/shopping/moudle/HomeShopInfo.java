/*
 * Holds one home-page shop entry read from JSON by parseData; all fields, type included, are kept
 * as raw strings, so a numeric 2 becomes "2" and a missing key becomes "".
 */
package com.ixvario.ui.activity.shopping.moudle;

import org.json.JSONObject;

public class HomeShopInfo {

	// 店铺ID
	public String id = "";
	// 店铺img
	public String img = "";
	// 商品描述
	public String describe = "";
	// 店铺跳转类型(1：店铺内容：2：商品)
	public String type = "";
	// 跳转链接
	public String url = "";

	/**
	 * 数据解析
	 * 
	 * @param jsonObj
	 */
	public void parseData(JSONObject jsonObj) {
		id = jsonObj.optString("id");
		img = jsonObj.optString("img");
		describe = jsonObj.optString("describe");
		type = jsonObj.optString("type");
		url = jsonObj.optString("url");
	}
}
