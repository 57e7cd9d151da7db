package backend;

import com.google.gson.JsonObject;

/**
 * Part of the servers' stand-in: one errand order (every kind), as {@link OrderApi} keeps it in
 * {@link State#errandOrders}. The typed fields are what every kind shares; {@link #info} holds the
 * kind's own fields under the names the app sends and reads (sender_*, receiver_*, item_name,
 * buy_address, service_time ...), plus what the stand-in computed (distance, estimate). Money in fen.
 */
public final class ErrandOrder {

	/** status, as OrderConstant.ORDER_STATUS_TYPE */
	public static final int NEED_PAY = 1;
	public static final int NEED_RESPONSE = 2;
	public static final int NEED_TAKE = 3;
	public static final int NEED_RECEIVE = 4;
	public static final int NEED_CONFIRM = 5;
	public static final int COMPLETED = 6;
	public static final int CANCELLED = 7;

	/** kind, as OrderConstant.ORDER_KIND */
	public static final int DELIVERY = 0;
	public static final int BUY = 7;
	public static final int MALL_BUY = 9;
	public static final int PAIDUI = 10;
	public static final int EXPRESS = 11;
	public static final int DRIVER = 12;
	public static final int HOMEMAKING = 13;

	public final String id;
	/** the customer who placed it */
	public final String uid;
	public final int kind;
	/** unix seconds */
	public final long created;
	public int status;
	/** what the customer pays for the order (freight with its fees and tip; for a buy order without the goods) */
	public int amount;
	/** thank-you fees added after creation, paid */
	public int tipFee;
	/** what was paid for the amount: from the balance, by coupons (their codes, comma-joined), by a channel */
	public int balancePaid;
	public int couponPaid;
	public String coupons = "";
	/** pay channel: 1 balance, 5 WeChat, 6 Alipay; 0 unpaid */
	public int payment;
	public long paidTime;
	/** the courier who took it, or null */
	public String shipperUid;
	public final JsonObject info;

	ErrandOrder(String id, String uid, int kind, long created, int status, int amount, JsonObject info) {
		this.id = id;
		this.uid = uid;
		this.kind = kind;
		this.created = created;
		this.status = status;
		this.amount = amount;
		this.info = info;
	}

	public String str(String name) {
		return info.has(name) && !info.get(name).isJsonNull() ? info.get(name).getAsString() : "";
	}

	/** What the order asks for, as its rows show it: a queue order's service (st_title), else its item_name. */
	public String asked() {
		return kind == PAIDUI ? str("st_title") : str("item_name");
	}
}
