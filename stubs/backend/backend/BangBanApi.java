package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Part of the servers' stand-in: placing BangBan errand orders on http://appapi.example/: queueing
 * (排队, paid like a delivery order), express parcel, designated driver and home service (these three
 * wait for a courier at once and are settled with him).
 * <ul>
 * <li>State: the orders in {@link State#errandOrders} (kinds PAIDUI, EXPRESS, DRIVER, HOMEMAKING), made
 * with {@link OrderApi}'s helpers.</li>
 * <li>Rules: seed-bangban.json on the class path: the cities where the services run (a point is served
 * within max_metres of a city's centre) and the queue fee: each minute of the queue time costs the day or
 * the night rate per half hour (night from night_from_minute to night_to_minute of the day). Service
 * types, express companies and home-service types come from seed.json.</li>
 * </ul>
 */
final class BangBanApi {

	private final State state;
	private final OrderApi orders;
	final JsonObject seed;

	BangBanApi(State state) {
		this.state = state;
		this.orders = new OrderApi(state);
		try {
			InputStreamReader r = new InputStreamReader(State.resource("seed-bangban.json"), StandardCharsets.UTF_8);
			try {
				seed = JsonParser.parseReader(r).getAsJsonObject();
			} finally {
				r.close();
			}
		} catch (Exception e) {
			throw new IllegalStateException("seed-bangban.json", e);
		}
	}

	void register(AppApi api) {
		api.member("/helpdo/service_type", this::serviceTypes);
		api.member("/helpdo/paidui/history_address", this::paiduiHistory);
		api.member("/helpdo/paidui/queryfreight", c -> paiduiQuote(c));
		api.member("/helpdo/paidui/order/create", this::createPaiDui);
		api.member("/common/get_express_companies", c -> served(c, "lat", "lng", state.list("express_companies")));
		api.member("/helpdo/express/create", this::createExpress);
		api.member("/helpdo/driver/create", this::createDriver);
		api.member("/common/get_homemaking_types", c -> served(c, "lat", "lng", state.list("homemaking_types")));
		api.member("/helpdo/homemaking/create", this::createHomemaking);
	}

	// ---- where the services run ----

	/** The served city a point lies in, or null. */
	JsonObject cityAt(double lat, double lng) {
		if (lat == 0 || lng == 0) {
			return null;
		}
		for (JsonElement e : seed.getAsJsonArray("cities")) {
			JsonObject city = e.getAsJsonObject();
			if (OrderApi.distance(lat, lng, city.get("lat").getAsDouble(), city.get("lng").getAsDouble())
					<= seed.get("max_metres").getAsInt()) {
				return city;
			}
		}
		return null;
	}

	private JsonObject servedCity(AppApi.Call c, String lat, String lng) throws ApiException {
		JsonObject city = cityAt(c.num(lat), c.num(lng));
		if (city == null) {
			throw new ApiException(1, "该地区暂未开通此服务");
		}
		return city;
	}

	private JsonElement served(AppApi.Call c, String lat, String lng, JsonArray list) throws ApiException {
		servedCity(c, lat, lng);
		return list;
	}

	// ---- queueing ----

	private JsonObject serviceType(int id) {
		for (JsonElement e : state.list("service_types")) {
			if (e.getAsJsonObject().get("st_id").getAsInt() == id) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** PaiDuiBean: the queue services of the city asked (none where they don't run) and the latest queue orders. */
	private JsonElement serviceTypes(AppApi.Call c) {
		boolean open = false;
		for (JsonElement e : seed.getAsJsonArray("cities")) {
			open |= e.getAsJsonObject().get("region_id").getAsString().equals(c.str("city_id"));
		}
		JsonArray recent = new JsonArray();
		List<ErrandOrder> all = new ArrayList<>(state.errandOrders.values());
		for (int i = all.size() - 1; i >= 0 && recent.size() < 5; i--) {
			ErrandOrder o = all.get(i);
			JsonObject type = o.kind == ErrandOrder.PAIDUI ? serviceType((int) o.info.get("st_id").getAsDouble()) : null;
			if (type != null && o.status != ErrandOrder.NEED_PAY && o.status != ErrandOrder.CANCELLED) {
				String phone = o.str("receiver_telephone");
				recent.add("尾号" + phone.substring(Math.max(0, phone.length() - 4)) + "的用户预约了"
						+ type.get("title").getAsString());
			}
		}
		JsonObject r = new JsonObject();
		r.add("list", open ? state.list("service_types") : new JsonArray());
		r.add("show_serviced_data", recent);
		return r;
	}

	/** The user's queue addresses (Address), newest first, distinct. */
	private JsonElement paiduiHistory(AppApi.Call c) {
		JsonArray out = new JsonArray();
		List<String> seen = new ArrayList<>();
		List<ErrandOrder> mine = orders.ordersOf(c.user);
		for (int i = mine.size() - 1; i >= 0 && out.size() < 10; i--) {
			ErrandOrder o = mine.get(i);
			String addr = o.str("receiver_address");
			if (o.kind != ErrandOrder.PAIDUI || seen.contains(addr)) {
				continue;
			}
			seen.add(addr);
			JsonObject a = new JsonObject();
			a.addProperty("id", "");
			a.addProperty("name", o.str("receiver_realname"));
			a.addProperty("phone", o.str("receiver_telephone"));
			a.addProperty("region", o.str("region_id"));
			a.addProperty("addr", addr);
			a.add("lat", o.info.get("receiver_lat"));
			a.add("lng", o.info.get("receiver_lng"));
			a.addProperty("time", OrderApi.time(o.created));
			out.add(a);
		}
		return out;
	}

	private static long minutes(String time) throws ApiException {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime() / 60000;
		} catch (ParseException e) {
			throw new ApiException(1, "请选择排队时间");
		}
	}

	/**
	 * PaiDuiOrderFeeEstimate: the queue time split into day and night minutes, each priced per half hour
	 * (rounded to the fen), and the city of the queue address.
	 */
	JsonObject paiduiQuote(AppApi.Call c) throws ApiException {
		JsonObject r = seed.getAsJsonObject("paidui");
		JsonObject city = cityAt(c.num("receiver_lat"), c.num("receiver_lng"));
		if (c.num("receiver_lat") == 0 || c.num("receiver_lng") == 0) {
			throw new ApiException(1, "请选择排队地址");
		}
		if (city == null) {
			throw new ApiException(1, "该地址暂未开通帮排队服务");
		}
		long start = minutes(c.str("start_time"));
		long end = minutes(c.str("end_time"));
		if (end <= start) {
			throw new ApiException(1, "排队结束时间须晚于开始时间");
		}
		if (start < AppApi.now() / 60) {
			throw new ApiException(1, "排队开始时间已过，请重新选择");
		}
		int maxMinutes = r.get("max_minutes").getAsInt();
		if (end - start > maxMinutes) {
			throw new ApiException(1, "排队时长不能超过" + maxMinutes / 60 + "小时");
		}
		int from = r.get("night_from_minute").getAsInt();
		int to = r.get("night_to_minute").getAsInt();
		Calendar cal = Calendar.getInstance();
		int day = 0, night = 0;
		for (long m = start; m < end; m++) {
			cal.setTimeInMillis(m * 60000);
			int ofDay = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
			if (ofDay >= from || ofDay < to) {
				night++;
			} else {
				day++;
			}
		}
		int all = day + night;
		JsonObject o = new JsonObject();
		o.addProperty("common_duration", day);
		o.addProperty("neight_duration", night);
		o.addProperty("common_fee", Math.round(day * r.get("day_fee_per_half_hour").getAsInt() / 30f));
		o.addProperty("neight_fee", Math.round(night * r.get("night_fee_per_half_hour").getAsInt() / 30f));
		o.addProperty("all_duration", (all >= 60 ? all / 60 + "小时" : "") + (all % 60 > 0 ? all % 60 + "分钟" : ""));
		o.addProperty("region_id", city.get("region_id").getAsString());
		return o;
	}

	private JsonElement createPaiDui(AppApi.Call c) throws ApiException {
		if (c.str("receiver_realname").isEmpty()) {
			throw new ApiException(1, "请输入联系人");
		}
		if (c.str("receiver_telephone").isEmpty()) {
			throw new ApiException(1, "请输入联系人电话");
		}
		if (c.str("receiver_address").isEmpty()) {
			throw new ApiException(1, "请选择排队地址");
		}
		JsonObject type = serviceType((int) c.num("st_id"));
		if (type == null) {
			throw new ApiException(1, "请选择排队服务");
		}
		if (type.get("require").getAsInt() == 1 && c.str("content").isEmpty()) {
			throw new ApiException(1, "请输入重要备注信息");
		}
		JsonObject quote = paiduiQuote(c);
		JsonObject computed = new JsonObject();
		for (String f : new String[]{"common_duration", "neight_duration", "common_fee", "neight_fee", "all_duration",
				"region_id"}) {
			computed.add(f, quote.get(f));
		}
		computed.add("st_title", type.get("title"));
		int amount = quote.get("common_fee").getAsInt() + quote.get("neight_fee").getAsInt();
		ErrandOrder o = orders.newOrder(c, ErrandOrder.PAIDUI, ErrandOrder.NEED_PAY, amount, computed);
		return orders.created(o, c.user);
	}

	// ---- express parcel, driver, home service ----

	/** The booking time sent ("0000-00-00 00:00:00" = now), refused when past. */
	private static void checkBooking(AppApi.Call c) throws ApiException {
		String booking = c.str("booking_time");
		if (booking.isEmpty() || booking.startsWith("0000")) {
			return;
		}
		try {
			if (new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(booking).getTime() / 1000 < AppApi.now()) {
				throw new ApiException(1, "预约时间已过，请重新选择");
			}
		} catch (ParseException e) {
			throw new ApiException(1, "预约时间格式不对");
		}
	}

	/** What was asked for: typed (item_name) or spoken (upload_1, a voice file), else the given refusal. */
	private JsonObject request(AppApi.Call c, String missing) throws ApiException {
		Req.Upload voice = c.req.files.get("upload_1");
		if (c.str("item_name").isEmpty() && voice == null) {
			throw new ApiException(1, missing);
		}
		JsonObject computed = new JsonObject();
		computed.addProperty("voice", voice == null ? "" : "http://appapi.example/upload/voice/" + state.hex(8) + ".amr");
		return computed;
	}

	/** An order that waits for a courier at once (nothing to pay in the app), as GoodsInit. */
	private JsonElement waiting(AppApi.Call c, int kind, JsonObject computed) {
		ErrandOrder o = orders.newOrder(c, kind, ErrandOrder.NEED_RESPONSE, 0, computed);
		JsonObject r = new JsonObject();
		r.addProperty("id", o.id);
		r.addProperty("time", String.valueOf(o.created));
		return r;
	}

	private JsonElement createExpress(AppApi.Call c) throws ApiException {
		JsonObject computed = request(c, "请填写寄件要求");
		if (c.str("sender_address").isEmpty()) {
			throw new ApiException(1, "请填写寄件地址");
		}
		JsonObject city = servedCity(c, "sender_lat", "sender_lng");
		String company = "不限";
		if (!c.str("ec_id").isEmpty() && !"0".equals(c.str("ec_id"))) {
			company = null;
			for (JsonElement e : state.list("express_companies")) {
				if (e.getAsJsonObject().get("ec_id").getAsString().equals(c.str("ec_id"))) {
					company = e.getAsJsonObject().get("ec_title").getAsString();
				}
			}
			if (company == null) {
				throw new ApiException(1, "请选择快递公司");
			}
		}
		checkBooking(c);
		computed.addProperty("ec_title", company);
		computed.add("region_id", city.get("region_id"));
		return waiting(c, ErrandOrder.EXPRESS, computed);
	}

	private JsonElement createDriver(AppApi.Call c) throws ApiException {
		JsonObject computed = request(c, "请语音或文字输入目的地");
		if (c.str("receiver_address").isEmpty()) {
			throw new ApiException(1, "请填写地址");
		}
		JsonObject city = servedCity(c, "receiver_lat", "receiver_lng");
		checkBooking(c);
		computed.add("region_id", city.get("region_id"));
		return waiting(c, ErrandOrder.DRIVER, computed);
	}

	private JsonElement createHomemaking(AppApi.Call c) throws ApiException {
		JsonObject computed = request(c, "请语音或者文字输入预约时间");
		if (c.str("receiver_address").isEmpty()) {
			throw new ApiException(1, "请填写地址");
		}
		if (c.str("receiver_realname").isEmpty()) {
			throw new ApiException(1, "请输入姓名");
		}
		JsonObject city = servedCity(c, "receiver_lat", "receiver_lng");
		String type = null;
		for (JsonElement e : state.list("homemaking_types")) {
			if (e.getAsJsonObject().get("h_id").getAsString().equals(c.str("h_id"))) {
				type = e.getAsJsonObject().get("title").getAsString();
			}
		}
		if (type == null) {
			throw new ApiException(1, "请选择服务类型");
		}
		computed.addProperty("h_title", type);
		computed.add("region_id", city.get("region_id"));
		return waiting(c, ErrandOrder.HOMEMAKING, computed);
	}
}
