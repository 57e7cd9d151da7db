/*
 * Holds one product entry read from a JSON object, where the product id comes from the key "id"
 * rather than "goods_id"; prices stay strings.
 */
package com.ixvario.ui.activity.shopping.moudle;

import org.json.JSONObject;

public class ShopChose {

	// 商品ID
	public String id = "";
	// 图片
	public String img = "";
	// 商品名字
	public String goods_name = "";
	// 价格
	public String price = "";
	// 采购价
	public String purchase_price = "";
	// 会员价
	public String member_price = "";
	// 图片描述
	public String describe = "";

	/**
	 * 数据解析
	 * 
	 * @param jsonObj
	 */
	public void parseData(JSONObject jsonObj) {
		// optString leaves "" in the field for any absent key.
		id = jsonObj.optString("id");
		img = jsonObj.optString("img");
		goods_name = jsonObj.optString("goods_name");
		price = jsonObj.optString("price");
		purchase_price = jsonObj.optString("purchase_price");
		member_price = jsonObj.optString("member_price");
		describe = jsonObj.optString("describe");
	}
}
