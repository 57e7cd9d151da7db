package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Part of the servers' stand-in: the mall's API, "index.php?m=api&c=CONTROLLER&a=ACTION" on any of
 * the mall hosts (the app names several for the same API), as shopping.http.HttpUtil and MainActivity
 * call it over okhttp with plain form fields. Replies are {code, msg, data} with code 200
 * (Constants.successCode) for success; a refusal also carries data.info. Routes are keyed by
 * controller/action in lower case; other areas add theirs in the constructor the same way.
 */
final class MallApi {

	interface Handler {
		JsonElement handle(Call c) throws Exception;
	}

	/** One request as an endpoint sees it. */
	static final class Call {
		final Req req;
		/** reply msg text on success */
		String msg = "";
		/** reply fields beside code, msg and data (many mall screens read them there) */
		final JsonObject top = new JsonObject();

		Call(Req req) {
			this.req = req;
		}

		String str(String name) {
			return req.field(name).trim();
		}
	}

	static final int OK = 200;
	static final int FAIL = 400;

	private final State state;
	private final Map<String, Handler> routes = new HashMap<>();

	MallApi(State state) throws Exception {
		this.state = state;
		route("user", "appversion", this::appVersion);
		route("user", "autologin", this::autoLogin);
		new MallShopApi(state).register(this);
		new MallMeApi(state).register(this);
	}

	void route(String controller, String action, Handler h) {
		routes.put(controller.toLowerCase() + "/" + action.toLowerCase(), h);
	}

	/** The reply text, or null when no route has this controller/action. */
	String handle(Req req) throws Exception {
		String c = req.query.get("c");
		String a = req.query.get("a");
		Handler h = c == null || a == null ? null : routes.get(c.toLowerCase() + "/" + a.toLowerCase());
		if (h == null) {
			return null;
		}
		JsonObject reply = new JsonObject();
		Call call = new Call(req);
		try {
			JsonElement data = h.handle(call);
			reply.addProperty("code", OK);
			reply.addProperty("msg", call.msg);
			reply.add("data", data);
			for (Map.Entry<String, JsonElement> e : call.top.entrySet()) {
				reply.add(e.getKey(), e.getValue());
			}
		} catch (ApiException e) {
			JsonObject data = new JsonObject();
			data.addProperty("info", e.getMessage());
			reply.addProperty("code", e.code);
			reply.addProperty("msg", e.getMessage());
			reply.add("data", data);
		}
		return Backend.GSON.toJson(reply);
	}

	/** type 1 is the Android app (MainActivity.checkIsUpdateApk). */
	private JsonElement appVersion(Call c) throws ApiException {
		if (!"1".equals(c.str("type"))) {
			throw new ApiException(FAIL, "没有该平台的版本信息");
		}
		return state.seed.getAsJsonObject("versions").get("android");
	}

	/** Signs an app user into the mall by phone and uid; makes the mall account (cloud_uid) once. */
	private JsonElement autoLogin(Call c) throws ApiException {
		User u = state.users.get(c.str("uid"));
		if (u == null || !u.phone.equals(c.str("phone"))) {
			throw new ApiException(FAIL, "用户不存在，请重新登录");
		}
		if (u.cloudUid == null) {
			u.cloudUid = state.newCloudUid();
		}
		c.msg = "登录成功";
		JsonObject o = new JsonObject();
		o.addProperty("cloud_uid", u.cloudUid);
		o.addProperty("mobile", u.phone);
		o.addProperty("nickname", u.nick);
		return o;
	}
}
