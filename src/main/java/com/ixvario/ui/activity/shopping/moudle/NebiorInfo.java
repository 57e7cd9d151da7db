/*
 * Holds one shop listing with location data read from a JSON object; parseData copies eleven keys
 * into same-named string fields.
 */
package com.ixvario.ui.activity.shopping.moudle;

import org.json.JSONObject;

public class NebiorInfo {

	// 店铺id
	public String shop_id = "";
	// 店铺名称
	public String shop_name = "";
	// 店铺广告图
	public String shop_img_sub = "";
	// 广告语
	public String slogan = "";
	// 店铺描述
	public String describe = "";
	// 地址
	public String address = "";
	// 纬度
	public String lat = "";
	// 经度
	public String lng = "";
	// 距离
	public String distance = "";
	// 人均消费
	public String person_avg_expense = "";
	// logo
	public String logo = "";

	/**
	 * 数据解析
	 * 
	 * @param jsonObj
	 */
	public void parseData(JSONObject jsonObj) {
		// lat, lng and distance stay strings, so a numeric JSON value such as 30.5 is stored as
		// "30.5" and a missing one as "", which Double.parseDouble would reject.
		shop_id = jsonObj.optString("shop_id");
		shop_name = jsonObj.optString("shop_name");
		shop_img_sub = jsonObj.optString("shop_img_sub");
		slogan = jsonObj.optString("slogan");
		describe = jsonObj.optString("describe");
		address = jsonObj.optString("address");
		lat = jsonObj.optString("lat");
		lng = jsonObj.optString("lng");
		distance = jsonObj.optString("distance");
		person_avg_expense = jsonObj.optString("person_avg_expense");
		logo = jsonObj.optString("logo");
	}

}
