package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the servers' stand-in: the app's API on http://appapi.example/ (Constant.URL), as
 * RequestApi calls it.
 * <ul>
 * <li>secure routes (RequestApi.postCommon, postCommon_List, postShipperPosition): the form carries
 * uid or uuid, time, data = Base64 of the parameters' JSON encrypted with the public key, and for a
 * logged-in call sign = md5(md5(data) + token); the reply's data is encrypted with the private key.
 * Code 24 means the session is lost (unknown uid/uuid, wrong sign).</li>
 * <li>plain routes (init, loadStartPageAds, loadServerConst, getLastVersion, loadAddress): plain form
 * fields in, plain JSON data out.</li>
 * </ul>
 * Replies are {code, info, data} with code 0 for success. Other areas add their routes in the
 * constructor the same way.
 */
final class AppApi {

	interface Handler {
		JsonElement handle(Call c) throws Exception;
	}

	/** One request as an endpoint sees it. */
	static final class Call {
		final Req req;
		/** the parameters: decrypted data on secure routes, form fields on plain ones */
		final JsonObject p;
		/** the logged-in user, or null for a guest (uuid) call */
		final User user;
		/** reply info text on success */
		String info = "";

		Call(Req req, JsonObject p, User user) {
			this.req = req;
			this.p = p;
			this.user = user;
		}

		String str(String name) {
			JsonElement e = p.get(name);
			return e == null || e.isJsonNull() ? "" : e.getAsString().trim();
		}

		double num(String name) throws ApiException {
			String s = str(name);
			try {
				return s.isEmpty() ? 0 : Double.parseDouble(s);
			} catch (NumberFormatException e) {
				throw new ApiException(1, "参数" + name + "不是数字");
			}
		}
	}

	private static final class Route {
		final boolean secure;
		final boolean signed;
		final boolean needsUser;
		final Handler handler;

		Route(boolean secure, boolean signed, boolean needsUser, Handler handler) {
			this.secure = secure;
			this.signed = signed;
			this.needsUser = needsUser;
			this.handler = handler;
		}
	}

	static final int LOST_SESSION = 24;

	private final State state;
	private final Map<String, Route> routes = new HashMap<>();

	AppApi(final State state) {
		this.state = state;
		plain("/app/init", c -> init());
		plain("/common/startpage", c -> startPage());
		plain("/common/consts", c -> state.seed.get("consts"));
		plain("/common/getlastversion", this::lastVersion);
		routes.put("/phone/captcha", new Route(true, false, false, this::captcha));
		guest("/user/login", this::login);
		guest("/address/opencity", c -> openCities());
		member("/user/info", this::userInfo);
		member("/user/easemob", c -> easemob(c.user));
		new AccountApi(state, this);
		new OrderApi(state).register(this);
		new BangBanApi(state).register(this);
		new MyOrderApi(state).register(this);
		new WalletApi(state, this);
		new ShopBuyApi(state).register(this);
		new CourierApi(state).register(this);
	}

	/** plain form in, plain JSON data out */
	void plain(String path, Handler h) {
		routes.put(path, new Route(false, false, false, h));
	}

	/** encrypted; a guest (uuid) may call it */
	void guest(String path, Handler h) {
		routes.put(path, new Route(true, true, false, h));
	}

	/** encrypted; needs a logged-in user */
	void member(String path, Handler h) {
		routes.put(path, new Route(true, true, true, h));
	}

	/** The handler registered for a path, or null. */
	Handler handler(String path) {
		return routes.containsKey(path) ? routes.get(path).handler : null;
	}

	/** The reply text, or null when no route has this path. */
	String handle(Req req) throws Exception {
		Route route = routes.get(req.path);
		if (route == null) {
			return null;
		}
		JsonObject reply = new JsonObject();
		try {
			Call c = route.secure ? open(req, route) : new Call(req, fields(req), null);
			JsonElement data = route.handler.handle(c);
			reply.addProperty("code", 0);
			reply.addProperty("info", c.info);
			if (route.secure) {
				reply.addProperty("data", state.keys.encrypt(Keys.ascii(Backend.GSON.toJson(data))));
			} else {
				reply.add("data", data);
			}
		} catch (ApiException e) {
			reply.addProperty("code", e.code);
			reply.addProperty("info", e.getMessage());
		}
		return Backend.GSON.toJson(reply);
	}

