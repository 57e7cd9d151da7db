/*
 * Holds one ordered product as strings copied from a JSON object, and implements Serializable so
 * the instance can be passed whole.
 */
package com.ixvario.ui.activity.shopping.moudle;

import java.io.Serializable;

import org.json.JSONObject;

public class OrderDetailInfo implements Serializable {
	// 商品图片
	public String goods_img = "";
	// 商品名称
	public String goods_name = "";
	// 商品购买数量
	public String goods_number = "";
	// 商品价格
	public String goods_price = "";
	// 商品购买属性
	public String sku_text = "";
	// 属性值ID
	public String ssd_ids = "";
	// 商品ID
	public String goods_id = "";

	/**
	 * 数据解析
	 * 
	 * @param jsonObj
	 */
	public void parseData(JSONObject jsonObj) {
		// Each optString call reads one key, so absent keys leave "" and a number such as 2 for
		// goods_number becomes "2".
		goods_img = jsonObj.optString("goods_img");
		goods_name = jsonObj.optString("goods_name");
		goods_number = jsonObj.optString("goods_number");
		goods_price = jsonObj.optString("goods_price");
		sku_text = jsonObj.optString("sku_text");
		ssd_ids = jsonObj.optString("ssd_ids");
		goods_id = jsonObj.optString("goods_id");

	}
}
