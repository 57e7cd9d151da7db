/*
 * Holds one shop's block of an order confirmation. parseData reads the shop-level totals, then
 * turns each entry of the "goods_list" array into a child EnterOrderInfo that fills only the item
 * fields. Because one class serves both levels, a shop instance leaves the item fields empty and
 * each item instance leaves the shop fields empty.
 */
package com.ixvario.ui.activity.shopping.moudle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EnterOrderInfo {
	// 店铺名字
	public String shop_name = "";
	// 店铺ID
	public String shop_id = "";
	// 总数
	public String goods_count = "";
	// 配送总价
	public String shipping_fee_count = "";
	// 钱数统计
	public String money_count = "";
	// 配送方式名称
	public String delivery_name = "";
	// 是否可用抵用券 1是 0否
	public String is_canuse_voucher = "";
	// 使用总优惠券
	public String use_voucher_value = "";

	// 订单商品列表
	public List<EnterOrderInfo> goodsList = new ArrayList<EnterOrderInfo>();

	// 商品名字
	public String goods_name = "";
	// 商品数量
	public String goods_number = "";
	// 商品单件价格
	public String price = "";
	// sku描述
	public String sku_text = "";
	// 商品ID
	public String goods_id = "";
	// 图片
	public String goods_img = "";
	// 是否可用抵用券 1是 0否
	public String is_canuse_voucher1 = "";

	/**
	 * 数据解析
	 * 
	 * @param jsonObj
	 */
	public void parseData(JSONObject jsonObj) {
		shop_name = jsonObj.optString("shop_name");
		shop_id = jsonObj.optString("shop_id");
		goods_count = jsonObj.optString("goods_count");
		shipping_fee_count = jsonObj.optString("shipping_fee_count");
		money_count = jsonObj.optString("money_count");
		delivery_name = jsonObj.optString("delivery_name");
		is_canuse_voucher = jsonObj.optString("is_canuse_voucher");
		use_voucher_value = jsonObj.optString("use_voucher_value");

		// 商品列表
		JSONArray jsonArray = jsonObj.optJSONArray("goods_list");
		// If "goods_list" is missing or is not an array, goodsList stays empty; entries are
		// appended, so a second parseData call on the same instance adds the items again.
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				EnterOrderInfo nInfo = new EnterOrderInfo();
				nInfo.goods_name = jsonArray.optJSONObject(i).optString(
						"goods_name");
				nInfo.goods_number = jsonArray.optJSONObject(i).optString(
						"goods_number");
				nInfo.price = jsonArray.optJSONObject(i).optString("price");
				nInfo.sku_text = jsonArray.optJSONObject(i).optString("sku_text");
				nInfo.goods_id = jsonArray.optJSONObject(i).optString("goods_id");
				nInfo.goods_img = jsonArray.optJSONObject(i).optString(
						"goods_img");
				// Items keep their own voucher flag, read from the same "is_canuse_voucher" key,
				// in is_canuse_voucher1, so an item's is_canuse_voucher stays "" and the
				// shop-level flag exists only on the parent.
				nInfo.is_canuse_voucher1 = jsonArray.optJSONObject(i).optString(
						"is_canuse_voucher");
				goodsList.add(nInfo);
			}
		}
	}
}
