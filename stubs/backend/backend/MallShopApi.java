package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Part of the servers' stand-in: the mall's browse, search, product, cart, address, coupon and
 * checkout endpoints (shopping.* and MainActivity over okhttp), on the state of {@link MallStore}.
 * Many replies carry their fields beside code/msg at the top level, as the screens read them
 * (Call.top); the rest in data. A shop is in the region (city) of its seed city_id.
 */
final class MallShopApi {

	private final MallStore mall;

	MallShopApi(State state) throws Exception {
		if (state.mall == null) {
			state.mall = new MallStore(state);
		}
		mall = state.mall;
	}

	void register(MallApi api) {
		api.route("index", "getCurrentPosition", this::currentPosition);
		api.route("index", "selfGoods", this::banners);
		api.route("index", "push", this::notices);
		api.route("index", "starShop", this::starShop);
		api.route("shopList", "starshop", this::starShops);
		api.route("index", "nearShop", this::nearShops);
		api.route("index", "recommendGoods", this::recommendGoods);
		api.route("shopDetail", "detail", this::shopDetail);
		api.route("perfectGoods", "goodsList", this::featuredGoods);
		api.route("search", "goodsSearch", this::goodsSearch);
		api.route("search", "shopSearch", this::shopSearch);
		api.route("search", "hotsearchtext", this::hotWords);
		api.route("goodsDetail", "detail", this::goodsDetail);
		api.route("goodsDetail", "price", this::price);
		api.route("goodsDetail", "checkIntraCity", this::checkIntraCity);
		api.route("cart", "addToCart", this::addToCart);
		api.route("cart", "getCartGoodsList", this::cartList);
		api.route("cart", "updateCartInfo", this::updateCart);
		api.route("cart", "deleteCartByIds", this::deleteCart);
		api.route("cart", "calcCart", this::calcCart);
		api.route("order", "confirmOrder", this::confirmOrder);
		api.route("order", "makeOrder", this::makeOrder);
		api.route("MyOrder", "getMyOrderList", this::orderList);
		api.route("user", "getMyVoucher", this::myVouchers);
		api.route("user", "showStatus", this::couponsShown);
		api.route("user", "addressList", this::addressList);
		api.route("user", "addAddress", this::saveAddress);
		api.route("user", "setDefaultAddress", this::setDefaultAddress);
		api.route("user", "deleteAddress", this::deleteAddress);
	}

