/*
 * Holds one featured shop as strings read from a JSON object; parseData sets all six fields, each
 * from its same-named key, and the order of the assignments has no effect.
 */
package com.ixvario.ui.activity.shopping.moudle;

import org.json.JSONObject;

public class StarShopInfo {

	// 店铺id
	public String shop_id = "";
	// 店铺icon
	public String shop_img = "";
	// 店铺名称
	public String shop_name = "";
	// 店铺特产
	public String specialty = "";
	// 店铺描述
	public String describe = "";
	// logo
	public String logo = "";

	/**
	 * 数据解析
	 * 
	 * @param jsonObj
	 */
	public void parseData(JSONObject jsonObj) {
		shop_id = jsonObj.optString("shop_id");
		shop_img = jsonObj.optString("shop_img");
		specialty = jsonObj.optString("specialty");
		describe = jsonObj.optString("describe");
		logo = jsonObj.optString("logo");
		shop_name = jsonObj.optString("shop_name");
	}

}
