/*
 * Holds one product entry as strings: parseData copies eight same-named keys from a JSON object
 * into the public fields, and any absent key leaves "" in its field.
 */
package com.ixvario.ui.activity.shopping.moudle;

import org.json.JSONObject;

public class CarefullyShopInfo {

	// 商品id
	public String goods_id = "";
	// 图片
	public String goods_img_sub = "";
	// 商品名称
	public String goods_name = "";
	// 商品描述
	public String describe = "";
	// 市场价
	public String price = "";
	// 采购价
	public String purchase_price = "";
	// 会员价
	public String member_price = "";
	// 缩略图
	public String goods_thumb = "";

	/**
	 * 数据解析
	 * 
	 * @param jsonObj
	 */
	public void parseData(JSONObject jsonObj) {
		// jsonObj must not be null, and each optString call reads one key on its own, so the order
		// of these assignments has no effect.
		goods_id = jsonObj.optString("goods_id");
		goods_img_sub = jsonObj.optString("goods_img_sub");
		goods_name = jsonObj.optString("goods_name");
		describe = jsonObj.optString("describe");
		price = jsonObj.optString("price");
		purchase_price = jsonObj.optString("purchase_price");
		member_price = jsonObj.optString("member_price");
		goods_thumb = jsonObj.optString("goods_thumb");
	}

}
