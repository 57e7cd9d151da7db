/*
 * Holds one recommended product as strings copied from a JSON object; price and purchase_price are
 * both kept as text, so any arithmetic on them needs parsing first.
 */
package com.ixvario.ui.activity.shopping.moudle;

import org.json.JSONObject;

public class RecommendInfo {
	// 商品id
	public String goods_id = "";
	// 图片
	public String goods_img_sub = "";
	// 商品名称
	public String goods_name = "";
	// 商品原价
	public String price = "";
	// 商品采购价
	public String purchase_price = "";
	// 商品描述
	public String describe = "";
	// 图片
	public String goods_thumb = "";

	/**
	 * 数据解析
	 * 
	 * @param jsonObj
	 */
	public void parseData(JSONObject jsonObj) {
		// A missing key stores "" rather than null, which matches the field defaults.
		goods_id = jsonObj.optString("goods_id");
		goods_img_sub = jsonObj.optString("goods_img_sub");
		goods_name = jsonObj.optString("goods_name");
		price = jsonObj.optString("price");
		purchase_price = jsonObj.optString("purchase_price");
		describe = jsonObj.optString("describe");
		goods_thumb = jsonObj.optString("goods_thumb");
	}

}
