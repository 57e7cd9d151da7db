package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * Part of the servers' stand-in: the errand wallet and the address book on http://appapi.example/.
 * <ul>
 * <li>Wallet (Wallet bean, GOODS_SHIPPER_AMOUNT without orderid): the balance of {@link User#balance};
 * nothing is frozen, so all of it is usable and may be withdrawn; the credit line is {@link User#credit}.
 * A withdrawal (mybag/refund) to an account the user has set lowers the balance at once and waits for
 * review. A top up (mybag/recharge) gets a signed WeChat or Alipay order whose stand-ins answer unpaid,
 * so the balance stays. Wallet log types: 1 top up, 2 order pay (OrderApi), 3 withdrawal, 4 reward.</li>
 * <li>Address book: the saved addresses of {@link User#addresses} (address/add in OrderApi; address/history
 * without type lists them), changed by address/modify and address/delete.</li>
 * <li>Tips and pay channel switches from seed-wallet.json.</li>
 * </ul>
 */
final class WalletApi {

	static final String TOP_UP = "1";
	static final String WITHDRAWAL = "3";
	static final String REWARD = "4";

	private final State state;
	private final JsonObject seed;

	WalletApi(State state, AppApi app) {
		this.state = state;
		try (Reader r = new InputStreamReader(State.resource("seed-wallet.json"), StandardCharsets.UTF_8)) {
			seed = JsonParser.parseReader(r).getAsJsonObject();
		} catch (Exception e) {
			throw new IllegalStateException("seed-wallet.json", e);
		}
		app.member("/shipper/amount", this::amount);
		app.member("/get_tips", this::tips);
		app.member("/common/paychannelinfo", c -> seed.get("pay_channels"));
		app.member("/mybag/recharge", this::recharge);
		app.member("/mybag/refund", this::refund);
		app.member("/mybag/detail", c -> log(c, null));
		app.member("/mybag/rewardlist", c -> log(c, REWARD));
		app.member("/address/modify", this::modifyAddress);
		app.member("/address/delete", this::deleteAddress);
	}

	// ---- wallet ----

	/** What the user may withdraw: the usable balance. */
	static int withdrawalLimit(User u) {
		return u.balance;
	}

	/**
	 * The user's whole wallet; with an orderid, what the order holds of this user's wallet (the
	 * stand-in freezes nothing for an order, so zero).
	 */
	private JsonElement amount(AppApi.Call c) throws ApiException {
		JsonObject w = new JsonObject();
		w.addProperty("time", OrderApi.time(AppApi.now()));
		String orderId = c.str("orderid");
		if (!orderId.isEmpty()) {
			ErrandOrder o = state.errandOrders.get(orderId);
			if (o == null || !o.uid.equals(c.user.uid) && !c.user.uid.equals(o.shipperUid)) {
				throw new ApiException(1, "订单不存在");
			}
			w.addProperty("balance", 0);
			w.addProperty("credit", 0);
			return w;
		}
		w.addProperty("balance", c.user.balance);
		w.addProperty("frozen", 0);
		w.addProperty("usable", c.user.balance);
		w.addProperty("credit", c.user.credit);
		w.addProperty("withdrawal_limit", withdrawalLimit(c.user));
		return w;
	}

	/** The tips of one tips_type (TipsInfoBean list). */
	private JsonElement tips(AppApi.Call c) throws ApiException {
		int type = (int) c.num("tips_type");
		JsonArray out = new JsonArray();
		for (JsonElement e : seed.getAsJsonArray("tips")) {
			if (e.getAsJsonObject().get("type").getAsInt() == type) {
				out.add(e);
			}
		}
		return out;
	}

	/** An amount in fen as the app sends it (a double's text such as "1250.0"). */
	private static int fen(AppApi.Call c, String name) throws ApiException {
		return (int) Math.round(c.num(name));
	}

	/** A top up: a signed channel order (Pay bean) for the amount; the balance changes when the channel confirms. */
	private JsonElement recharge(AppApi.Call c) throws ApiException {
		int money = fen(c, "money");
		if (money <= 0) {
			throw new ApiException(1, "充值金额不正确");
		}
		String payment = c.str("payment");
		int channel = String.valueOf(OrderApi.WXPAY).equals(payment) ? OrderApi.WXPAY
				: String.valueOf(OrderApi.ALIPAY).equals(payment) ? OrderApi.ALIPAY : 0;
		if (channel == 0) {
			throw new ApiException(1, "请选择支付方式");
		}
		return OrderApi.channelOrder(state, null, channel, money, "钱包充值", "余额充值");
	}

	/** A withdrawal (payment_type 6 Alipay, 5 WeChat, 7 bank card) of at most the limit, to the account the user set. */
	private JsonElement refund(AppApi.Call c) throws ApiException {
		User u = c.user;
		int money = fen(c, "money");
		if (money <= 0) {
			throw new ApiException(1, "请输入正确的提现金额");
		}
		if (money > withdrawalLimit(u)) {
			throw new ApiException(1, "提现金额超出可提现金额" + String.format("%.2f", withdrawalLimit(u) / 100.0) + "元");
		}
		String type = c.str("payment_type");
		String account = "6".equals(type) ? u.alipay : "5".equals(type) ? u.wxpay : "7".equals(type) ? u.cardNo : null;
		if (account == null) {
			throw new ApiException(1, "请选择提现方式");
		}
		if (account.isEmpty()) {
			throw new ApiException(1, "请先设置提现账号");
		}
		u.balance -= money;
		OrderApi.log(u, -money, "提现", WITHDRAWAL, "提现", Integer.parseInt(type));
		JsonObject r = new JsonObject();
		r.addProperty("id", u.walletLog.get(u.walletLog.size() - 1).get("id").getAsString());
		r.addProperty("amount", String.valueOf(money));
		r.addProperty("balance", String.valueOf(u.balance));
		r.addProperty("time", String.valueOf(AppApi.now()));
		return r;
	}

	/** Adds a reward (a red packet taken) to the wallet. */
	static void reward(User u, int fee, String title) {
		u.balance += fee;
		OrderApi.log(u, fee, title, REWARD, "奖励", OrderApi.BALANCE);
	}

	/** A page of the wallet log (of one type, or all), newest first: size entries with ids below from (0: the newest). */
	private JsonElement log(AppApi.Call c, String type) throws ApiException {
		long from = (long) c.num("from");
		int size = c.str("size").isEmpty() ? 10 : (int) c.num("size");
		JsonArray out = new JsonArray();
		for (int i = c.user.walletLog.size() - 1; i >= 0 && out.size() < size; i--) {
			JsonObject e = c.user.walletLog.get(i);
			if ((from == 0 || e.get("id").getAsLong() < from) && (type == null || type.equals(e.get("type").getAsString()))) {
				out.add(e);
			}
		}
		return out;
	}

	// ---- address book ----

	private JsonObject address(AppApi.Call c) throws ApiException {
		for (JsonObject a : c.user.addresses) {
			if (a.get("id").getAsString().equals(c.str("id"))) {
				return a;
			}
		}
		throw new ApiException(1, "地址不存在");
	}

	/** Changes a saved address with the same checks as address/add. */
	private JsonElement modifyAddress(AppApi.Call c) throws ApiException {
		JsonObject a = address(c);
		if (c.str("addr").replace("|", "").isEmpty() || c.num("lat") == 0 || c.num("lng") == 0) {
			throw new ApiException(1, "请输入详细地址");
		}
		if (c.str("phone").isEmpty()) {
			throw new ApiException(1, "请输入电话");
		}
		for (String f : new String[]{"name", "phone", "addr"}) {
			a.addProperty(f, c.str(f));
		}
		if (!c.str("region").isEmpty() && !"0".equals(c.str("region"))) {
			a.addProperty("region", c.str("region"));
		}
		a.addProperty("lat", c.num("lat"));
		a.addProperty("lng", c.num("lng"));
		OrderApi.defaults(a, (int) c.num("default"));
		return a;
	}

	private JsonElement deleteAddress(AppApi.Call c) throws ApiException {
		JsonObject a = address(c);
		c.user.addresses.remove(a);
		return a;
	}
}