	private static JsonObject fields(Req req) {
		JsonObject p = new JsonObject();
		for (Map.Entry<String, String> f : req.fields.entrySet()) {
			p.addProperty(f.getKey(), f.getValue());
		}
		return p;
	}

	/** Decrypts the parameters and finds who calls. */
	private Call open(Req req, Route route) throws ApiException {
		String data = req.field("data");
		JsonObject p;
		try {
			p = JsonParser.parseString(state.keys.decrypt(data)).getAsJsonObject();
		} catch (Exception e) {
			throw new ApiException(1, "数据解密失败");
		}
		String uid = req.field("uid");
		User user = null;
		if (!uid.isEmpty()) {
			User u = state.users.get(uid);
			if (u == null || u.token == null || !uid.equals(new Call(req, p, null).str("uid"))) {
				throw new ApiException(LOST_SESSION, "登录已失效，请重新登录");
			}
			if (route.signed) {
				if (!Keys.md5(Keys.md5(data) + u.token).equals(req.field("sign"))) {
					throw new ApiException(LOST_SESSION, "签名错误，请重新登录");
				}
				user = u;
			}
		} else if (!state.uuids.contains(req.field("uuid"))) {
			throw new ApiException(LOST_SESSION, "设备未初始化，请重新登录");
		}
		if (route.needsUser && user == null) {
			throw new ApiException(LOST_SESSION, "请先登录");
		}
		return new Call(req, p, user);
	}

	// ---- start-up ----

	private JsonElement init() {
		String uuid = state.hex(16);
		state.uuids.add(uuid);
		JsonObject o = new JsonObject();
		o.addProperty("uuid", uuid);
		o.addProperty("perm", state.keys.perm());
		o.addProperty("time", String.valueOf(now()));
		return o;
	}

	/** The newest ad whose time window holds now; {} when none runs. */
	private JsonElement startPage() {
		JsonObject o = new JsonObject();
		long now = now();
		for (JsonElement e : state.list("start_page_ads")) {
			JsonObject ad = e.getAsJsonObject();
			if (ad.get("begin").getAsLong() <= now && now <= ad.get("end").getAsLong()) {
				o = new JsonObject();
				o.add("sp_id", ad.get("sp_id"));
				o.add("img", ad.get("img"));
				o.add("url", ad.get("url"));
			}
		}
		return o;
	}

	/** app_type 2 is the Android app. */
	private JsonElement lastVersion(Call c) throws ApiException {
		if (!"2".equals(c.str("app_type"))) {
			throw new ApiException(1, "没有该平台的版本信息");
		}
		return state.seed.getAsJsonObject("versions").get("android");
	}

