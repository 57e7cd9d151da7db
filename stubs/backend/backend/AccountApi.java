package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Part of the servers' stand-in: the account area. The inviter's red packet (GOODS_INVITE_ENVELOPE,
 * GOODS_INVITE_TAKE), the chat server's messages for each Hyphenate account (welcome, red packet,
 * order status), and the H5 pages on http://appapi.example/h5/ (promotions, agreements).
 * Seeded from seed-account.json.
 */
public final class AccountApi {

	/** A red packet that a registration with a recommender gives the recommender. */
	static final class HongBao {
		final String relogId;
		final String owner;
		final User friend;
		final int fee;
		final long created;
		final long expires;
		boolean taken;

		HongBao(String relogId, String owner, User friend, int fee, long created, long expires) {
			this.relogId = relogId;
			this.owner = owner;
			this.friend = friend;
			this.fee = fee;
			this.created = created;
			this.expires = expires;
		}
	}

	/** HongBaoBean.status */
	static final int OPEN = 1, EXPIRED = 2, TAKEN = 3, NOT_EXIST = 4;

	private static JsonObject seed;

	private final State state;

	AccountApi(State state, AppApi app) {
		this.state = state;
		app.member("/invite/envelope", this::envelope);
		app.member("/invite/take", this::take);
	}

