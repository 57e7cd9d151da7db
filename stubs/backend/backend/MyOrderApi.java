package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Part of the servers' stand-in: a customer's own errand orders on http://appapi.example/ (lists, search,
 * details, fees, trace, courier position) and what the customer does with them (cancel, confirm, rate,
 * complain, delete, add a thank-you fee), on the orders that {@link OrderApi} keeps in
 * {@link State#errandOrders}.
 * <ul>
 * <li>Rules (OrderConstant): cancel while unpaid or waiting for a courier (1, 2), or once taken (3, not a
 * buy order) using one of the user's free cancels ({@code User.leaveCancelTime}); a paid order's balance
 * and coupons go back. Confirm only when delivered (5): the courier's balance gets the amount and tips.
 * Rate once, when completed (6). Complain from delivered on (5, 6). Delete only completed or cancelled
 * orders (6, 7): they leave the customer's lists. Thank-you fees only while waiting for a courier (2).</li>
 * <li>Courier events come from the courier's endpoints: {@code ErrandOrder.shipperUid}, the status, and
 * in {@code info} the times accept_time, pick_time, reach_time (yyyy-MM-dd HH:mm:ss); the courier's
 * position is {@code User.lat/lng}. The customer's events are logged here ({@link #events}).</li>
 * <li>Trace events as OrderTraceAdapter numbers them: 1 created, 2 cancelled, 3 paid, 4 taken,
 * 5 courier gave up, 6 picked up, 7 delivered, 8 rated, 9 confirmed, 10 complained, 11 thank-you fee.</li>
 * </ul>
 */
final class MyOrderApi {

	/** code of a detail request for an order the user cannot see (the app shows it and closes) */
	static final int GONE = 33;
	/** a courier gets the thank-you fee hint after the order waits this long */
	static final int TIP_NOTICE_SECONDS = 5 * 60;

	private static final Set<Integer> BANGBAN = new HashSet<>(Arrays.asList(ErrandOrder.PAIDUI, ErrandOrder.EXPRESS,
			ErrandOrder.DRIVER, ErrandOrder.HOMEMAKING));
	/** delivery list's kind_group (DropDownMenuHolder.ORDER_KIND): 1 帮我送, 2 帮我买, 3 捎货云商 */
	private static final int[][] KIND_GROUPS = {{}, {0, 1, 2}, {ErrandOrder.BUY, ErrandOrder.MALL_BUY}, {6}};

	private final State state;
	private final OrderApi orders;
	/** the customer's events by order id: {event, time, content, rank} */
	private final Map<String, List<JsonObject>> events = new LinkedHashMap<>();

	MyOrderApi(State state) {
		this.state = state;
		this.orders = new OrderApi(state);
	}

	void register(AppApi api) {
		api.member("/order/mine", c -> list(c, false));
		api.member("/helpdo/order/list", c -> list(c, true));
		api.member("/order/search", this::search);
		api.member("/order/info", c -> orderInfo(c));
		api.member("/helpdo/order/info", c -> bangbanInfo(c, ErrandOrder.PAIDUI));
		api.member("/helpdo/express/info", c -> bangbanInfo(c, ErrandOrder.EXPRESS));
		api.member("/helpdo/driver/info", c -> bangbanInfo(c, ErrandOrder.DRIVER));
		api.member("/helpdo/homemaking/info", c -> bangbanInfo(c, ErrandOrder.HOMEMAKING));
		api.member("/order/costs", this::costs);
		api.member("/track/log", c -> trace(visible(c, "orderid")));
		api.member("/helpdo/order/track", c -> trace(visible(c, "id")));
		api.member("/track/shipper_position", this::shipperPosition);
		api.member("/order/cancel", this::cancel);
		api.member("/order/delete", this::delete);
		api.member("/trade/confirm", this::confirm);
		api.member("/trade/appraise", this::appraise);
		api.member("/trade/complain", this::complain);
		api.member("/append/tipfee/prepay", this::tipPrepay);
		api.member("/append/tipfee/pay", this::tipPay);
	}

	// ---- who sees what ----

	private static boolean deleted(ErrandOrder o) {
		return o.info.has("user_deleted");
	}

	/** The registered user with this phone, or null. */
	private User byPhone(String phone) {
		return phone.isEmpty() ? null : state.userByPhone(phone);
	}

	private String senderUid(ErrandOrder o) {
		User u = byPhone(o.str("sender_telephone"));
		return u == null ? "" : u.uid;
	}

	private String receiverUid(ErrandOrder o) {
		User u = byPhone(o.str("receiver_telephone"));
		return u == null ? "" : u.uid;
	}

	/** The user's roles in the order as ORDER_ROLE_TYPE bits: 1 sender, 2 receiver, 4 courier, 8 placed it for someone else. */
	private int roles(ErrandOrder o, User u) {
		int r = 0;
		if (u.uid.equals(senderUid(o))) {
			r |= 1;
		}
		if (u.uid.equals(receiverUid(o))) {
			r |= 2;
		}
		if (u.uid.equals(o.shipperUid)) {
			r |= 4;
		}
		if (u.uid.equals(o.uid) && (BANGBAN.contains(o.kind) || (r & 1) == 0)) {
			r |= 8;
		}
		return r;
	}

	/** The role the app shows for a row: the lowest bit the user holds. */
	private int role(ErrandOrder o, User u) {
		int r = roles(o, u);
		return r == 0 ? 0 : Integer.lowestOneBit(r);
	}

	/** An order the user takes part in and has not deleted; else code 33. */
	private ErrandOrder visible(AppApi.Call c, String param) throws ApiException {
		ErrandOrder o = state.errandOrders.get(c.str(param));
		if (o == null || roles(o, c.user) == 0 || hidden(o, c.user)) {
			throw new ApiException(GONE, "订单不存在或已被删除");
		}
		return o;
	}

	private static boolean u(ErrandOrder o, User u) {
		return o.uid.equals(u.uid);
	}

	/** deleted by the customer who placed it: gone from that customer's lists */
	private static boolean hidden(ErrandOrder o, User u) {
		return u(o, u) && deleted(o);
	}

	/** The order the user placed, for the customer's operations. */
	private ErrandOrder own(AppApi.Call c) throws ApiException {
		ErrandOrder o = state.errandOrders.get(c.str("orderid"));
		if (o == null || !u(o, c.user) || deleted(o)) {
			throw new ApiException(1, "订单不存在");
		}
		return o;
	}

	// ---- lists ----

	private static Set<String> csv(String s) {
		Set<String> out = new HashSet<>();
		for (String x : s.split(",")) {
			if (!x.trim().isEmpty() && !x.trim().equals("0")) {
				out.add(x.trim());
			}
		}
		return out;
	}

	/** time_period (DropDownMenuHolder.ORDER_TIME): 1 today, 2 the last three days, 3 earlier. */
	private static boolean inPeriod(long created, String period) {
		long now = AppApi.now();
		java.util.Calendar day = java.util.Calendar.getInstance();
		day.set(java.util.Calendar.HOUR_OF_DAY, 0);
		day.set(java.util.Calendar.MINUTE, 0);
		day.set(java.util.Calendar.SECOND, 0);
		long today = day.getTimeInMillis() / 1000;
		switch (period) {
			case "1":
				return created >= today;
			case "2":
				return created >= today - 2 * 86400 && created <= now;
			case "3":
				return created < today - 2 * 86400;
			default:
				return true;
		}
	}

	/**
	 * A page of the user's orders, newest first: delivery and buy orders (order/mine) or BangBan orders
	 * (helpdo/order/list), by stat (comma-joined), role (type), kind_group and time_period, after the id
	 * {@code from}. With the page: the user's free cancels and how many orders wait for the user.
	 */
	private JsonElement list(AppApi.Call c, boolean bangban) throws ApiException {
		Set<String> stats = csv(c.str("stat"));
		int type = (int) c.num("type");
		String group = c.str("kind_group");
		String from = c.str("from");
		int size = c.str("size").isEmpty() ? 10 : (int) c.num("size");
		List<ErrandOrder> all = new ArrayList<>(state.errandOrders.values());
		Collections.reverse(all);
		JsonArray out = new JsonArray();
		boolean after = from.isEmpty() || from.equals("0");
		int waiting = 0;
		for (ErrandOrder o : all) {
			int r = roles(o, c.user);
			if (r == 0 || BANGBAN.contains(o.kind) != bangban || hidden(o, c.user)) {
				continue;
			}
			if (o.status == ErrandOrder.NEED_PAY && (r & 8) != 0 || o.status == ErrandOrder.NEED_CONFIRM && (r & 8) != 0
					|| (o.status == ErrandOrder.NEED_TAKE || o.status == ErrandOrder.NEED_RECEIVE) && (r & 4) != 0) {
				waiting++;
			}
			if (!stats.isEmpty() && !stats.contains(String.valueOf(o.status)) || type != 0 && (r & type) == 0
					|| !inKindGroup(o, group, bangban) || !inPeriod(o.created, c.str("time_period"))) {
				continue;
			}
			if (!after) {
				after = o.id.equals(from);
				continue;
			}
			if (out.size() < size) {
				out.add(bangban ? bangbanRow(o, c.user) : row(o, c.user));
			}
		}
		JsonObject r = new JsonObject();
		r.add("list", out);
		r.addProperty("leave_cancel_time", c.user.leaveCancelTime);
		r.addProperty("wait_do_num", waiting);
		return r;
	}

	private static boolean inKindGroup(ErrandOrder o, String group, boolean bangban) {
		if (group.isEmpty() || group.equals("0")) {
			return true;
		}
		if (bangban) {
			return group.equals(String.valueOf(o.kind));
		}
		int g = Integer.parseInt(group);
		if (g >= KIND_GROUPS.length) {
			return false;
		}
		for (int k : KIND_GROUPS[g]) {
			if (k == o.kind) {
				return true;
			}
		}
		return false;
	}

	private static double dbl(ErrandOrder o, String name) {
		String s = o.str(name);
		try {
			return s.isEmpty() ? 0 : Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Whether the order is rated, as the screens read rank: the delivery screens take 1 (OrderAdapter: not
	 * 0, OrderOperationDialog: 1), the BangBan detail dialogs take above 1 (their lists: not 0).
	 */
	private static int rank(ErrandOrder o) {
		return !o.info.has("stars") ? 0 : BANGBAN.contains(o.kind) ? 2 : 1;
	}

	/** thank-you fee hint: the paid order has waited for a courier long enough */
	private static int tipNotice(ErrandOrder o) {
		return o.status == ErrandOrder.NEED_RESPONSE && o.paidTime > 0
				&& AppApi.now() - o.paidTime >= TIP_NOTICE_SECONDS ? 1 : 0;
	}

	private User shipper(ErrandOrder o) {
		return o.shipperUid == null ? null : state.users.get(o.shipperUid);
	}

	/** A delivery or buy order as the list's Order bean. */
	private JsonObject row(ErrandOrder o, User u) {
		JsonObject r = new JsonObject();
		r.addProperty("id", o.id);
		r.addProperty("sender", o.str("sender_realname"));
		r.addProperty("receiver", o.str("receiver_realname"));
		for (String f : new String[]{"sender_telephone", "sender_address", "receiver_telephone", "receiver_address",
				"item_name", "content"}) {
			r.addProperty(f, o.str(f));
		}
		for (String f : new String[]{"sender_lat", "sender_lng", "receiver_lat", "receiver_lng"}) {
			r.addProperty(f, dbl(o, f));
		}
		r.addProperty("distance", (int) dbl(o, "distance"));
		r.addProperty("sender_uid", senderUid(o));
		r.addProperty("receiver_uid", receiverUid(o));
		r.addProperty("uid", o.uid);
		r.addProperty("type", String.valueOf(role(o, u)));
		r.addProperty("stat", String.valueOf(o.status));
		r.addProperty("kind", o.kind);
		r.addProperty("rank", rank(o));
		r.addProperty("amount", o.amount + o.tipFee);
		r.addProperty("the_original_price", o.amount + o.tipFee);
		r.addProperty("tip_notice", tipNotice(o));
		r.addProperty("time", OrderApi.time(o.created));
		User s = shipper(o);
		r.addProperty("shipping_uid", o.shipperUid == null ? "" : o.shipperUid);
		r.addProperty("shipper", s == null ? "" : s.name);
		r.addProperty("phone", s == null ? "" : s.phone);
		r.addProperty("shipping_lat", s == null ? 0 : s.lat);
		r.addProperty("shipping_lng", s == null ? 0 : s.lng);
		r.addProperty("voice", o.str("voice"));
		return r;
	}

	/** A BangBan order as the list's BangBanOrder bean. */
	private JsonObject bangbanRow(ErrandOrder o, User u) {
		JsonObject r = new JsonObject();
		r.addProperty("id", o.id);
		r.addProperty("uid", o.uid);
		r.addProperty("kind", o.kind);
		r.addProperty("type", (roles(o, u) & 4) != 0 ? 4 : 8);
		r.addProperty("stat", String.valueOf(o.status));
		r.addProperty("rank", rank(o));
		r.addProperty("amount", o.amount + o.tipFee);
		r.addProperty("the_original_price", o.amount + o.tipFee);
		r.addProperty("time", OrderApi.time(o.created));
		r.addProperty("content", o.str("content").isEmpty() ? o.str("item_name") : o.str("content"));
		r.addProperty("voice", o.str("voice"));
		r.addProperty("queue_address", o.str("receiver_address"));
		r.addProperty("queue_lat", dbl(o, "receiver_lat"));
		r.addProperty("queue_lng", dbl(o, "receiver_lng"));
		r.addProperty("sender_address", o.str("sender_address"));
		r.addProperty("queue_start_time", o.str("start_time"));
		r.addProperty("queue_end_time", o.str("end_time"));
		r.addProperty("service_type", o.asked());
		User customer = state.users.get(o.uid);
		r.addProperty("customer_uid", o.uid);
		r.addProperty("customer_name", o.str("receiver_realname").isEmpty() ? customer.name : o.str("receiver_realname"));
		r.addProperty("customer_telephone", o.str("receiver_telephone").isEmpty() ? customer.phone : o.str("receiver_telephone"));
		User s = shipper(o);
		r.addProperty("shipping_uid", o.shipperUid == null ? "" : o.shipperUid);
		r.addProperty("shipper", s == null ? "" : s.name);
		r.addProperty("phone", s == null ? "" : s.phone);
		r.addProperty("shipping_lat", s == null ? 0 : s.lat);
		r.addProperty("shipping_lng", s == null ? 0 : s.lng);
		return r;
	}

	/** The user's delivery and buy orders whose id, or a party's phone or name, holds the keyword (OrderSearchResult). */
	private JsonElement search(AppApi.Call c) throws ApiException {
		String k = c.str("keyword");
		if (k.isEmpty()) {
			throw new ApiException(1, "请输入运单号或手机号");
		}
		List<ErrandOrder> all = new ArrayList<>(state.errandOrders.values());
		Collections.reverse(all);
		JsonArray out = new JsonArray();
		for (ErrandOrder o : all) {
			int r = roles(o, c.user);
			if (r == 0 || BANGBAN.contains(o.kind) || hidden(o, c.user)) {
				continue;
			}
			User s = shipper(o);
			String[] hay = {o.id, o.str("sender_telephone"), o.str("receiver_telephone"), o.str("sender_realname"),
					o.str("receiver_realname"), s == null ? "" : s.phone};
			boolean hit = false;
			for (String h : hay) {
				hit |= h.contains(k);
			}
			if (!hit) {
				continue;
			}
			JsonObject x = new JsonObject();
			x.addProperty("kind", o.status == ErrandOrder.NEED_PAY ? 2 : o.shipperUid == null ? 0 : 1);
			x.addProperty("order_id", o.id);
			x.addProperty("mobile", state.users.get(o.uid).phone);
			x.addProperty("user_name", state.users.get(o.uid).name);
			for (String f : new String[]{"receiver_realname", "sender_realname", "sender_telephone", "receiver_telephone"}) {
				x.addProperty(f, o.str(f));
			}
			x.addProperty("shipping_name", s == null ? "" : s.name);
			x.addProperty("shipping_telephone", s == null ? "" : s.phone);
			out.add(x);
		}
		return out;
	}

	// ---- details ----

	private String sendwayTitle(String id) {
		for (JsonElement e : orders.seed.getAsJsonArray("sendways")) {
			if (e.getAsJsonObject().get("sendway_id").getAsString().equals(id)) {
				return e.getAsJsonObject().get("title").getAsString();
			}
		}
		return "不限";
	}

	private static String paymentDesc(ErrandOrder o) {
		if (o.payment == 0) {
			return "未支付";
		}
		String channel = o.payment == OrderApi.BALANCE ? "余额支付" : o.payment == OrderApi.WXPAY ? "微信支付" : "支付宝支付";
		return o.couponPaid > 0 ? channel + "+优惠券" : channel;
	}

	private static long seconds(String time) {
		try {
			return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime() / 1000;
		} catch (Exception e) {
			return 0;
		}
	}

	/** The fields every detail bean shares, with the request's own fields (primitives) first. */
	private JsonObject detail(ErrandOrder o, AppApi.Call c) {
		JsonObject d = new JsonObject();
		for (Map.Entry<String, JsonElement> e : o.info.entrySet()) {
			if (e.getValue().isJsonPrimitive()) {
				d.add(e.getKey(), e.getValue());
			}
		}
		d.addProperty("id", o.id);
		d.addProperty("kind", o.kind);
		d.addProperty("creator_uid", o.uid);
		d.addProperty("rank", rank(o));
		d.addProperty("amount", o.amount + o.tipFee);
		d.addProperty("tip_fee", (int) dbl(o, "tip_fee") + o.tipFee);
		d.addProperty("payment", o.payment);
		d.addProperty("payment_desc", paymentDesc(o));
		d.addProperty("create_time", OrderApi.time(o.created));
		d.addProperty("update_time", o.str("update_time").isEmpty() ? OrderApi.time(o.created) : o.str("update_time"));
		d.addProperty("complete_time", o.str("complete_time"));
		d.addProperty("cancel_time", o.str("cancel_time"));
		d.addProperty("pick_time", o.str("pick_time"));
		d.addProperty("reach_time", o.str("reach_time"));
		d.addProperty("leave_cancel_time", c.user.leaveCancelTime);
		d.addProperty("distance", (int) dbl(o, "distance"));
		User s = shipper(o);
		d.addProperty("shipping_uid", o.shipperUid == null ? "" : o.shipperUid);
		d.addProperty("ship_mobile", s == null ? "" : s.phone);
		d.addProperty("ship_fee", o.amount + o.tipFee);
		return d;
	}

	/** A delivery or buy order as OrderDetail. */
	private JsonElement orderInfo(AppApi.Call c) throws ApiException {
		c.p.add("orderid", c.p.get("id"));
		ErrandOrder o = visible(c, "orderid");
		if (BANGBAN.contains(o.kind)) {
			throw new ApiException(GONE, "订单不存在或已被删除");
		}
		JsonObject d = detail(o, c);
		User creator = state.users.get(o.uid);
		User s = shipper(o);
		d.addProperty("stat", o.status);
		d.addProperty("sender_uid", senderUid(o));
		d.addProperty("receiver_uid", receiverUid(o));
		d.addProperty("creator_realname", creator.name);
		d.addProperty("creator_mobile", creator.phone);
		d.addProperty("sender_region_area", orders.cityName(o.str("sender_region_id")));
		d.addProperty("receiver_region_area", orders.cityName(o.str("receiver_region_id")));
		d.addProperty("item_weight", (int) dbl(o, "item_weight"));
		d.addProperty("insure_value", (int) dbl(o, "insure_value"));
		d.addProperty("insure_fee", (int) dbl(o, "insure_fee"));
		d.addProperty("fare_fee", (int) dbl(o, "fare_fee"));
		d.addProperty("sendway_id", (int) dbl(o, "sendway_id"));
		d.addProperty("sendway", sendwayTitle(o.str("sendway_id")));
		d.addProperty("channel_name", "安卓客户端");
		String booking = o.str("booking_time");
		d.addProperty("booking_time", booking.isEmpty() || booking.equals("null") ? "0000-00-00 00:00:00" : booking);
		d.addProperty("tip_notice", tipNotice(o));
		d.addProperty("tip_notice_content", tipNotice(o) == 1 ? "附近捎货人暂未应答，加点感谢费可以更快被接单" : "");
		d.addProperty("shipping_wait_time", o.status == ErrandOrder.NEED_RESPONSE && o.paidTime > 0 ? AppApi.now() - o.paidTime : 0);
		long pick = seconds(o.str("pick_time"));
		long reach = seconds(o.str("reach_time"));
		d.addProperty("send_time_seconds", pick == 0 ? 0 : (reach == 0 ? AppApi.now() : reach) - pick);
		d.addProperty("estimate_time_seconds", (int) dbl(o, "estimate_minute"));
		d.addProperty("estimate_time", pick == 0 ? "" : OrderApi.time(pick + (long) dbl(o, "estimate_minute")));
		d.addProperty("shipping_realname", s == null ? "" : s.name);
		d.addProperty("shipping_mobile", s == null ? "" : s.phone);
		d.addProperty("shipping_lat", s == null ? 0 : s.lat);
		d.addProperty("shipping_lng", s == null ? 0 : s.lng);
		d.addProperty("child_nums", 0);
		d.addProperty("the_original_price", o.amount + o.tipFee);
		return d;
	}

	/** A BangBan order as the detail bean of its kind; the route's kind must match (helpdo/order/info is PaiDui's). */
	private JsonElement bangbanInfo(AppApi.Call c, int kind) throws ApiException {
		ErrandOrder o = state.errandOrders.get(c.str("id"));
		if (o == null || o.status != ErrandOrder.NEED_RESPONSE || (c.user.userType & User.COURIER) == 0) {
			o = visible(c, "id"); // a courier also sees the open orders that the new-order popups name
		}
		if (o.kind != kind) {
			throw new ApiException(GONE, "订单不存在或已被删除");
		}
		JsonObject d = detail(o, c);
		d.addProperty("status", String.valueOf(o.status));
		User customer = state.users.get(o.uid);
		String name = o.str("receiver_realname").isEmpty() ? customer.name : o.str("receiver_realname");
		String tel = o.str("receiver_telephone").isEmpty() ? customer.phone : o.str("receiver_telephone");
		d.addProperty("receiver_realname", name);
		d.addProperty("receiver_telephone", tel);
		d.addProperty("customer_name", name);
		d.addProperty("customer_telephone", tel);
		d.addProperty("queue_address", o.str("receiver_address"));
		d.addProperty("queue_lat", dbl(o, "receiver_lat"));
		d.addProperty("queue_lng", dbl(o, "receiver_lng"));
		d.addProperty("queue_start_time", o.str("start_time"));
		d.addProperty("queue_end_time", o.str("end_time"));
		long start = seconds(o.str("start_time"));
		long end = seconds(o.str("end_time"));
		d.addProperty("queue_duration", start > 0 && end > start ? (int) ((end - start) / 60) : 0);
		for (String f : new String[]{"sender_lat", "sender_lng", "receiver_lat", "receiver_lng"}) {
			d.addProperty(f, dbl(o, f));
		}
		d.addProperty("voice_duration", (int) dbl(o, "voice_length"));
		d.addProperty("booking_time", o.str("booking_time").startsWith("0000") ? "立即" : o.str("booking_time")); // the popups and detail fragments read 立即 for no booking
		d.addProperty("service_type", o.str("st_title")); // the queue service (PaiDuiOrderDetail)
		d.addProperty("type", o.str("h_title")); // the home-service type (HomeServiceOrderDetail)
		if (o.info.has("ec_title")) { // the express company as BangBanApi keeps it
			d.add("express_company", o.info.get("ec_title"));
		}
		return d;
	}

	/** The fee items of an order (OrderCostBean): the freight as quoted at creation, then the thank-you fees. */
	private JsonElement costs(AppApi.Call c) throws ApiException {
		c.p.add("orderid", c.p.get("order_id"));
		ErrandOrder o = visible(c, "orderid");
		JsonArray out = new JsonArray();
		int insure = (int) dbl(o, "insure_fee");
		int tipAtCreation = (int) dbl(o, "tip_fee");
		out.add(cost("配送费（" + String.format("%.1f", dbl(o, "distance") / 1000) + "km）", o.amount - insure - tipAtCreation));
		if (insure > 0) {
			out.add(cost("保价费", insure));
		}
		if (tipAtCreation + o.tipFee > 0) {
			out.add(cost("感谢费", tipAtCreation + o.tipFee));
		}
		if (o.couponPaid > 0) {
			out.add(cost("优惠券抵扣", -o.couponPaid));
		}
		return out;
	}

	private static JsonObject cost(String title, int fee) {
		JsonObject o = new JsonObject();
		o.addProperty("title", title);
		o.addProperty("fee", fee);
		o.addProperty("to_shipper", fee > 0 ? 1 : 0);
		return o;
	}

	// ---- trace ----

	private JsonObject event(ErrandOrder o, int event, String time, User who) {
		JsonObject e = new JsonObject();
		e.addProperty("event", String.valueOf(event));
		e.addProperty("kind", o.kind);
		e.addProperty("id", o.id);
		e.addProperty("time", time);
		e.addProperty("uid", who == null ? "" : who.uid);
		e.addProperty("name", who == null ? "" : who.name);
		e.addProperty("phone", who == null ? "" : who.phone);
		User s = shipper(o);
		e.addProperty("shipper_uid", o.shipperUid == null ? "" : o.shipperUid);
		e.addProperty("shipper_mobile", s == null ? "" : s.phone);
		e.addProperty("creater_mobile", state.users.get(o.uid).phone);
		e.addProperty("lat", s == null ? 0 : s.lat);
		e.addProperty("lng", s == null ? 0 : s.lng);
		e.addProperty("content", "");
		e.addProperty("rank", "");
		return e;
	}

	/** The order's events, newest first (OrderTrace / BangBanOrderTrace). */
	private JsonElement trace(ErrandOrder o) {
		User creator = state.users.get(o.uid);
		User s = shipper(o);
		List<JsonObject> all = new ArrayList<>();
		all.add(event(o, 1, OrderApi.time(o.created), creator));
		if (o.paidTime > 0) {
			all.add(event(o, 3, OrderApi.time(o.paidTime), creator));
		}
		String[][] courier = {{"accept_time", "4"}, {"pick_time", "6"}, {"reach_time", "7"}};
		for (String[] step : courier) {
			if (!o.str(step[0]).isEmpty()) {
				all.add(event(o, Integer.parseInt(step[1]), o.str(step[0]), s));
			}
		}
		List<JsonObject> mine = events.get(o.id);
		if (mine != null) {
			for (JsonObject m : mine) {
				JsonObject e = event(o, m.get("event").getAsInt(), m.get("time").getAsString(), creator);
				e.add("content", m.get("content"));
				e.add("rank", m.get("rank"));
				all.add(e);
			}
		}
		Collections.sort(all, (a, b) -> b.get("time").getAsString().compareTo(a.get("time").getAsString()));
		JsonArray out = new JsonArray();
		for (JsonObject e : all) {
			out.add(e);
		}
		return out;
	}

	private String log(ErrandOrder o, int event, String content, String rank) {
		String now = OrderApi.time(AppApi.now());
		JsonObject e = new JsonObject();
		e.addProperty("event", event);
		e.addProperty("time", now);
		e.addProperty("content", content);
		e.addProperty("rank", rank);
		events.computeIfAbsent(o.id, k -> new ArrayList<>()).add(e);
		o.info.addProperty("update_time", now);
		return now;
	}

	/** The courier's last position (ShipperPosition), for a courier who carries one of the user's orders. */
	private JsonElement shipperPosition(AppApi.Call c) throws ApiException {
		String uid = c.str("shipper_uid");
		boolean carries = false;
		for (ErrandOrder o : state.errandOrders.values()) {
			carries |= uid.equals(o.shipperUid) && roles(o, c.user) != 0
					&& o.status >= ErrandOrder.NEED_TAKE && o.status <= ErrandOrder.NEED_CONFIRM;
		}
		User s = state.users.get(uid);
		if (!carries || s == null) {
			throw new ApiException(1, "暂时无法获取捎货人位置");
		}
		JsonObject p = new JsonObject();
		p.addProperty("lat", String.valueOf(s.lat));
		p.addProperty("lng", String.valueOf(s.lng));
		p.addProperty("time", OrderApi.time(AppApi.now()));
		return p;
	}

	// ---- the customer's operations ----

	private static JsonObject done(ErrandOrder o) {
		JsonObject r = new JsonObject();
		r.addProperty("id", o.id);
		r.addProperty("time", String.valueOf(AppApi.now()));
		return r;
	}

	/** Cancels the order; a paid one gets its balance part and coupons back. */
	private JsonElement cancel(AppApi.Call c) throws ApiException {
		ErrandOrder o = own(c);
		User u = c.user;
		switch (o.status) {
			case ErrandOrder.NEED_PAY:
			case ErrandOrder.NEED_RESPONSE:
				break;
			case ErrandOrder.NEED_TAKE:
				if (o.kind == ErrandOrder.BUY || o.kind == 6) {
					throw new ApiException(1, "捎货人已接单，本单不能取消，请联系客服");
				}
				if (u.leaveCancelTime <= 0) {
					throw new ApiException(1, "您当前免费取消订单次数已经用完，请联系客服取消订单。");
				}
				u.leaveCancelTime--;
				break;
			case ErrandOrder.CANCELLED:
				throw new ApiException(1, "订单已取消");
			default:
				throw new ApiException(1, "订单已在配送中，不能取消");
		}
		if (o.balancePaid > 0) {
			u.balance += o.balancePaid;
			OrderApi.log(u, o.balancePaid, "订单取消退款", "3", "退款", OrderApi.BALANCE);
		}
		for (ErrandCoupon k : u.coupons) {
			if (o.id.equals(k.usedOrder)) {
				k.usedOrder = null;
				k.usedTime = 0;
			}
		}
		o.status = ErrandOrder.CANCELLED;
		o.info.addProperty("cancel_time", log(o, 2, c.str("reason"), ""));
		return done(o);
	}

	/** Takes a completed or cancelled order off the customer's lists. */
	private JsonElement delete(AppApi.Call c) throws ApiException {
		ErrandOrder o = own(c);
		if (o.status != ErrandOrder.COMPLETED && o.status != ErrandOrder.CANCELLED) {
			throw new ApiException(1, "订单未完成，不能删除");
		}
		o.info.addProperty("user_deleted", AppApi.now());
		return done(o);
	}

	/** Confirms receipt of a delivered order; the courier is paid the amount and the thank-you fees. */
	private JsonElement confirm(AppApi.Call c) throws ApiException {
		ErrandOrder o = own(c);
		if (o.status != ErrandOrder.NEED_CONFIRM) {
			throw new ApiException(1, o.status == ErrandOrder.COMPLETED ? "订单已确认签收" : "捎货人尚未完成派件，不能确认签收");
		}
		User s = shipper(o);
		if (s != null) {
			s.balance += o.amount + o.tipFee;
			s.completedNum++;
			OrderApi.log(s, o.amount + o.tipFee, "订单收入", "4", "揽货收入", OrderApi.BALANCE);
		}
		o.status = ErrandOrder.COMPLETED;
		o.info.addProperty("complete_time", log(o, 9, c.str("content"), ""));
		return done(o);
	}

	/** Rates a completed order once, 1 to 5 stars. */
	private JsonElement appraise(AppApi.Call c) throws ApiException {
		ErrandOrder o = own(c);
		if (o.status != ErrandOrder.COMPLETED) {
			throw new ApiException(1, "订单完成后才能评价");
		}
		if (rank(o) != 0) {
			throw new ApiException(1, "您已评价过该订单");
		}
		int stars = (int) Math.ceil(c.num("rank"));
		if (stars < 1 || stars > 5) {
			throw new ApiException(1, "请选择评分");
		}
		o.info.addProperty("stars", stars);
		o.info.addProperty("appraise", c.str("content"));
		log(o, 8, c.str("content"), String.valueOf(stars));
		return done(o);
	}

	/** A complaint about a delivered or completed order. */
	private JsonElement complain(AppApi.Call c) throws ApiException {
		ErrandOrder o = own(c);
		if (o.status != ErrandOrder.NEED_CONFIRM && o.status != ErrandOrder.COMPLETED) {
			throw new ApiException(1, "订单当前状态不能投诉");
		}
		if (c.str("type").isEmpty() && c.str("content").isEmpty()) {
			throw new ApiException(1, "请选择投诉类型");
		}
		o.info.addProperty("complain_type", c.str("type"));
		log(o, 10, c.str("content"), "");
		return done(o);
	}

	/** Checks that a thank-you fee can be added and gives what the pay screen shows (OrderPrePay). */
	private ErrandOrder tipOrder(AppApi.Call c) throws ApiException {
		ErrandOrder o = own(c);
		if (o.status != ErrandOrder.NEED_RESPONSE) {
			throw new ApiException(1, "捎货人已接单，不能再加感谢费");
		}
		if (c.num("tip_amount") <= 0) {
			throw new ApiException(1, "请选择感谢费金额");
		}
		return o;
	}

	private JsonElement tipPrepay(AppApi.Call c) throws ApiException {
		ErrandOrder o = tipOrder(c);
		JsonObject r = new JsonObject();
		r.addProperty("id", o.id);
		r.addProperty("amount", (int) c.num("tip_amount"));
		r.addProperty("balance", c.user.balance);
		r.addProperty("voucher_amount", 0);
		r.addProperty("use_voucher_amount", 0);
		r.addProperty("count", 0);
		JsonObject sw = new JsonObject();
		sw.addProperty("app_alipay", 0);
		sw.addProperty("app_wxpay", 0);
		r.add("pay_switch", sw);
		return r;
	}

	/** Pays a thank-you fee from the balance; WeChat and Alipay get a channel order and nothing changes yet. */
	private JsonElement tipPay(AppApi.Call c) throws ApiException {
		ErrandOrder o = tipOrder(c);
		int tip = (int) c.num("tip_amount");
		User u = c.user;
		String payment = c.str("payment");
		boolean useBalance = "ON".equals(c.str("balance")) || String.valueOf(OrderApi.BALANCE).equals(payment);
		if (useBalance && u.balance >= tip) {
			u.balance -= tip;
			OrderApi.log(u, -tip, "追加感谢费", "2", "余额支付", OrderApi.BALANCE);
			o.tipFee += tip;
			log(o, 11, "追加了感谢费" + String.format("%.2f", tip / 100.0) + "元", "");
			JsonObject r = done(o);
			r.addProperty("payid", "");
			r.addProperty("pay", String.valueOf(OrderApi.BALANCE));
			r.add("query", new JsonObject());
			return r;
		}
		if (String.valueOf(OrderApi.WXPAY).equals(payment) || String.valueOf(OrderApi.ALIPAY).equals(payment)) {
			return orders.new Pay(o, u, tip, 0, new ArrayList<ErrandCoupon>())
					.byChannel(Integer.parseInt(payment), tip - (useBalance ? u.balance : 0));
		}
		throw new ApiException(1, "余额不足，请选择其他支付方式");
	}
}
