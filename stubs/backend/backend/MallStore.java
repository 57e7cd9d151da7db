package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the servers' stand-in: the mall's state and its rules ({@link MallShopApi} speaks them).
 * <ul>
 * <li>Catalogue: the shops and goods of seed.json plus the goods of seed-mall.json; a shop's mall terms
 * (delivery methods, express / intra-city fee, free-shipping line, intra-city radius, coupons allowed,
 * star shop) in seed-mall.json "shop_terms". Stock lives per {@link Sku} (a goods and one attribute of
 * each of its specs) and is taken when an order is made.</li>
 * <li>Per mall user (the cloud_uid made at autoLogin) an {@link Account}: cart, addresses, coupons
 * (new-user coupons given when the account is made), wallet balance and orders.</li>
 * <li>Orders: one per shop, status 1 awaiting payment, 2 paid (awaiting shipping), 3 shipped,
 * 4 received (MyOrderAdapter's codes), 5 cancelled (listed nowhere); supportStatus is the refund state, 0 none.</li>
 * </ul>
 * Money is kept in fen and sent in yuan ("12.90"), as the mall shows it.
 */
public final class MallStore {

	public static final class Sku {
		public final JsonObject goods;
		/** attribute ids in spec order, "121,131"; "" for goods without specs */
		public final String ssdIds;
		public final String skuText;
		public final long price;
		public int stock;

		Sku(JsonObject goods, String ssdIds, String skuText, long price, int stock) {
			this.goods = goods;
			this.ssdIds = ssdIds;
			this.skuText = skuText;
			this.price = price;
			this.stock = stock;
		}

		public String goodsId() {
			return goods.get("goods_id").getAsString();
		}

		public String shopId() {
			return goods.get("shop_id").getAsString();
		}
	}

	public static final class CartItem {
		public final String id;
		public Sku sku;
		public int num;
		public String delivery;

		CartItem(String id, Sku sku, int num, String delivery) {
			this.id = id;
			this.sku = sku;
			this.num = num;
			this.delivery = delivery;
		}
	}

	public static final class Address {
		public String id;
		public String consignee;
		public String mobile;
		public String province = "";
		public String city = "";
		public String district = "";
		public String provinceName = "";
		public String cityName = "";
		public String districtName = "";
		public String address = "";
		public String building = "";
		public double lat;
		public double lng;
		public boolean isDefault;
	}

	public static final class Coupon {
		public final String id;
		public final String code;
		/** "" for every shop */
		public final String shopId;
		public final long value;
		public final long useLimit;
		/** unix seconds */
		public final long start;
		public final long end;
		/** 1 unused, 2 used, 3 expired (CouponInfo) */
		public int status = 1;
		public final String cont;

		Coupon(String id, String code, String shopId, long value, long useLimit, long start, long end, String cont) {
			this.id = id;
			this.code = code;
			this.shopId = shopId;
			this.value = value;
			this.useLimit = useLimit;
			this.start = start;
			this.end = end;
			this.cont = cont;
		}

		boolean usable(String shop, long goodsFen, long now) {
			return status == 1 && now >= start && now <= end && (shopId.isEmpty() || shopId.equals(shop))
					&& goodsFen >= useLimit;
		}
	}

	public static final class Line {
		public final Sku sku;
		public final int num;

		Line(Sku sku, int num) {
			this.sku = sku;
			this.num = num;
		}
	}

	/** One shop's part of a checkout: its goods, delivery, fees and coupon. */
	public static final class Bill {
		public final String shopId;
		public final List<Line> lines = new ArrayList<>();
		public final List<String> cartIds = new ArrayList<>();
		public String delivery;
		public long goods;
		public long shipping;
		public Coupon coupon;

		Bill(String shopId) {
			this.shopId = shopId;
		}

		public long voucher() {
			return coupon == null ? 0 : Math.min(coupon.value, goods);
		}

		public long total() {
			return goods + shipping - voucher();
		}
	}

	public static final class Order {
		public final String id;
		public final String sn;
		public final Bill bill;
		public final Address address;
		public final String remark;
		/** 4 WeChat, 5 Alipay, 6 balance (makeOrder's payment) */
		public final String payment;
		public final long created;
		public int status = 1;
		public int supportStatus;

		Order(String id, String sn, Bill bill, Address address, String remark, String payment, long created) {
			this.id = id;
			this.sn = sn;
			this.bill = bill;
			this.address = address;
			this.remark = remark;
			this.payment = payment;
			this.created = created;
		}
	}

	public static final class Account {
		public final User user;
		public final List<CartItem> cart = new ArrayList<>();
		public final List<Address> addresses = new ArrayList<>();
		public final List<Coupon> coupons = new ArrayList<>();
		public final List<Order> orders = new ArrayList<>();
		/** fen */
		public long balance;
		/** the home page's coupon pop-up has been seen (user/showStatus) */
		public boolean couponsShown;
		/** the delivery and coupon of the last buy-now confirmation, which calcCart does not repeat */
		String buyNowDelivery = "";
		String buyNowCouponId = "";

		Account(User user) {
			this.user = user;
		}

		public Address address(String id) {
			for (Address a : addresses) {
				if (a.id.equals(id)) {
					return a;
				}
			}
			return null;
		}

		public CartItem cartItem(String id) {
			for (CartItem c : cart) {
				if (c.id.equals(id)) {
					return c;
				}
			}
			return null;
		}

		public Coupon coupon(String id) {
			for (Coupon c : coupons) {
				if (c.id.equals(id)) {
					return c;
				}
			}
			return null;
		}
	}

	final State state;
	final JsonObject seed;
	final Map<String, JsonObject> shops = new LinkedHashMap<>();
	final Map<String, JsonObject> goods = new LinkedHashMap<>();
	/** goods id -> its SKUs */
	final Map<String, List<Sku>> skus = new LinkedHashMap<>();
	/** by cloud_uid */
	public final Map<String, Account> accounts = new LinkedHashMap<>();
	/** keyword -> times searched, for the hot words */
	final Map<String, Integer> searches = new LinkedHashMap<>();
	private int nextId = 1;

	MallStore(State state) throws Exception {
		this.state = state;
		InputStreamReader r = new InputStreamReader(State.resource("seed-mall.json"), StandardCharsets.UTF_8);
		try {
			seed = JsonParser.parseReader(r).getAsJsonObject();
		} finally {
			r.close();
		}
		for (JsonElement e : state.list("shops")) {
			JsonObject s = e.getAsJsonObject().deepCopy();
			JsonObject terms = seed.getAsJsonObject("shop_terms").getAsJsonObject(s.get("shop_id").getAsString());
			for (Map.Entry<String, JsonElement> t : terms.entrySet()) {
				s.add(t.getKey(), t.getValue());
			}
			shops.put(s.get("shop_id").getAsString(), s);
		}
		JsonArray all = state.list("goods").deepCopy();
		all.addAll(seed.getAsJsonArray("goods"));
		for (JsonElement e : all) {
			JsonObject g = e.getAsJsonObject();
			String id = g.get("goods_id").getAsString();
			goods.put(id, g);
			List<Sku> list = new ArrayList<>();
			for (JsonElement k : g.getAsJsonArray("skus")) {
				JsonObject sku = k.getAsJsonObject();
				String ids = sku.get("gsd_ids").getAsString();
				list.add(new Sku(g, ids, skuText(g, ids), sku.get("price").getAsLong(), sku.get("stock_num").getAsInt()));
			}
			skus.put(id, list);
		}
	}

	String newId() {
		return String.valueOf(nextId++);
	}

	/** The mall account of this cloud_uid; made (with the new-user coupons) on its first use. */
	public Account account(String cloudUid) throws ApiException {
		Account a = accounts.get(cloudUid);
		if (a != null) {
			return a;
		}
		for (User u : state.users.values()) {
			if (cloudUid.equals(u.cloudUid)) {
				a = new Account(u);
				long now = now();
				for (JsonElement e : seed.getAsJsonArray("new_user_coupons")) {
					JsonObject c = e.getAsJsonObject();
					a.coupons.add(new Coupon(newId(), "NU" + state.hex(4).toUpperCase(), "", c.get("value").getAsLong(),
							c.get("use_limit").getAsLong(), now, now + c.get("days").getAsLong() * 86400, c.get("cont").getAsString()));
				}
				accounts.put(cloudUid, a);
				return a;
			}
		}
		throw new ApiException(MallApi.FAIL, "用户不存在，请重新登录");
	}

	/** Pays the orders from the balance (6), which the caller has checked, or gives the channel's request. */
	void pay(MallApi.Call c, Account a, List<Order> orders, long total, String payment) {
		if ("6".equals(payment)) {
			for (Order o : orders) {
				o.status = 2;
				balance(a, "2", "订单支付 " + o.sn, -o.bill.total());
			}
			c.msg = "支付成功";
		} else {
			payRequest(c.top, payment, orders.get(0).sn, total,
					orders.get(0).bill.lines.get(0).sku.goods.get("goods_name").getAsString());
		}
	}

	/** What the app hands to WeChat (4) or Alipay (5) for this trade; neither pays here. */
	void payRequest(JsonObject top, String payment, String sn, long fen, String subject) {
		if ("5".equals(payment)) {
			// Alipay's app payment string carries app_id, biz_content and an RSA signature over
			// them; here "sign" holds only an unsigned query of the trade number, amount and
			// subject, so it will not verify as an Alipay order.
			top.addProperty("sign", "out_trade_no=" + sn + "&total_amount=" + yuan(fen) + "&subject=" + subject);
			return;
		}
		top.addProperty("appid", seed.get("wechat_appid").getAsString());
		top.addProperty("partnerid", "1900000000");
		top.addProperty("prepayid", "wx" + state.hex(12));
		top.addProperty("noncestr", state.hex(8));
		top.addProperty("timestamp", String.valueOf(now()));
		top.addProperty("package", "Sign=WXPay");
		// WeChat Pay's sign is a digest of the other fields made with the merchant key; here it is
		// random hex unrelated to them, so the same request gets a different sign each time.
		top.addProperty("sign", state.hex(16).toUpperCase());
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	static String yuan(long fen) {
		return String.format("%d.%02d", fen / 100, Math.abs(fen % 100));
	}

	static String time(long unix) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(unix * 1000));
	}

	JsonObject shop(String id) throws ApiException {
		JsonObject s = shops.get(id);
		if (s == null) {
			throw new ApiException(MallApi.FAIL, "店铺不存在");
		}
		return s;
	}

	JsonObject goods(String id) throws ApiException {
		JsonObject g = goods.get(id);
		if (g == null) {
			throw new ApiException(MallApi.FAIL, "商品不存在");
		}
		return g;
	}

	/** The attribute names of these ids, as the cart shows them ("大杯 加冰"). */
	private static String skuText(JsonObject g, String ids) {
		StringBuilder sb = new StringBuilder();
		List<String> wanted = Arrays.asList(ids.split(","));
		for (JsonElement s : g.getAsJsonArray("standard")) {
			for (JsonElement a : s.getAsJsonObject().getAsJsonArray("attribute")) {
				if (wanted.contains(a.getAsJsonObject().get("gsd_id").getAsString())) {
					sb.append(sb.length() == 0 ? "" : " ").append(a.getAsJsonObject().get("gsd_name").getAsString());
				}
			}
		}
		return sb.toString();
	}

	/** The SKU of these attribute ids as the app sends them ("121,131," with empties); null if none. */
	Sku sku(String goodsId, String ssdIds) throws ApiException {
		List<String> chosen = ids(ssdIds);
		for (Sku s : skus.get(goods(goodsId).get("goods_id").getAsString())) {
			if (ids(s.ssdIds).equals(chosen)) {
				return s;
			}
		}
		return null;
	}

	/** The SKUs that hold every id chosen so far (a partial choice leaves a spec empty). */
	List<Sku> matching(String goodsId, String ssdIds) throws ApiException {
		goods(goodsId);
		List<Sku> out = new ArrayList<>();
		for (Sku s : skus.get(goodsId)) {
			if (ids(s.ssdIds).containsAll(ids(ssdIds))) {
				out.add(s);
			}
		}
		return out;
	}

	private static List<String> ids(String csv) {
		List<String> out = new ArrayList<>();
		for (String s : csv.split("[,-]")) {
			if (!s.trim().isEmpty()) {
				out.add(s.trim());
			}
		}
		java.util.Collections.sort(out);
		return out;
	}

	public int stock(String goodsId) {
		int n = 0;
		for (Sku s : skus.get(goodsId)) {
			n += s.stock;
		}
		return n;
	}

	List<String> deliveries(String shopId) {
		List<String> out = new ArrayList<>();
		for (JsonElement e : shops.get(shopId).getAsJsonArray("delivery")) {
			out.add(e.getAsString());
		}
		return out;
	}

	String deliveryName(String id) {
		for (JsonElement e : seed.getAsJsonArray("delivery_methods")) {
			if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
				return e.getAsJsonObject().get("des").getAsString();
			}
		}
		return "";
	}

	/** Shipping for these goods: pickup free, intra-city the shop's fee, express free from the shop's line. */
	long shipping(String shopId, String delivery, long goodsFen) {
		JsonObject s = shops.get(shopId);
		if ("3".equals(delivery)) {
			return 0;
		}
		if ("2".equals(delivery)) {
			return s.get("intra_city_fee").getAsLong();
		}
		return goodsFen >= s.get("free_over").getAsLong() ? 0 : s.get("express_fee").getAsLong();
	}

	/** Whether a place lies within the shop's intra-city radius. */
	boolean intraCity(String shopId, double lat, double lng) {
		JsonObject s = shops.get(shopId);
		double km = s.get("intra_city_km").getAsDouble();
		return km > 0 && distanceKm(s.get("lat").getAsDouble(), s.get("lng").getAsDouble(), lat, lng) <= km;
	}

	static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
		double r = Math.PI / 180;
		double a = Math.sin((lat2 - lat1) * r / 2);
		double b = Math.sin((lng2 - lng1) * r / 2);
		double h = a * a + Math.cos(lat1 * r) * Math.cos(lat2 * r) * b * b;
		return 2 * 6371 * Math.asin(Math.sqrt(h));
	}

	/** Adds or raises a cart line (same SKU and delivery), refused past the SKU's stock. */
	public CartItem addToCart(Account a, String goodsId, String ssdIds, int num, String delivery) throws ApiException {
		Sku sku = checkedSku(goodsId, ssdIds, delivery);
		if (num < 1) {
			throw new ApiException(MallApi.FAIL, "请选择购买数量");
		}
		for (CartItem c : a.cart) {
			if (c.sku == sku && c.delivery.equals(delivery)) {
				checkStock(sku, c.num + num);
				c.num += num;
				return c;
			}
		}
		checkStock(sku, num);
		CartItem c = new CartItem(newId(), sku, num, delivery);
		a.cart.add(c);
		return c;
	}

	Sku checkedSku(String goodsId, String ssdIds, String delivery) throws ApiException {
		Sku sku = sku(goodsId, ssdIds);
		if (sku == null) {
			throw new ApiException(MallApi.FAIL, "请选择商品规格");
		}
		if (!deliveries(sku.shopId()).contains(delivery)) {
			throw new ApiException(MallApi.FAIL, "请选择配送方式");
		}
		return sku;
	}

	static void checkStock(Sku sku, int num) throws ApiException {
		if (num > sku.stock) {
			throw new ApiException(MallApi.FAIL, sku.goods.get("goods_name").getAsString()
					+ (sku.skuText.isEmpty() ? "" : "(" + sku.skuText + ")") + "库存不足");
		}
	}

	/**
	 * Groups lines into one bill per shop, with the delivery of the shop's lines and the coupon chosen
	 * for the shop ("shopId,uvId-" pairs); refuses lines past their stock and coupons that don't apply.
	 */
	List<Bill> bills(Account a, List<Line> lines, List<String> cartIds, List<String> deliveries, String vouchers)
			throws ApiException {
		if (lines.isEmpty()) {
			throw new ApiException(MallApi.FAIL, "请选择您要购买的商品");
		}
		Map<String, Bill> bills = new LinkedHashMap<>();
		for (int i = 0; i < lines.size(); i++) {
			Line l = lines.get(i);
			checkStock(l.sku, l.num);
			Bill b = bills.get(l.sku.shopId());
			if (b == null) {
				b = new Bill(l.sku.shopId());
				b.delivery = deliveries.get(i);
				bills.put(b.shopId, b);
			}
			b.lines.add(l);
			if (cartIds != null) {
				b.cartIds.add(cartIds.get(i));
			}
			b.goods += l.sku.price * l.num;
		}
		Map<String, String> chosen = new LinkedHashMap<>();
		for (String pair : vouchers.split("-")) {
			String[] p = pair.split(",");
			if (p.length >= 2 && !p[1].isEmpty() && !"null".equals(p[1])) {
				chosen.put(p[0], p[1]);
			}
		}
		for (Bill b : bills.values()) {
			b.shipping = shipping(b.shopId, b.delivery, b.goods);
			String id = chosen.get(b.shopId);
			if (id != null) {
				Coupon c = a.coupon(id);
				if (c == null || shops.get(b.shopId).get("voucher").getAsInt() != 1 || !c.usable(b.shopId, b.goods, now())) {
					throw new ApiException(MallApi.FAIL, "优惠券不可用");
				}
				b.coupon = c;
			}
		}
		return new ArrayList<>(bills.values());
	}

	/** Makes one unpaid order per bill: takes the stock, uses the coupons and empties those cart lines. */
	List<Order> makeOrders(Account a, List<Bill> bills, Address address, List<String> remarks, String payment) {
		List<Order> made = new ArrayList<>();
		for (int i = 0; i < bills.size(); i++) {
			Bill b = bills.get(i);
			for (Line l : b.lines) {
				l.sku.stock -= l.num;
			}
			if (b.coupon != null) {
				b.coupon.status = 2;
			}
			for (String id : b.cartIds) {
				a.cart.remove(a.cartItem(id));
			}
			String remark = i < remarks.size() ? remarks.get(i) : "";
			Order o = new Order(newId(), new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + state.hex(2),
					b, address, remark, payment, now());
			a.orders.add(0, o);
			made.add(o);
		}
		return made;
	}

	// ---- the 我的 tab (MallMeApi): profile, balance history, refunds ----

	/** A refund request (rl_id) of a paid order; the order's supportStatus tells its state. */
	public static final class Refund {
		public final String id;
		public final Order order;
		public final String reason;
		public final String remark;
		/** the photo's bytes, or null */
		public final byte[] photo;
		public final long created;

		Refund(String id, Order order, String reason, String remark, byte[] photo, long created) {
			this.id = id;
			this.order = order;
			this.reason = reason;
			this.remark = remark;
			this.photo = photo;
			this.created = created;
		}
	}

	/** One change of the wallet balance: type 1 recharge, 2 payment, 3 refund (MoneyHistoryAdapter). */
	public static final class BalanceChange {
		public final String id;
		public final String type;
		public final String name;
		/** fen, negative for money paid out */
		public final long fen;
		public final long time;

		BalanceChange(String id, String type, String name, long fen, long time) {
			this.id = id;
			this.type = type;
			this.name = name;
			this.fen = fen;
			this.time = time;
		}
	}

	/** The mall's own profile of an account and its balance history. */
	public static final class Me {
		public String nickname;
		public String headimgurl = "";
		/** newest first */
		public final List<BalanceChange> history = new ArrayList<>();
	}

	/** by rl_id */
	public final Map<String, Refund> refunds = new LinkedHashMap<>();
	private final Map<Account, Me> mes = new java.util.HashMap<>();

	public Me me(Account a) {
		Me m = mes.get(a);
		if (m == null) {
			m = new Me();
			m.nickname = a.user.nick == null ? "" : a.user.nick;
			mes.put(a, m);
		}
		return m;
	}

	/** Changes the balance by fen and records it. */
	public void balance(Account a, String type, String name, long fen) {
		a.balance += fen;
		me(a).history.add(0, new BalanceChange(newId(), type, name, fen, now()));
	}

	/** The latest refund request of the order, or null. */
	public Refund refundOf(Order o) {
		Refund last = null;
		for (Refund r : refunds.values()) {
			if (r.order == o) {
				last = r;
			}
		}
		return last;
	}

	public Order order(Account a, String id) throws ApiException {
		for (Order o : a.orders) {
			if (o.id.equals(id)) {
				return o;
			}
		}
		throw new ApiException(MallApi.FAIL, "订单不存在");
	}
}
