/*
 * Holds one shop's cart group: parseData fills shop_id and shop_name and turns each "goods_list"
 * entry into a child ShoppingListInfo that carries the cart line fields. The selection fields are
 * never read from JSON; they start as "0" and change only by direct assignment or, for
 * currentStatus, through setCurrentStatus.
 */
package com.ixvario.ui.activity.shopping.moudle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShoppingListInfo {
	// 店铺ID
	public String shop_id = "";
	// 店铺名字
	public String shop_name = "";
	// 状态 1选中 0未选中
	public String currentStatus = "0";
	// 是否全选
	public String isSelectAll = "0";

	// 商品列表
	public List<ShoppingListInfo> childList = new ArrayList<ShoppingListInfo>();

	// cart_id
	public String cart_id = "";
	// shopingList店铺名字
	public String child_shop_name = "";
	// 店铺id
	public String child_shop_id = "";
	// 商品id
	public String goods_id = "";
	// 商品数量
	public String goods_number = "";
	// 商品图片
	public String goods_img = "";
	// 商品名字
	public String goods_name = "";
	// sku属性数据
	public String sku_text = "";
	// 属性id
	public String ssd_ids = "";
	// 属性图片
	public String sku_img = "";
	// 单价
	public String goods_price = "";
	// 配送方式id
	public String delivery = "";
	// 配送方式名字
	public String delivery_name = "";

	// shoplist选择状态
	public String childStatus = "0";
	// 子项选择状态
	public String childSelectStatus = "0";

	/**
	 * 数据解析
	 * 
	 * @param jsonObj
	 */
	public void parseData(JSONObject jsonObj) {
		shop_id = jsonObj.optString("shop_id");
		shop_name = jsonObj.optString("shop_name");
		// 商品列表
		JSONArray jsonArray = jsonObj.optJSONArray("goods_list");
		// Each element must be a JSON object, otherwise optJSONObject returns null and the chained
		// optString throws; childList is appended to, so a second call repeats the items.
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				ShoppingListInfo sInfo = new ShoppingListInfo();
				sInfo.cart_id = jsonArray.optJSONObject(i).optString("cart_id");
				sInfo.child_shop_name = jsonArray.optJSONObject(i).optString("shop_name");
				sInfo.child_shop_id = jsonArray.optJSONObject(i).optString("shop_id");
				sInfo.goods_id = jsonArray.optJSONObject(i).optString("goods_id");
				sInfo.goods_number = jsonArray.optJSONObject(i).optString("goods_number");
				sInfo.goods_img = jsonArray.optJSONObject(i).optString("goods_img");
				sInfo.goods_name = jsonArray.optJSONObject(i).optString("goods_name");
				sInfo.sku_text = jsonArray.optJSONObject(i).optString("sku_text");
				sInfo.ssd_ids = jsonArray.optJSONObject(i).optString("ssd_ids");
				sInfo.sku_img = jsonArray.optJSONObject(i).optString("sku_img");
				sInfo.goods_price = jsonArray.optJSONObject(i).optString("goods_price");
				sInfo.delivery = jsonArray.optJSONObject(i).optString("delivery");
				sInfo.delivery_name = jsonArray.optJSONObject(i).optString("delivery_name");

				// Each new child starts unselected, with both status strings set to "0". parseData
				// never touches currentStatus or isSelectAll on this instance, so a re-parse keeps
				// the parent's selection.
				sInfo.childStatus = "0";
				sInfo.childSelectStatus = "0";

				childList.add(sInfo);
			}
		}
	}

	/**
	 * Stores the string as given, with no check that it is "0" or "1".
	 */
	public void setCurrentStatus(String currentStatus) {
		this.currentStatus = currentStatus;
	}

	public String getCurrentStatus() {
		return currentStatus;
	}
}
