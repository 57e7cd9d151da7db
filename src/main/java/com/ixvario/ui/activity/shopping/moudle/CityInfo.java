/*
 * Builds a province, city and district tree from nested JSON, using one class for all three
 * levels. A province instance fills proviceId, proviceName and cityList, each city node fills
 * cityId, cityName and areaList, and each district node fills only areaId and areaName.
 */
package com.ixvario.ui.activity.shopping.moudle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CityInfo {
	// 省份id
	public String proviceId = "";
	// 省份name
	public String proviceName = "";
	// 城市列表
	public List<CityInfo> cityList = new ArrayList<CityInfo>();
	// 城市id
	public String cityId = "";
	// 城市名称
	public String cityName = "";
	// 地区列表
	public List<CityInfo> areaList = new ArrayList<CityInfo>();
	// 地区ID
	public String areaId = "";
	// 地区名字
	public String areaName = "";

	/**
	 * 数据解析
	 * 
	 * @param jsonObj
	 */
	public void parseData(JSONObject jsonObj) {
		proviceId = jsonObj.optString("id");
		proviceName = jsonObj.optString("name");
		// A missing "child" array leaves cityList empty; the lists are appended to and never
		// cleared, so calling parseData twice on one instance doubles them.
		JSONArray jsonArray = jsonObj.optJSONArray("child");
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				CityInfo cInfo = new CityInfo();
				cInfo.cityId = jsonArray.optJSONObject(i).optString("id");
				cInfo.cityName = jsonArray.optJSONObject(i).optString("name");
				JSONArray jsonArray1 = jsonArray.optJSONObject(i).optJSONArray(
						"child");
				// Example: {"id":"1","child":[{"id":"11","child":[{"id":"111"}]}]} gives one city
				// with cityId "11", whose areaList holds one node with areaId "111".
				if (jsonArray1 != null) {
					for (int j = 0; j < jsonArray1.length(); j++) {
						CityInfo dInfo = new CityInfo();
						dInfo.areaId = jsonArray1.optJSONObject(j).optString(
								"id");
						dInfo.areaName = jsonArray1.optJSONObject(j).optString(
								"name");
						cInfo.areaList.add(dInfo);
					}
				}
				cityList.add(cInfo);
			}
		}
	}
}
