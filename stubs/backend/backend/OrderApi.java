package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Part of the servers' stand-in: placing and paying errand orders on http://appapi.example/.
 * <ul>
 * <li>State: orders of every kind in {@link State#errandOrders} ({@link ErrandOrder}, status and kind as
 * OrderConstant); per user ({@link User}) the wallet balance and its log, the errand coupons
 * ({@link ErrandCoupon}) and the saved addresses. New users start with no balance and no coupons (nothing
 * in the app grants them); tests set {@code User.balance} and add coupons.</li>
 * <li>Rules: seed-orders.json on the class path (send ways, fee rules, coupon words); insurance rate and
 * coupon cap from seed.json's consts. Distance is the great-circle distance between the two points (as
 * Baidu's DistanceUtil), rounded to metres.</li>
 * <li>Pay: by balance the order is paid at once; WeChat and Alipay get a signed order to hand to their
 * SDKs, whose stand-ins answer unpaid, so the order stays unpaid.</li>
 * </ul>
 */
final class OrderApi {

	static final int BALANCE = 1;
	static final int WXPAY = 5;
	static final int ALIPAY = 6;
	/** last_order_info: the user has placed no delivery order yet (the app stays silent on it) */
	static final int NO_ORDER = 36;

	private static final double EARTH_RADIUS = 6371008.8;

	private final State state;
	final JsonObject seed;

	OrderApi(State state) {
		this.state = state;
		try {
			InputStreamReader r = new InputStreamReader(State.resource("seed-orders.json"), StandardCharsets.UTF_8);
			try {
				seed = JsonParser.parseReader(r).getAsJsonObject();
			} finally {
				r.close();
			}
		} catch (Exception e) {
			throw new IllegalStateException("seed-orders.json", e);
		}
	}

	void register(AppApi api) {
		api.member("/common/listindustry", c -> state.list("industries"));
		api.member("/common/listsendway", c -> seed.get("sendways"));
		api.member("/address/history", this::addressHistory);
		api.member("/address/add", this::addressAdd);
		api.member("/order/queryfreight", c -> deliveryQuote(c));
		api.member("/order/create", this::createDelivery);
		api.member("/order/last_order_info", this::lastOrderInfo);
		api.member("/buy/order/queryfreight", c -> buyQuote(c));
		api.member("/buy/order/create", this::createBuy);
		api.member("/shipper/order/prepay", this::prepay);
		api.member("/pay/do", this::pay);
		api.member("/coupon/list", this::couponList);
		api.member("/common/get_helpdocates", c -> seed.get("helpdo_cates"));
	}

	// ---- rules ----

