/*
 * Holds one attribute group and its options, with one class at two levels. The group instance
 * fills gs_id, standard and infoList, and each entry of the "attr" array becomes a child that
 * fills only ssd_id and name.
 */
package com.ixvario.ui.activity.shopping.moudle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopTypeInfo {
	// 属性组id
	public String gs_id = "";
	// 属性组名字
	public String standard = "";

	// 子列表
	public List<ShopTypeInfo> infoList = new ArrayList<ShopTypeInfo>();

	// 属性id
	public String ssd_id = "";
	// 属性名字
	public String name = "";

	/**
	 * 数据解析
	 * 
	 * @param jsonObj
	 */
	public void parseData(JSONObject jsonObj) {
		gs_id = jsonObj.optString("gs_id");
		standard = jsonObj.optString("standard");

		// 属性列表
		JSONArray jsonArray = jsonObj.optJSONArray("attr");
		// Without an "attr" array, infoList stays empty; entries are appended on each call.
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				ShopTypeInfo sTypeInfo = new ShopTypeInfo();
				sTypeInfo.ssd_id = jsonArray.optJSONObject(i).optString("ssd_id");
				sTypeInfo.name = jsonArray.optJSONObject(i).optString("name");
				infoList.add(sTypeInfo);
			}
		}
	}
}
