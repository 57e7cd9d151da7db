/*
 * Holds one product of a payment order, copying seven keys from a JSON object into string fields;
 * no field is converted to a number.
 */
package com.ixvario.ui.activity.shopping.moudle;

import org.json.JSONObject;

public class PayChildOrderInfo {

	// 商品名称
	public String goods_name = "";
	// 商品数量
	public String goods_number = "";
	// 商品价格
	public String goods_price = "";
	// 商品属性名称
	public String sku_text = "";
	// 商品id
	public String goods_id = "";
	// 图片
	public String goods_img = "";
	// ssd_ids
	public String ssd_ids = "";

	/**
	 * 数据解析
	 * 
	 * @param jsonObj
	 */
	public void parseData(JSONObject jsonObj) {
		// Absent keys give "", so goods_number or goods_price may be empty when read later.
		goods_name = jsonObj.optString("goods_name");
		goods_number = jsonObj.optString("goods_number");
		goods_price = jsonObj.optString("goods_price");
		sku_text = jsonObj.optString("sku_text");
		goods_id = jsonObj.optString("goods_id");
		goods_img = jsonObj.optString("goods_img");
		ssd_ids = jsonObj.optString("ssd_ids");
	}
}
