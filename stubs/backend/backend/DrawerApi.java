package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Part of the servers' stand-in: the drawer's profile, QR code and invite endpoints (RequestApi
 * routes on appapi.example), and what the app loads from them with GET: uploaded avatars, the
 * users' QR code pictures and the invite page under the mall's cloud_business_url. Share texts
 * and the invite reward come from seed-drawer.json.
 */
final class DrawerApi {

	/** One GET answer: its content type and bytes. */
	static final class Served {
		final String type;
		final byte[] bytes;

		Served(String type, byte[] bytes) {
			this.type = type;
			this.bytes = bytes;
		}
	}

	private static final String HOST = "http://appapi.example";
	private static final String INVITE_HOST = "new-pro-appapi.example";

	private final State state;
	private final JsonObject seed;
	/** uploaded avatars by path */
	private final Map<String, Served> avatars = new HashMap<>();
	private int nextAvatar = 1;

	DrawerApi(State state, AppApi app) throws Exception {
		this.state = state;
		Reader r = new InputStreamReader(State.resource("seed-drawer.json"), StandardCharsets.UTF_8);
		try {
			seed = JsonParser.parseReader(r).getAsJsonObject();
		} finally {
			r.close();
		}
		app.member("/user/modify", this::modify);
		app.member("/user/qrcode", this::qrcode);
		app.member("/get_wxshareinfo", this::shareInfo);
		app.member("/invite/relations", this::relations);
	}

	// ---- profile ----

	/** Changes the fields given (GOODS_USER_MODIFY); a multipart "upload" is a new avatar. */
	private JsonElement modify(AppApi.Call c) throws Exception {
		User u = c.user;
		Req.Upload upload = c.req.files.get("upload");
		boolean changed = false;
		if (upload != null) {
			if (upload.bytes.length == 0 || ImageIO.read(new java.io.ByteArrayInputStream(upload.bytes)) == null) {
				throw new ApiException(1, "头像图片无法识别，请重新选择");
			}
			String path = "/avatar/" + u.uid + "/" + (nextAvatar++) + ".jpg";
			avatars.put(path, new Served(upload.contentType == null ? "image/jpeg" : upload.contentType, upload.bytes));
			u.avator = HOST + path;
			changed = true;
		} else if (c.p.has("avator")) {
			throw new ApiException(1, "请上传头像图片");
		}
		if (c.p.has("nick")) {
			u.nick = text(c, "nick", "昵称");
			changed = true;
		}
		if (c.p.has("name")) {
			if ((u.userType & User.COURIER) != 0) {
				throw new ApiException(1, "捎货人的姓名不能修改");
			}
			u.name = text(c, "name", "姓名");
			changed = true;
		}
		if (c.p.has("sex")) {
			String sex = c.str("sex");
			if (!sex.matches("[012]")) {
				throw new ApiException(1, "性别参数错误");
			}
			u.sex = Integer.parseInt(sex);
			changed = true;
		}
		if (c.p.has("signature")) {
			u.signature = length(c.str("signature"), "个性签名");
			changed = true;
		}
		if (c.p.has("alipay")) {
			u.alipay = length(c.str("alipay"), "支付宝账号");
			changed = true;
		}
		if (c.p.has("wxpay")) {
			u.wxpay = length(c.str("wxpay"), "微信账号");
			changed = true;
		}
		if (c.p.has("card_no")) {
			if (!c.str("card_no").matches("\\d{16,19}")) {
				throw new ApiException(1, "请输入正确的银行卡号");
			}
			u.cardNo = c.str("card_no");
			u.cardPayee = text(c, "card_payee", "收款人姓名");
			changed = true;
		}
		if (!changed) {
			throw new ApiException(1, "没有要修改的内容");
		}
		return AppApi.profile(u);
	}

	private static String text(AppApi.Call c, String name, String label) throws ApiException {
		String s = c.str(name);
		if (s.isEmpty()) {
			throw new ApiException(1, label + "不能为空");
		}
		return length(s, label);
	}

	private static String length(String s, String label) throws ApiException {
		if (s.length() > 50) {
			throw new ApiException(1, label + "最多50个字符");
		}
		return s;
	}

	// ---- QR code ----

	/** The user's QR code (QRCodeBean: url, ticket); the ticket is made once per user. */
	private JsonElement qrcode(AppApi.Call c) {
		User u = c.user;
		if (u.qrTicket == null) {
			u.qrTicket = state.hex(12);
		}
		JsonObject o = new JsonObject();
		o.addProperty("url", HOST + "/qrcode/" + u.qrTicket + ".png");
		o.addProperty("ticket", u.qrTicket);
		return o;
	}

