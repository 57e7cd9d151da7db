package backend;

/**
 * Part of the servers' stand-in: one errand coupon (代金券) a user holds, in {@link User#coupons};
 * the app's bean is com.ixvario.bean.Coupon. Value in fen, times unix seconds.
 */
public final class ErrandCoupon {

	/** Coupon.type: 1 all orders, 2 mall, 3 errand orders (捎货) */
	public static final int ALL = 1;
	public static final int MALL = 2;
	public static final int ERRAND = 3;

	public final String id;
	public final String code;
	public final int value;
	public final int type;
	public final long time;
	public final long expire;
	/** the order it paid, or null while unused */
	public String usedOrder;
	public long usedTime;

	public ErrandCoupon(String id, String code, int value, int type, long time, long expire) {
		this.id = id;
		this.code = code;
		this.value = value;
		this.type = type;
		this.time = time;
		this.expire = expire;
	}

	/** Coupon.stat and the list filter: 1 usable, 2 used, 3 expired */
	public int stat(long now) {
		return usedOrder != null ? 2 : expire < now ? 3 : 1;
	}
}