	private static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			Object v = kv[i + 1];
			if (v instanceof JsonElement) {
				o.add((String) kv[i], (JsonElement) v);
			} else {
				o.addProperty((String) kv[i], String.valueOf(v));
			}
		}
		return o;
	}

	private static int num(MallApi.Call c, String name, int dflt) {
		try {
			return Integer.parseInt(c.str(name));
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	private static double dbl(String s) {
		try {
			return Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Page p (from 1) of pageSize items of the list; count goes to the top level. */
	private static <T> List<T> page(MallApi.Call c, List<T> all) {
		int size = num(c, "pageSize", 10);
		int from = Math.max(0, (num(c, "p", 1) - 1) * size);
		c.top.addProperty("count", String.valueOf(all.size()));
		return all.subList(Math.min(from, all.size()), Math.min(from + size, all.size()));
	}

	private List<JsonObject> shopsIn(String region) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject s : mall.shops.values()) {
			if (region.isEmpty() || s.get("city_id").getAsString().equals(region)) {
				out.add(s);
			}
		}
		return out;
	}

	private List<JsonObject> goodsIn(String region) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject g : mall.goods.values()) {
			if (region.isEmpty() || mall.shops.get(g.get("shop_id").getAsString()).get("city_id").getAsString().equals(region)) {
				out.add(g);
			}
		}
		return out;
	}

	private JsonObject shopJson(JsonObject s) {
		return obj("shop_id", s.get("shop_id").getAsString(), "shop_name", s.get("shop_name").getAsString(),
				"logo", s.get("logo").getAsString(), "shop_img", s.get("logo").getAsString(),
				"shop_img_sub", s.get("logo").getAsString(), "describe", s.get("describe").getAsString(),
				"slogan", s.get("slogan").getAsString(), "specialty", s.get("specialty").getAsString(),
				"address", s.get("address").getAsString(), "lat", s.get("lat").getAsString(), "lng", s.get("lng").getAsString(),
				"person_avg_expense", MallStore.yuan(s.get("person_avg_expense").getAsLong()));
	}

	private JsonObject goodsJson(JsonObject g) {
		String price = MallStore.yuan(g.get("price").getAsLong());
		return obj("goods_id", g.get("goods_id").getAsString(), "id", g.get("goods_id").getAsString(),
				"goods_name", g.get("goods_name").getAsString(), "describe", g.get("describe").getAsString(),
				"img", g.get("goods_img").getAsString(), "goods_img_sub", g.get("goods_img").getAsString(),
				"goods_thumb", g.get("goods_thumb").getAsString(), "price", price, "member_price", price,
				"purchase_price", MallStore.yuan(g.get("purchase_price").getAsLong()));
	}

	/** The open cities, and the one of the mall shop nearest to the user (else the default city). */
	private JsonElement currentPosition(MallApi.Call c) {
		JsonArray cities = new JsonArray();
		String region = "";
		for (JsonElement e : mall.state.list("cities")) {
			JsonObject city = e.getAsJsonObject();
			cities.add(obj("region_id", city.get("id").getAsString(), "name", city.get("name").getAsString(),
					"pinyin", city.get("pinyin").getAsString()));
			if (city.get("is_default").getAsInt() == 1) {
				region = city.get("id").getAsString();
			}
		}
		double lat = dbl(c.str("lat"));
		double lng = dbl(c.str("lng"));
		double best = Double.MAX_VALUE;
		for (JsonObject s : mall.shops.values()) {
			double d = MallStore.distanceKm(lat, lng, s.get("lat").getAsDouble(), s.get("lng").getAsDouble());
			if ((lat != 0 || lng != 0) && d < best && d < 100) {
				best = d;
				region = s.get("city_id").getAsString();
			}
		}
		c.top.add("cityList", cities);
		c.top.addProperty("region_id", region);
		return null;
	}

	/** Banners of goods and shops of the region (type 1 opens the goods, 2 the shop). */
	private JsonElement banners(MallApi.Call c) {
		JsonArray out = new JsonArray();
		String region = c.str("region_id");
		for (JsonElement e : mall.seed.getAsJsonArray("banners")) {
			JsonObject b = e.getAsJsonObject();
			String id = b.get("id").getAsString();
			JsonObject shop = mall.shops.get("1".equals(b.get("type").getAsString())
					? mall.goods.get(id).get("shop_id").getAsString() : id);
			if (shop.get("city_id").getAsString().equals(region)) {
				out.add(b);
			}
		}
		c.top.add("banner", out);
		return null;
	}

	/** The notices for all and for the region's shops. */
	private JsonElement notices(MallApi.Call c) {
		JsonArray out = new JsonArray();
		String region = c.str("region_id");
		for (JsonElement e : mall.seed.getAsJsonArray("notices")) {
			String shop = e.getAsJsonObject().get("shop_id").getAsString();
			if (shop.isEmpty() || mall.shops.get(shop).get("city_id").getAsString().equals(region)) {
				out.add(obj("push_title", e.getAsJsonObject().get("push_title").getAsString()));
			}
		}
		return out;
	}

	private List<JsonObject> starShopsIn(String region) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject s : shopsIn(region)) {
			if (s.get("star").getAsInt() == 1) {
				out.add(s);
			}
		}
		return out;
	}

	private JsonElement starShop(MallApi.Call c) {
		JsonArray out = new JsonArray();
		for (JsonObject s : starShopsIn(c.str("region_id"))) {
			out.add(shopJson(s));
		}
		c.top.addProperty("slogan", mall.seed.get("star_slogan").getAsString());
		return out;
	}

	private JsonElement starShops(MallApi.Call c) {
		JsonArray out = new JsonArray();
		for (JsonObject s : page(c, starShopsIn(c.str("region_id")))) {
			out.add(shopJson(s));
		}
		return out;
	}

	/** The region's shops by distance from the user. */
	private JsonElement nearShops(MallApi.Call c) {
		final double lat = dbl(c.str("lat"));
		final double lng = dbl(c.str("lng"));
		List<JsonObject> shops = shopsIn(c.str("region_id"));
		Collections.sort(shops, Comparator.comparingDouble(s -> MallStore.distanceKm(lat, lng,
				s.get("lat").getAsDouble(), s.get("lng").getAsDouble())));
		JsonArray out = new JsonArray();
		for (JsonObject s : page(c, shops)) {
			JsonObject o = shopJson(s);
			double d = MallStore.distanceKm(lat, lng, s.get("lat").getAsDouble(), s.get("lng").getAsDouble());
			o.addProperty("distance", d < 1 ? Math.round(d * 1000) + "m" : String.format("%.1fkm", d));
			out.add(o);
		}
		c.top.addProperty("slogan", mall.seed.get("near_slogan").getAsString());
		return out;
	}

	/** The region's goods, best sellers first. */
	private JsonElement recommendGoods(MallApi.Call c) {
		List<JsonObject> goods = goodsIn(c.str("region_id"));
		Collections.sort(goods, Comparator.comparingInt(g -> -g.get("sales_num").getAsInt()));
		JsonArray out = new JsonArray();
		for (JsonObject g : page(c, goods)) {
			out.add(goodsJson(g));
		}
		return out;
	}

	private JsonElement shopDetail(MallApi.Call c) throws ApiException {
		JsonObject shop = mall.shop(c.str("shop_id"));
		List<JsonObject> goods = new ArrayList<>();
		for (JsonObject g : mall.goods.values()) {
			if (g.get("shop_id").getAsString().equals(c.str("shop_id"))) {
				goods.add(g);
			}
		}
		JsonArray out = new JsonArray();
		for (JsonObject g : page(c, goods)) {
			out.add(goodsJson(g));
		}
		c.top.add("shop", shopJson(shop));
		c.top.addProperty("describe", shop.get("describe").getAsString());
		c.top.add("goods", out);
		return null;
	}

	private JsonElement featuredGoods(MallApi.Call c) {
		List<JsonObject> goods = new ArrayList<>();
		for (JsonElement e : mall.seed.getAsJsonArray("featured_goods")) {
			goods.add(mall.goods.get(e.getAsString()));
		}
		JsonArray out = new JsonArray();
		for (JsonObject g : page(c, goods)) {
			out.add(goodsJson(g));
		}
		return out;
	}

	private static boolean matches(String keyword, JsonObject o, String... fields) {
		for (String f : fields) {
			if (o.get(f).getAsString().contains(keyword)) {
				return true;
			}
		}
		return false;
	}

	private void counted(String keyword) {
		Integer n = mall.searches.get(keyword);
		mall.searches.put(keyword, n == null ? 1 : n + 1);
	}

	/** Goods of the region whose name or description holds the keyword; none for no keyword. */
	private JsonElement goodsSearch(MallApi.Call c) {
		String keyword = c.str("search_text");
		JsonArray out = new JsonArray();
		if (!keyword.isEmpty()) {
			counted(keyword);
			for (JsonObject g : goodsIn(c.str("region_id"))) {
				if (matches(keyword, g, "goods_name", "describe")) {
					out.add(goodsJson(g));
				}
			}
		}
		c.top.add("result", out);
		return null;
	}

	private JsonElement shopSearch(MallApi.Call c) {
		String keyword = c.str("search_text");
		JsonArray out = new JsonArray();
		if (!keyword.isEmpty()) {
			counted(keyword);
			for (JsonObject s : mall.shops.values()) {
				if (matches(keyword, s, "shop_name", "describe", "specialty")) {
					out.add(shopJson(s));
				}
			}
		}
		c.top.add("result", out);
		return null;
	}

	/** The seed's hot words and the words searched, most searched first; text is a JSON array in a string. */
	private JsonElement hotWords(MallApi.Call c) {
		List<String> words = new ArrayList<>();
		for (JsonElement e : mall.seed.getAsJsonArray("hot_words")) {
			words.add(e.getAsString());
		}
		for (String w : mall.searches.keySet()) {
			if (!words.contains(w)) {
				words.add(w);
			}
		}
		Collections.sort(words, Comparator.comparingInt(w -> -mall.searches.getOrDefault(w, 0)));
		JsonArray text = new JsonArray();
		for (String w : words.subList(0, Math.min(8, words.size()))) {
			text.add(w);
		}
		c.top.add("hotSearchText", obj("text", text.toString()));
		return null;
	}

	private JsonArray deliveryMethods(String shopId) {
		JsonArray out = new JsonArray();
		for (String id : mall.deliveries(shopId)) {
			out.add(obj("id", id, "des", mall.deliveryName(id), "show", "1"));
		}
		return out;
	}

	private JsonElement goodsDetail(MallApi.Call c) throws ApiException {
		JsonObject g = mall.goods(c.str("goods_id"));
		String shopId = g.get("shop_id").getAsString();
		JsonObject shop = mall.shops.get(shopId);
		for (Map.Entry<String, JsonElement> e : goodsJson(g).entrySet()) {
			c.top.add(e.getKey(), e.getValue());
		}
		JsonArray standard = new JsonArray();
		for (JsonElement e : g.getAsJsonArray("standard")) {
			JsonObject s = e.getAsJsonObject();
			JsonArray attr = new JsonArray();
			for (JsonElement a : s.getAsJsonArray("attribute")) {
				attr.add(obj("ssd_id", a.getAsJsonObject().get("gsd_id").getAsString(),
						"name", a.getAsJsonObject().get("gsd_name").getAsString()));
			}
			standard.add(obj("gs_id", s.get("gs_id").getAsString(), "standard", s.get("gs_name").getAsString(), "attr", attr));
		}
		JsonArray imgs = new JsonArray();
		imgs.add(g.get("goods_img").getAsString());
		c.top.addProperty("name", g.get("goods_name").getAsString());
		c.top.addProperty("goods_desc", g.get("goods_desc").getAsString());
		c.top.addProperty("shop_id", shopId);
		c.top.addProperty("shop_name", shop.get("shop_name").getAsString());
		c.top.addProperty("stock_num", String.valueOf(mall.stock(g.get("goods_id").getAsString())));
		c.top.addProperty("shipping_fee", MallStore.yuan(shop.get("express_fee").getAsLong()));
		c.top.add("goods_img_sub", imgs);
		c.top.add("standard", standard);
		c.top.add("DeliveryMethod", deliveryMethods(shopId));
		return null;
	}

	/** The price of the chosen attributes: that SKU's, or the lowest of the SKUs still open to the choice. */
	private JsonElement price(MallApi.Call c) throws ApiException {
		List<MallStore.Sku> skus = mall.matching(c.str("goods_id"), c.str("selected"));
		if (skus.isEmpty()) {
			throw new ApiException(MallApi.FAIL, "该规格不存在");
		}
		MallStore.Sku low = skus.get(0);
		int stock = 0;
		for (MallStore.Sku s : skus) {
			low = s.price < low.price ? s : low;
			stock += s.stock;
		}
		String price = MallStore.yuan(low.price);
		c.top.add("price", obj("price", price, "member_price", price, "newin_price", price,
				"purchase_price", MallStore.yuan(low.goods.get("purchase_price").getAsLong()), "stock_num", stock));
		return null;
	}

	private JsonElement checkIntraCity(MallApi.Call c) throws ApiException {
		mall.shop(c.str("shop_id"));
		c.top.addProperty("isIntraCity", String.valueOf(mall.intraCity(c.str("shop_id"), dbl(c.str("lat")), dbl(c.str("lng")))));
		return null;
	}

	private JsonElement addToCart(MallApi.Call c) throws ApiException {
		MallStore.Account a = mall.account(c.str("userId"));
		mall.addToCart(a, c.str("goods_id"), c.str("ssd_ids"), num(c, "num", 0), c.str("delivery"));
		c.msg = "加入购物车成功";
		return null;
	}

	private JsonObject cartLine(MallStore.CartItem item) {
		MallStore.Sku s = item.sku;
		JsonObject g = s.goods;
		return obj("cart_id", item.id, "shop_id", s.shopId(), "shop_name", mall.shops.get(s.shopId()).get("shop_name").getAsString(),
				"goods_id", s.goodsId(), "goods_number", item.num, "goods_img", g.get("goods_thumb").getAsString(),
				"sku_img", g.get("goods_thumb").getAsString(), "goods_name", g.get("goods_name").getAsString(),
				"sku_text", s.skuText, "ssd_ids", s.ssdIds, "goods_price", MallStore.yuan(s.price),
				"delivery", item.delivery, "delivery_name", mall.deliveryName(item.delivery));
	}

	/** The cart by shop; lines whose SKU is sold out go to invalidList. */
	private JsonElement cartList(MallApi.Call c) throws ApiException {
		MallStore.Account a = mall.account(c.str("userId"));
		JsonArray shops = new JsonArray();
		JsonArray invalid = new JsonArray();
		for (String shopId : mall.shops.keySet()) {
			JsonArray lines = new JsonArray();
			for (MallStore.CartItem item : a.cart) {
				if (item.sku.shopId().equals(shopId)) {
					(item.sku.stock == 0 ? invalid : lines).add(cartLine(item));
				}
			}
			if (lines.size() > 0) {
				shops.add(obj("shop_id", shopId, "shop_name", mall.shops.get(shopId).get("shop_name").getAsString(), "goods_list", lines));
			}
		}
		c.top.add("shopList", shops);
		c.top.add("invalidList", invalid);
		return null;
	}

	private static List<String> split(String s, String sep) {
		List<String> out = new ArrayList<>(Arrays.asList(s.split(sep, -1)));
		if (!out.isEmpty() && out.get(out.size() - 1).isEmpty() && s.endsWith(sep)) {
			out.remove(out.size() - 1);
		}
		return out;
	}

	/** Sets number, attributes and delivery of cart lines ("-" between lines); all or none, within stock. */
	private JsonElement updateCart(MallApi.Call c) throws ApiException {
		MallStore.Account a = mall.account(c.str("userId"));
		List<String> ids = split(c.str("cart_ids"), "-");
		List<String> nums = split(c.str("goods_number"), "-");
		List<String> specs = split(c.str("ssd_ids"), "-");
		List<String> deliveries = split(c.str("delivery"), "-");
		if (ids.isEmpty() || nums.size() != ids.size() || specs.size() != ids.size() || deliveries.size() != ids.size()) {
			throw new ApiException(MallApi.FAIL, "参数错误");
		}
		List<Object[]> changes = new ArrayList<>();
		for (int i = 0; i < ids.size(); i++) {
			MallStore.CartItem item = a.cartItem(ids.get(i));
			if (item == null) {
				throw new ApiException(MallApi.FAIL, "购物车商品不存在");
			}
			MallStore.Sku sku = mall.checkedSku(item.sku.goodsId(), specs.get(i), deliveries.get(i));
			int n;
			try {
				n = Integer.parseInt(nums.get(i));
			} catch (NumberFormatException e) {
				n = 0;
			}
			if (n < 1) {
				throw new ApiException(MallApi.FAIL, "请选择购买数量");
			}
			MallStore.checkStock(sku, n);
			changes.add(new Object[]{item, sku, n, deliveries.get(i)});
		}
		for (Object[] ch : changes) {
			MallStore.CartItem item = (MallStore.CartItem) ch[0];
			item.sku = (MallStore.Sku) ch[1];
			item.num = (Integer) ch[2];
			item.delivery = (String) ch[3];
		}
		c.msg = "更新成功";
		return null;
	}

	private JsonElement deleteCart(MallApi.Call c) throws ApiException {
		MallStore.Account a = mall.account(c.str("userId"));
		List<MallStore.CartItem> gone = new ArrayList<>();
		for (String id : split(c.str("cart_ids"), ",")) {
			MallStore.CartItem item = a.cartItem(id);
			if (item != null) {
				gone.add(item);
			}
		}
		if (gone.isEmpty()) {
			throw new ApiException(MallApi.FAIL, "请选择您要删除的商品");
		}
		a.cart.removeAll(gone);
		c.msg = "删除成功";
		return null;
	}

	private JsonObject addressJson(MallStore.Address ad) {
		return obj("ua_id", ad.id, "consignee", ad.consignee, "mobile", ad.mobile, "province", ad.province, "city", ad.city,
				"district", ad.district, "province_name", ad.provinceName, "city_name", ad.cityName,
				"district_name", ad.districtName, "address", ad.address, "building", ad.building,
				"is_default", ad.isDefault ? "1" : "0", "lat", ad.lat, "lng", ad.lng);
	}

	private MallStore.Address defaultAddress(MallStore.Account a) {
		for (MallStore.Address ad : a.addresses) {
			if (ad.isDefault) {
				return ad;
			}
		}
		return a.addresses.isEmpty() ? null : a.addresses.get(0);
	}

	/** The lines of a buy-now (from=details: one goods) or of cart lines (cart_ids). */
	private List<MallStore.Line> lines(MallStore.Account a, MallApi.Call c, String goodsField, String numField,
			List<String> cartIds, List<String> deliveries, String delivery) throws ApiException {
		List<MallStore.Line> lines = new ArrayList<>();
		if ("details".equals(c.str("from"))) {
			MallStore.Sku sku = mall.checkedSku(c.str(goodsField).replace(",", ""), c.str("ssd_ids"), delivery);
			lines.add(new MallStore.Line(sku, Math.max(1, num(c, numField, 1))));
			deliveries.add(delivery);
		} else {
			for (String id : split(c.str("cart_ids"), ",")) {
				MallStore.CartItem item = a.cartItem(id);
				if (item == null) {
					throw new ApiException(MallApi.FAIL, "购物车商品不存在");
				}
				lines.add(new MallStore.Line(item.sku, item.num));
				cartIds.add(id);
				deliveries.add(item.delivery);
			}
		}
		return lines;
	}

	private JsonArray billsJson(List<MallStore.Bill> bills) {
		JsonArray out = new JsonArray();
		for (MallStore.Bill b : bills) {
			JsonObject shop = mall.shops.get(b.shopId);
			String canUse = shop.get("voucher").getAsInt() == 1 ? "1" : "0";
			JsonArray goods = new JsonArray();
			for (MallStore.Line l : b.lines) {
				goods.add(obj("shop_name", shop.get("shop_name").getAsString(), "goods_id", l.sku.goodsId(),
						"goods_name", l.sku.goods.get("goods_name").getAsString(), "goods_number", l.num,
						"price", MallStore.yuan(l.sku.price), "sku_text", l.sku.skuText,
						"goods_img", l.sku.goods.get("goods_thumb").getAsString(), "is_canuse_voucher", canUse));
			}
			out.add(obj("shop_id", b.shopId, "shop_name", shop.get("shop_name").getAsString(),
					"goods_count", MallStore.yuan(b.goods), "shipping_fee_count", MallStore.yuan(b.shipping),
					"money_count", MallStore.yuan(b.total()), "delivery", b.delivery, "delivery_name", mall.deliveryName(b.delivery),
					"is_canuse_voucher", canUse, "use_voucher_value", b.coupon == null ? "0" : MallStore.yuan(b.voucher()),
					"goods_list", goods));
		}
		return out;
	}

	private static long total(List<MallStore.Bill> bills) {
		long t = 0;
		for (MallStore.Bill b : bills) {
			t += b.total();
		}
		return t;
	}

	/** The checkout: per shop goods, shipping, coupon and sum; the default address; the balance. */
	private JsonElement confirmOrder(MallApi.Call c) throws ApiException {
		MallStore.Account a = mall.account(c.str("userId"));
		List<String> deliveries = new ArrayList<>();
		List<MallStore.Line> lines = lines(a, c, "goods_ids", "nums", new ArrayList<String>(), deliveries, c.str("delivery"));
		List<MallStore.Bill> bills = mall.bills(a, lines, null, deliveries, c.str("shop_voucher"));
		if ("details".equals(c.str("from"))) {
			a.buyNowDelivery = c.str("delivery");
			a.buyNowCouponId = bills.get(0).coupon == null ? "" : bills.get(0).coupon.id;
		}
		MallStore.Address ad = defaultAddress(a);
		if (ad != null) {
			c.top.add("userAddress", addressJson(ad));
		}
		c.top.add("shopList", billsJson(bills));
		c.top.addProperty("total", MallStore.yuan(total(bills)));
		c.top.addProperty("balance", MallStore.yuan(a.balance));
		return null;
	}

	/** A buy-now's sums again for another number (with the delivery and coupon it was confirmed with). */
	private JsonElement calcCart(MallApi.Call c) throws ApiException {
		MallStore.Account a = mall.account(c.str("userId"));
		MallStore.Sku sku = mall.checkedSku(c.str("goods_id"), c.str("ssd_ids"), a.buyNowDelivery);
		List<MallStore.Line> lines = new ArrayList<>();
		lines.add(new MallStore.Line(sku, Math.max(1, num(c, "goods_numbers", 1))));
		String voucher = a.buyNowCouponId.isEmpty() ? "" : sku.shopId() + "," + a.buyNowCouponId + "-";
		List<MallStore.Bill> bills = mall.bills(a, lines, null, Collections.singletonList(a.buyNowDelivery), voucher);
		c.top.add("shopList", billsJson(bills));
		c.top.addProperty("total", MallStore.yuan(total(bills)));
		return null;
	}

	/**
	 * Makes the orders (unpaid) and answers what the chosen payment needs: an Alipay order string
	 * (sign), a WeChat prepay request, or, for the balance (6), pays them from it at once.
	 */
	private JsonElement makeOrder(MallApi.Call c) throws ApiException {
		MallStore.Account a = mall.account(c.str("userId"));
		String payment = c.str("payment");
		if (!Arrays.asList("4", "5", "6").contains(payment)) {
			throw new ApiException(MallApi.FAIL, "请选择支付方式");
		}
		MallStore.Address ad = a.address(c.str("ua_id"));
		if (ad == null) {
			throw new ApiException(MallApi.FAIL, "请选择您的收货地址");
		}
		List<String> cartIds = new ArrayList<>();
		List<String> deliveries = new ArrayList<>();
		boolean details = "details".equals(c.str("from"));
		List<MallStore.Line> lines = lines(a, c, "goods_ids", "nums", cartIds, deliveries, c.str("delivery_ways").replace(",", ""));
		String vouchers = "";
		String coupons = c.str("couponInfo");
		if (coupons.startsWith("[")) {
			for (JsonElement e : com.google.gson.JsonParser.parseString(coupons).getAsJsonArray()) {
				vouchers += e.getAsJsonObject().get("shop_id").getAsString() + "," + e.getAsJsonObject().get("uv_id").getAsString() + "-";
			}
		}
		List<MallStore.Bill> bills = mall.bills(a, lines, details ? null : cartIds, deliveries, vouchers);
		for (MallStore.Bill b : bills) {
			if ("2".equals(b.delivery) && !mall.intraCity(b.shopId, ad.lat, ad.lng)) {
				throw new ApiException(MallApi.FAIL, "收货地址不在同城配送范围内");
			}
		}
		long total = total(bills);
		if ("6".equals(payment) && a.balance < total) {
			throw new ApiException(MallApi.FAIL, "余额不足");
		}
		List<MallStore.Order> orders = mall.makeOrders(a, bills, ad, split(c.str("remarks"), "@!@"), payment);
		StringBuilder ids = new StringBuilder();
		for (MallStore.Order o : orders) {
			ids.append(ids.length() == 0 ? "" : ",").append(o.id);
		}
		c.top.addProperty("order_ids", ids.toString());
		c.top.addProperty("total", MallStore.yuan(total));
		mall.pay(c, a, orders, total, payment);
		return null;
	}

	/**
	 * The user's orders, newest first; status "" for all, else that status. A cancelled order (5) is in
	 * none: the app's lists show statuses 1 to 4, and its detail calls cancelling 删除订单.
	 */
	private JsonElement orderList(MallApi.Call c) throws ApiException {
		MallStore.Account a = mall.account(c.str("userId"));
		List<MallStore.Order> orders = new ArrayList<>();
		for (MallStore.Order o : a.orders) {
			if (o.status != 5 && ("true".equals(c.str("refund")) ? o.supportStatus != 0
					: c.str("status").isEmpty() || c.str("status").equals(String.valueOf(o.status)))) {
				orders.add(o);
			}
		}
		JsonArray out = new JsonArray();
		for (MallStore.Order o : page(c, orders)) {
			JsonObject shop = mall.shops.get(o.bill.shopId);
			JsonArray goods = new JsonArray();
			for (MallStore.Line l : o.bill.lines) {
				goods.add(obj("goods_id", l.sku.goodsId(), "goods_img", l.sku.goods.get("goods_thumb").getAsString(),
						"goods_name", l.sku.goods.get("goods_name").getAsString(), "goods_number", l.num,
						"sku_text", l.sku.skuText, "ssd_ids", l.sku.ssdIds, "goods_price", MallStore.yuan(l.sku.price)));
			}
			out.add(obj("order_id", o.id, "order_sn", o.sn, "shop_id", o.bill.shopId, "shop_name", shop.get("shop_name").getAsString(),
					"shop_phone", shop.get("phone").getAsString(), "status", o.status, "support_status", o.supportStatus,
					"is_settled", "0", "rl_id", mall.refundOf(o) == null ? "" : mall.refundOf(o).id, "amount", MallStore.yuan(o.bill.total()),
					"shipping_fee", MallStore.yuan(o.bill.shipping), "create_time", MallStore.time(o.created), "goods", goods));
		}
		c.top.add("list", out);
		return null;
	}

	private JsonObject couponJson(MallStore.Account a, MallStore.Coupon cp, String type) {
		return obj("uv_id", cp.id, "code", cp.code, "uid", a.user.cloudUid, "voucher_value", MallStore.yuan(cp.value),
				"use_limit", MallStore.yuan(cp.useLimit), "status", cp.status, "voucher_type", cp.shopId.isEmpty() ? "2" : "1",
				"start_time", MallStore.time(cp.start), "end_time", MallStore.time(cp.end), "source", "0",
				"create_time", MallStore.time(cp.start), "has_show", a.couponsShown ? "1" : "0", "cont", cp.cont, "type", type);
	}

	/**
	 * type 1: the home pop-up's unused coupons (has_show, and type 2 while new-user coupons are among
	 * them); type 3: the coupons for a shop's checkout of goods_count yuan, "2" marking the one chosen
	 * (use_vouchers), "5" those that don't apply.
	 */
	private JsonElement myVouchers(MallApi.Call c) throws ApiException {
		MallStore.Account a = mall.account(c.str("userId"));
		long now = MallStore.now();
		JsonArray out = new JsonArray();
		String shopId = c.str("shop_id");
		long goods = Math.round(dbl(c.str("goods_count")) * 100);
		boolean newUser = false;
		for (MallStore.Coupon cp : a.coupons) {
			if (cp.status == 1 && now > cp.end) {
				cp.status = 3;
			}
			if ("3".equals(c.str("type"))) {
				boolean chosen = ("-" + c.str("use_vouchers")).contains("-" + shopId + "," + cp.id + "-");
				boolean usable = cp.usable(shopId, goods, now) && mall.shops.containsKey(shopId)
						&& mall.shops.get(shopId).get("voucher").getAsInt() == 1;
				if (cp.status == 1) {
					out.add(couponJson(a, cp, chosen ? "2" : usable ? "1" : "5"));
				}
			} else if (cp.status == 1 || "2".equals(c.str("type"))) {
				newUser |= cp.shopId.isEmpty();
				out.add(couponJson(a, cp, cp.end - now < 3 * 86400 ? "2" : "1"));
			}
		}
		c.top.addProperty("has_show", a.couponsShown ? "1" : "0");
		c.top.addProperty("type", newUser ? "2" : "1");
		return out;
	}

	private JsonElement couponsShown(MallApi.Call c) throws ApiException {
		mall.account(c.str("userId")).couponsShown = true;
		return null;
	}

	/** The addresses, default first; with a shop and intra-city delivery, apply_current_shop tells which lie in range. */
	private JsonElement addressList(MallApi.Call c) throws ApiException {
		MallStore.Account a = mall.account(c.str("userId"));
		List<MallStore.Address> list = new ArrayList<>(a.addresses);
		Collections.sort(list, Comparator.comparingInt(ad -> ad.isDefault ? 0 : 1));
		JsonArray out = new JsonArray();
		String shopId = c.str("shop_id");
		for (MallStore.Address ad : page(c, list)) {
			JsonObject o = addressJson(ad);
			boolean applies = shopId.isEmpty() || !mall.shops.containsKey(shopId) || !"2".equals(c.str("delivery_ways").replace(",", ""))
					|| mall.intraCity(shopId, ad.lat, ad.lng);
			o.addProperty("apply_current_shop", String.valueOf(applies));
			out.add(o);
		}
		return out;
	}

	/** type add / edit (ua_id), with the names of its region codes; the first address, or one marked so, is the default. */
	private JsonElement saveAddress(MallApi.Call c) throws ApiException {
		MallStore.Account a = mall.account(c.str("userId"));
		MallStore.Address ad;
		if ("edit".equals(c.str("type"))) {
			ad = a.address(c.str("ua_id"));
			if (ad == null) {
				throw new ApiException(MallApi.FAIL, "地址不存在");
			}
		} else {
			ad = new MallStore.Address();
			ad.id = mall.newId();
		}
		if (c.str("consignee").isEmpty() || c.str("mobile").isEmpty() || c.str("address").isEmpty()) {
			throw new ApiException(MallApi.FAIL, "请填写完整的收货信息");
		}
		ad.consignee = c.str("consignee");
		ad.mobile = c.str("mobile");
		ad.province = c.str("province");
		ad.city = c.str("city");
		ad.district = c.str("district");
		JsonObject regions = mall.seed.getAsJsonObject("regions");
		ad.provinceName = regions.has(ad.province) ? regions.get(ad.province).getAsString() : "";
		ad.cityName = regions.has(ad.city) ? regions.get(ad.city).getAsString() : "";
		ad.districtName = regions.has(ad.district) ? regions.get(ad.district).getAsString() : "";
		ad.address = c.str("address");
		ad.building = c.str("building");
		ad.lat = dbl(c.str("lat"));
		ad.lng = dbl(c.str("lng"));
		if (a.address(ad.id) == null) {
			a.addresses.add(ad);
		}
		if ("1".equals(c.str("is_default")) || a.addresses.size() == 1) {
			setDefault(a, ad);
		}
		c.msg = "保存成功";
		return addressJson(ad);
	}

	private static void setDefault(MallStore.Account a, MallStore.Address chosen) {
		for (MallStore.Address ad : a.addresses) {
			ad.isDefault = ad == chosen;
		}
	}

	private JsonElement setDefaultAddress(MallApi.Call c) throws ApiException {
		MallStore.Account a = mall.account(c.str("userId"));
		MallStore.Address ad = a.address(c.str("id"));
		if (ad == null) {
			throw new ApiException(MallApi.FAIL, "地址不存在");
		}
		setDefault(a, ad);
		c.msg = "设置成功";
		return null;
	}

	private JsonElement deleteAddress(MallApi.Call c) throws ApiException {
		MallStore.Account a = mall.account(c.str("userId"));
		MallStore.Address ad = a.address(c.str("id"));
		if (ad == null) {
			throw new ApiException(MallApi.FAIL, "地址不存在");
		}
		a.addresses.remove(ad);
		if (ad.isDefault && !a.addresses.isEmpty()) {
			setDefault(a, a.addresses.get(0));
		}
		c.msg = "删除成功";
		return null;
	}
}