	/**
	 * A QR-like picture for a ticket: 25x25 modules with the three finder squares, the other
	 * modules taken from the ticket's SHA-256 bits; 8 px a module and a 4-module margin.
	 */
	static byte[] qrPicture(String ticket) throws Exception {
		int n = 25;
		int scale = 8;
		int margin = 4;
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(ticket.getBytes(StandardCharsets.UTF_8));
		int size = (n + 2 * margin) * scale;
		BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				int mx = x / scale - margin;
				int my = y / scale - margin;
				boolean dark = mx >= 0 && my >= 0 && mx < n && my < n && module(hash, n, mx, my);
				img.setRGB(x, y, dark ? 0x000000 : 0xFFFFFF);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private static boolean module(byte[] hash, int n, int x, int y) {
		int[][] finders = {{0, 0}, {n - 7, 0}, {0, n - 7}};
		for (int[] f : finders) {
			int dx = x - f[0];
			int dy = y - f[1];
			if (dx >= -1 && dy >= -1 && dx <= 7 && dy <= 7) {
				if (dx < 0 || dy < 0 || dx > 6 || dy > 6) {
					return false;
				}
				int ring = Math.min(Math.min(dx, dy), Math.min(6 - dx, 6 - dy));
				return ring != 1;
			}
		}
		int bit = (y * n + x) % (hash.length * 8);
		return ((hash[bit / 8] >> (bit % 8)) & 1) == 1;
	}

	// ---- invite ----

	/** Share texts by share_type (WxShareInfoBean: title, description, type). */
	private JsonElement shareInfo(AppApi.Call c) throws ApiException {
		JsonArray out = new JsonArray();
		for (JsonElement e : seed.getAsJsonArray("share_infos")) {
			JsonObject s = e.getAsJsonObject();
			if (s.get("share_type").getAsString().equals(c.str("share_type"))) {
				JsonObject o = new JsonObject();
				o.add("title", s.get("title"));
				o.add("description", s.get("description"));
				o.add("type", s.get("type"));
				out.add(o);
			}
		}
		if (out.size() == 0) {
			throw new ApiException(1, "没有该类型的分享内容");
		}
		return out;
	}

	/**
	 * The users who registered with this user's phone as inviter, by rel_id (their uid), after
	 * "from", at most "size". An invitee's reward stays 2 (未完成: not yet earned) here.
	 */
	private JsonElement relations(AppApi.Call c) throws ApiException {
		long from = (long) c.num("from");
		int size = (int) c.num("size");
		if (size <= 0) {
			size = 10;
		}
		List<User> invitees = new ArrayList<>();
		for (User u : state.users.values()) {
			if (c.user.phone.equals(u.recommend) && Long.parseLong(u.uid) > from) {
				invitees.add(u);
			}
		}
		JsonArray list = new JsonArray();
		for (User u : invitees.subList(0, Math.min(size, invitees.size()))) {
			JsonObject o = new JsonObject();
			o.addProperty("rel_id", u.uid);
			o.addProperty("rel_uid", u.uid);
			o.addProperty("name", u.name);
			o.addProperty("phone", u.phone.substring(0, 3) + "****" + u.phone.substring(7));
			o.addProperty("reward_status", 2);
			o.add("reward_amount", seed.get("invite_reward"));
			o.addProperty("avator", u.avator);
			o.addProperty("nick", u.nick);
			list.add(o);
		}
		JsonObject o = new JsonObject();
		o.add("list", list);
		return o;
	}

	/** The invite page for a signed-in user (signed like RequestApi.getURLRequestParams), or null. */
	private Served invitePage(Req req) throws Exception {
		User u = state.users.get(req.query.get("uid") == null ? "" : req.query.get("uid"));
		String data = req.query.get("data");
		if (u == null || u.token == null || data == null
				|| !Keys.md5(Keys.md5(data) + u.token).equals(req.query.get("sign"))) {
			return null;
		}
		JsonObject share = new JsonObject();
		share.addProperty("title", seed.get("invite_title").getAsString());
		share.addProperty("desc", seed.get("invite_desc").getAsString().replace("{nick}", u.nick));
		share.addProperty("link", "http://" + INVITE_HOST + "/invite/register?recommend=" + u.phone);
		share.addProperty("type", 0);
		share.addProperty("imgUrl", u.avator);
		share.addProperty("dataUrl", "");
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>邀请好友</title></head><body>\n"
				+ "<p>邀请好友注册，每位好友首单完成后得" + seed.get("invite_reward").getAsInt() / 100 + "元奖励</p>\n"
				+ "<button onclick=\"WebViewJavascriptBridge.callHandler('onShareAppMessage', SHARE)\">立即邀请</button>\n"
				+ "<button onclick=\"WebViewJavascriptBridge.callHandler('onPageAction', {target: 'InviteList'})\">我的邀请</button>\n"
				+ "<script>\nvar SHARE = " + Backend.GSON.toJson(share) + ";\n</script>\n</body></html>";
		return new Served("text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
	}

	/** What a GET for an avatar, a QR picture or the invite page answers; null for other paths. */
	Served serve(Req req) throws Exception {
		String path = req.path.replaceAll("/+", "/");
		if (req.host.equals(INVITE_HOST) && path.equals("/invite/index")) {
			return invitePage(req);
		}
		if (!req.host.equals("appapi.example")) {
			return null;
		}
		if (path.startsWith("/avatar/")) {
			return avatars.get(path);
		}
		if (path.matches("/qrcode/\\w+\\.png")) {
			String ticket = path.substring(8, path.length() - 4);
			for (User u : state.users.values()) {
				if (ticket.equals(u.qrTicket)) {
					return new Served("image/png", qrPicture(ticket));
				}
			}
		}
		return null;
	}
}
