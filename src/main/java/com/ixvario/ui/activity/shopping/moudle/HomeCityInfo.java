/*
 * Holds one city entry, copying region_id, name and pinyin from a JSON object as strings; a
 * missing key leaves an empty string.
 */
package com.ixvario.ui.activity.shopping.moudle;

import org.json.JSONObject;

public class HomeCityInfo {
	// 城市id
	public String region_id = "";
	// 城市name
	public String name = "";
	// 城市拼音
	public String pinyin = "";

	/**
	 * 数据解析
	 * 
	 * @param jsonObj
	 */
	public void parseData(JSONObject jsonObj) {
		region_id = jsonObj.optString("region_id");
		name = jsonObj.optString("name");
		pinyin = jsonObj.optString("pinyin");
	}
}
