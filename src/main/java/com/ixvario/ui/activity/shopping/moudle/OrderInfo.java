/*
 * Holds one order and its products, with one class used at two levels. parseData fills the order
 * fields on this instance and builds one child OrderInfo for each entry of the "goods" array,
 * filling only that child's product fields. Because the class is Serializable and goodsList holds
 * the same type, the whole order serializes together with its products.
 */
package com.ixvario.ui.activity.shopping.moudle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderInfo implements Serializable {

	// 订单ID
	public String order_id = "";
	// 订单店铺名字
	public String shop_name = "";
	// 店铺状态：1待付款，2为待发货，3为待收货,4为待评价,5为已评价
	public String status = "";
	// 是否已结算
	public String is_settled = "";
	// 订单金额
	public String amount = "";
	// 店铺电话
	public String shop_phone = "";
	// 客服可用状态1正常0退款已过期
	public String support_status = "";
	// 退款申请id
	public String rl_id = "";
	// 店铺运费合计
	public String shipping_fee = "";

	// 订单商品列表
	public List<OrderInfo> goodsList = new ArrayList<OrderInfo>();

	// 商品图片
	public String goods_img = "";
	// 商品名称
	public String goods_name = "";
	// 商品购买数量
	public String goods_number = "";
	// 商品sku信息
	public String sku_text = "";
	// 商品ssd_ids属性id
	public String ssd_ids = "";
	// 商品价格
	public String goods_price = "";


	/**
	 * 数据解析
	 * 
	 * @param jsonObj
	 */
	public void parseData(JSONObject jsonObj) {
		order_id = jsonObj.optString("order_id");
		shop_name = jsonObj.optString("shop_name");
		status = jsonObj.optString("status");
		is_settled = jsonObj.optString("is_settled");
		amount = jsonObj.optString("amount");
		shop_phone = jsonObj.optString("shop_phone");
		support_status = jsonObj.optString("support_status");
		rl_id = jsonObj.optString("rl_id");
		shipping_fee = jsonObj.optString("shipping_fee");

		// A missing or non-array "goods" value leaves goodsList empty; entries are appended, so a
		// repeated parseData call adds duplicates.
		JSONArray jsonArray = jsonObj.optJSONArray("goods");
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				// Each element must be a JSON object: optJSONObject returns null otherwise, and
				// the chained optString then throws NullPointerException. Child instances keep ""
				// in their order-level fields.
				OrderInfo GoodInfo = new OrderInfo();
				GoodInfo.goods_img = jsonArray.optJSONObject(i).optString(
						"goods_img");
				GoodInfo.goods_name = jsonArray.optJSONObject(i).optString(
						"goods_name");
				GoodInfo.goods_number = jsonArray.optJSONObject(i).optString(
						"goods_number");
				GoodInfo.sku_text = jsonArray.optJSONObject(i).optString("sku_text");
				GoodInfo.ssd_ids = jsonArray.optJSONObject(i).optString("ssd_ids");
				GoodInfo.goods_img = jsonArray.optJSONObject(i).optString(
						"goods_img");
				GoodInfo.goods_price = jsonArray.optJSONObject(i).optString(
						"goods_price");
				goodsList.add(GoodInfo);
			}
		}
	}
}
