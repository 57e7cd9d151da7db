/*
 * Holds one cart line as flat strings: parseData copies eleven keys straight from a JSON object,
 * covering cart_id, the shop fields and the sku fields. It has no nested list and converts neither
 * goods_number nor goods_price to a number.
 */
package com.ixvario.ui.activity.shopping.moudle;

import org.json.JSONObject;

public class InvalidListInfo {

	// cart_id
	public String cart_id = "";
	// 店铺名字
	public String shop_name = "";
	// 店铺ID
	public String shop_id = "";
	// 商品id
	public String goods_id = "";
	// 商品数量
	public String goods_number = "";
	// 图片
	public String goods_img = "";
	// 商品名字
	public String goods_name = "";
	// ssd_ids
	public String ssd_ids = "";
	// 商品sku图
	public String sku_img = "";
	// sku描述
	public String sku_text = "";
	// 单价
	public String goods_price = "";

	/**
	 * 数据解析
	 * 
	 * @param jsonObj
	 */
	public void parseData(JSONObject jsonObj) {
		// A missing key stores "", so Integer.parseInt on an empty goods_number would throw
		// NumberFormatException.
		cart_id = jsonObj.optString("cart_id");
		shop_name = jsonObj.optString("shop_name");
		shop_id = jsonObj.optString("shop_id");
		goods_id = jsonObj.optString("goods_id");
		goods_number = jsonObj.optString("goods_number");
		goods_img = jsonObj.optString("goods_img");
		goods_name = jsonObj.optString("goods_name");
		ssd_ids = jsonObj.optString("ssd_ids");
		sku_img = jsonObj.optString("sku_img");
		sku_text = jsonObj.optString("sku_text");
		goods_price = jsonObj.optString("goods_price");
	}
}