	/** Great-circle distance in metres between two bd09ll points. */
	static int distance(double lat1, double lng1, double lat2, double lng2) {
		double p1 = Math.toRadians(lat1);
		double p2 = Math.toRadians(lat2);
		double dLat = p2 - p1;
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(p1) * Math.cos(p2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return (int) Math.round(2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(a))));
	}

	private static JsonObject fee(String title, int fee) {
		JsonObject o = new JsonObject();
		o.addProperty("title", title);
		o.addProperty("fee", fee);
		return o;
	}

	private static int rule(JsonObject rules, String name) {
		return rules.get(name).getAsInt();
	}

	/** The freight of a delivery order (OrderFeeEstimate) from the two points, weight, send way, time, insurance and tip. */
	private JsonObject deliveryQuote(AppApi.Call c) throws ApiException {
		JsonObject r = seed.getAsJsonObject("freight");
		double sLat = c.num("sender_lat"), sLng = c.num("sender_lng");
		double rLat = c.num("receiver_lat"), rLng = c.num("receiver_lng");
		if (sLat == 0 || sLng == 0) {
			throw new ApiException(1, "请选择寄件地址");
		}
		if (rLat == 0 || rLng == 0) {
			throw new ApiException(1, "请选择收件地址");
		}
		int metres = distance(sLat, sLng, rLat, rLng);
		if (metres > rule(r, "max_metres")) {
			throw new ApiException(1, "距离超出" + rule(r, "max_metres") / 1000 + "公里，暂不能配送");
		}
		int weight = (int) c.num("item_weight");
		if (weight > 15) {
			throw new ApiException(1, "物品重量不能超过15千克");
		}
		weight = Math.max(1, weight);
		int basics = rule(r, "basics_fee");
		int mileage = metres > rule(r, "basics_metres")
				? (int) Math.ceil((metres - rule(r, "basics_metres")) / 1000.0) * rule(r, "per_km_fee") : 0;
		JsonArray extra = new JsonArray();
		if (weight > rule(r, "basics_kg")) {
			extra.add(fee("超重费", (weight - rule(r, "basics_kg")) * rule(r, "per_kg_fee")));
		}
		String sendway = c.str("sendway_id");
		JsonObject sendwayFees = r.getAsJsonObject("sendway_fees");
		if (sendwayFees.has(sendway)) {
			extra.add(fee(sendwayTitle(sendway) + "费", sendwayFees.get(sendway).getAsInt()));
		}
		String booking = c.str("booking_time");
		if (!booking.isEmpty() && !booking.equals("null") && !booking.startsWith("0000")) {
			extra.add(fee("预约费", rule(r, "booking_fee")));
		}
		int tip = (int) c.num("tip_fee");
		if (tip < 0) {
			throw new ApiException(1, "小费不能为负");
		}
		if (tip > 0) {
			extra.add(fee("小费", tip));
		}
		int additional = 0;
		for (JsonElement e : extra) {
			additional += e.getAsJsonObject().get("fee").getAsInt();
		}
		int insureValue = (int) c.num("insure_value");
		int insureFee = insureValue > 0
				? (int) Math.round(insureValue * state.seed.getAsJsonObject("consts").get("insure_rate").getAsDouble()) : 0;
		int amount = basics + mileage + additional + insureFee;
		JsonObject o = new JsonObject();
		o.addProperty("distance", metres);
		o.addProperty("amount", amount);
		o.addProperty("discount", 0);
		o.addProperty("the_original_price", amount);
		o.addProperty("basics_fee", basics);
		o.addProperty("mileage_fee", mileage);
		o.addProperty("insure_fee", insureFee);
		o.addProperty("rule_id", r.get("rule_id").getAsString());
		o.add("additionalList", extra);
		o.addProperty("additionalTotal", additional);
		o.addProperty("sendway_id", (int) c.num("sendway_id"));
		o.addProperty("estimate_minute", seconds(r, metres));
		return o;
	}

	/**
	 * The freight of a buy order (OrderFeeEstimate): from the buy address to the receiver, or with no buy
	 * address (bought nearby) the nearby distance; plus the tip.
	 */
	JsonObject buyQuote(AppApi.Call c) throws ApiException {
		JsonObject r = seed.getAsJsonObject("buy_freight");
		double rLat = c.num("receiver_lat"), rLng = c.num("receiver_lng");
		if (rLat == 0 || rLng == 0) {
			throw new ApiException(1, "请选择收货地址");
		}
		double sLat = c.num("sender_lat"), sLng = c.num("sender_lng");
		int metres = sLat == 0 || sLng == 0 ? rule(r, "nearby_metres") : distance(sLat, sLng, rLat, rLng);
		if (metres > rule(r, "max_metres")) {
			throw new ApiException(1, "购买地址距离超出" + rule(r, "max_metres") / 1000 + "公里，请就近购买");
		}
		int basics = rule(r, "basics_fee");
		int mileage = metres > rule(r, "basics_metres")
				? (int) Math.ceil((metres - rule(r, "basics_metres")) / 1000.0) * rule(r, "per_km_fee") : 0;
		JsonArray extra = new JsonArray();
		int tip = (int) c.num("tip_fee");
		if (tip > 0) {
			extra.add(fee("小费", tip));
		}
		JsonObject o = new JsonObject();
		o.addProperty("distance", metres);
		o.addProperty("amount", basics + mileage + Math.max(tip, 0));
		o.addProperty("discount", 0);
		o.addProperty("the_original_price", basics + mileage + Math.max(tip, 0));
		o.addProperty("basics_fee", basics);
		o.addProperty("mileage_fee", mileage);
		o.addProperty("insure_fee", 0);
		o.addProperty("rule_id", seed.getAsJsonObject("freight").get("rule_id").getAsString());
		o.add("additionalList", extra);
		o.addProperty("additionalTotal", Math.max(tip, 0));
		o.addProperty("sendway_id", 0);
		o.addProperty("estimate_minute", seconds(r, metres));
		return o;
	}

	/** The estimated time in seconds (the app reads OrderFeeEstimate.estimate_minute as seconds). */
	static int seconds(JsonObject rules, int metres) {
		return (rule(rules, "pickup_minutes") + (int) Math.ceil(metres / (double) rule(rules, "metres_per_minute"))) * 60;
	}

	private String sendwayTitle(String id) {
		for (JsonElement e : seed.getAsJsonArray("sendways")) {
			if (e.getAsJsonObject().get("sendway_id").getAsString().equals(id)) {
				return e.getAsJsonObject().get("title").getAsString();
			}
		}
		return "";
	}

	// ---- addresses ----

	String cityName(String region) {
		for (JsonElement e : state.list("cities")) {
			if (e.getAsJsonObject().get("id").getAsString().equals(region)) {
				return e.getAsJsonObject().get("name").getAsString();
			}
		}
		return "";
	}

	/**
	 * type 1: the user's sender addresses, 2: receiver addresses, of the city asked (unknown city: kept);
	 * newest first, distinct. Without type: the address book (saved addresses).
	 */
	private JsonElement addressHistory(AppApi.Call c) {
		if (c.str("type").isEmpty()) {
			JsonArray book = new JsonArray();
			c.user.addresses.forEach(book::add);
			return book;
		}
		String side = "2".equals(c.str("type")) ? "receiver" : "sender";
		String city = c.str("city_name");
		JsonArray out = new JsonArray();
		List<String> seen = new ArrayList<>();
		List<ErrandOrder> mine = ordersOf(c.user);
		for (int i = mine.size() - 1; i >= 0 && out.size() < 10; i--) {
			ErrandOrder o = mine.get(i);
			String addr = o.str(side + "_address");
			if (addr.isEmpty()) {
				continue;
			}
			String cityOf = cityName(o.str(side + "_region_id"));
			String key = addr + "/" + o.str(side + "_telephone");
			if (seen.contains(key) || !cityOf.isEmpty() && !city.isEmpty() && !cityOf.equals(city)) {
				continue;
			}
			seen.add(key);
			JsonObject a = new JsonObject();
			a.addProperty("id", "");
			a.addProperty("name", o.str(side + "_realname"));
			a.addProperty("phone", o.str(side + "_telephone"));
			a.addProperty("region", o.str(side + "_region_id"));
			a.addProperty("addr", addr);
			a.add("lat", o.info.get(side + "_lat"));
			a.add("lng", o.info.get(side + "_lng"));
			a.addProperty("open_city_name", cityOf.isEmpty() ? city : cityOf);
			a.addProperty("time", time(o.created));
			out.add(a);
		}
		return out;
	}

	/** Saves an address to the user's address book (Address bean). */
	private JsonElement addressAdd(AppApi.Call c) throws ApiException {
		if (c.str("addr").replace("|", "").isEmpty() || c.num("lat") == 0 || c.num("lng") == 0) {
			throw new ApiException(1, "请输入详细地址");
		}
		if (c.str("phone").isEmpty()) {
			throw new ApiException(1, "请输入电话");
		}
		JsonObject a = new JsonObject();
		a.addProperty("id", c.user.uid + String.format("%03d", c.user.addresses.size() + 1));
		a.addProperty("time", time(AppApi.now()));
		for (String f : new String[]{"name", "phone", "region", "addr"}) {
			a.addProperty(f, c.str(f));
		}
		a.addProperty("zipcode", c.str("zipcone"));
		a.addProperty("lat", c.num("lat"));
		a.addProperty("lng", c.num("lng"));
		a.addProperty("open_city_name", cityName(c.str("region")));
		defaults(a, (int) c.num("default"));
		c.user.addresses.add(a);
		return a;
	}

	// ---- orders ----

	List<ErrandOrder> ordersOf(User u) {
		List<ErrandOrder> out = new ArrayList<>();
		for (ErrandOrder o : state.errandOrders.values()) {
			if (o.uid.equals(u.uid)) {
				out.add(o);
			}
		}
		return out;
	}

	/** The user's order, or a refusal. */
	ErrandOrder order(AppApi.Call c, String param) throws ApiException {
		ErrandOrder o = state.errandOrders.get(c.str(param));
		if (o == null || !o.uid.equals(c.user.uid)) {
			throw new ApiException(1, "订单不存在");
		}
		return o;
	}

	/** Stores a new order with the request's fields (less the protocol's) and the given ones. */
	ErrandOrder newOrder(AppApi.Call c, int kind, int status, int amount, JsonObject computed) {
		JsonObject info = new JsonObject();
		for (Map.Entry<String, JsonElement> e : c.p.entrySet()) {
			if (!e.getKey().equals("uid") && !e.getKey().equals("time") && !e.getKey().equals("version")) {
				info.add(e.getKey(), e.getValue());
			}
		}
		for (Map.Entry<String, JsonElement> e : computed.entrySet()) {
			info.add(e.getKey(), e.getValue());
		}
		// the app reads order ids as int (ReceiveOrderFragment, NotCompletedOrderFragment)
		String id = String.valueOf(100001 + state.errandOrders.size());
		ErrandOrder o = new ErrandOrder(id, c.user.uid, kind, AppApi.now(), status, amount, info);
		state.errandOrders.put(id, o);
		return o;
	}

	/** What the app reads after creating an order it pays next (GoodsInit). */
	JsonObject created(ErrandOrder o, User u) {
		JsonObject r = new JsonObject();
		r.addProperty("id", o.id);
		r.addProperty("amount", String.valueOf(o.amount));
		r.addProperty("balance", String.valueOf(u.balance));
		r.addProperty("count", String.valueOf(usableCoupons(u).size()));
		r.addProperty("time", String.valueOf(o.created));
		return r;
	}

	private JsonElement createDelivery(AppApi.Call c) throws ApiException {
		if (c.str("sender_telephone").isEmpty() || c.str("sender_address").isEmpty()) {
			throw new ApiException(1, "请填写寄件人地址和电话");
		}
		if (c.str("receiver_telephone").isEmpty() || c.str("receiver_address").isEmpty()) {
			throw new ApiException(1, "请填写收件人地址和电话");
		}
		if (c.str("item_name").isEmpty()) {
			throw new ApiException(1, "请填写物品信息");
		}
		JsonObject quote = deliveryQuote(c);
		JsonObject computed = new JsonObject();
		computed.add("distance", quote.get("distance"));
		computed.add("insure_fee", quote.get("insure_fee"));
		computed.add("fare_fee", quote.get("amount"));
		computed.add("estimate_minute", quote.get("estimate_minute"));
		computed.addProperty("sender_open_city_name", cityName(c.str("sender_region_id")));
		computed.addProperty("receiver_open_city_name", cityName(c.str("receiver_region_id")));
		ErrandOrder o = newOrder(c, ErrandOrder.DELIVERY, ErrandOrder.NEED_PAY, quote.get("amount").getAsInt(), computed);
		return created(o, c.user);
	}

	/** A buy order (帮我买): the goods typed or spoken (voice upload), bought at the buy address or nearby; with a shop_id a MALL_BUY order ({@link ShopBuyApi}). */
	private JsonElement createBuy(AppApi.Call c) throws ApiException {
		if (!c.str("shop_id").isEmpty()) {
			return new ShopBuyApi(state).create(this, c);
		}
		if (c.str("receiver_telephone").isEmpty() || c.str("receiver_address").isEmpty()) {
			throw new ApiException(1, "请填写收货地址和电话");
		}
		Req.Upload voice = c.req.files.get("upload_1");
		if (c.str("item_name").isEmpty() && voice == null) {
			throw new ApiException(1, "请填写商品信息");
		}
		JsonObject quote = buyQuote(c);
		JsonObject computed = new JsonObject();
		computed.add("distance", quote.get("distance"));
		computed.add("fare_fee", quote.get("amount"));
		computed.add("estimate_minute", quote.get("estimate_minute"));
		computed.addProperty("voice", voice == null ? "" : "http://appapi.example/upload/voice/" + state.hex(8) + ".amr");
		ErrandOrder o = newOrder(c, ErrandOrder.BUY, ErrandOrder.NEED_PAY, quote.get("amount").getAsInt(), computed);
		return created(o, c.user);
	}

	/** The user's last delivery order, or the one asked for, as PlaceOrderBean. */
	private JsonElement lastOrderInfo(AppApi.Call c) throws ApiException {
		ErrandOrder o = null;
		if (!c.str("order_id").isEmpty()) {
			o = order(c, "order_id");
		} else {
			for (ErrandOrder x : ordersOf(c.user)) {
				if (x.kind == ErrandOrder.DELIVERY) {
					o = x;
				}
			}
			if (o == null) {
				throw new ApiException(NO_ORDER, "没有下单记录");
			}
		}
		JsonObject b = new JsonObject();
		b.addProperty("uid", o.uid);
		for (String f : new String[]{"sender_realname", "sender_telephone", "receiver_realname", "receiver_telephone",
				"sender_region_id", "receiver_region_id", "sender_address", "receiver_address", "sender_open_city_name",
				"receiver_open_city_name", "item_name", "item_weight", "distance", "insure_value", "insure_fee", "fare_fee",
				"tip_fee", "channel", "sendway_id", "booking_time", "content", "receiver_lng", "receiver_lat", "sender_lng",
				"sender_lat", "industry_id", "shipping_type"}) {
			if (o.info.has(f)) {
				b.add(f, o.info.get(f));
			}
		}
		b.addProperty("amount", o.amount);
		b.addProperty("payment", o.payment);
		b.addProperty("create_time", time(o.created));
		return b;
	}

	// ---- pay ----

	List<ErrandCoupon> usableCoupons(User u) {
		List<ErrandCoupon> out = new ArrayList<>();
		for (ErrandCoupon k : u.coupons) {
			if (k.type != ErrandCoupon.MALL && k.stat(AppApi.now()) == 1) {
				out.add(k);
			}
		}
		return out;
	}

	private double vouchMax() {
		return state.seed.getAsJsonObject("consts").get("vouch_max").getAsDouble();
	}

	/** OrderPrePay: the amount, the balance, the usable coupons' total and the channels' switches. */
	private JsonElement prepay(AppApi.Call c) throws ApiException {
		ErrandOrder o = order(c, "orderid");
		if (o.status != ErrandOrder.NEED_PAY) {
			throw new ApiException(1, "订单已支付或已取消");
		}
		int vouchers = 0;
		for (ErrandCoupon k : usableCoupons(c.user)) {
			vouchers += k.value;
		}
		JsonObject r = new JsonObject();
		r.addProperty("id", o.id);
		r.addProperty("amount", o.amount);
		r.addProperty("balance", c.user.balance);
		r.addProperty("voucher_amount", vouchers);
		r.addProperty("use_voucher_amount", o.couponPaid);
		r.addProperty("count", usableCoupons(c.user).size());
		JsonObject sw = new JsonObject();
		sw.addProperty("app_alipay", 0);
		sw.addProperty("app_wxpay", 0);
		r.add("pay_switch", sw);
		return r;
	}

	/**
	 * Pays an order: the coupons given (codes, comma-joined) take off at most vouch_max of the amount; the
	 * balance (balance=ON) pays the rest when it covers it, else payment 5/6 gets a channel order for the
	 * rest and nothing changes until the channel confirms (its stand-ins never do).
	 */
	private JsonElement pay(AppApi.Call c) throws ApiException {
		ErrandOrder o = order(c, "orderid");
		if (o.status != ErrandOrder.NEED_PAY) {
			throw new ApiException(1, "订单已支付或已取消");
		}
		User u = c.user;
		List<ErrandCoupon> cards = new ArrayList<>();
		int cardTotal = 0;
		for (String code : c.str("card").split(",")) {
			if (code.trim().isEmpty()) {
				continue;
			}
			ErrandCoupon k = null;
			for (ErrandCoupon x : usableCoupons(u)) {
				if (x.code.equals(code.trim())) {
					k = x;
				}
			}
			if (k == null || cards.contains(k)) {
				throw new ApiException(1, "优惠券不可用");
			}
			cards.add(k);
			cardTotal += k.value;
		}
		int deduct = Math.min(cardTotal, (int) Math.floor(o.amount * vouchMax()));
		int rest = o.amount - deduct;
		String payment = c.str("payment");
		boolean useBalance = "ON".equals(c.str("balance"));
		Pay pay = new Pay(o, u, rest, deduct, cards);
		if (useBalance && u.balance >= rest) {
			return pay.byBalance();
		}
		if (String.valueOf(WXPAY).equals(payment) || String.valueOf(ALIPAY).equals(payment)) {
			return pay.byChannel(Integer.parseInt(payment), rest - (useBalance ? u.balance : 0));
		}
		throw new ApiException(1, "余额不足，请选择其他支付方式");
	}

	/** One payment of an order's rest after coupons. */
	final class Pay {
		final ErrandOrder o;
		final User u;
		final int rest;
		final int deduct;
		final List<ErrandCoupon> cards;

		Pay(ErrandOrder o, User u, int rest, int deduct, List<ErrandCoupon> cards) {
			this.o = o;
			this.u = u;
			this.rest = rest;
			this.deduct = deduct;
			this.cards = cards;
		}

		JsonObject byBalance() {
			long now = AppApi.now();
			StringBuilder codes = new StringBuilder();
			for (ErrandCoupon k : cards) {
				k.usedOrder = o.id;
				k.usedTime = now;
				codes.append(codes.length() > 0 ? "," : "").append(k.code);
			}
			u.balance -= rest;
			if (rest > 0) {
				log(u, -rest, "订单支付", "2", "余额支付", BALANCE);
			}
			o.balancePaid = rest;
			o.couponPaid = deduct;
			o.coupons = codes.toString();
			o.payment = BALANCE;
			o.paidTime = now;
			o.status = ErrandOrder.NEED_RESPONSE;
			JsonObject r = new JsonObject();
			r.addProperty("id", o.id);
			r.addProperty("time", String.valueOf(now));
			r.addProperty("payid", "");
			r.addProperty("pay", String.valueOf(BALANCE));
			r.add("query", new JsonObject());
			return r;
		}

		/** A signed channel order for the part the balance does not pay. */
		JsonObject byChannel(int channel, int due) {
			return channelOrder(state, o.id, channel, due, "捎货订单" + o.id, "订单支付");
		}
	}

	/**
	 * A signed WeChat or Alipay order (the fields that channel's SDK reads) for an amount in fen, as
	 * the Pay bean: id (the given one, or the new pay id when null), time, payid, pay and query.
	 */
	static JsonObject channelOrder(State state, String id, int channel, int fen, String subject, String body) {
		String payId = state.hex(12);
		JsonObject q = new JsonObject();
		if (channel == WXPAY) {
			q.addProperty("appid", "wxstubappid");
			q.addProperty("partnerid", "1900000109");
			q.addProperty("prepayid", "wx" + payId);
			q.addProperty("noncestr", state.hex(8));
			q.addProperty("timestamp", String.valueOf(AppApi.now()));
			q.addProperty("package", "Sign=WXPay");
		} else {
			q.addProperty("partner", "2088000000000000");
			q.addProperty("seller_id", "pay@appapi.example");
			q.addProperty("out_trade_no", payId);
			q.addProperty("subject", subject);
			q.addProperty("body", body);
			q.addProperty("total_fee", String.format("%.2f", fen / 100.0));
			q.addProperty("notify_url", "http://appapi.example/pay/notify");
			q.addProperty("service", "mobile.securitypay.pay");
			q.addProperty("payment_type", "1");
			q.addProperty("_input_charset", "utf-8");
			q.addProperty("it_b_pay", "30m");
			q.addProperty("return_url", "m.alipay.com");
			q.addProperty("sign_type", "RSA");
		}
		// The sign is only the MD5 of the pay id and the amount, and the app and partner ids above
		// are fixed. Real WeChat Pay and Alipay orders carry the merchant's own ids and a
		// signature over the order's fields made with the merchant's key (for Alipay an RSA
		// signature, as sign_type says).
		q.addProperty("sign", Keys.md5(payId + fen));
		JsonObject r = new JsonObject();
		r.addProperty("id", id == null ? payId : id);
		r.addProperty("time", String.valueOf(AppApi.now()));
		r.addProperty("payid", payId);
		r.addProperty("pay", String.valueOf(channel));
		r.add("query", q);
		return r;
	}

	/** Adds a wallet log entry (TranslateDetail's fields) after a balance change. */
	static void log(User u, int amount, String title, String type, String typeName, int payment) {
		JsonObject e = new JsonObject();
		e.addProperty("id", String.valueOf(u.walletLog.size() + 1));
		e.addProperty("amount", Math.abs(amount));
		e.addProperty("balance", u.balance);
		e.addProperty("frozen_balance", 0);
		e.addProperty("frozen_credit", 0);
		e.addProperty("payment", String.valueOf(payment));
		e.addProperty("symbol", amount < 0 ? "-" : "+");
		e.addProperty("time", time(AppApi.now()));
		e.addProperty("title", title);
		e.addProperty("type", type);
		e.addProperty("type_name", typeName);
		u.walletLog.add(e);
	}

	// ---- coupons ----

	/** {words, list}: the coupon words and a page of the user's errand coupons of one stat (1 usable, 2 used, 3 expired). */
	private JsonElement couponList(AppApi.Call c) throws ApiException {
		int stat = c.str("stat").isEmpty() ? 1 : (int) c.num("stat");
		long from = (long) c.num("from");
		int size = c.str("size").isEmpty() ? 10 : (int) c.num("size");
		long now = AppApi.now();
		JsonArray list = new JsonArray();
		for (ErrandCoupon k : c.user.coupons) {
			if (k.type == ErrandCoupon.MALL || k.stat(now) != stat || Long.parseLong(k.id) <= from || list.size() >= size) {
				continue;
			}
			JsonObject o = new JsonObject();
			o.addProperty("id", k.id);
			o.addProperty("code", k.code);
			o.addProperty("stat", String.valueOf(stat));
			o.addProperty("value", k.value);
			o.addProperty("time", time(k.time));
			o.addProperty("used", k.usedOrder == null ? "" : time(k.usedTime));
			o.addProperty("expire", time(k.expire));
			o.addProperty("type", k.type);
			list.add(o);
		}
		JsonObject r = new JsonObject();
		r.add("words", seed.get("coupon_words"));
		r.add("list", list);
		return r;
	}

	/** default: bit 1 the default sender address, bit 0 the default receiver address (AddAddressActivity sends 2). */
	static void defaults(JsonObject a, int bits) {
		a.addProperty("default_send", (bits & 2) != 0 ? "1" : "0");
		a.addProperty("default_recv", (bits & 1) != 0 ? "1" : "0");
	}

	static String time(long seconds) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(seconds * 1000));
	}
}
