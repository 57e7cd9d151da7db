package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Part of the servers' stand-in: the older shop-buy flow on http://appapi.example/ (buy categories, partner
 * shops, their goods and the MALL_BUY order). Shops, goods (with their standards and skus) and categories
 * are seed.json's. A MALL_BUY order's amount is the goods (sku prices) plus the buy freight from the shop
 * to the receiver; {@link OrderApi} hands /buy/order/create here when the request names a shop_id.
 */
final class ShopBuyApi {

	private final State state;

	ShopBuyApi(State state) {
		this.state = state;
	}

	void register(AppApi api) {
		api.member("/buy/cates", c -> state.list("buy_cates"));
		api.member("/buy/mall/cates", c -> state.list("goods_cates"));
		api.member("/buy/mall/shops", this::shops);
		api.member("/buy/mall/shopdetail", this::shopDetail);
		api.member("/buy/mall/goodsdetail", c -> goods(goodsById(c.str("goods_id"))));
	}

	private JsonObject shopById(String id) throws ApiException {
		for (JsonElement e : state.list("shops")) {
			if (e.getAsJsonObject().get("shop_id").getAsString().equals(id)) {
				return e.getAsJsonObject();
			}
		}
		throw new ApiException(1, "店铺不存在");
	}

	private JsonObject goodsById(String id) throws ApiException {
		for (JsonElement e : state.list("goods")) {
			if (e.getAsJsonObject().get("goods_id").getAsString().equals(id)) {
				return e.getAsJsonObject();
			}
		}
		throw new ApiException(1, "商品不存在");
	}

	/** BuyGoodsShopInfo, with the distance in metres from the asker (0 when the asker is not located). */
	private static JsonObject shop(JsonObject s, double lat, double lng) {
		JsonObject o = new JsonObject();
		for (String f : new String[]{"shop_id", "shop_name", "address", "logo", "lat", "lng", "estimate_minute"}) {
			o.add(f, s.get(f));
		}
		o.addProperty("distance", lat == 0 || lng == 0 ? 0
				: OrderApi.distance(lat, lng, s.get("lat").getAsDouble(), s.get("lng").getAsDouble()));
		return o;
	}

	/** BuyGoodsInfo: the goods with its shop's name, address and point. */
	private JsonObject goods(JsonObject g) throws ApiException {
		JsonObject s = shopById(g.get("shop_id").getAsString());
		JsonObject o = g.deepCopy();
		o.remove("skus");
		for (String f : new String[]{"shop_name", "address", "lat", "lng"}) {
			o.add(f, s.get(f));
		}
		return o;
	}

	/** The shops selling the category (all without one), by shop_id, a page after the shop_id "from". */
	private JsonElement shops(AppApi.Call c) throws ApiException {
		String cate = c.str("cate_id");
		long from = (long) c.num("from");
		int size = c.str("size").isEmpty() ? 10 : (int) c.num("size");
		List<JsonObject> all = new ArrayList<>();
		for (JsonElement e : state.list("shops")) {
			JsonObject s = e.getAsJsonObject();
			if ((cate.isEmpty() || ("," + s.get("cate_ids").getAsString() + ",").contains("," + cate + ","))
					&& s.get("shop_id").getAsLong() > from) {
				all.add(s);
			}
		}
		Collections.sort(all, Comparator.comparingLong(s -> s.get("shop_id").getAsLong()));
		JsonArray out = new JsonArray();
		for (JsonObject s : all.subList(0, Math.min(size, all.size()))) {
			out.add(shop(s, c.num("lat"), c.num("lng")));
		}
		return out;
	}

	/** BuyShopDetailBean: the shop and its goods. */
	private JsonElement shopDetail(AppApi.Call c) throws ApiException {
		JsonObject s = shopById(c.str("shop_id"));
		JsonArray goods = new JsonArray();
		for (JsonElement e : state.list("goods")) {
			if (e.getAsJsonObject().get("shop_id").equals(s.get("shop_id"))) {
				goods.add(goods(e.getAsJsonObject()));
			}
		}
		JsonObject o = new JsonObject();
		o.add("shop_info", shop(s, c.num("lat"), c.num("lng")));
		o.add("goods_list", goods);
		return o;
	}

	/** The sku of the goods for the chosen standard (gsd_ids ascending, comma-joined), or a refusal. */
	private static JsonObject sku(JsonObject g, JsonArray standard) throws ApiException {
		List<Integer> ids = new ArrayList<>();
		for (JsonElement e : standard == null ? new JsonArray() : standard) {
			ids.add(e.getAsJsonObject().get("gsd_id").getAsInt());
		}
		Collections.sort(ids);
		StringBuilder key = new StringBuilder();
		for (Integer id : ids) {
			key.append(key.length() > 0 ? "," : "").append(id);
		}
		for (JsonElement e : g.getAsJsonArray("skus")) {
			if (e.getAsJsonObject().get("gsd_ids").getAsString().equals(key.toString())) {
				return e.getAsJsonObject();
			}
		}
		throw new ApiException(1, "请选择" + g.get("goods_name").getAsString() + "的规格");
	}

	/** A MALL_BUY order: the shop's goods in goods_info ([{id, number, standard:[{gs_id, gsd_id}]}]) bought at the shop. */
	JsonElement create(OrderApi orders, AppApi.Call c) throws ApiException {
		if (c.str("receiver_telephone").isEmpty() || c.str("receiver_address").isEmpty()) {
			throw new ApiException(1, "请填写收货地址和电话");
		}
		JsonObject shop = shopById(c.str("shop_id"));
		JsonArray lines = c.str("goods_info").isEmpty() ? new JsonArray() : JsonParser.parseString(c.str("goods_info")).getAsJsonArray();
		if (lines.size() == 0) {
			throw new ApiException(1, "请选择商品");
		}
		int goodsAmount = 0;
		for (JsonElement e : lines) {
			JsonObject line = e.getAsJsonObject();
			JsonObject g = goodsById(line.get("id").getAsString());
			if (!g.get("shop_id").equals(shop.get("shop_id"))) {
				throw new ApiException(1, "商品不属于该店铺");
			}
			JsonObject sku = sku(g, line.getAsJsonArray("standard"));
			int number = line.get("number").getAsInt();
			if (number < 1 || number > sku.get("stock_num").getAsInt()) {
				throw new ApiException(1, g.get("goods_name").getAsString() + "库存不足");
			}
			goodsAmount += sku.get("price").getAsInt() * number;
		}
		JsonObject quote = orders.buyQuote(c);
		JsonObject computed = new JsonObject();
		computed.add("distance", quote.get("distance"));
		computed.add("fare_fee", quote.get("amount"));
		computed.add("estimate_minute", quote.get("estimate_minute"));
		computed.addProperty("goods_amount", goodsAmount);
		computed.add("goods_info", lines);
		computed.add("shop_name", shop.get("shop_name"));
		ErrandOrder o = orders.newOrder(c, ErrandOrder.MALL_BUY, ErrandOrder.NEED_PAY,
				goodsAmount + quote.get("amount").getAsInt(), computed);
		return orders.created(o, c.user);
	}
}
