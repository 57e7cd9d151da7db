package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Part of the servers' stand-in: everything the servers hold, in memory. The seed (seed.json on the
 * class path) gives the catalogue data; users, sessions and codes are made by the requests.
 * Requests are handled one at a time under this object's lock.
 */
public final class State {

	/** a phone code stays valid this long */
	static final long CAPTCHA_MILLIS = 5 * 60 * 1000;

	public final JsonObject seed;
	final Keys keys;
	final Random random = new SecureRandom();

	/** accounts by uid, in order of registration */
	public final Map<String, User> users = new LinkedHashMap<>();
	/** the mall's shops, goods, carts, addresses, coupons, orders and wallets; made by MallShopApi */
	public MallStore mall;
	/** device ids handed out by GOODS_APP_INIT */
	final Set<String> uuids = new HashSet<>();
	/** phone -> {code, time made in ms} */
	private final Map<String, Object[]> captchas = new HashMap<>();
	/** errand orders of every kind by id, in order of creation (OrderApi) */
	public final Map<String, ErrandOrder> errandOrders = new LinkedHashMap<>();
	private int nextUid = 10001;
	private int nextCloudUid = 50001;

	State() throws Exception {
		Reader r = new InputStreamReader(resource("seed.json"), StandardCharsets.UTF_8);
		try {
			seed = JsonParser.parseReader(r).getAsJsonObject();
		} finally {
			r.close();
		}
		keys = new Keys();
	}

	static InputStream resource(String name) throws FileNotFoundException {
		InputStream in = State.class.getResourceAsStream("/" + name);
		if (in == null) {
			throw new FileNotFoundException(name + " (stubs/backend must be on the class path)");
		}
		return in;
	}

	JsonArray list(String name) {
		return seed.getAsJsonArray(name);
	}

	public synchronized User userByPhone(String phone) {
		for (User u : users.values()) {
			if (u.phone.equals(phone)) {
				return u;
			}
		}
		return null;
	}

	User register(String phone) {
		User u = new User(String.valueOf(nextUid++), phone, System.currentTimeMillis() / 1000);
		u.defaultIndustryId = list("industries").get(0).getAsJsonObject().get("industry_id").getAsInt();
		users.put(u.uid, u);
		return u;
	}

	String newCloudUid() {
		return String.valueOf(nextCloudUid++);
	}

	String hex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x & 0xff));
		}
		return sb.toString();
	}

	String newCaptcha(String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		captchas.put(phone, new Object[]{code, System.currentTimeMillis()});
		return code;
	}

	/** The latest code made for this phone, or null. */
	public synchronized String captcha(String phone) {
		Object[] c = captchas.get(phone);
		return c == null ? null : (String) c[0];
	}

	/** True once for a right, unexpired code; the code is then used up. */
	boolean useCaptcha(String phone, String code) {
		Object[] c = captchas.get(phone);
		if (c == null || !c[0].equals(code) || System.currentTimeMillis() - (Long) c[1] > CAPTCHA_MILLIS) {
			return false;
		}
		captchas.remove(phone);
		return true;
	}

	/** red packets by relog_id (AccountApi) */
	final Map<String, AccountApi.HongBao> hongbaos = new LinkedHashMap<>();
	/** {User, message} that the chat server holds until the app takes them (AccountApi) */
	final java.util.List<Object[]> chatOutbox = new java.util.ArrayList<>();

	/** files served by GET for the courier area: application photos by path (CourierApi) */
	final Map<String, DrawerApi.Served> courierFiles = new HashMap<>();

	/** The Android version the servers offer (seed versions.android); a test may change its fields. */
	public JsonObject androidVersion() {
		return seed.getAsJsonObject("versions").getAsJsonObject("android");
	}
}
