package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Part of the servers' stand-in: the courier's side of errand orders on http://appapi.example/, on the
 * orders of {@link State#errandOrders}.
 * <ul>
 * <li>Duty: {@link User#shippingStatus} 0 is on duty, 1 off duty (ReceiveOrderFragment's reading). Going
 * off duty is refused while the courier has taken orders not yet delivered.</li>
 * <li>Open orders: paid and not taken (status 2), placed by others, whose pick-up point (the one address of a
 * queue, driver or home-service order) lies within {@link #NEAR_METRES} of the courier, nearest first.</li>
 * <li>States: accept 2 -> 3 (the order's insured value is held on the courier's credit), pick up 3 -> 4 (a
 * receive code goes to the receiver by SMS; there is no SMS here, so the order keeps it as receive_code),
 * deliver 4 -> 5 with that code, cancel 3 -> 2 while free cancels ({@link User#leaveCancelTime}) last.
 * An express order ends at the hand-over to the courier: 3 -> 5 with the code that its customer got at accept.</li>
 * <li>Performance: income and counts of the orders the courier delivered (status 5 and 6).</li>
 * <li>Applying: the apply page (/h5/exam/index) calls the app's bridge; the form (multipart) is kept per
 * user with its photos, which GET serves under /apply/photo/.</li>
 * </ul>
 */
final class CourierApi {

	static final int NEAR_METRES = 10000;
	/** list code of a barred courier (ReceiveOrderFragment shows the forbidden screen) */
	static final int FORBIDDEN = 1299;
	static final String[] PHOTOS = {"idcard_front", "idcard_back", "vehicle_license", "driver_license"};
	private static final String HOST = "http://appapi.example";

	private final State state;
	private final OrderApi orders;

	CourierApi(State state) {
		this.state = state;
		this.orders = new OrderApi(state);
	}

	void register(AppApi api) {
		api.member("/switch/shipper_stat", this::switchStat);
		api.member("/shipper/list", this::openOrders);
		api.member("/shipper/accept", this::accept);
		api.member("/shipper/pickup", this::pickup);
		api.member("/shipper/sending", this::sending);
		api.member("/shipper/cancel", this::cancel);
		api.member("/shipper/position", this::position);
		api.member("/track/shipper_position", this::track);
		api.member("/shipper/performance", this::performance);
		api.member("/buy/shipper/shop", this::bought);
		api.member("/apply", this::apply);
		api.member("/apply/info", c -> applyInfo(c.user));
		// shared paths: the courier's cases here, the rest to a handler registered before, if any
		final AppApi.Handler amount = api.handler("/shipper/amount");
		api.member("/shipper/amount", c -> c.str("orderid").isEmpty() && amount != null ? amount.handle(c) : orderCredit(c));
		final AppApi.Handler mine = api.handler("/order/mine");
		api.member("/order/mine", c -> "4".equals(c.str("type")) || mine == null ? mineList(c) : mine.handle(c));
		final AppApi.Handler info = api.handler("/order/info");
		api.member("/order/info", c -> info == null || !owns(c) ? orderInfo(c) : info.handle(c));
	}

	// ---- duty and position ----

	private static User courier(AppApi.Call c) throws ApiException {
		if ((c.user.userType & User.COURIER) == 0) {
			throw new ApiException(1, "您还不是捎货人，请先申请");
		}
		return c.user;
	}

	private List<ErrandOrder> carrying(User u) {
		List<ErrandOrder> out = new ArrayList<>();
		for (ErrandOrder o : state.errandOrders.values()) {
			if (u.uid.equals(o.shipperUid) && (o.status == ErrandOrder.NEED_TAKE || o.status == ErrandOrder.NEED_RECEIVE)) {
				out.add(o);
			}
		}
		return out;
	}

	private JsonElement switchStat(AppApi.Call c) throws ApiException {
		User u = courier(c);
		int to = (int) c.num("shipping_status");
		if (to != 0 && to != 1) {
			throw new ApiException(1, "参数shipping_status错误");
		}
		if (to == 1 && !carrying(u).isEmpty()) {
			throw new ApiException(1, "你还有未完成的订单,赶快处理吧。");
		}
		u.shippingStatus = to;
		JsonObject o = new JsonObject();
		o.addProperty("shipping_status", u.shippingStatus);
		return o;
	}

	private JsonElement position(AppApi.Call c) throws ApiException {
		User u = courier(c);
		if (u.shippingStatus != 0) {
			throw new ApiException(1, "停工中不上报位置");
		}
		u.lat = c.num("lat");
		u.lng = c.num("lng");
		u.positionTime = AppApi.now();
		return positionOf(u);
	}

	private static JsonObject positionOf(User u) {
		JsonObject o = new JsonObject();
		o.addProperty("time", OrderApi.time(u.positionTime));
		o.addProperty("lat", String.valueOf(u.lat));
		o.addProperty("lng", String.valueOf(u.lng));
		return o;
	}

	/** The position of the courier carrying one of the caller's orders. */
	private JsonElement track(AppApi.Call c) throws ApiException {
		User shipper = state.users.get(c.str("shipper_uid"));
		boolean carries = false;
		if (shipper != null) {
			for (ErrandOrder o : carrying(shipper)) {
				carries |= o.uid.equals(c.user.uid);
			}
		}
		if (!carries) {
			throw new ApiException(1, "该捎货人没有在送您的订单");
		}
		if (shipper.positionTime == 0) {
			throw new ApiException(1, "暂无捎货人的位置");
		}
		return positionOf(shipper);
	}

	// ---- open orders and accepting ----

	private JsonElement openOrders(AppApi.Call c) throws ApiException {
		User u = courier(c);
		if (u.forbiddenStatus == 1) {
			throw new ApiException(FORBIDDEN, u.forbiddenTips);
		}
		if (u.shippingStatus != 0) {
			throw new ApiException(1, "开工后才能接单");
		}
		final double lat = c.num("lat") != 0 ? c.num("lat") : u.lat;
		final double lng = c.num("lng") != 0 ? c.num("lng") : u.lng;
		List<ErrandOrder> near = new ArrayList<>();
		for (ErrandOrder o : state.errandOrders.values()) {
			if (o.status == ErrandOrder.NEED_RESPONSE && o.shipperUid == null && !o.uid.equals(u.uid)
					&& myDistance(o, lat, lng) <= NEAR_METRES) {
				near.add(o);
			}
		}
		Collections.sort(near, new Comparator<ErrandOrder>() {
			@Override
			public int compare(ErrandOrder a, ErrandOrder b) {
				return Integer.compare(myDistance(a, lat, lng), myDistance(b, lat, lng));
			}
		});
		int offset = (int) c.num("offset");
		int size = c.str("size").isEmpty() ? 10 : (int) c.num("size");
		JsonArray list = new JsonArray();
		for (int i = offset; i < near.size() && i < offset + size; i++) {
			list.add(receiveOrder(near.get(i), myDistance(near.get(i), lat, lng)));
		}
		return list;
	}

	private static int myDistance(ErrandOrder o, double lat, double lng) {
		String at = o.info.has("sender_lat") ? "sender" : "receiver";
		return OrderApi.distance(lat, lng, num(o, at + "_lat"), num(o, at + "_lng"));
	}

	private static double num(ErrandOrder o, String name) {
		String s = o.str(name);
		return s.isEmpty() ? 0 : Double.parseDouble(s);
	}

	private static int tip(ErrandOrder o) {
		return (int) num(o, "tip_fee") + o.tipFee;
	}

	private String sendway(ErrandOrder o) {
		for (JsonElement e : orders.seed.getAsJsonArray("sendways")) {
			if (e.getAsJsonObject().get("sendway_id").getAsString().equals(o.str("sendway_id"))) {
				return e.getAsJsonObject().get("title").getAsString();
			}
		}
		return "不限";
	}

	private static String booking(ErrandOrder o) {
		String b = o.str("booking_time");
		return b.isEmpty() || b.equals("null") ? "0000-00-00 00:00:00" : b;
	}

	/** ReceiveOrder: a row of the open orders. */
	private JsonObject receiveOrder(ErrandOrder o, int myDistance) {
		JsonObject r = new JsonObject();
		r.addProperty("order_id", o.id);
		r.addProperty("kind", o.kind);
		r.addProperty("status", o.status);
		r.addProperty("booking_time", booking(o));
		r.addProperty("bookstat", booking(o).startsWith("0000") ? 0 : 1);
		r.addProperty("my_distance", myDistance);
		r.addProperty("distance", o.str("distance"));
		r.addProperty("shipping_amount", o.amount + o.tipFee);
		r.addProperty("tip_fee", tip(o));
		r.addProperty("the_original_price", o.amount);
		r.addProperty("insure_value", (int) num(o, "insure_value"));
		r.addProperty("estimate_time_seconds", (int) num(o, "estimate_minute"));
		r.addProperty("sendway", sendway(o));
		r.addProperty("sender_region_area", o.str("sender_open_city_name"));
		r.addProperty("receiver_region_area", o.str("receiver_open_city_name"));
		r.addProperty("queue_start_time", o.str("start_time"));
		r.addProperty("queue_end_time", o.str("end_time"));
		r.addProperty("item_name", o.asked()); // a queue row's 排队类型
		r.addProperty("express_company", o.str(o.kind == ErrandOrder.HOMEMAKING ? "h_title" : "ec_title")); // a home-service row's 服务类型
		for (String f : new String[]{"item_weight", "content", "sender_address", "receiver_address",
				"sender_region_id", "receiver_region_id"}) {
			r.addProperty(f, o.str(f));
		}
		for (String f : new String[]{"sender_lat", "sender_lng", "receiver_lat", "receiver_lng"}) {
			r.addProperty(f, num(o, f));
		}
		return r;
	}

	private JsonElement accept(AppApi.Call c) throws ApiException {
		User u = courier(c);
		if (u.forbiddenStatus == 1) {
			throw new ApiException(FORBIDDEN, u.forbiddenTips);
		}
		if (u.shippingStatus != 0) {
			throw new ApiException(1, "开工后才能接单");
		}
		ErrandOrder o = state.errandOrders.get(c.str("orderid"));
		if (o == null) {
			throw new ApiException(1, "订单不存在");
		}
		if (o.uid.equals(u.uid)) {
			throw new ApiException(1, "不能接自己的订单");
		}
		if (o.status != ErrandOrder.NEED_RESPONSE || o.shipperUid != null) {
			throw new ApiException(1, "手慢了，订单已被接走或已取消");
		}
		o.shipperUid = u.uid;
		o.status = ErrandOrder.NEED_TAKE;
		o.info.addProperty("accept_time", OrderApi.time(AppApi.now()));
		if (o.kind == ErrandOrder.EXPRESS) {
			o.info.addProperty("receive_code", String.format("%04d", state.random.nextInt(10000)));
		}
		return order(o, u);
	}

	// ---- carrying out ----

	/** The caller's taken order in the given state, or a refusal. */
	private ErrandOrder taken(AppApi.Call c, int status) throws ApiException {
		User u = courier(c);
		ErrandOrder o = state.errandOrders.get(c.str("orderid"));
		if (o == null || !u.uid.equals(o.shipperUid)) {
			throw new ApiException(1, "这不是您接的订单");
		}
		if (o.status == ErrandOrder.CANCELLED) {
			throw new ApiException(1, "订单已取消");
		}
		if (o.status != status) {
			throw new ApiException(1, "订单状态已变更，请刷新");
		}
		return o;
	}

	private static JsonObject done(ErrandOrder o) {
		JsonObject r = new JsonObject();
		r.addProperty("id", o.id);
		r.addProperty("time", String.valueOf(AppApi.now()));
		return r;
	}

	private static int photos(AppApi.Call c) {
		int n = 0;
		for (String name : c.req.files.keySet()) {
			n += name.startsWith("upload_") ? 1 : 0;
		}
		return n;
	}

	private JsonElement pickup(AppApi.Call c) throws ApiException {
		ErrandOrder o = taken(c, ErrandOrder.NEED_TAKE);
		o.status = ErrandOrder.NEED_RECEIVE;
		o.info.addProperty("pick_time", c.str("picktime").isEmpty() ? OrderApi.time(AppApi.now()) : c.str("picktime"));
		o.info.addProperty("estimate", c.str("estimate"));
		o.info.addProperty("pick_content", c.str("content"));
		o.info.addProperty("pick_photos", photos(c));
		o.info.addProperty("receive_code", String.format("%04d", state.random.nextInt(10000)));
		return done(o);
	}

	/** A buy order's goods were bought: their price (yuan as typed) is kept in fen, and the order is on its way. */
	private JsonElement bought(AppApi.Call c) throws ApiException {
		ErrandOrder o = taken(c, ErrandOrder.NEED_TAKE);
		if (o.kind != ErrandOrder.BUY && o.kind != ErrandOrder.MALL_BUY) {
			throw new ApiException(1, "该订单不是代买订单");
		}
		double yuan = c.num("goods_price");
		if (yuan <= 0) {
			throw new ApiException(1, "请输入购物金额");
		}
		o.status = ErrandOrder.NEED_RECEIVE;
		o.info.addProperty("goods_price", (int) Math.round(yuan * 100));
		o.info.addProperty("pick_time", OrderApi.time(AppApi.now()));
		return done(o);
	}

	/** Buy, driver and home-service orders end without a receive code (the app sends none for them). */
	private static boolean needsCode(ErrandOrder o) {
		return o.kind != ErrandOrder.BUY && o.kind != ErrandOrder.DRIVER && o.kind != ErrandOrder.HOMEMAKING;
	}

	private JsonElement sending(AppApi.Call c) throws ApiException {
		ErrandOrder o = state.errandOrders.get(c.str("orderid"));
		o = taken(c, o != null && o.kind == ErrandOrder.EXPRESS ? ErrandOrder.NEED_TAKE : ErrandOrder.NEED_RECEIVE);
		if (needsCode(o) && !o.str("receive_code").equals(c.str("receive_code"))) {
			throw new ApiException(1, c.str("receive_code").isEmpty() ? "请输入收件人的确认码" : "确认码错误");
		}
		o.status = ErrandOrder.NEED_CONFIRM;
		o.info.addProperty("reach_time", c.str("sendtime").isEmpty() ? OrderApi.time(AppApi.now()) : c.str("sendtime"));
		o.info.addProperty("send_content", c.str("content"));
		o.info.addProperty("send_photos", photos(c));
		c.user.completedNum++;
		return done(o);
	}

	private JsonElement cancel(AppApi.Call c) throws ApiException {
		ErrandOrder o = state.errandOrders.get(c.str("orderid"));
		if (o != null && o.status == ErrandOrder.NEED_RECEIVE && c.user.uid.equals(o.shipperUid)) {
			throw new ApiException(1, "已取件的订单不能取消");
		}
		o = taken(c, ErrandOrder.NEED_TAKE);
		User u = c.user;
		if (u.leaveCancelTime <= 0) {
			throw new ApiException(1, "您的免费取消次数已用完，请联系客服");
		}
		u.leaveCancelTime--;
		u.dutyCancelTime++;
		o.shipperUid = null;
		o.status = ErrandOrder.NEED_RESPONSE;
		return done(o);
	}

	/** Wallet: what accepting the order holds on the courier (credit: the insured value; no deposit). */
	private JsonElement orderCredit(AppApi.Call c) throws ApiException {
		User u = c.user;
		ErrandOrder o = state.errandOrders.get(c.str("orderid"));
		if (o == null || !u.uid.equals(o.shipperUid)) {
			throw new ApiException(1, "这不是您接的订单");
		}
		JsonObject w = new JsonObject();
		w.addProperty("time", OrderApi.time(AppApi.now()));
		w.addProperty("credit", (int) num(o, "insure_value"));
		w.addProperty("balance", 0);
		w.addProperty("frozen", 0);
		w.addProperty("usable", u.balance);
		return w;
	}

	// ---- lists and details ----

	private boolean owns(AppApi.Call c) {
		ErrandOrder o = state.errandOrders.get(c.str("id"));
		return o != null && o.uid.equals(c.user.uid);
	}

	/** Order: a row of my orders; type is the caller's role (1 sender, 4 courier). */
	private JsonObject order(ErrandOrder o, User viewer) {
		JsonObject r = new JsonObject();
		r.addProperty("id", o.id);
		r.addProperty("uid", o.uid);
		r.addProperty("kind", o.kind);
		r.addProperty("stat", String.valueOf(o.status));
		r.addProperty("type", viewer.uid.equals(o.shipperUid) ? "4" : "1");
		r.addProperty("time", OrderApi.time(o.created));
		r.addProperty("amount", o.amount + o.tipFee);
		r.addProperty("the_original_price", o.amount);
		r.addProperty("distance", (int) num(o, "distance"));
		r.addProperty("send_timeout_seconds", (int) num(o, "estimate_minute"));
		r.addProperty("shipping_uid", o.shipperUid == null ? "" : o.shipperUid);
		r.addProperty("sender", o.str("sender_realname"));
		r.addProperty("receiver", o.str("receiver_realname"));
		r.addProperty("queue_start_time", o.str("start_time"));
		r.addProperty("queue_end_time", o.str("end_time"));
		r.addProperty("item_name", o.asked()); // a queue row's 服务类型
		for (String f : new String[]{"sender_telephone", "sender_address", "receiver_telephone", "receiver_address",
				"content"}) {
			r.addProperty(f, o.str(f));
		}
		for (String f : new String[]{"sender_lat", "sender_lng", "receiver_lat", "receiver_lng"}) {
			r.addProperty(f, num(o, f));
		}
		return r;
	}

	/** type 4: the orders the courier took, of the stats asked (comma-joined), newest first; else the caller's own. */
	private JsonElement mineList(AppApi.Call c) throws ApiException {
		User u = c.user;
		boolean asCourier = "4".equals(c.str("type"));
		List<String> stats = new ArrayList<>();
		for (String s : c.str("stat").split(",")) {
			if (!s.trim().isEmpty() && !s.trim().equals("0")) {
				stats.add(s.trim());
			}
		}
		List<ErrandOrder> all = new ArrayList<>(state.errandOrders.values());
		Collections.reverse(all);
		int offset = (int) c.num("offset");
		int size = c.str("size").isEmpty() ? 10 : (int) c.num("size");
		int skipped = 0;
		JsonArray list = new JsonArray();
		for (ErrandOrder o : all) {
			boolean mine = asCourier ? u.uid.equals(o.shipperUid) : o.uid.equals(u.uid);
			if (!mine || !stats.isEmpty() && !stats.contains(String.valueOf(o.status))) {
				continue;
			}
			if (skipped++ >= offset && list.size() < size) {
				list.add(order(o, u));
			}
		}
		JsonObject r = new JsonObject();
		r.add("list", list);
		r.addProperty("wait_do_num", carrying(u).size());
		r.addProperty("leave_cancel_time", u.leaveCancelTime);
		return r;
	}

	/** OrderDetail, for its sender, its courier, or any courier while it is open. */
	private JsonElement orderInfo(AppApi.Call c) throws ApiException {
		ErrandOrder o = state.errandOrders.get(c.str("id"));
		User u = c.user;
		boolean open = o != null && o.status == ErrandOrder.NEED_RESPONSE && (u.userType & User.COURIER) != 0;
		if (o == null || !o.uid.equals(u.uid) && !u.uid.equals(o.shipperUid) && !open) {
			throw new ApiException(1, "订单不存在");
		}
		JsonObject r = new JsonObject();
		for (String f : new String[]{"sender_realname", "sender_telephone", "sender_region_id", "sender_address",
				"receiver_realname", "receiver_telephone", "receiver_region_id", "receiver_address", "item_name",
				"content", "pick_time", "reach_time", "channel", "voice"}) {
			r.addProperty(f, o.str(f));
		}
		r.addProperty("voice_duration", (int) num(o, "voice_length"));
		for (String f : new String[]{"sender_lat", "sender_lng", "receiver_lat", "receiver_lng"}) {
			r.addProperty(f, num(o, f));
		}
		for (String f : new String[]{"item_weight", "insure_value", "insure_fee", "fare_fee", "sendway_id"}) {
			r.addProperty(f, (int) num(o, f));
		}
		r.addProperty("id", o.id);
		r.addProperty("kind", o.kind);
		r.addProperty("stat", o.status);
		r.addProperty("creator_uid", o.uid);
		r.addProperty("amount", o.amount + o.tipFee);
		r.addProperty("ship_fee", o.amount + o.tipFee);
		r.addProperty("the_original_price", o.amount);
		r.addProperty("tip_fee", tip(o));
		r.addProperty("payment", o.payment);
		r.addProperty("distance", o.str("distance"));
		r.addProperty("booking_time", booking(o));
		r.addProperty("create_time", OrderApi.time(o.created));
		r.addProperty("sendway", sendway(o));
		r.addProperty("sender_region_area", o.str("sender_open_city_name"));
		r.addProperty("receiver_region_area", o.str("receiver_open_city_name"));
		r.addProperty("estimate_time", o.str("estimate_minute"));
		if (c.num("lat") != 0) {
			r.addProperty("my_distance", myDistance(o, c.num("lat"), c.num("lng")));
		}
		User shipper = o.shipperUid == null ? null : state.users.get(o.shipperUid);
		r.addProperty("shipping_uid", shipper == null ? "" : shipper.uid);
		r.addProperty("shipping_realname", shipper == null ? "" : shipper.name);
		r.addProperty("shipping_mobile", shipper == null ? "" : shipper.phone);
		return r;
	}

	// ---- performance ----

	private JsonElement performance(AppApi.Call c) throws ApiException {
		User u = courier(c);
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		int income = 0;
		int history = 0;
		int todayNum = 0;
		for (ErrandOrder o : state.errandOrders.values()) {
			if (u.uid.equals(o.shipperUid) && (o.status == ErrandOrder.NEED_CONFIRM || o.status == ErrandOrder.COMPLETED)) {
				income += o.amount + o.tipFee;
				history++;
				todayNum += o.str("reach_time").startsWith(today) ? 1 : 0;
			}
		}
		JsonObject r = new JsonObject();
		r.addProperty("time", OrderApi.time(AppApi.now()));
		r.addProperty("income_amount", income);
		r.addProperty("history_num", history);
		r.addProperty("today_num", todayNum);
		return r;
	}

	// ---- applying to be a courier ----

	/** ApplyInfo: the user's application (apply_id "0" when none), with its photos' addresses. */
	private JsonElement applyInfo(User u) {
		JsonObject a = u.application;
		JsonObject r = new JsonObject();
		r.addProperty("apply_id", a == null ? "0" : a.get("apply_id").getAsString());
		r.addProperty("status", a == null ? "0" : a.get("status").getAsString());
		r.addProperty("remark", "");
		for (String f : new String[]{"realname", "contact", "phone", "idcard"}) {
			r.addProperty(f, a == null ? "" : a.get(f).getAsString());
		}
		for (String f : PHOTOS) {
			r.addProperty(f, a != null && a.has(f) ? a.get(f).getAsString() : "");
		}
		JsonObject way = new JsonObject();
		int id = a == null ? 1 : a.get("sendway_id").getAsInt();
		way.addProperty("sendway_id", id);
		way.addProperty("title", "");
		for (JsonElement e : orders.seed.getAsJsonArray("sendways")) {
			if (e.getAsJsonObject().get("sendway_id").getAsInt() == id) {
				way.add("title", e.getAsJsonObject().get("title"));
			}
		}
		r.add("sendway", way);
		return r;
	}

	/** Keeps the form (under review: status 1) with its photos; ID photos always, licences for a car (sendway 2). */
	private JsonElement apply(AppApi.Call c) throws ApiException {
		User u = c.user;
		if (c.str("realname").isEmpty()) {
			throw new ApiException(1, "需提供真实姓名");
		}
		if (!c.str("idcard").matches("\\d{17}[\\dXx]")) {
			throw new ApiException(1, "身份证号码格式不正确");
		}
		if (!c.str("phone").matches("1\\d{10}")) {
			throw new ApiException(1, "紧急联系人电话格式不正确");
		}
		JsonObject old = u.application;
		JsonObject a = new JsonObject();
		for (String f : PHOTOS) {
			Req.Upload up = c.req.files.get(f);
			if (up != null && up.bytes.length > 0) {
				String path = "/apply/photo/" + u.uid + "-" + f + "-" + state.hex(4) + ".jpg";
				state.courierFiles.put(path, new DrawerApi.Served("image/jpeg", up.bytes));
				a.addProperty(f, HOST + path);
			} else if (old != null && old.has(f)) {
				a.add(f, old.get(f));
			}
		}
		if (!a.has("idcard_front") || !a.has("idcard_back")) {
			throw new ApiException(1, "需上传身份证照片");
		}
		int sendway = (int) c.num("sendway_id");
		if (sendway == 2 && (!a.has("vehicle_license") || !a.has("driver_license"))) {
			throw new ApiException(1, "请上传行驶证/驾驶证");
		}
		a.addProperty("apply_id", old == null ? String.valueOf(state.users.size() * 100 + 1) : old.get("apply_id").getAsString());
		a.addProperty("status", "1");
		for (String f : new String[]{"realname", "idcard", "contact", "phone"}) {
			a.addProperty(f, c.str(f));
		}
		a.addProperty("sendway_id", sendway == 0 ? 1 : sendway);
		u.application = a;
		return applyInfo(u);
	}

	/** GET: the apply page and the applications' photos; null for other paths. */
	static DrawerApi.Served serve(State state, Req req) {
		String path = req.path.replaceAll("/+", "/");
		if (!req.host.equals("appapi.example")) {
			return null;
		}
		if (path.startsWith("/apply/photo/")) {
			return state.courierFiles.get(path);
		}
		if (path.equals("/h5/exam/index")) {
			User u = state.users.get(req.query.get("uid"));
			if (u == null) {
				return null;
			}
			String body;
			if ((u.userType & User.COURIER) != 0) {
				body = "<p>您已是捎货人</p>" + button("去接单", "ShippingList");
			} else if (u.application != null) {
				body = "<p>资料审核中</p>" + button("查看资料", "ViewUploadInfo") + button("修改资料", "UpdateUploadInfo");
			} else {
				body = "<p>通过考核后上传资料即可成为捎货人</p>" + button("上传资料", "UploadInfo");
			}
			String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>申请成为捎货人</title></head><body>\n"
					+ body + "\n<script>\nfunction pageAction(title, target) {\n"
					+ "  WebViewJavascriptBridge.callHandler('onPageAction', {title: title, action: 'open', target: target},"
					+ " function (response) {});\n}\n</script>\n</body></html>";
			return new DrawerApi.Served("text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
		}
		return null;
	}

	private static String button(String title, String target) {
		return "<button onclick=\"pageAction('" + title + "', '" + target + "')\">" + title + "</button>";
	}
}