	private JsonElement openCities() {
		List<JsonObject> cities = new ArrayList<>();
		for (JsonElement e : state.list("cities")) {
			cities.add(e.getAsJsonObject());
		}
		Collections.sort(cities, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return a.get("pinyin").getAsString().compareTo(b.get("pinyin").getAsString());
			}
		});
		JsonArray out = new JsonArray();
		for (JsonObject city : cities) {
			JsonObject o = new JsonObject();
			o.add("id", city.get("id"));
			o.add("name", city.get("name"));
			o.add("is_default", city.get("is_default"));
			o.add("pinyin", city.get("pinyin"));
			out.add(o);
		}
		return out;
	}

	// ---- account ----

	private static String phone(Call c) throws ApiException {
		String phone = c.str("phone");
		if (!phone.matches("1\\d{10}")) {
			throw new ApiException(1, "请输入正确的手机号码");
		}
		return phone;
	}

	/** Makes a code for the phone; with no SMS here, the info text (and Backend.captcha) carries it. */
	private JsonElement captcha(Call c) throws ApiException {
		String phone = phone(c);
		String code = state.newCaptcha(phone);
		c.info = ("1".equals(c.str("sms_type")) ? "语音验证码：" : "短信验证码：") + code;
		JsonObject o = new JsonObject();
		o.addProperty("phone", phone);
		o.addProperty("time", String.valueOf(now()));
		return o;
	}

	/** Checks the code, registers a new phone, and starts a session with a new token. */
	private JsonElement login(Call c) throws ApiException {
		String phone = phone(c);
		if (!state.useCaptcha(phone, c.str("captcha"))) {
			throw new ApiException(1, "验证码错误或已过期");
		}
		User u = state.userByPhone(phone);
		if (u == null) {
			u = state.register(phone);
			u.recommend = c.str("recommend");
			u.lat = c.num("lat");
			u.lng = c.num("lng");
			AccountApi.registered(state, u);
		}
		if (!c.str("jpush_regid").isEmpty()) {
			u.jpushRegId = c.str("jpush_regid");
		}
		u.token = state.hex(16);
		JsonObject o = new JsonObject();
		o.addProperty("uid", u.uid);
		o.addProperty("token", u.token);
		o.addProperty("user_type", String.valueOf(u.userType));
		o.addProperty("time", String.valueOf(now()));
		o.add("easemob", easemob(u));
		return o;
	}

	/** The user's Hyphenate account, made on first use. */
	private JsonElement easemob(User u) {
		if (u.easemobUser == null) {
			u.easemobUser = "hx" + u.uid;
			u.easemobPassword = state.hex(8);
		}
		JsonObject o = new JsonObject();
		o.addProperty("username", u.easemobUser);
		o.addProperty("password", u.easemobPassword);
		o.addProperty("error", "");
		return o;
	}

	/** The fields of the profile that the user can change (UserInfo's). */
	static JsonObject profile(User u) {
		JsonObject o = new JsonObject();
		o.addProperty("phone", u.phone);
		o.addProperty("avator", u.avator);
		o.addProperty("name", u.name);
		o.addProperty("nick", u.nick);
		o.addProperty("sex", u.sex);
		o.addProperty("signature", u.signature);
		o.addProperty("alipay", u.alipay);
		o.addProperty("wxpay", u.wxpay);
		o.addProperty("card_no", u.cardNo);
		o.addProperty("card_payee", u.cardPayee);
		o.addProperty("user_type", String.valueOf(u.userType));
		return o;
	}

	/** The profile (UserInfo); the call also records the device it came from. */
	private JsonElement userInfo(Call c) {
		User u = c.user;
		u.device = c.str("device_name") + " " + c.str("device_version") + " " + c.str("device_mode")
				+ " app " + c.str("app_version");
		JsonObject o = profile(u);
		o.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(u.created * 1000)));
		o.addProperty("sub_user_type", "");
		o.addProperty("shipping_status", u.shippingStatus);
		o.addProperty("forbidden_status", u.forbiddenStatus);
		o.addProperty("forbidden_tips", u.forbiddenTips);
		JsonArray industries = state.list("industries");
		String industry = "";
		for (JsonElement e : industries) {
			if (e.getAsJsonObject().get("industry_id").getAsInt() == u.defaultIndustryId) {
				industry = e.getAsJsonObject().get("title").getAsString();
			}
		}
		o.addProperty("user_default_industry_title", industry);
		o.add("user_industries", industries);
		JsonObject targets = state.seed.getAsJsonObject("performance_targets");
		o.addProperty("completed_num", u.completedNum);
		o.add("complete_target_num", targets.get("complete_target_num"));
		o.addProperty("duty_cancel_time", u.dutyCancelTime);
		o.addProperty("limit_cancel_time", u.limitCancelTime);
		o.addProperty("leave_cancel_time", u.leaveCancelTime);
		o.addProperty("pick_on_time", u.pickOnTime);
		o.add("pick_on_time_target", targets.get("pick_on_time_target"));
		o.addProperty("send_on_time", u.sendOnTime);
		o.add("send_on_time_target", targets.get("send_on_time_target"));
		Calendar next = Calendar.getInstance();
		next.set(Calendar.DAY_OF_MONTH, 1);
		next.add(Calendar.MONTH, 1);
		o.addProperty("evaluate_date", new SimpleDateFormat("yyyy-MM-dd").format(next.getTime()));
		o.add("level", level(u.completedNum));
		return o;
	}

	/** The highest level whose threshold the completed orders reach (UserInfo.Level: id, title, icon). */
	private JsonObject level(int completed) {
		JsonObject best = null;
		for (JsonElement e : state.list("levels")) {
			JsonObject l = e.getAsJsonObject();
			if (l.get("min_completed").getAsInt() <= completed) {
				best = l;
			}
		}
		JsonObject o = new JsonObject();
		o.add("id", best.get("id"));
		o.add("title", best.get("title"));
		o.add("icon", best.get("icon"));
		return o;
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}
}