	static synchronized JsonObject seed() {
		if (seed == null) {
			try (Reader r = new InputStreamReader(State.resource("seed-account.json"), StandardCharsets.UTF_8)) {
				seed = JsonParser.parseReader(r).getAsJsonObject();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return seed;
	}

	// ---- registration ----

	/** After a registration: the welcome message, and a red packet for the recommender it names. */
	static void registered(State state, User u) {
		JsonObject welcome = seed().getAsJsonObject("welcome");
		JsonObject attrs = new JsonObject();
		attrs.addProperty("type", 1);
		attrs.add("body", welcome.get("body"));
		attrs.addProperty("url", Constant.H5 + "html/" + welcome.get("page").getAsString() + ".html");
		attrs.addProperty("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		send(state, u, "system", welcome.get("text").getAsString(), attrs);
		User inviter = u.recommend.isEmpty() ? null : state.userByPhone(u.recommend);
		if (inviter == null || inviter == u) {
			return;
		}
		long now = AppApi.now();
		HongBao h = new HongBao(String.valueOf(state.hongbaos.size() + 2001), inviter.uid, u,
				seed().get("invite_reward_fee").getAsInt(), now,
				now + seed().get("hongbao_valid_days").getAsLong() * 86400);
		state.hongbaos.put(h.relogId, h);
		attrs = new JsonObject();
		attrs.addProperty("type", 10);
		try {
			attrs.addProperty("msgparams", URLEncoder.encode("{\"relog_id\":\"" + h.relogId + "\"}", "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		send(state, inviter, "system", "您的好友" + u.nick + "已注册成功，送您一个红包", attrs);
	}

	/** Another device registers this phone, naming the recommender's phone (or ""). */
	public static User registerElsewhere(String phone, String recommend) {
		State state = Backend.state();
		synchronized (state) {
			User u = state.register(phone);
			u.recommend = recommend;
			registered(state, u);
			return u;
		}
	}

	// ---- chat server ----

	/** Holds a message for the user's Hyphenate account: {from, to, text, attrs}. */
	static void send(State state, User to, String from, String text, JsonObject attrs) {
		JsonObject m = new JsonObject();
		m.addProperty("from", from);
		m.addProperty("to", to.easemobUser);
		m.addProperty("text", text);
		m.add("attrs", attrs);
		state.chatOutbox.add(new Object[]{to, m});
	}

	/** An order status message (type 9) to the user: body text, voice (2 new order, 3/4 status), order kind. */
	public static void orderMessage(User to, String orderId, int kind, int voice, String body) {
		State state = Backend.state();
		synchronized (state) {
			JsonObject attrs = new JsonObject();
			attrs.addProperty("type", 9);
			attrs.addProperty("body", body);
			attrs.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			attrs.addProperty("voice", voice);
			attrs.addProperty("orderid", orderId);
			attrs.addProperty("kind", kind);
			send(state, to, "order", body.split("\n")[0], attrs);
		}
	}

	/** The messages held for the user, oldest first, as the chat server hands them over once. */
	public static List<JsonObject> takeMessages(User to) {
		State state = Backend.state();
		List<JsonObject> out = new ArrayList<>();
		synchronized (state) {
			for (int i = 0; i < state.chatOutbox.size(); i++) {
				Object[] m = state.chatOutbox.get(i);
				if (m[0] == to) {
					JsonObject message = (JsonObject) m[1];
					message.addProperty("to", to.easemobUser);
					out.add(message);
					state.chatOutbox.remove(i--);
				}
			}
		}
		return out;
	}

	// ---- red packets ----

	private HongBao hongbao(AppApi.Call c) {
		HongBao h = state.hongbaos.get(c.str("relog_id"));
		return h != null && h.owner.equals(c.user.uid) && "1".equals(c.str("invite_type")) ? h : null;
	}

	private static int status(HongBao h) {
		return h == null ? NOT_EXIST : h.taken ? TAKEN : AppApi.now() > h.expires ? EXPIRED : OPEN;
	}

	/** The red packet as HongBaoBean reads it. */
	private JsonElement envelope(AppApi.Call c) {
		HongBao h = hongbao(c);
		return bean(h, status(h));
	}

	/** Opens the red packet once, before it expires. */
	private JsonElement take(AppApi.Call c) {
		HongBao h = hongbao(c);
		int status = status(h);
		if (status == OPEN) {
			h.taken = true;
			WalletApi.reward(c.user, h.fee, "邀请好友" + h.friend.nick + "注册红包");
			c.info = "领取成功";
		}
		return bean(h, status);
	}

	private static JsonObject bean(HongBao h, int status) {
		JsonObject o = new JsonObject();
		o.addProperty("status", status);
		if (h == null) {
			return o;
		}
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		o.addProperty("time", f.format(new Date(h.created * 1000)));
		o.addProperty("last_time", f.format(new Date(h.expires * 1000)));
		o.addProperty("reward_fee", h.fee);
		o.addProperty("rel_uid", h.friend.uid);
		o.addProperty("phone", h.friend.phone);
		o.addProperty("avator", h.friend.avator);
		o.addProperty("name", h.friend.name);
		o.addProperty("nick", h.friend.nick);
		return o;
	}

	// ---- H5 pages ----

	/** http://appapi.example/h5/...: the promotions of a city (html/bigeye) or a named page; null when none. */
	static String page(State state, Req req) {
		String path = req.path.substring(Constant.H5_PATH.length());
		StringBuilder body = new StringBuilder();
		String title;
		if (path.equals("html/bigeye")) {
			title = "优惠活动";
			String city = req.query.get("current_city_id");
			for (JsonElement e : seed().getAsJsonArray("promotions")) {
				JsonObject p = e.getAsJsonObject();
				if (p.get("city_id").getAsString().equals(city)) {
					body.append("<li>").append(p.get("title").getAsString()).append("</li>");
				}
			}
			if (body.length() == 0) {
				body.append("<p>本城市暂无活动</p>");
			}
		} else if (path.startsWith("html/") && path.endsWith(".html")
				&& seed().getAsJsonObject("pages").has(path.substring(5, path.length() - 5))) {
			title = seed().getAsJsonObject("pages").get(path.substring(5, path.length() - 5)).getAsString();
		} else {
			return null;
		}
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
				+ title + "</h1>" + body + "</body></html>";
	}

	private static final class Constant {
		static final String H5_PATH = "/h5/";
		static final String H5 = "http://appapi.example" + H5_PATH;
	}
}
